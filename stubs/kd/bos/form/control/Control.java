/* 苍穹（Kingdee Cosmic）替身：控件，带点击监听。 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final String key;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public List<AbstractFormPlugin> getClickListeners() {
        return clickListeners;
    }
}
