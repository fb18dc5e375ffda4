package app.bundle;

import extras.ExtrasBase;

/**
 * 空的上下文扩展信息。
 */
public final class EmptyBundle extends ExtrasBase {

    /**
     * 空 Bundle 默认实例。
     */
    public static final EmptyBundle DEFAULT = new EmptyBundle();
}
