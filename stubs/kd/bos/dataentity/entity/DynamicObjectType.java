/*
 * 平台替身（Kingdee Cosmic kd.bos）：实体或分录的类型，只带名称。
 */
package kd.bos.dataentity.entity;

public class DynamicObjectType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
