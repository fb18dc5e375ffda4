package app.devices;

import app.handlers.PlayerDialogHandler;

import dialog.TipDialog;

/**
 * Listener of the scan list adapter (mode 0): a picked row reads the picker and its player here.
 */
public final class DeviceSelectCallback {
    public final TipDialog dialog;
    public final PlayerDialogHandler handler;

    public DeviceSelectCallback(TipDialog dialog, PlayerDialogHandler handler) {
        this.dialog = dialog;
        this.handler = handler;
    }
}
