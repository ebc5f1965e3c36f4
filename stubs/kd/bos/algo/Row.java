/*
 * 平台替身（Kingdee Cosmic kd.bos）：数据集的一行，列名不分大小写，取值转换同 DynamicObject。
 */
package kd.bos.algo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row extends DynamicObject {
    public Row() {
        super(null);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }
}
