package app.bundle;

import extras.ExtrasBase;

import java.util.LinkedHashMap;

/**
 * 上下文携带的附加数据包。
 */
public final class ExtrasBundle extends ExtrasBase {

    /**
     * 使用空 Bundle 作为初始扩展。
     */
    public ExtrasBundle() {
        ((LinkedHashMap) map).putAll((LinkedHashMap) EmptyBundle.DEFAULT.map);
    }
}
