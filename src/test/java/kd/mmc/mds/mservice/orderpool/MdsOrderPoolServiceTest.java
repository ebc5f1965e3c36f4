/*
 * Exercises the order pool service through the dispatcher: building pool rows from sales orders
 * via a field-mapping configuration, deleting whole pool rows or single schedule entries, updating
 * entries from JSON, checking material resources, and returning rows with a reason. The calls
 * whose result is read answer with a JSONObject holding successIds and an errors map keyed by the
 * failing id, and the tests then read the pool back through pools or reload to see what was
 * stored. Quantities come back as BigDecimal, so integer inputs are checked through intValue,
 * signum or BigDecimal.valueOf.
 */
package kd.mmc.mds.mservice.orderpool;

import static kd.mmc.mds.mservice.HostSupport.call;
import static kd.mmc.mds.mservice.HostSupport.create;
import static kd.mmc.mds.mservice.HostSupport.reload;
import static kd.mmc.mds.mservice.HostSupport.row;
import static kd.mmc.mds.mservice.HostSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 经平台调度（IMdsOrderPoolService）调用的订单池服务
 */
class MdsOrderPoolServiceTest {
    private static final String POOL = "IMdsOrderPoolService";

    @Test
    void updateOrderPoolMakesOneRowPerOrderEntry() {
        // The configuration needs status C and one billfieldtransfer row per mapped field;
        // srcfield billentry.qty reaches into the order's entry rows, which is why the pool gets
        // one row per order entry.
        DynamicObject conf = create("mrp_resource_dataconfig", "status", "C");
        row(conf, "billfieldtransfer", "srcbill", "sm_salorder", "destbill", "mds_orderpooldata",
                "srcfield", "billno", "destfield", "salbillno");
        row(conf, "billfieldtransfer", "srcbill", "sm_salorder", "destbill", "mds_orderpooldata",
                "srcfield", "billentry.qty", "destfield", "reqqty");
        save(conf);
        // SO-1 has two entries (10 and 4) and SO-2 one (3), so three pool rows are expected: two
        // for id1 and one for id2.
        DynamicObject order1 = create("sm_salorder", "billno", "SO-1");
        row(order1, "billentry", "qty", 10);
        row(order1, "billentry", "qty", 4);
        DynamicObject order2 = create("sm_salorder", "billno", "SO-2");
        row(order2, "billentry", "qty", 3);
        Long id1 = (Long) save(order1).getPkValue();
        Long id2 = (Long) save(order2).getPkValue();

        // Id -1 has no order behind it and must land in errors, while the two real ids are
        // reported as successes.
        JSONObject result = call(POOL, "updateOrderPool", "sm_salorder", Arrays.asList(id1, id2, -1L));
        assertEquals(new HashSet<>(Arrays.asList(id1, id2)), result.get("successIds"));
        assertEquals(Collections.singleton(-1L), ((Map<?, ?>) result.get("errors")).keySet());
        DynamicObject[] pools = pools("salbillid", id1);
        assertEquals(2, pools.length);
        for (DynamicObject pool : pools) {
            assertEquals("SO-1", pool.getString("salbillno"));
            // Nothing has been scheduled yet, so on every new row the unscheduled quantity must
            // equal the required quantity.
            assertEquals(pool.getBigDecimal("reqqty"), pool.getBigDecimal("unscheduledproqty"));
        }
        assertEquals(3, pools("salbillid", id2)[0].getBigDecimal("reqqty").intValue());

        // A source bill with no matching configuration gives an empty result rather than one error
        // per id.
        JSONObject none = call(POOL, "updateOrderPool", "no_config_bill", Arrays.asList(id1));
        assertTrue(((Set<?>) none.get("successIds")).isEmpty());
        assertTrue(((Map<?, ?>) none.get("errors")).isEmpty());
    }

    @Test
    void deleteOrderPoolKeepsScheduledRows() {
        // Row 501 has nothing scheduled and may be deleted; row 502 has 3 scheduled and 2
        // unscheduled, so its deletion is refused.
        DynamicObject unscheduled = save(create("mds_orderpooldata", "salbillid", 501L, "salbillentryid", 5011L));
        DynamicObject scheduled = save(create("mds_orderpooldata", "salbillid", 502L, "salbillentryid", 5021L,
                "scheduledproqty", 3, "unscheduledproqty", 2));
        Map<Long, Set<Long>> orders = new HashMap<>();
        orders.put(501L, Collections.singleton(5011L));
        orders.put(502L, Collections.singleton(5021L));

        JSONObject result = call(POOL, "deleteOrderPool", orders);
        assertEquals(Collections.singleton(501L), result.get("successIds"));
        assertTrue(((Map<?, ?>) result.get("errors")).containsKey(502L));
        assertNull(reload(unscheduled));
        // The refused row is kept, yet its unscheduled quantity drops from 2 to 0.
        assertEquals(0, reload(scheduled).getBigDecimal("unscheduledproqty").signum());
    }

    @Test
    void deleteOrderPoolEntrySumsRemainingRows() {
        // Required 10 with schedule entries of 2, 3 and 4 puts 9 scheduled and 1 unscheduled on
        // the header before any delete.
        DynamicObject pool = create("mds_orderpooldata", "reqqty", 10);
        row(pool, "billentry", "entryscheduleplanid", 1L, "entryscheduleplanentryid", 11L, "entryscheduleqty", 2);
        row(pool, "billentry", "entryscheduleplanid", 2L, "entryscheduleplanentryid", 12L, "entryscheduleqty", 3);
        row(pool, "billentry", "entryscheduleplanid", 3L, "entryscheduleplanentryid", 13L, "entryscheduleqty", 4);
        Long id = (Long) save(pool).getPkValue();

        // deleteOrderPoolEnttry matches on schedule plan id: removing plan 1 drops the entry of 2,
        // leaving 3+4=7 scheduled and 10-7=3 unscheduled.
        call(POOL, "deleteOrderPoolEnttry", Collections.singletonMap(id, Collections.singleton(1L)));
        assertQuantities(reload(pool), 2, 7, 3);
        // deleteOrderPoolEntry also takes the field to match on; removing plan entry 12 (qty 3)
        // leaves one entry of 4, so 4 scheduled and 10-4=6 unscheduled.
        call(POOL, "deleteOrderPoolEntry", Collections.singletonMap(id, Collections.singleton(12L)),
                "entryscheduleplanentryid");
        assertQuantities(reload(pool), 1, 4, 6);
    }

    @Test
    void updateOrderPoolEntryUpdatesAndAddsRows() {
        DynamicObject pool = create("mds_orderpooldata", "reqqty", 10);
        row(pool, "billentry", "entryscheduleplanentryid", 21L, "entryscheduleqty", 2);
        Long id = (Long) save(pool).getPkValue();
        JSONArray entrys = new JSONArray();
        // Entry 21 already exists and goes from 2 to 5; entry 22 is new and is appended with 1 and
        // its plan number, giving 2 rows, 5+1=6 scheduled and 10-6=4 unscheduled.
        entrys.add(entry("id", id, "entryscheduleplanentryid", 21L, "entryscheduleqty", 5));
        entrys.add(entry("id", id, "entryscheduleplanentryid", 22L, "entryscheduleqty", 1, "entryscheduleplanno", "SP-2"));

        call(POOL, "updateOrderPoolEntry", entrys);
        DynamicObject saved = reload(pool);
        assertQuantities(saved, 2, 6, 4);
        assertEquals("SP-2", saved.getDynamicObjectCollection("billentry").get(1).getString("entryscheduleplanno"));
    }

    @Test
    void materialResourceCheckKeysByOrgMaterialConfiguredcode() {
        // Each Long[] holds the three ids, and the result is keyed by them joined with && in array
        // order, so {1, 2, 3} gives "1&&2&&3".
        Map<String, ?> result = call(POOL, "materialRresourceCheck", Collections.singleton(new Long[]{1L, 2L, 3L}));
        assertEquals(Collections.singleton("1&&2&&3"), result.keySet());
    }

    @Test
    void returnOrderPoolRefusesAndRecordsReturns() {
        // Each row hits one check: full has all 5 of 5 scheduled, notApproved lacks approveaccess,
        // blank gives a whitespace-only reason, and good passes every check.
        DynamicObject full = save(create("mds_orderpooldata", "salbillno", "SO-F", "reqqty", 5, "scheduledproqty", 5,
                "approveaccess", true));
        DynamicObject notApproved = save(create("mds_orderpooldata", "salbillno", "SO-N", "reqqty", 5));
        DynamicObject blank = save(create("mds_orderpooldata", "salbillno", "SO-B", "reqqty", 5, "approveaccess", true));
        DynamicObject good = save(create("mds_orderpooldata", "salbillno", "SO-G", "reqqty", 5, "approveaccess", true));
        Map<Long, String> reasons = new HashMap<>();
        reasons.put((Long) full.getPkValue(), "缺料");
        reasons.put((Long) notApproved.getPkValue(), "缺料");
        // A lone space already counts as a missing reason and triggers that error.
        reasons.put((Long) blank.getPkValue(), " ");
        reasons.put((Long) good.getPkValue(), "缺料");

        JSONObject result = call(POOL, "returnOrderPool", reasons);
        Map<?, ?> errors = (Map<?, ?>) result.get("errors");
        assertEquals("销售订单号SO-F待排产数量为0，不允许退回。", errors.get(full.getPkValue()));
        assertEquals("销售订单号SO-N数据不是准入排产数据，不允许退回。", errors.get(notApproved.getPkValue()));
        assertEquals("销售订单号SO-B请填写回退原因。", errors.get(blank.getPkValue()));
        assertEquals(Collections.singleton(good.getPkValue()), result.get("successIds"));
        // A successful return clears approveaccess and keeps the reason in returndetail.
        DynamicObject returned = reload(good);
        assertFalse(returned.getBoolean("approveaccess"));
        assertEquals("缺料", returned.getString("returndetail"));

        // approveaccess is set again so a second return can pass; both returns must end up as two
        // entry rows of one mds_returnrecord for this pool id, not as two records.
        returned.set("approveaccess", true);
        save(returned);
        call(POOL, "returnOrderPool", Collections.singletonMap(good.getPkValue(), "再次退回"));
        DynamicObject[] records = BusinessDataServiceHelper.load("mds_returnrecord", "id",
                new QFilter[]{new QFilter("orderpoolid", "=", good.getPkValue())});
        assertEquals(1, records.length);
        assertEquals(2, records[0].getDynamicObjectCollection("entryentity").size());
    }

    /**
     * Package-visible so OrderPoolEventPluginTest can count pool rows by a field; it loads only
     * the id property.
     */
    static DynamicObject[] pools(String field, Object value) {
        return BusinessDataServiceHelper.load("mds_orderpooldata", "id", new QFilter[]{new QFilter(field, "=", value)});
    }

    /**
     * Same alternating name/value layout as HostSupport.fill, but building a JSONObject for the
     * JSON-based entry update.
     */
    private static JSONObject entry(Object... values) {
        JSONObject entry = new JSONObject();
        for (int i = 0; i < values.length; i += 2) {
            entry.put((String) values[i], values[i + 1]);
        }
        return entry;
    }

    /**
     * BigDecimal equals also compares scale, so the service must store these totals with scale 0,
     * e.g. 7 and not 7.0, for the checks to pass.
     */
    private static void assertQuantities(DynamicObject pool, int rows, int scheduled, int unscheduled) {
        assertEquals(rows, pool.getDynamicObjectCollection("billentry").size());
        assertEquals(BigDecimal.valueOf(scheduled), pool.getBigDecimal("scheduledproqty"));
        assertEquals(BigDecimal.valueOf(unscheduled), pool.getBigDecimal("unscheduledproqty"));
    }
}
