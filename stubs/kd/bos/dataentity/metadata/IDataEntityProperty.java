/* 苍穹（Kingdee Cosmic）替身：实体属性。 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
