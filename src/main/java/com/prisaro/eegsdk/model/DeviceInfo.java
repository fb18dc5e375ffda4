/*
 * Describes a connected device: a sampling flag and a raw state code fixed at construction, plus
 * six identity strings that start as null and are filled in afterwards through the setters. Every
 * field is public and is also reachable through a getter. Nothing is validated. toString lists the
 * sampling flag and the six strings but not rawState.
 */
package com.prisaro.eegsdk.model;

public final class DeviceInfo {

    public final boolean samplingEnabled;
    /**
     * Stored as given and only returned by getRawState; samplingEnabled is a separate argument and
     * is not derived from this value here.
     */
    public final int rawState;

    /**
     * Null until a setter is called; the six strings can be set in any order and more than once,
     * and the last value wins.
     */
    public String hardwareRevision;
    public String firmwareRevision;
    public String softwareRevision;
    public String manufacturerName;
    public String modelNumber;
    public String serialNumber;

    public DeviceInfo(boolean samplingEnabled, int rawState) {
        this.samplingEnabled = samplingEnabled;
        this.rawState = rawState;
    }

    public boolean isSamplingEnabled() {
        return samplingEnabled;
    }

    public int getRawState() {
        return rawState;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        // Unset strings print as 'null' inside the quotes, for example hw='null', and rawState is
        // not printed.
        return "DeviceInfo{" +
                "sampling=" + samplingEnabled +
                ", hw='" + hardwareRevision + '\'' +
                ", fw='" + firmwareRevision + '\'' +
                ", sw='" + softwareRevision + '\'' +
                ", manufacturer='" + manufacturerName + '\'' +
                ", model='" + modelNumber + '\'' +
                ", serial='" + serialNumber + '\'' +
                '}';
    }
}
