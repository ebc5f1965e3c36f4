/*
 * 平台替身（Kingdee Cosmic kd.bos）：ORM 与其内存存储。所有服务助手共用这一个存储；
 * 保存时为新对象和新分录行编号，存入与取出的都是深拷贝。
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static ORM create() {
        return new ORM();
    }

    public DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static synchronized void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            newId(obj);
            for (Object value : obj.getValues().values()) {
                if (value instanceof DynamicObjectCollection) {
                    ((DynamicObjectCollection) value).forEach(ORM::newId);
                }
            }
            STORE.computeIfAbsent(obj.getDynamicObjectType().getName(), k -> new LinkedHashMap<>())
                    .put(obj.getPkValue(), (DynamicObject) copy(obj));
        }
    }

    /** 满足全部条件的对象（深拷贝） */
    public static synchronized List<DynamicObject> find(String entityName, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : STORE.getOrDefault(entityName, new LinkedHashMap<>()).values()) {
            if (matches(obj, filters)) {
                found.add((DynamicObject) copy(obj));
            }
        }
        return found;
    }

    public static synchronized void remove(String entityName, QFilter[] filters) {
        STORE.getOrDefault(entityName, new LinkedHashMap<>()).values().removeIf(obj -> matches(obj, filters));
    }

    private static boolean matches(DynamicObject obj, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(obj)) {
                return false;
            }
        }
        return true;
    }

    private static void newId(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", IDS.incrementAndGet());
        }
    }

    private static Object copy(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copied = new DynamicObjectCollection(rows.getDynamicObjectType());
            rows.forEach(row -> copied.add((DynamicObject) copy(row)));
            return copied;
        }
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            DynamicObject copied = new DynamicObject(obj.getDynamicObjectType());
            obj.getValues().forEach((name, v) -> copied.set(name, copy(v)));
            return copied;
        }
        return value;
    }
}
