/*
 * Declares no methods, so every ZytwEegCallback method keeps its interface default.
 */
package app.eeg.device;

import com.prisaro.eegsdk.ZytwEegCallback;

public final class EmptyEegCallback implements ZytwEegCallback {
}
