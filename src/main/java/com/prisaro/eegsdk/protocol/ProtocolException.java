/*
 * Checked exception for malformed or unexpected frames and payloads.
 */
package com.prisaro.eegsdk.protocol;

public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}
