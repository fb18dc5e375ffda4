// Stands for the bootloader-info callback of mcumgr's mcuboot Validate task (Validate$1) as far as
// MultiCallback reads it: performer = the task manager (val$performer), task = the Validate task (this$0).
package mcuboot;

import io.runtime.mcumgr.task.TaskManager;

public final class ValidateCallback {
    public TaskManager performer;
    public Validate task;
}
