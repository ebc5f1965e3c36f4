/*
 * 平台替身（Kingdee Cosmic kd.bos）：平铺查询。选了分录字段时每个分录行一行（无分录行时一行空值），
 * 分录条件逐行判断；键为所选字段名原文，引用对象取其主键；排序按数值。
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        String[] fields = selectFields.split(",");
        String entry = null;
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
            if (entry == null && fields[i].contains(".")) {
                entry = fields[i].substring(0, fields[i].indexOf('.'));
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityName));
        for (DynamicObject obj : ORM.find(entityName, filters)) {
            List<DynamicObject> entryRows = entry == null ? new ArrayList<>() : new ArrayList<>(obj.getDynamicObjectCollection(entry));
            if (entryRows.isEmpty()) {
                entryRows.add(null);
            }
            for (DynamicObject entryRow : entryRows) {
                if (accepts(entry, entryRow, filters)) {
                    Row row = new Row();
                    for (String field : fields) {
                        Object value = entry != null && field.startsWith(entry + ".")
                                ? (entryRow == null ? null : entryRow.get(field.substring(entry.length() + 1)))
                                : obj.get(field);
                        row.set(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                    }
                    rows.add(row);
                }
            }
        }
        if (orderBy != null) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(row -> row.getBigDecimal(order[0]));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<Row> rows = new ArrayList<>();
        query(entityName, selectFields, filters, orderBy).forEach(row -> rows.add((Row) row));
        return new DataSet(rows);
    }

    private static boolean accepts(String entry, DynamicObject entryRow, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (entryRow != null && filter.getProperty().startsWith(entry + ".")
                    && !filter.accepts(entryRow.get(filter.getProperty().substring(entry.length() + 1)))) {
                return false;
            }
        }
        return true;
    }
}
