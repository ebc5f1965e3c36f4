/*
 * Feeds entity events built by HostSupport.event into the order pool plugins and checks the pool
 * rows they change. A sales-order delete prunes pool rows the same way deleteOrderPool does, a
 * production-order audit copies manufacture data onto the matching pool entry, a manufacturing
 * inbound audit adds inbound quantity, and an unaudit clears those values again. The second test
 * needs these events to run in that order against the same pool row.
 */
package kd.mmc.mds.mservice.orderpool;

import static kd.mmc.mds.mservice.HostSupport.create;
import static kd.mmc.mds.mservice.HostSupport.event;
import static kd.mmc.mds.mservice.HostSupport.reload;
import static kd.mmc.mds.mservice.HostSupport.row;
import static kd.mmc.mds.mservice.HostSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务事件中心调用的订单池事件插件，经调度回调订单池服务
 */
class OrderPoolEventPluginTest {

    @Test
    void salesOrderDeleteRemovesOnlyUnscheduledRows() {
        DynamicObject order = save(create("sm_salorder"));
        DynamicObject unscheduled = save(create("mds_orderpooldata", "salbillid", order.getPkValue()));
        DynamicObject scheduled = save(create("mds_orderpooldata", "salbillid", order.getPkValue(),
                "scheduledproqty", 2, "unscheduledproqty", 1));

        // A save operation on the same order leaves both pool rows untouched; only the delete
        // below prunes them.
        new OrderPoolDeleteEventPlugin().handleEvent(event("sm_salorder", "save", order));
        assertEquals(2, MdsOrderPoolServiceTest.pools("salbillid", order.getPkValue()).length);

        new OrderPoolDeleteEventPlugin().handleEvent(event("sm_salorder", "delete", order));
        assertNull(reload(unscheduled));
        assertEquals(0, reload(scheduled).getBigDecimal("unscheduledproqty").signum());
    }

    @Test
    void productionOrderAuditInboundAndUnauditUpdatePoolEntries() {
        // Entry 0 carries plan id 61 with 1 already in stock, entry 1 carries plan id 62 with 9
        // manufactured; only entry 0 is expected to be matched.
        DynamicObject pool = create("mds_orderpooldata", "reqqty", 10);
        row(pool, "billentry", "entryscheduleplanid", 61L, "entrylinstockqty", 1);
        row(pool, "billentry", "entryscheduleplanid", 62L, "entrymanufactureqty", 9);
        save(pool);
        Date begin = new Date();
        DynamicObject mftOrder = create("pom_mftorder", "billno", "MO-1");
        // This line comes from mps_scheduleplan with sourceentryseq "61", matching the plan id on
        // entry 0; the next line's other_bill source leaves entry 1 at 9.
        DynamicObject mftEntry = row(mftOrder, "treeentryentity", "sourcebilltype", "mps_scheduleplan",
                "sourceentryseq", "61", "seq", 1, "baseqty", 8, "planbegintime", begin, "quainwaqty", 2);
        row(mftOrder, "treeentryentity", "sourcebilltype", "other_bill", "sourceentryseq", "62", "baseqty", 5);
        save(mftOrder);

        // Audit copies the order number, line id, base quantity 8 and plan start onto entry 0, and
        // in-stock rises from 1 to 1+2=3 through the line's quainwaqty.
        new OrderPoolPomOrderUpdateEventPlugin().handleEvent(event("pom_mftorder", "audit", mftOrder));
        DynamicObject filled = entry(pool, 0);
        assertTrue(filled.getBoolean("isgenmftorder"));
        assertEquals("MO-1", filled.getString("entrymanufacturenum"));
        assertEquals(mftEntry.getPkValue(), filled.get("entrymanufactureentryid"));
        assertEquals(8, filled.getBigDecimal("entrymanufactureqty").intValue());
        assertEquals(begin, filled.get("entryplanstartworktime"));
        assertEquals(3, filled.getBigDecimal("entrylinstockqty").intValue());
        assertEquals(9, entry(pool, 1).getBigDecimal("entrymanufactureqty").intValue());

        // Only the real inbound's quality A line counts: its 4 gives 3+4=7, while the quality B
        // line of 100 and the virtual bill's 1000 are left out.
        DynamicObject inbound = create("im_mdc_mftmanuinbill", "isvirtualbill", false);
        row(inbound, "billentry", "qualitystatus", "A", "producttype", "C", "manubillid", mftOrder.getPkValue(),
                "manuentryid", mftEntry.getPkValue(), "baseqty", 4);
        row(inbound, "billentry", "qualitystatus", "B", "producttype", "C", "manuentryid", mftEntry.getPkValue(),
                "baseqty", 100);
        DynamicObject virtual = create("im_mdc_mftmanuinbill", "isvirtualbill", true);
        row(virtual, "billentry", "qualitystatus", "A", "producttype", "C", "manuentryid", mftEntry.getPkValue(),
                "baseqty", 1000);
        new OrderPoolMftBillUpdateEventPlugin().handleEvent(
                event("im_mdc_mftmanuinbill", "audit", save(inbound), save(virtual)));
        assertEquals(7, entry(pool, 0).getBigDecimal("entrylinstockqty").intValue());

        // Unaudit zeroes manufactured and in-stock quantities and clears the start time on entry
        // 0, while entry 1 keeps its 9.
        new OrderPoolPomOrderClearEventPlugin().handleEvent(event("pom_mftorder", "unaudit", mftOrder));
        DynamicObject cleared = entry(pool, 0);
        assertEquals(0, cleared.getBigDecimal("entrymanufactureqty").signum());
        assertEquals(0, cleared.getBigDecimal("entrylinstockqty").signum());
        assertNull(cleared.get("entryplanstartworktime"));
        assertEquals(9, entry(pool, 1).getBigDecimal("entrymanufactureqty").intValue());
    }

    /**
     * Reloads on every call so each assertion sees what the plugin stored, not the test's own
     * in-memory copy.
     */
    private static DynamicObject entry(DynamicObject pool, int index) {
        return reload(pool).getDynamicObjectCollection("billentry").get(index);
    }
}
