/*
 * Holds a device's answer to a sample-rate request: a result code and a rate code. The rate in
 * hertz is worked out once in the constructor by EegProtocol.sampleRateCodeToHz. isSuccess is true
 * only when the result equals EegProtocol.SAMPLE_RATE_RESULT_SUCCESS.
 */
package com.prisaro.eegsdk.model;

import com.prisaro.eegsdk.protocol.EegProtocol;

public final class SampleRateResponse {

    public final int result;
    public final int rateCode;
    public final int sampleRateHz;

    public SampleRateResponse(int result, int rateCode) {
        this.result = result;
        this.rateCode = rateCode;
        // Computed once at construction, so whatever EegProtocol returns for this code, including
        // for an unknown code, is stored and returned unchanged.
        this.sampleRateHz = EegProtocol.sampleRateCodeToHz(rateCode);
    }

    public int getResult() {
        return result;
    }

    public int getRateCode() {
        return rateCode;
    }

    public int getSampleRateHz() {
        return sampleRateHz;
    }

    public boolean isSuccess() {
        return result == EegProtocol.SAMPLE_RATE_RESULT_SUCCESS;
    }
}
