// Stands for the request a newer mcumgr Uploader.writeInternal keeps in its frame (not in the served
// 2.0.0); LabelContinuationB only holds it.
package app.eeg.link;

public final class UploadRequest {
}
