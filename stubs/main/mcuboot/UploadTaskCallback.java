// Stands for the UploadCallback of mcumgr's mcuboot Upload task (Upload$1): performer = the task manager
// it reports to (val$performer), task = the Upload task (this$0).
package mcuboot;

import io.runtime.mcumgr.task.Task;
import io.runtime.mcumgr.task.TaskManager;

public final class UploadTaskCallback {
    public TaskManager performer;
    public Task task;
}
