package com.prisaro.eegsdk.model;

public final class ScanResponseInfo {

    /**
     * Returns a marker for a device that offers the Nordic UART Service (NUS).
     */
    public static ScanResponseInfo forNordicUartService() {
        return new ScanResponseInfo();
    }

    /**
     * The class holds no state and every instance reports the service. Only whether an instance is
     * present carries meaning.
     */
    public boolean hasNordicUartService() {
        return true;
    }
}
