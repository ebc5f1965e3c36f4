/*
 * 平台替身（Kingdee Cosmic kd.bos）：过滤条件，支持 = 与 in；值按数据库的方式比较（数字按值，布尔为 1/0，其余按文本）。
 * 分录字段写作 entry.field，对象的任一分录行满足即满足。
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final Object value;

    /**
     * The compare operator cp is ignored, unlike the platform's QFilter; a Collection value is
     * matched by membership and any other value by equality, whatever operator is passed.
     */
    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public boolean test(DynamicObject obj) {
        int dot = property.indexOf('.');
        if (dot < 0) {
            return accepts(obj.get(property));
        }
        for (DynamicObject row : obj.getDynamicObjectCollection(property.substring(0, dot))) {
            if (accepts(row.get(property.substring(dot + 1)))) {
                return true;
            }
        }
        return false;
    }

    /** 字段值是否满足条件（= 为单值，in 为集合或单值） */
    public boolean accepts(Object fieldValue) {
        String text = text(fieldValue);
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
        for (Object candidate : values) {
            if (text != null && Objects.equals(text, text(candidate))) {
                return true;
            }
        }
        return false;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return text(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }
}
