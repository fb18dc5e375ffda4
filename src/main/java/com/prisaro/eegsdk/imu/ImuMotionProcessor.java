/*
 * Turns packets of IMU samples into motion snapshots for control input. process averages each
 * packet, smooths it with exponential filters and tracks gravity. It then projects the vectors
 * onto a right/forward/up body frame and, once calibrated, derives dead-zoned tilt, movement and
 * rotation values. Calibration is a state machine: the start methods begin each phase and process
 * advances it. A neutral phase measures gravity, gyroscope bias and noise, and the guided variant
 * adds right-tilt and forward-tilt phases that build the body axes. The public instance methods
 * that change state synchronize on the instance, and updateState keeps latestState's status in
 * step with each transition.
 */
package com.prisaro.eegsdk.imu;

import common.ImuMeanPair;

import util.ImuAxisFrame;

import com.prisaro.eegsdk.model.ImuData;
import com.prisaro.eegsdk.model.ImuSample;

public final class ImuMotionProcessor {
    public final ImuMotionConfig config;
    /**
     * Per-axis sums of squares over the current calibration phase. Together with the plain sums
     * they give mean and spread without storing frames; each start method clears them.
     */
    public final double[] accelerationSquareSum = new double[3];
    public final double[] gyroscopeSquareSum = new double[3];
    /**
     * Set by the first packet with at least one non-null sample. The calibration start methods
     * refuse to begin until then, and only reset clears it.
     */
    public boolean hasData;
    /**
     * False until the first usable packet, which seeds both filters and gravity directly instead
     * of blending them up from ZERO.
     */
    public boolean filterPrimed;
    /**
     * Decides what happens when the neutral phase finishes: guided goes on to WAITING_RIGHT,
     * otherwise a profile is built from the configured mounting axes.
     */
    public boolean guidedCalibration;
    public ImuCalibrationStatus calibrationStatus = ImuCalibrationStatus.NOT_STARTED;
    public String calibrationFailureReason = "";
    /**
     * Frames accumulated in the current collecting phase. The same
     * config.getNeutralCalibrationFrameCount() limit ends the neutral, right and forward phases.
     */
    public int calibrationFrameCount;
    public ImuVector3 filteredAcceleration = ImuVector3.ZERO;
    public ImuVector3 filteredGyroscope = ImuVector3.ZERO;
    /**
     * Slow running estimate of gravity in sensor g, subtracted from the filtered acceleration to
     * get linear acceleration.
     */
    public ImuVector3 gravity = ImuVector3.ZERO;
    public ImuVector3 neutralAcceleration;
    public ImuVector3 gyroscopeBias;
    /**
     * Mean acceleration from the right-tilt phase, held until the forward phase ends and needs it.
     */
    public ImuVector3 rightTiltVector;
    /**
     * Noise value passed into the built profile. The neutral phase sets it to three times the
     * measured spread, floored at 0.01 g.
     */
    public double movementNoiseG = 0.03d;
    /**
     * Non-null only after a calibration completes or a profile is applied. Its presence selects
     * the calibrated axis frame and the gyroscope bias correction in process.
     */
    public ImuCalibrationProfile calibrationProfile;
    /**
     * Starts as the shared EMPTY snapshot and is replaced by process and updateState. It is
     * returned unchanged when a packet has no usable samples.
     */
    public ImuMotionState latestState = ImuMotionState.empty();
    public final double[] accelerationSum = new double[3];

    public final double[] gyroscopeSum = new double[3];

    public ImuMotionProcessor() {
        this(ImuMotionConfig.gameDefault());
    }

    public ImuMotionProcessor(ImuMotionConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }
        this.config = config;
    }

    /**
     * Skips collection: it copies neutral gravity, bias and noise from the profile and goes
     * straight to READY. Gravity is seeded with the neutral vector so linear acceleration starts
     * near zero for a device at rest. The sums and frame count are left as they are, but READY
     * stops any further accumulation.
     */
    public synchronized void applyCalibrationProfile(ImuCalibrationProfile profile) {
        if (profile == null) {
            throw new IllegalArgumentException("profile must not be null");
        }
        guidedCalibration = profile.isGuidedDirectionCalibration();
        calibrationProfile = profile;
        neutralAcceleration = profile.getNeutralAccelerationSensorG();
        gyroscopeBias = profile.getGyroscopeBiasSensorDps();
        movementNoiseG = profile.getMovementNoiseG();
        gravity = neutralAcceleration;
        calibrationStatus = ImuCalibrationStatus.READY;
        calibrationFailureReason = "";
        updateState();
    }

    /**
     * Drops the profile and calibration results but keeps the filters, gravity estimate and
     * hasData. Processing then continues on the configured mounting axes, and the control values
     * read zero.
     */
    public synchronized void clearCalibration() {
        guidedCalibration = false;
        calibrationProfile = null;
        neutralAcceleration = null;
        gyroscopeBias = null;
        rightTiltVector = null;
        movementNoiseG = 0.03d;
        calibrationStatus = ImuCalibrationStatus.NOT_STARTED;
        calibrationFailureReason = "";
        calibrationFrameCount = 0;
        updateState();
    }

    public synchronized String getCalibrationFailureReason() {
        return calibrationFailureReason;
    }

    public synchronized int getCalibrationFrameCount() {
        return calibrationFrameCount;
    }

    public synchronized ImuCalibrationProfile getCalibrationProfile() {
        return calibrationProfile;
    }

    public synchronized ImuCalibrationStatus getCalibrationStatus() {
        return calibrationStatus;
    }

    public ImuMotionConfig getConfig() {
        return config;
    }

    public synchronized ImuMotionState getLatestState() {
        return latestState;
    }

    public synchronized boolean isGuidedCalibrationInProgress() {
        // True from startGuidedCalibration until a profile is built, covering the waiting and
        // collecting phases. A failure ends it, and so does applying or clearing a profile.
        return guidedCalibration && calibrationProfile == null && calibrationStatus != ImuCalibrationStatus.FAILED;
    }

    public synchronized ImuMotionState process(ImuData data) {
        // Усереднення всіх непорожніх семплів пакета
        ImuMeanPair sample = null;
        // Null samples are skipped and the mean divides by the non-null count, so a packet of
        // three samples with one null averages the other two. A packet with no usable sample
        // leaves every field, and latestState, unchanged.
        if (data != null && data.getSampleCount() != 0) {
            double[] sampleAccelerationSum = new double[3];
            double[] sampleGyroscopeSum = new double[3];
            int count = 0;
            for (ImuSample imuSample : data.getSamples()) {
                if (imuSample == null) {
                    continue;
                }
                sampleAccelerationSum[0] += imuSample.getAccelerometerXG();
                sampleAccelerationSum[1] += imuSample.getAccelerometerYG();
                sampleAccelerationSum[2] += imuSample.getAccelerometerZG();
                sampleGyroscopeSum[0] += imuSample.getGyroscopeXDps();
                sampleGyroscopeSum[1] += imuSample.getGyroscopeYDps();
                sampleGyroscopeSum[2] += imuSample.getGyroscopeZDps();
                count++;
            }
            if (count != 0) {
                sample = new ImuMeanPair(
                        23,
                        computeMean(count, sampleAccelerationSum),
                        computeMean(count, sampleGyroscopeSum));
            }
        }
        if (sample == null) {
            return latestState;
        }
        hasData = true;
        // The first usable packet seeds the filters and gravity. Linear acceleration therefore
        // starts at zero instead of at the whole first reading.
        if (!filterPrimed) {
            filteredAcceleration = (ImuVector3) sample.first;
            filteredGyroscope = (ImuVector3) sample.second;
            gravity = filteredAcceleration;
            filterPrimed = true;
        } else {
            // Exponential smoothing with weight 0.35 on the new mean. A filtered axis at 1.0 that
            // receives 0.0 moves to 1.0 + (0.0 − 1.0) × 0.35 = 0.65.
            filteredAcceleration = filteredAcceleration.plus(
                    ((ImuVector3) sample.first).minus(filteredAcceleration).scale(0.35d));
            filteredGyroscope = filteredGyroscope.plus(
                    ((ImuVector3) sample.second).minus(filteredGyroscope).scale(0.35d));
        }

        ImuVector3 acceleration = (ImuVector3) sample.first;
        ImuVector3 gyroscope = (ImuVector3) sample.second;
        // Calibration statistics use the unfiltered packet means, one frame per packet, so the
        // spread reflects the real shaking rather than the smoothed signal.
        if (calibrationStatus == ImuCalibrationStatus.COLLECTING_NEUTRAL
                || calibrationStatus == ImuCalibrationStatus.COLLECTING_RIGHT
                || calibrationStatus == ImuCalibrationStatus.COLLECTING_FORWARD) {
            accelerationSum[0] += acceleration.getX();
            accelerationSum[1] += acceleration.getY();
            accelerationSum[2] += acceleration.getZ();
            accelerationSquareSum[0] += acceleration.getX() * acceleration.getX();
            accelerationSquareSum[1] += acceleration.getY() * acceleration.getY();
            accelerationSquareSum[2] += acceleration.getZ() * acceleration.getZ();
            gyroscopeSum[0] += gyroscope.getX();
            gyroscopeSum[1] += gyroscope.getY();
            gyroscopeSum[2] += gyroscope.getZ();
            gyroscopeSquareSum[0] += gyroscope.getX() * gyroscope.getX();
            gyroscopeSquareSum[1] += gyroscope.getY() * gyroscope.getY();
            gyroscopeSquareSum[2] += gyroscope.getZ() * gyroscope.getZ();
            calibrationFrameCount++;
            // The phase ends on the frame that reaches the limit, and the means cover exactly that
            // many frames. After the switch the status is no longer a collecting one, so later
            // packets stop accumulating until the next start method clears the sums.
            if (calibrationFrameCount >= config.getNeutralCalibrationFrameCount()) {
                ImuVector3 averageAcceleration = computeMean(calibrationFrameCount, accelerationSum);
                ImuVector3 averageGyroscope = computeMean(calibrationFrameCount, gyroscopeSum);
                switch (calibrationStatus) {
                    case COLLECTING_NEUTRAL: {
                        double accelerationStandardDeviation =
                                computeStandardDeviation(accelerationSquareSum, averageAcceleration, calibrationFrameCount);
                        double gyroscopeStandardDeviation =
                                computeStandardDeviation(gyroscopeSquareSum, averageGyroscope, calibrationFrameCount);
                        // Rejects a neutral capture whose combined acceleration spread exceeds
                        // 0.08 g. The gyroscope spread is allowed up to the larger of 8 dps and
                        // the stationary threshold.
                        if (accelerationStandardDeviation > 0.08d) {
                            failCalibration("中立阶段晃动过大");
                            break;
                        }
                        if (gyroscopeStandardDeviation > Math.max(8d, config.getStationaryGyroscopeThresholdDps())) {
                            failCalibration("中立阶段转动过大");
                            break;
                        }
                        neutralAcceleration = averageAcceleration;
                        gyroscopeBias = averageGyroscope;
                        // The noise floor is three times the measured spread, floored at 0.01 g. A
                        // spread of 0.02 g gives 0.06 g, and one of 0.002 g gives 0.01 g.
                        movementNoiseG = Math.max(0.01d, accelerationStandardDeviation * 3d);
                        // Resetting gravity to the measured neutral vector discards whatever the
                        // slow estimate drifted to before calibration.
                        gravity = neutralAcceleration;
                        if (guidedCalibration) {
                            calibrationStatus = ImuCalibrationStatus.WAITING_RIGHT;
                            updateState();
                        } else {
                            // Non-guided calibration keeps the configured mounting axes and only
                            // measures neutral gravity, bias and noise.
                            ImuMountingProfile mountingProfile = config.getMountingProfile();
                            calibrationProfile = new ImuCalibrationProfile(
                                    config.getMountingProfile(),
                                    mountingProfile.getRightAxis().toUnitVector(),
                                    mountingProfile.getForwardAxis().toUnitVector(),
                                    mountingProfile.getUpAxis().toUnitVector(),
                                    neutralAcceleration,
                                    gyroscopeBias,
                                    movementNoiseG,
                                    false,
                                    System.currentTimeMillis());
                            calibrationStatus = ImuCalibrationStatus.READY;
                            updateState();
                        }
                        break;
                    }
                    case COLLECTING_RIGHT:
                        // The right phase only records its mean and runs no stillness checks. All
                        // validation of the tilts happens when the forward phase ends.
                        rightTiltVector = averageAcceleration;
                        calibrationStatus = ImuCalibrationStatus.WAITING_FORWARD;
                        updateState();
                        break;
                    case COLLECTING_FORWARD: {
                        if (neutralAcceleration == null || rightTiltVector == null) {
                            failCalibration("引导校准步骤不完整");
                            break;
                        }
                        ImuVector3 up;
                        try {
                            // The catch turns an IllegalStateException from normalized() into a
                            // calibration failure instead of letting it escape process.
                            up = neutralAcceleration.normalized();
                        } catch (IllegalStateException error) {
                            failCalibration("中立重力方向无效");
                            break;
                        }
                        // Gram-Schmidt steps: the right axis is the tilt change with its component
                        // along up removed, and the forward axis also has its right component
                        // removed, which leaves the axes mutually perpendicular. Example: neutral
                        // (0,0,1) and right tilt (0.3,0,0.95) give a change of (0.3,0,−0.05).
                        // Removing the −0.05 along up leaves (0.3,0,0), whose magnitude 0.3 passes
                        // the 0.05 check, so right = (1,0,0).
                        ImuVector3 rightRawProjected = rightTiltVector.minus(neutralAcceleration);
                        ImuVector3 rightRaw = rightRawProjected.minus(up.scale(rightRawProjected.dot(up)));
                        if (rightRaw.getMagnitude() < 0.05d) {
                            failCalibration("右倾幅度不足");
                            break;
                        }
                        ImuVector3 rightAxis = rightRaw.normalized();
                        ImuVector3 forwardRawProjected = averageAcceleration.minus(neutralAcceleration);
                        ImuVector3 forwardWithoutUp = forwardRawProjected.minus(up.scale(forwardRawProjected.dot(up)));
                        ImuVector3 forwardRaw = forwardWithoutUp.minus(rightAxis.scale(forwardWithoutUp.dot(rightAxis)));
                        if (forwardRaw.getMagnitude() < 0.05d) {
                            failCalibration("右倾和前倾方向过于接近");
                            break;
                        }
                        ImuVector3 forwardAxis = forwardRaw.normalized();
                        // Up is recomputed as right × forward, which makes the frame right-handed,
                        // and it must stay within the 0.70 dot-product limit of the measured up.
                        // Example: right (1,0,0) with forward (0,1,0) gives (0,0,1), dot 1, which
                        // passes. Forward (0,−1,0) gives (0,0,−1), dot −1, which fails.
                        ImuVector3 recomputedUp = rightAxis.cross(forwardAxis).normalized();
                        if (recomputedUp.dot(up) < 0.70d) {
                            failCalibration("右倾和前倾无法建立正确的上方向");
                            break;
                        }
                        calibrationProfile = new ImuCalibrationProfile(
                                config.getMountingProfile(),
                                rightAxis,
                                forwardAxis,
                                recomputedUp,
                                neutralAcceleration,
                                gyroscopeBias,
                                movementNoiseG,
                                true,
                                System.currentTimeMillis());
                        calibrationStatus = ImuCalibrationStatus.READY;
                        updateState();
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        // Linear acceleration uses the gravity from before this update, and then gravity moves 6%
        // toward the filtered reading. With gravity z at 1.0 and filtered z at 1.2, linear z is
        // 0.2 and gravity becomes 1.012. A sustained offset is absorbed into gravity over time, so
        // linear acceleration decays toward zero.
        ImuVector3 linearAcceleration = filteredAcceleration.minus(gravity);
        gravity = gravity.plus(filteredAcceleration.minus(gravity).scale(0.06d));

        // Осі тіла в системі координат сенсора: праворуч, вперед, вгору
        ImuAxisFrame frame;
        // The axes of a built or applied profile take precedence. Without one, the configured
        // mounting axes are used, so the body vectors exist even before calibration.
        if (calibrationProfile != null) {
            frame = new ImuAxisFrame(
                    calibrationProfile.getRightAxisInSensor(),
                    calibrationProfile.getForwardAxisInSensor(),
                    calibrationProfile.getUpAxisInSensor());
        } else {
            ImuMountingProfile mountingProfile = config.getMountingProfile();
            frame = new ImuAxisFrame(
                    mountingProfile.getRightAxis().toUnitVector(),
                    mountingProfile.getForwardAxis().toUnitVector(),
                    mountingProfile.getUpAxis().toUnitVector());
        }
        ImuVector3 meanAcceleration = (ImuVector3) sample.first;
        // Each body component is a dot product with one frame vector, in the order the frame was
        // built here: first (right) for X, second (forward) for Y, third (up) for Z.
        ImuVector3 bodyAcceleration = new ImuVector3(
                meanAcceleration.dot((ImuVector3) frame.first),
                meanAcceleration.dot((ImuVector3) frame.second),
                meanAcceleration.dot((ImuVector3) frame.third));
        ImuVector3 meanGyroscope = (ImuVector3) sample.second;
        // The raw body gyroscope comes from the unfiltered mean with no bias removed.
        // bodyGyroscope below is the filtered value minus the profile's bias, and only it feeds
        // rotation, rotation intensity and stationarity.
        ImuVector3 bodyGyroscopeRaw = new ImuVector3(
                meanGyroscope.dot((ImuVector3) frame.first),
                meanGyroscope.dot((ImuVector3) frame.second),
                meanGyroscope.dot((ImuVector3) frame.third));
        ImuVector3 gyroscopeForControl =
                calibrationProfile != null
                        ? filteredGyroscope.minus(calibrationProfile.getGyroscopeBiasSensorDps())
                        : filteredGyroscope;
        ImuVector3 bodyGyroscope = new ImuVector3(
                gyroscopeForControl.dot((ImuVector3) frame.first),
                gyroscopeForControl.dot((ImuVector3) frame.second),
                gyroscopeForControl.dot((ImuVector3) frame.third));
        ImuVector3 bodyLinearAcceleration = new ImuVector3(
                linearAcceleration.dot((ImuVector3) frame.first),
                linearAcceleration.dot((ImuVector3) frame.second),
                linearAcceleration.dot((ImuVector3) frame.third));

        double horizontal = 0d;
        double vertical = 0d;
        double movementHorizontal = 0d;
        double movementVertical = 0d;
        double rotation = 0d;
        double motionIntensity = 0d;
        double rotationIntensity = 0d;
        boolean stationary = false;
        ImuDominantDirection dominantDirection = ImuDominantDirection.NONE;
        // Control values stay zero unless a profile exists and the status is READY. The start
        // methods null the profile, so the controls stay zero until the new profile is built.
        if (calibrationProfile != null && calibrationStatus == ImuCalibrationStatus.READY) {
            // Tilt comes from the smoothed acceleration's offset from neutral gravity, not from
            // linear acceleration. Holding the device tilted therefore keeps a steady value, while
            // the movement values decay as gravity catches up.
            ImuVector3 tiltVector = filteredAcceleration.minus(calibrationProfile.getNeutralAccelerationSensorG());
            ImuVector3 bodyTilt = new ImuVector3(
                    tiltVector.dot((ImuVector3) frame.first),
                    tiltVector.dot((ImuVector3) frame.second),
                    tiltVector.dot((ImuVector3) frame.third));
            horizontal = applyDeadZone(bodyTilt.getX() / config.getTiltFullScaleG());
            vertical = applyDeadZone(bodyTilt.getY() / config.getTiltFullScaleG());
            movementHorizontal = applyDeadZone(bodyLinearAcceleration.getX() / config.getMovementFullScaleG());
            movementVertical = applyDeadZone(bodyLinearAcceleration.getY() / config.getMovementFullScaleG());
            // Rotation is the bias-corrected rate about the body Z axis, multiplied by the
            // mounting profile's right-turn sign before scaling and the dead zone.
            rotation = applyDeadZone(
                    bodyGyroscope.getZ() * calibrationProfile.getMountingProfile().getRightTurnSign()
                            / config.getRotationFullScaleDps());
            double linearMagnitude = bodyLinearAcceleration.getMagnitude();
            double gyroscopeMagnitude = bodyGyroscope.getMagnitude();
            // The noise floor is removed before scaling, and the result is clamped to [0, 1]. A
            // linear magnitude of 0.13 g with noise 0.03 g and a full scale of 0.5 g gives 0.2.
            motionIntensity = Math.max(0d, Math.min(1d,
                    Math.max(0d, linearMagnitude - calibrationProfile.getMovementNoiseG()) / config.getMovementFullScaleG()));
            rotationIntensity = Math.max(0d, Math.min(1d, gyroscopeMagnitude / config.getRotationFullScaleDps()));
            // Stationary needs both the linear acceleration and the bias-corrected rotation at or
            // below their thresholds.
            stationary = linearMagnitude <= config.getStationaryAccelerationThresholdG()
                    && gyroscopeMagnitude <= config.getStationaryGyroscopeThresholdDps();
            double motionMagnitude = Math.hypot(movementHorizontal, movementVertical);
            // A direction is reported only when the combined movement vector leaves the dead zone.
            // The larger axis wins, a tie goes to horizontal, and zero counts as positive.
            if (!(motionMagnitude <= config.getControlDeadZone())) {
                dominantDirection = Math.abs(movementHorizontal) >= Math.abs(movementVertical)
                        ? (movementHorizontal >= 0d ? ImuDominantDirection.RIGHT : ImuDominantDirection.LEFT)
                        : (movementVertical >= 0d ? ImuDominantDirection.FORWARD : ImuDominantDirection.BACKWARD);
            }
        }

        // data is non-null here, because a non-null sample could only come from a non-null packet.
        latestState = new ImuMotionState(
                true,
                data.getSequenceNumber(),
                calibrationStatus,
                (ImuVector3) sample.first,
                (ImuVector3) sample.second,
                bodyAcceleration,
                bodyGyroscopeRaw,
                bodyGyroscope,
                bodyLinearAcceleration,
                horizontal,
                vertical,
                movementHorizontal,
                movementVertical,
                rotation,
                motionIntensity,
                rotationIntensity,
                stationary,
                dominantDirection);
        return latestState;
    }

    /**
     * Returns to the just-constructed state. Unlike clearCalibration, it also drops the filters,
     * gravity, hasData and the running sums, so the next packet re-primes everything. latestState
     * becomes EMPTY directly rather than through updateState.
     */
    public synchronized void reset() {
        hasData = false;
        filterPrimed = false;
        guidedCalibration = false;
        calibrationStatus = ImuCalibrationStatus.NOT_STARTED;
        calibrationFrameCount = 0;
        calibrationFailureReason = "";
        filteredAcceleration = ImuVector3.ZERO;
        filteredGyroscope = ImuVector3.ZERO;
        gravity = ImuVector3.ZERO;
        neutralAcceleration = null;
        gyroscopeBias = null;
        rightTiltVector = null;
        movementNoiseG = 0.03d;
        calibrationProfile = null;
        calibrationFrameCount = 0;
        for (int index = 0; index < accelerationSum.length; index++) {
            accelerationSum[index] = 0d;
        }
        for (int index = 0; index < accelerationSquareSum.length; index++) {
            accelerationSquareSum[index] = 0d;
        }
        for (int index = 0; index < gyroscopeSum.length; index++) {
            gyroscopeSum[index] = 0d;
        }
        for (int index = 0; index < gyroscopeSquareSum.length; index++) {
            gyroscopeSquareSum[index] = 0d;
        }
        latestState = ImuMotionState.empty();
    }

    public synchronized boolean startForwardTiltCapture() {
        // Acts only in WAITING_FORWARD and returns false elsewhere without changing anything.
        // Clearing the sums keeps the right-tilt frames out of the forward mean.
        if (calibrationStatus != ImuCalibrationStatus.WAITING_FORWARD) {
            return false;
        }
        calibrationStatus = ImuCalibrationStatus.COLLECTING_FORWARD;
        calibrationFrameCount = 0;
        java.util.Arrays.fill(accelerationSum, 0d);
        java.util.Arrays.fill(accelerationSquareSum, 0d);
        java.util.Arrays.fill(gyroscopeSum, 0d);
        java.util.Arrays.fill(gyroscopeSquareSum, 0d);
        updateState();
        return true;
    }

    public synchronized boolean startGuidedCalibration() {
        // Refuses before the first usable packet or while a phase is collecting. Otherwise it
        // discards any existing profile and partial results and restarts at the neutral phase,
        // including after FAILED or READY.
        if (!hasData
                || calibrationStatus == ImuCalibrationStatus.COLLECTING_NEUTRAL
                || calibrationStatus == ImuCalibrationStatus.COLLECTING_RIGHT
                || calibrationStatus == ImuCalibrationStatus.COLLECTING_FORWARD) {
            return false;
        }
        guidedCalibration = true;
        calibrationProfile = null;
        neutralAcceleration = null;
        gyroscopeBias = null;
        rightTiltVector = null;
        calibrationFailureReason = "";
        calibrationStatus = ImuCalibrationStatus.COLLECTING_NEUTRAL;
        calibrationFrameCount = 0;
        java.util.Arrays.fill(accelerationSum, 0d);
        java.util.Arrays.fill(accelerationSquareSum, 0d);
        java.util.Arrays.fill(gyroscopeSum, 0d);
        java.util.Arrays.fill(gyroscopeSquareSum, 0d);
        updateState();
        return true;
    }

    public synchronized boolean startNeutralCalibration() {
        // Same entry rules and resets as startGuidedCalibration, but with guidedCalibration false,
        // so the neutral phase alone produces a profile from the mounting axes.
        if (!hasData
                || calibrationStatus == ImuCalibrationStatus.COLLECTING_NEUTRAL
                || calibrationStatus == ImuCalibrationStatus.COLLECTING_RIGHT
                || calibrationStatus == ImuCalibrationStatus.COLLECTING_FORWARD) {
            return false;
        }
        guidedCalibration = false;

        calibrationProfile = null;
        neutralAcceleration = null;
        gyroscopeBias = null;
        rightTiltVector = null;
        calibrationFailureReason = "";
        calibrationStatus = ImuCalibrationStatus.COLLECTING_NEUTRAL;
        calibrationFrameCount = 0;
        java.util.Arrays.fill(accelerationSum, 0d);
        java.util.Arrays.fill(accelerationSquareSum, 0d);
        java.util.Arrays.fill(gyroscopeSum, 0d);
        java.util.Arrays.fill(gyroscopeSquareSum, 0d);
        updateState();
        return true;
    }

    public synchronized boolean startRightTiltCapture() {
        // Acts only in WAITING_RIGHT. It clears the sums, which still hold the neutral frames.
        if (calibrationStatus != ImuCalibrationStatus.WAITING_RIGHT) {
            return false;
        }
        calibrationStatus = ImuCalibrationStatus.COLLECTING_RIGHT;
        calibrationFrameCount = 0;
        java.util.Arrays.fill(accelerationSum, 0d);
        java.util.Arrays.fill(accelerationSquareSum, 0d);
        java.util.Arrays.fill(gyroscopeSum, 0d);
        java.util.Arrays.fill(gyroscopeSquareSum, 0d);
        updateState();
        return true;
    }

    /**
     * Застосовує мертву зону і нормалізує значення до діапазону [-1, 1].
     */
    public final double applyDeadZone(double value) {
        // The magnitude beyond the dead zone is rescaled so the zone's edge maps to 0 and 1 stays
        // 1, and then the sign is restored. With a dead zone of 0.1, −0.55 gives (0.55 − 0.1) /
        // 0.9 = 0.5, so −0.5, and 1.5 gives 1.56, clamped to 1.
        double magnitude = Math.abs(value);
        double deadZone = config.getControlDeadZone();
        if (magnitude <= deadZone) {
            return 0d;
        }
        double normalized = Math.max(0d, Math.min(1d, (magnitude - deadZone) / (1d - deadZone)));
        return Math.copySign(normalized, value);
    }

    /**
     * Стандартне відхилення за сумою квадратів і середнім значенням.
     */
    public static double computeStandardDeviation(double[] squareSum, ImuVector3 mean, int count) {
        // Each axis uses population variance, the mean of squares minus the squared mean, clamped
        // at zero against rounding. The result is the square root of the summed variances, one
        // spread for the whole vector. Values 0.9 and 1.1 on x give 2.02 / 2 − 1.0² = 0.01, which
        // is 0.1 from x alone.
        double xVariance = Math.max(0d, squareSum[0] / count - mean.getX() * mean.getX());
        double yVariance = Math.max(0d, squareSum[1] / count - mean.getY() * mean.getY());
        double zVariance = Math.max(0d, squareSum[2] / count - mean.getZ() * mean.getZ());
        return Math.sqrt(xVariance + yVariance + zVariance);
    }

    public final void failCalibration(String reason) {
        // Nulls the profile so the controls read zero, records the reason and publishes FAILED.
        // The sums and frame count remain until a start method clears them.
        calibrationProfile = null;
        calibrationFailureReason = reason;
        calibrationStatus = ImuCalibrationStatus.FAILED;
        updateState();
    }

    public static ImuVector3 computeMean(int count, double[] sum) {
        // Callers pass a count of at least one. process only calls it after counting non-null
        // samples, and the calibration count is incremented before the limit check.
        return new ImuVector3(
                sum[0] / count,
                sum[1] / count,
                sum[2] / count);
    }

    /**
     * Переносить поточний статус калібрування в останній стан; поза READY керуючі значення обнуляються.
     */
    public final void updateState() {
        // Called after each status change, so getLatestState reports the new status without
        // waiting for another packet. In READY the copy only replaces the status. The control
        // values stay those of the last processed packet, which are zero if that packet arrived
        // before READY.
        ImuMotionState current = latestState;
        if (calibrationStatus != ImuCalibrationStatus.READY) {
            latestState = new ImuMotionState(
                    current.hasData(),
                    current.getSourceSequenceNumber(),
                    calibrationStatus,
                    current.getMeanSensorAccelerationG(),
                    current.getMeanSensorGyroscopeDps(),
                    current.getMeanBodyAccelerationG(),
                    current.getMeanBodyGyroscopeDps(),
                    current.getCorrectedBodyGyroscopeDps(),
                    current.getLinearBodyAccelerationG(),
                    0d,
                    0d,
                    0d,
                    0d,
                    0d,
                    0d,
                    0d,
                    false,
                    ImuDominantDirection.NONE);
            return;
        }
        latestState = new ImuMotionState(
                current.hasData(),
                current.getSourceSequenceNumber(),
                calibrationStatus,
                current.getMeanSensorAccelerationG(),
                current.getMeanSensorGyroscopeDps(),
                current.getMeanBodyAccelerationG(),
                current.getMeanBodyGyroscopeDps(),
                current.getCorrectedBodyGyroscopeDps(),
                current.getLinearBodyAccelerationG(),
                current.getHorizontal(),
                current.getVertical(),
                current.getMovementHorizontal(),
                current.getMovementVertical(),
                current.getRotation(),
                current.getMotionIntensity(),
                current.getRotationIntensity(),
                current.isStationary(),
                current.getDominantDirection());
    }

}
