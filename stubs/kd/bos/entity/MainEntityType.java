/*
 * 平台替身（Kingdee Cosmic kd.bos）：主实体类型。
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }
}
