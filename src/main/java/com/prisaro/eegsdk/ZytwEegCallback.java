/*
 * Listener for EEG device events: discovery, connection lifecycle, errors, raw and processed
 * signal data, battery, IMU readings, sample rate, device info and firmware update info. Every
 * method has an empty default body, so an implementer overrides only the events it needs and
 * ignores the rest. onLocalBrainWave receives the EegBrainWave type that EegBandPowerAnalyzer
 * produces. onBandPower receives an EegBandPower, the type EegBandPowerComparison.compare takes as
 * its device-side input.
 */
package com.prisaro.eegsdk;

import com.prisaro.eegsdk.analysis.EegBrainWave;
import com.prisaro.eegsdk.model.DeviceInfo;
import com.prisaro.eegsdk.model.EegBandPower;
import com.prisaro.eegsdk.model.EegData;
import com.prisaro.eegsdk.model.EegDevice;
import com.prisaro.eegsdk.model.EegError;
import com.prisaro.eegsdk.model.EegSignalQuality;
import com.prisaro.eegsdk.model.FirmwareUpdateInfo;
import com.prisaro.eegsdk.model.ImuData;
import com.prisaro.eegsdk.model.SampleRateResponse;

public interface ZytwEegCallback {
    default void onDeviceFound(EegDevice device) {}
    default void onConnecting(EegDevice device) {}
    default void onConnected(EegDevice device) {}
    default void onDisconnected(EegDevice device) {}
    default void onError(EegError error) {}
    default void onEegData(EegData data) {}
    default void onSignalQuality(EegSignalQuality quality) {}
    default void onAttention(float value) {}
    default void onMeditation(float value) {}
    default void onBandPower(EegBandPower bandPower) {}
    default void onLocalBrainWave(EegBrainWave brainWave) {}
    default void onBattery(int percent) {}
    default void onImuData(ImuData imu) {}
    default void onSampleRate(SampleRateResponse response) {}
    default void onDeviceInfo(DeviceInfo deviceInfo) {}
    default void onFirmwareUpdateInfo(FirmwareUpdateInfo info) {}
}
