// Stands for the state of mcumgr's synchronous send: the response or error, and the lock
// (ConditionVariable) opened when one of them arrives.
package results;

public final class SyncResult {
    public Object response;
    public Object error;
    public Object lock;
}
