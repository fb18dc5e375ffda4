// Stands for the UploadCallback of mcumgr's mcuboot Upload task (Upload$1): b = the task manager it
// reports to (val$performer), c = the Upload task (this$0).
package E;

import io.runtime.mcumgr.task.Task;
import io.runtime.mcumgr.task.TaskManager;

public final class j_2 {
    public TaskManager b;
    public Task c;
}
