// Stands for mcumgr's io.runtime.mcumgr.transfer.Chunk (package-private in the served library); the
// app's copies only pass it along.
package app.eeg.link;

public final class UploadChunk {
}
