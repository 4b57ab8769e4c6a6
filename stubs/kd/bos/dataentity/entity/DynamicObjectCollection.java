/* 苍穹（Kingdee Cosmic）替身：动态实体集合（分录行、多选基础资料）。 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
}
