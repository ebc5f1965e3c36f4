/*
 * mmc-mds-common 替身：订单池生成。按数据配置 mrp_resource_dataconfig 中目标为 mds_orderpooldata 的字段对照，
 * 来源单据每个分录行生成（或按 salbillentryid 更新）一条订单池数据；未排产数量 = 需求数量 - 排产数量。
 */
package kd.mmc.mds.common.orderpool.task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OrderPoolDataOp {
    private static final String ORDERPOOL = "mds_orderpooldata";

    public void start(Long dataConfId, List<Long> orderIds, Set<Long> successIds, Map<Long, String> errors) {
        DynamicObject dataConf = BusinessDataServiceHelper.loadSingle(dataConfId, "mrp_resource_dataconfig");
        String srcbill = null;
        String entry = null;
        Map<String, String> fieldMap = new LinkedHashMap<>();
        for (DynamicObject transfer : dataConf.getDynamicObjectCollection("billfieldtransfer")) {
            if (ORDERPOOL.equals(transfer.getString("destbill"))) {
                srcbill = transfer.getString("srcbill");
                String srcfield = transfer.getString("srcfield");
                fieldMap.put(srcfield, transfer.getString("destfield"));
                if (srcfield.contains(".")) {
                    entry = srcfield.substring(0, srcfield.indexOf('.'));
                }
            }
        }

        for (Long orderId : orderIds) {
            DynamicObject order = BusinessDataServiceHelper.loadSingle(orderId, srcbill);
            if (order == null) {
                errors.put(orderId, "来源单据" + orderId + "不存在。");
                continue;
            }
            for (DynamicObject orderEntry : order.getDynamicObjectCollection(entry)) {
                DynamicObject orderpool = BusinessDataServiceHelper.loadSingle(ORDERPOOL, "id",
                        new QFilter[]{new QFilter("salbillentryid", "=", orderEntry.getPkValue())});
                if (orderpool == null) {
                    orderpool = BusinessDataServiceHelper.newDynamicObject(ORDERPOOL);
                }
                orderpool.set("salbillid", orderId);
                orderpool.set("salbillentryid", orderEntry.getPkValue());
                for (Map.Entry<String, String> field : fieldMap.entrySet()) {
                    String srcfield = field.getKey();
                    orderpool.set(field.getValue(), srcfield.contains(".")
                            ? orderEntry.get(srcfield.substring(srcfield.indexOf('.') + 1)) : order.get(srcfield));
                }
                orderpool.set("unscheduledproqty",
                        orderpool.getBigDecimal("reqqty").subtract(orderpool.getBigDecimal("scheduledproqty")));
                SaveServiceHelper.save(new DynamicObject[]{orderpool});
            }
            successIds.add(orderId);
        }
    }
}
