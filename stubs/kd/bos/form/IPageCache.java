/* 苍穹（Kingdee Cosmic）替身：页面缓存。 */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
