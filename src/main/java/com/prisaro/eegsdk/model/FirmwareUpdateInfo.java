/*
 * Immutable result of a firmware update check: the device's model, hardware revision and current
 * firmware revision, two update flags, and the latest release as a FirmwareInfo. Everything is
 * stored as given, with no validation.
 */
package com.prisaro.eegsdk.model;

public final class FirmwareUpdateInfo {

    public final String modelNumber;
    public final String hardwareRevision;
    public final String currentFirmwareRevision;
    public final boolean updateAvailable;
    /**
     * Set independently of updateAvailable; nothing here requires one flag to imply the other.
     */
    public final boolean forceUpdate;
    /**
     * Stored without a null check.
     */
    public final FirmwareInfo latest;

    public FirmwareUpdateInfo(String modelNumber,
                              String hardwareRevision,
                              String currentFirmwareRevision,
                              boolean updateAvailable,
                              boolean forceUpdate,
                              FirmwareInfo latest) {
        this.modelNumber = modelNumber;
        this.hardwareRevision = hardwareRevision;
        this.currentFirmwareRevision = currentFirmwareRevision;
        this.updateAvailable = updateAvailable;
        this.forceUpdate = forceUpdate;
        this.latest = latest;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public String getCurrentFirmwareRevision() {
        return currentFirmwareRevision;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public FirmwareInfo getLatest() {
        return latest;
    }
}
