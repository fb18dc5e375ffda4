// Stands for mcumgr-ble's io.runtime.mcumgr.ble.util.ResultCondition, the state of a synchronous send
// (its fields are private in the served class): the response or error, and the lock (ConditionVariable)
// opened when one of them arrives.
package mcumgr;

public final class ResultCondition {
    public Object response;
    public Object error;
    public Object lock;
}
