/* 苍穹（Kingdee Cosmic）替身：多语言资源，这里只有中文原文。 */
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * Returns the description unchanged and ignores resourceId, systemType and args, whereas the
     * platform looks the text up by resource id.
     */
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return description;
    }
}
