/*
 * 平台替身（Kingdee Cosmic kd.bos）：保存到 ORM 替身的内存存储。
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        ORM.save(dataEntities);
    }
}
