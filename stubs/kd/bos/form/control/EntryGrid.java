/* 苍穹（Kingdee Cosmic）替身：分录表格，记着选中行。 */
package kd.bos.form.control;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState();

    public EntryGrid(String key) {
        super(key);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /** 宿主用：用户勾选的行。 */
    public void selectRows(int... rows) {
        entryState.selectedRows = rows;
    }

    public static class EntryState {
        private int[] selectedRows = new int[0];

        public int[] getSelectedRows() {
            return selectedRows;
        }
    }
}
