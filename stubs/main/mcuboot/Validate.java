// Stands for mcumgr's mcuboot Validate task (a newer mcumgr than the served 2.0.0, whose Validate is
// package-private and takes two flags): LOG = its logger, validate(...) = go on with the flags read
// from the bootloader info.
package mcuboot;

import io.runtime.mcumgr.task.TaskManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Validate {
    public static final Logger LOG = LoggerFactory.getLogger("Validate");

    public static void validate(Validate task, TaskManager performer, boolean noSwap, boolean allowRevert,
            boolean firmwareLoader) {
        task.validate(performer, noSwap, allowRevert, firmwareLoader);
    }

    public abstract void validate(TaskManager performer, boolean noSwap, boolean allowRevert, boolean firmwareLoader);
}
