/*
 * 平台替身（Kingdee Cosmic kd.bos）：从 ORM 替身的内存存储中删除。
 */
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static void delete(DynamicObjectType type, Object[] pks) {
        delete(type.getName(), new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))});
    }

    public static void delete(String entityName, QFilter[] filters) {
        ORM.remove(entityName, filters);
    }
}
