/*
 * Non-instantiable class with no members; the private constructor prevents creating instances.
 */
package com.prisaro.eegsdk;

public final class ResourceIds {

    private ResourceIds() {}
}
