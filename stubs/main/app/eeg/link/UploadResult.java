// Stands for mcumgr's sealed io.runtime.mcumgr.transfer.UploadResult, the base of Failure and
// Response (the served class can only be built by its own subclasses).
package app.eeg.link;

public abstract class UploadResult {
}
