/*
 * 示例：代替平台一方，把数据存入替身存储，经微服务调度调用需求计划计算，
 * 再向订单池插件发一个销售订单删除事件，并运行接转数据升级服务。
 */
package kd.mmc.mds.mservice.example;

import java.util.Collections;

import kd.bos.algo.Row;
import kd.bos.bec.model.EntityEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mds.mservice.orderpool.OrderPoolDeleteEventPlugin;
import kd.mmc.mds.mservice.upgrade.MdsReceiveDataUpgradeService;

/**
 * Runs three scenarios one after another against the data reached through the service helpers: a
 * demand plan calculation called through the dispatcher, a sales-order delete event handled by the
 * order pool plugin, and the receive-data upgrade over a table filled by raw SQL.
 */
public class MdsServiceExample {
    public static void main(String[] args) {
        // The organisation is saved first so the plan refers to an object that already has a key.
        DynamicObject org = save(BusinessDataServiceHelper.newDynamicObject("bos_org"));
        DynamicObject plan = BusinessDataServiceHelper.newDynamicObject("mds_rplancal");
        plan.set("number", "RPLAN-001");
        plan.set("org", org);
        save(plan);
        // runCalculating takes the key that save assigned; the returned execution number then
        // drives the status and log calls.
        String number = (String) call("IMdsCalculatingPlanService", "runCalculating", plan.getPkValue());
        System.out.println("需求计划计算执行单：" + number);
        System.out.println("状态：" + call("IMdsCalculatingPlanService", "getCalculatingStatus", number));
        // print rather than println, since MdsServicesTest expects the log to end in a newline
        // already.
        System.out.print("日志：" + call("IMdsCalculatingPlanService", "loadLog", number));

        DynamicObject orderpool = BusinessDataServiceHelper.newDynamicObject("mds_orderpooldata");
        orderpool.set("salbillid", 9001L);
        save(orderpool);
        // The event carries the order id as the string "9001", matching salbillid 9001 of the pool
        // row saved above; the count printed next shows what the delete left.
        new OrderPoolDeleteEventPlugin().handleEvent(
                new EntityEvent(1L, "sm_salorder", "delete", Collections.singletonList("9001")));
        System.out.println("销售订单 9001 删除后剩余订单池数据："
                + BusinessDataServiceHelper.load("mds_orderpooldata", "id",
                        new QFilter[]{new QFilter("salbillid", "=", 9001L)}).length + " 条");

        DynamicObject material = BusinessDataServiceHelper.newDynamicObject("bd_material");
        // MdsReceiveDataUpgradeServiceTest expects a missing fbaseunitid to be filled from the
        // material's base unit, here 77, and the row below is inserted with null.
        material.set("baseunit", 77L);
        save(material);
        DBRoute scm = DBRoute.of("scm");
        DB.executeBatch(scm, "insert into t_mds_receivedata(fid, fmaterialid, fbaseunitid) values (?, ?, ?)",
                Collections.singletonList(new Object[]{1L, material.getPkValue(), null}));
        System.out.println("升级结果：" + new MdsReceiveDataUpgradeService()
                .beforeExecuteSqlWithResult("1.0", "1", "scm", "mds.sql").getLog());
        // A null column prints as 0 because getLong turns null into 0.
        for (Row row : DB.queryDataSet("example", scm, "select fid, fmaterialid, fbaseunitid from t_mds_receivedata")) {
            System.out.println("接转数据 " + row.getLong("fid") + "：物料 " + row.getLong("fmaterialid")
                    + "，基本单位 " + row.getLong("fbaseunitid"));
        }
    }

    /**
     * Routes every call to the mmc app's mds module by service and method name, like
     * HostSupport.call but without the generic cast.
     */
    private static Object call(String service, String method, Object... params) {
        return DispatchServiceHelper.invokeBizService("mmc", "mds", service, method, params);
    }

    /**
     * Returns the same object so creation and saving can be chained; the calls after it rely on
     * the object having its primary key once saved.
     */
    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
