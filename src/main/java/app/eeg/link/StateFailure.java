/*
 * An IllegalStateException subtype that carries only its message.
 */
package app.eeg.link;

public final class StateFailure extends IllegalStateException {
    public StateFailure(String message) {
        super(message);
    }
}
