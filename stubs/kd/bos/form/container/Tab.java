/* 苍穹（Kingdee Cosmic）替身：页签控件，记着选中的页签。 */
package kd.bos.form.container;

public class Tab extends Container {
    private String selectedTab;

    public Tab(String key) {
        super(key);
    }

    public void activeTab(String tabKey) {
        selectedTab = tabKey;
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    public void selectTab(String tabKey) {
        selectedTab = tabKey;
    }
}
