/*
 * Immutable three-component double vector used for the axis arithmetic of the mounting profile.
 * Every operation returns a new instance through the constructor, which rejects NaN and infinite
 * components. A result that overflows to infinity therefore throws IllegalArgumentException
 * instead of yielding a non-finite vector. Null operands are rejected with
 * IllegalArgumentException.
 */
package com.prisaro.eegsdk.imu;

import java.util.Locale;

/**
 * Immutable three-axis vector in finite double precision.
 */
public final class ImuVector3 {

    public static final ImuVector3 ZERO = new ImuVector3(0.0, 0.0, 0.0);

    public final double x;
    public final double y;
    public final double z;

    /**
     * All results pass through here, so for example new ImuVector3(1e308, 0, 0).scale(10) throws,
     * because the x product is infinite.
     */
    public ImuVector3(double x, double y, double z) {
        if (Double.isNaN(x) || Double.isInfinite(x)
                || Double.isNaN(y) || Double.isInfinite(y)
                || Double.isNaN(z) || Double.isInfinite(z)) {
            throw new IllegalArgumentException("vector components must be finite");
        }
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public ImuVector3 plus(ImuVector3 other) {
        if (other == null) {
            throw new IllegalArgumentException("vector must not be null");
        }
        return new ImuVector3(x + other.x, y + other.y, z + other.z);
    }

    public ImuVector3 minus(ImuVector3 other) {
        if (other == null) {
            throw new IllegalArgumentException("vector must not be null");
        }
        return new ImuVector3(x - other.x, y - other.y, z - other.z);
    }

    public ImuVector3 scale(double factor) {
        if (Double.isNaN(factor) || Double.isInfinite(factor)) {
            throw new IllegalArgumentException("factor must be finite");
        }
        return new ImuVector3(x * factor, y * factor, z * factor);
    }

    public double dot(ImuVector3 other) {
        if (other == null) {
            throw new IllegalArgumentException("vector must not be null");
        }
        return x * other.x + y * other.y + z * other.z;
    }

    /**
     * Right-handed, so operand order matters: (1,0,0) × (0,1,0) = (0,0,1), while the swapped order
     * gives (0,0,-1).
     */
    public ImuVector3 cross(ImuVector3 other) {
        if (other == null) {
            throw new IllegalArgumentException("vector must not be null");
        }
        return new ImuVector3(
                y * other.z - z * other.y,
                z * other.x - x * other.z,
                x * other.y - y * other.x
        );
    }

    public double getMagnitude() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * Only an exactly zero magnitude is refused, and it throws IllegalStateException rather than
     * IllegalArgumentException. For example, (3, 0, 4) has magnitude 5 and becomes (0.6, 0, 0.8).
     */
    public ImuVector3 normalized() {
        double magnitude = getMagnitude();
        if (magnitude == 0.0) {
            throw new IllegalStateException("zero vector cannot be normalized");
        }
        return scale(1.0 / magnitude);
    }

    /**
     * Returns a fresh array in x, y, z order on each call.
     */
    public double[] toArray() {
        return new double[]{x, y, z};
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    @Override
    public String toString() {
        // Locale.US keeps '.' as the decimal separator whatever the default locale is, with six
        // decimals, for example ImuVector3{1.000000, 0.000000, -0.500000}.
        return String.format(Locale.US, "ImuVector3{%.6f, %.6f, %.6f}", x, y, z);
    }
}
