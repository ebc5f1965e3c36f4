/*
 * 平台替身（Kingdee Cosmic kd.bos）：数据包，属性名（不分大小写）到值的映射；取值按平台字段的默认值转换。
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class DynamicObject {
    private final DynamicObjectType type;
    /**
     * Any property name is accepted and an unknown name reads as null, while the platform's
     * DynamicObject throws for a name its entity type does not define.
     */
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** 全部属性值，供存储替身复制与编号 */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * The key is always the property named id here; the platform reads whichever property the
     * entity type marks as primary key.
     */
    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /**
     * A missing entry is created empty on first access, with a type named after the property,
     * whereas the platform returns only entries the entity type defines and throws for others.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection(new DynamicObjectType(k)));
    }
}
