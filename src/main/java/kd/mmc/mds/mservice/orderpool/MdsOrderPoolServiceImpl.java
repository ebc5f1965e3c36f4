/*
 * Maintains order-pool records of entity mds_orderpooldata. It deletes pools for source order
 * lines, rebuilds pools through a data-config operation, and removes, merges or clears schedule
 * entries. It also sends pools back with a reason and checks material resources. Each method that
 * writes follows one pattern: build a result JSONObject holding a successIds set and an errors
 * map, load the affected records, edit them in memory, then save them in bulk. On any exception,
 * every id gathered so far moves into errors with the exception message and successIds is emptied.
 * The private updateEntry helper is shared by the entry-merging methods.
 */
package kd.mmc.mds.mservice.orderpool;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mds.common.orderpool.entity.OrgMaterialConfiguredcode;
import kd.mmc.mds.common.orderpool.task.OrderPoolDataOp;
import kd.mmc.mds.common.orderpool.util.ResourceCheckUtil;

public class MdsOrderPoolServiceImpl {
    private static final Log logger = LogFactory.getLog(MdsOrderPoolServiceImpl.class);
    /**
     * Separator for the composite keys built in materialRresourceCheck, so ids 1, 2 and 3 become
     * "1&&2&&3".
     */
    private static final String SPLIT = "&&";

    /**
     * 删除订单池数据
     *
     * @param orderIdEntryMap 来源单据id与来源单据分录id
     */
    public JSONObject deleteOrderPool(Map<Long, Set<Long>> orderIdEntryMap) {
        // 删除业务订单关联的订单池数据
        JSONObject result = new JSONObject();
        Set<Long> successIds = new HashSet<>(orderIdEntryMap.size());
        Map<Long, String> errors = new HashMap<>(orderIdEntryMap.size());
        // The result holds the same set and map that are filled later, so an early return still
        // yields an empty successIds and an empty errors.
        result.put("successIds", successIds);
        result.put("errors", errors);

        // An empty input returns the empty result without querying anything.
        if (orderIdEntryMap == null || orderIdEntryMap.isEmpty()) {
            return result;
        }

        Set<Long> orderentryIds = new HashSet<>(orderIdEntryMap.size());
        // Entry ids from all source bills are flattened into one set for a single query, and every
        // source bill starts as a success. Example: {10:{101,102}, 20:{201}} gives entry ids
        // {101,102,201} and successIds {10,20}.
        for (Map.Entry<Long, Set<Long>> orderEntry : orderIdEntryMap.entrySet()) {
            Set<Long> value = orderEntry.getValue();
            orderentryIds.addAll(value);
            Long salbillid = orderEntry.getKey();
            successIds.add(salbillid);
        }

        try {
            // Pools are matched by source entry id but reported by source bill id (salbillid), so
            // several pools can map to one reported id.
            DynamicObject[] orderpools = BusinessDataServiceHelper.load("mds_orderpooldata",
                    "id,salbillid,scheduledproqty",
                    new QFilter[]{
                            new QFilter("salbillentryid", "in", orderentryIds)});

            List<Long> deleteOrderPoolIds = new ArrayList<>(orderpools.length);
            List<DynamicObject> updatePools = new ArrayList<>(orderpools.length);
            for (DynamicObject orderpool : orderpools) {
                Long salbillid = orderpool.getLong("salbillid");
                // 排产数量
                BigDecimal scheduledproqty = orderpool.getBigDecimal("scheduledproqty");
                if (scheduledproqty != null && scheduledproqty.compareTo(BigDecimal.ZERO) > 0) {
                    //如果排产数量不是0，则将未排产数量设置为0，不允许删除
                    orderpool.set("unscheduledproqty", BigDecimal.ZERO);
                    updatePools.add(orderpool);
                    String error = ResManager.loadKDString("排产数量数量大于0，不允许删除。", "OrderPoolDataOp_3",
                            "mmc-mds-common");
                    errors.put(salbillid, error);
                    successIds.remove(salbillid);
                } else {
                    deleteOrderPoolIds.add(orderpool.getLong("id"));
                }
            }

            // Kept pools are saved before the deletions run, each step only when it has records.
            if (!updatePools.isEmpty()) {
                // 更新未排产数量为0
                SaveServiceHelper.save(updatePools.toArray(new DynamicObject[0]));
            }

            if (deleteOrderPoolIds.size() > 0) {
                // Deletion goes by primary key through the entity's metadata rather than through
                // loaded objects.
                MainEntityType type = EntityMetadataCache.getDataEntityType("mds_orderpooldata");
                DeleteServiceHelper.delete(type, deleteOrderPoolIds.toArray(new Object[]{}));
            }
        } catch (Exception e) {
            // Any failure in load, save or delete turns every bill still counted as a success into
            // an error with the exception text. Bills already rejected keep their own message.
            logger.error("删除订单池报错", e);
            for (Long successId : successIds) {
                errors.put(successId, e.getMessage());
            }
            successIds.clear();
        }

        result.put("successIds", successIds);
        result.put("errors", errors);

        return result;
    }

    /**
     * 生成订单池
     *
     * @param entityNumber 来源单据标识
     * @param orderIds     来源单据id
     */
    public JSONObject updateOrderPool(String entityNumber,
                                      List<Long> orderIds) {

        JSONObject result = new JSONObject();
        Set<Long> successIds = new HashSet<>(orderIds.size());
        Map<Long, String> errors = new HashMap<>(orderIds.size());
        result.put("successIds", successIds);
        result.put("errors", errors);

        // Looks up resource data configs with status "C" whose field transfer maps entityNumber
        // onto mds_orderpooldata.
        DynamicObject[] datas = BusinessDataServiceHelper.load(
                "mrp_resource_dataconfig", "id",
                new QFilter[]{new QFilter("status", "=", "C"),
                        new QFilter("billfieldtransfer.srcbill", "=", entityNumber),
                        new QFilter("billfieldtransfer.destbill", "=", "mds_orderpooldata")});

        // With no matching config, nothing is generated and nothing is reported as an error.
        if (datas == null || datas.length == 0) {
            return result;
        }

        // Only the first config found is used when several match.
        Long dataConfId = datas[0].getLong("id");
        OrderPoolDataOp op = new OrderPoolDataOp();
        // The success set and error map are handed to the operation, so the result exposes
        // whatever it records in them.
        op.start(dataConfId, orderIds, successIds, errors);
        result.put("successIds", successIds);
        result.put("errors", errors);
        return result;
    }

    /**
     * 订单池删除排产分录
     */
    public JSONObject deleteOrderPoolEnttry(Map<Long, Set<Long>> orderPoolSchedulePlans) {
        // Matches the entries to remove by their schedule plan id.
        return deleteOrderPoolEntry(orderPoolSchedulePlans, "entryscheduleplanid");
    }

    /**
     * 订单池删除排产分录
     *
     * @param orderPoolSchedulePlans 订单池ID与需要删除的订单分录相关的ID
     * @param field                  关联ID字段。需要删除的ID字段
     * @return 处理结果
     */
    public JSONObject deleteOrderPoolEntry(Map<Long, Set<Long>> orderPoolSchedulePlans, String field) {
        JSONObject result = new JSONObject();
        Set<Long> successIds = new HashSet<>(orderPoolSchedulePlans.size());
        Map<Long, String> errors = new HashMap<>(orderPoolSchedulePlans.size());
        result.put("successIds", successIds);
        result.put("errors", errors);

        try {
            // Loads only the pools named by the map keys, together with their entry fields, so
            // every loaded id has a set in the map.
            DynamicObject[] orderpools = BusinessDataServiceHelper.load("mds_orderpooldata",
                    "id,reqqty,scheduledproqty,unscheduledproqty,billentry.entryscheduleplanid,billentry.entryscheduleplanentryid,billentry.entryscheduleqty",
                    new QFilter[]{
                            new QFilter("id", "in", orderPoolSchedulePlans.keySet())});

            List<DynamicObject> updateOrderPools = new ArrayList<>(orderpools.length);
            for (DynamicObject orderPool : orderpools) {
                BigDecimal allScheduleqty = BigDecimal.ZERO;
                Long id = orderPool.getLong("id");
                Set<Long> schedulePlanIds = orderPoolSchedulePlans.get(id);
                DynamicObjectCollection billentrys = orderPool.getDynamicObjectCollection("billentry");
                // An explicit iterator is used because removing from the collection inside a
                // for-each loop would throw ConcurrentModificationException.
                Iterator<DynamicObject> iterator = billentrys.iterator();
                while (iterator.hasNext()) {
                    DynamicObject billentry = iterator.next();
                    Long fieldId = billentry.getLong(field);
                    // Matching entries are dropped and the rest are summed, with null quantities
                    // skipped. Example: entries A=3, B=4 and C=null with A to delete give a sum of
                    // 4.
                    if (schedulePlanIds.contains(fieldId)) {
                        iterator.remove();
                    } else {
                        BigDecimal entryscheduleqty = billentry.getBigDecimal("entryscheduleqty");
                        if (entryscheduleqty != null) {
                            allScheduleqty = allScheduleqty.add(entryscheduleqty);
                        }
                    }
                }

                // A pool id that does not load is in neither successIds nor errors.
                successIds.add(id);

                //未排产数量 = 需求数量 - 排产数量
                BigDecimal reqqty = orderPool.getBigDecimal("reqqty");
                orderPool.set("scheduledproqty", allScheduleqty);
                // Scheduled quantity becomes the sum of the remaining entries, and unscheduled
                // becomes requirement minus that sum. Example: reqqty 10 and a sum of 4 give 4 and
                // 6. There is no lower bound, so the result is negative when the entries exceed
                // the requirement.
                orderPool.set("unscheduledproqty", reqqty.subtract(allScheduleqty));

                updateOrderPools.add(orderPool);
            }

            if (!updateOrderPools.isEmpty()) {
                // One batch save persists both the removed entries and the recomputed totals.
                SaveServiceHelper.save(updateOrderPools.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            logger.error("删除订单池分录报错", e);
            for (Long successId : successIds) {
                errors.put(successId, e.getMessage());
            }
            successIds.clear();
        }

        result.put("successIds", successIds);
        result.put("errors", errors);

        return result;
    }

    /**
     * @param entrys [{"id":"", "entryscheduleplanentryid":"", 分录其余字段}，...]
     */
    public JSONObject updateOrderPoolEntry(JSONArray entrys) {
        JSONObject result = new JSONObject();
        Set<Long> successIds = new HashSet<>(entrys.size());
        Map<Long, String> errors = new HashMap<>(entrys.size());
        result.put("successIds", successIds);
        result.put("errors", errors);

        try {
            // Incoming rows are grouped by pool id and then by entryscheduleplanentryid. A
            // repeated plan-entry id for the same pool keeps the last row.
            Map<Long, Map<Long, JSONObject>> orderPoolNewEntrys = new HashMap<>(16);
            for (int i = 0; i < entrys.size(); i++) {
                JSONObject data = entrys.getJSONObject(i);
                Long orderPoolId = data.getLong("id");
                // Here successIds holds pool ids, recorded before anything is loaded, so a failure
                // later reports every requested pool.
                successIds.add(orderPoolId);
                Long entryscheduleplanentryid = data.getLong("entryscheduleplanentryid");
                Map<Long, JSONObject> datas = orderPoolNewEntrys.computeIfAbsent(orderPoolId, k -> new HashMap<>());
                datas.put(entryscheduleplanentryid, data);
            }

            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("mds_orderpooldata");
            // Full pools are loaded with the complete entity type, so updateEntry can set any
            // entry field.
            DynamicObject[] orderPools = BusinessDataServiceHelper.load(
                    orderPoolNewEntrys.keySet().toArray(new Long[0]), dataEntityType);

            List<DynamicObject> updateOrderPools = new ArrayList<>(16);

            for (DynamicObject orderPool : orderPools) {
                Long id = orderPool.getLong("id");
                // Never null, since the pools were loaded by exactly this map's keys.
                Map<Long, JSONObject> newEntrys = orderPoolNewEntrys.get(id);

                //排产数量
                BigDecimal allScheduleqty = BigDecimal.ZERO;
                // 订单池分录
                DynamicObjectCollection billentrys = orderPool.getDynamicObjectCollection("billentry");
                for (DynamicObject billentry : billentrys) {
                    Long entryscheduleplanentryid = billentry.getLong("entryscheduleplanentryid");
                    JSONObject jsonObject = newEntrys.get(entryscheduleplanentryid);
                    BigDecimal entryscheduleqty = billentry.getBigDecimal("entryscheduleqty");
                    // An entry with no incoming row keeps its stored quantity in the total.
                    if (jsonObject == null) {
                        if (entryscheduleqty != null) {
                            allScheduleqty = allScheduleqty.add(entryscheduleqty);
                        }
                        continue;
                    }
                    // The quantity is read again after the merge because the row may have replaced
                    // it.
                    updateEntry(billentry, jsonObject);

                    entryscheduleqty = billentry.getBigDecimal("entryscheduleqty");
                    if (entryscheduleqty != null) {
                        allScheduleqty = allScheduleqty.add(entryscheduleqty);
                    }
                    // Removing the matched key leaves only the rows that match no existing entry,
                    // and those are appended as new entries below.
                    newEntrys.remove(entryscheduleplanentryid);
                }
                // 新增
                for (JSONObject newEntry : newEntrys.values()) {
                    // New entries are created from the collection's own row type so they fit the
                    // pool's entry schema.
                    DynamicObject billentry = new DynamicObject(billentrys.getDynamicObjectType());
                    Long entryscheduleplanentryid = newEntry.getLong("entryscheduleplanentryid");
                    updateEntry(billentry, newEntry);
                    // Set explicitly because updateEntry does not copy entryscheduleplanentryid.
                    billentry.set("entryscheduleplanentryid", entryscheduleplanentryid);
                    BigDecimal entryscheduleqty = billentry.getBigDecimal("entryscheduleqty");
                    if (entryscheduleqty != null) {
                        allScheduleqty = allScheduleqty.add(entryscheduleqty);
                    }
                    billentrys.add(billentry);
                }

                //未排产数量 = 需求数量 - 排产数量
                BigDecimal reqqty = orderPool.getBigDecimal("reqqty");
                orderPool.set("scheduledproqty", allScheduleqty);
                // Example: reqqty 10, an untouched entry of 2, an updated entry now 3 and a new
                // entry of 1 give scheduled 6 and unscheduled 4.
                orderPool.set("unscheduledproqty", reqqty.subtract(allScheduleqty));

                updateOrderPools.add(orderPool);
            }
            if (!updateOrderPools.isEmpty()) {
                SaveServiceHelper.save(updateOrderPools.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            logger.error("更新订单池分录报错", e);
            for (Long successId : successIds) {
                errors.put(successId, e.getMessage());
            }
            successIds.clear();
        }

        result.put("successIds", successIds);
        result.put("errors", errors);
        return result;
    }

    /**
     * 更新排产分录
     *
     * @param entrys 分录 [排产分录id（entryscheduleplanid), 分录字段...]
     */
    public JSONObject updateOrderPoolEntryBySchedulePlan(JSONArray entrys) {
        // Matches the entries to update by their schedule plan id.
        return updateOrderPoolEntryByFeildId(entrys, "entryscheduleplanid");
    }

    /**
     * 更新排产分录
     *
     * @param entrys 分录 [排产分录id（entryscheduleplanid), 分录字段...]
     * @param field 匹配分录字段
     */
    public JSONObject updateOrderPoolEntryByFeildId(JSONArray entrys, String field) {
        JSONObject result = new JSONObject();
        Set<Long> successIds = new HashSet<>(entrys.size());
        Map<Long, String> errors = new HashMap<>(entrys.size());
        result.put("successIds", successIds);
        result.put("errors", errors);

        try {
            // Rows are keyed by the value of the given field, and a repeated id keeps the last
            // row.
            Map<Long, JSONObject> fieldIdNewEntry = new HashMap<>(16);
            for (int i = 0; i < entrys.size(); i++) {
                JSONObject data = entrys.getJSONObject(i);
                Long fieldId = data.getLong(field);
                // successIds holds values of the match field, such as schedule plan ids, not pool
                // ids.
                successIds.add(fieldId);
                fieldIdNewEntry.put(fieldId, data);
            }

            // Only pools that have at least one entry whose field is among the ids are loaded,
            // with a fixed list of entry fields.
            DynamicObject[] orderPools = BusinessDataServiceHelper.load(
                    "mds_orderpooldata",
                    "id,billentry.isgenmftorder,billentry.entrymanufacturenum,billentry.entryscheduleplanid,billentry.entrymanufactureid,billentry.entrymanufactureentryid,billentry.entrymanufactureseq,billentry.entrymanufactureqty,billentry.entryplanstartworktime,billentry.entryplanendworktime,billentry.entrylinstockqty",
                    new QFilter[]{
                            new QFilter("billentry." + field.trim(), "in", fieldIdNewEntry.keySet())});

            List<DynamicObject> updateOrderPools = new ArrayList<>(16);

            for (DynamicObject orderPool : orderPools) {
                DynamicObjectCollection billentrys = orderPool.getDynamicObjectCollection("billentry");
                for (DynamicObject billentry : billentrys) {
                    Long fieldId = billentry.getLong(field);

                    JSONObject newEntry = fieldIdNewEntry.get(fieldId);
                    // Other entries of the same pool are left as they are.
                    if (newEntry == null) {
                        continue;
                    }
                    successIds.add(fieldId);
                    updateEntry(billentry, newEntry);
                }

                // Unlike updateOrderPoolEntry, scheduledproqty and unscheduledproqty are not
                // recomputed here; only entry fields change.
                updateOrderPools.add(orderPool);
            }
            if (!updateOrderPools.isEmpty()) {
                SaveServiceHelper.save(updateOrderPools.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            logger.error("更新订单池分录报错", e);
            for (Long successId : successIds) {
                errors.put(successId, e.getMessage());
            }
            successIds.clear();
        }

        result.put("successIds", successIds);
        result.put("errors", errors);
        return result;
    }

    /**
     * Resets manufacture quantity, planned start and end times and in-stock quantity on each entry
     * whose schedule plan id is in schedulePlans. The entries and their other fields are kept, and
     * successIds reports the schedule plan ids.
     */
    public JSONObject clearOrderPoolEntry(Set<Long> schedulePlans) {
        JSONObject result = new JSONObject();
        Set<Long> successIds = new HashSet<>(schedulePlans.size());
        Map<Long, String> errors = new HashMap<>(schedulePlans.size());
        result.put("successIds", successIds);
        result.put("errors", errors);

        try {
            DynamicObject[] orderPools = BusinessDataServiceHelper.load("mds_orderpooldata",
                    "id,billentry.entryscheduleplanid,billentry.entrymanufactureid,billentry.entrymanufactureentryid,billentry.entrymanufactureseq,billentry.entrymanufactureqty,billentry.entryplanstartworktime,billentry.entryplanendworktime,billentry.entrylinstockqty",
                    new QFilter[]{
                            new QFilter("billentry.entryscheduleplanid", "in", schedulePlans)});

            List<DynamicObject> updateOrderPools = new ArrayList<>(16);
            for (DynamicObject orderPool : orderPools) {
                DynamicObjectCollection billentrys = orderPool.getDynamicObjectCollection("billentry");
                for (DynamicObject billentry : billentrys) {
                    Long entryscheduleplanId = billentry.getLong("entryscheduleplanid");
                    // A pool can also hold entries of other schedule plans, and those stay
                    // untouched.
                    if (!schedulePlans.contains(entryscheduleplanId)) {
                        continue;
                    }
                    billentry.set("entrymanufactureqty", BigDecimal.ZERO);
                    billentry.set("entryplanstartworktime", null);
                    billentry.set("entryplanendworktime", null);
                    billentry.set("entrylinstockqty", BigDecimal.ZERO);
                    // A plan id that matches no entry appears in neither successIds nor errors.
                    successIds.add(entryscheduleplanId);
                }
                updateOrderPools.add(orderPool);
            }

            if (!updateOrderPools.isEmpty()) {
                SaveServiceHelper.save(updateOrderPools.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            logger.error("清除订单池分录报错", e);
            for (Long successId : successIds) {
                errors.put(successId, e.getMessage());
            }
            successIds.clear();
        }

        result.put("successIds", successIds);
        result.put("errors", errors);
        return result;
    }

    /**
     * Copies each listed field from the row onto the entry only when the row's value is non-null.
     * An absent key therefore leaves the stored value, and a field can never be cleared to null
     * through this path.
     */
    private void updateEntry(DynamicObject billentry, JSONObject jsonObject) {
        // 排产单编号
        if (jsonObject.get("entryscheduleplanno") != null) {
            billentry.set("entryscheduleplanno", jsonObject.get("entryscheduleplanno"));
        }
        if (jsonObject.get("entrysheduledate") != null) {
            billentry.set("entrysheduledate", jsonObject.get("entrysheduledate"));
        }
        if (jsonObject.get("entryscheduleqty") != null) {
            billentry.set("entryscheduleqty", jsonObject.get("entryscheduleqty"));
        }
        if (jsonObject.get("entryondate") != null) {
            billentry.set("entryondate", jsonObject.get("entryondate"));
        }
        if (jsonObject.get("entryendworkdate") != null) {
            billentry.set("entryendworkdate", jsonObject.get("entryendworkdate"));
        }
        if (jsonObject.get("entrymanufacturenum") != null) {
            // Receiving a manufacture number also marks the entry as having a manufacture order
            // generated.
            billentry.set("isgenmftorder", true);
            billentry.set("entrymanufacturenum", jsonObject.get("entrymanufacturenum"));
        }
        if (jsonObject.get("entrymanufactureid") != null) {
            billentry.set("entrymanufactureid", jsonObject.get("entrymanufactureid"));
        }
        if (jsonObject.get("entrymanufactureentryid") != null) {
            billentry.set("entrymanufactureentryid", jsonObject.get("entrymanufactureentryid"));
        }
        if (jsonObject.get("entrymanufactureseq") != null) {
            billentry.set("entrymanufactureseq", jsonObject.get("entrymanufactureseq"));
        }
        // 生产数量
        if (jsonObject.get("entrymanufactureqty") != null) {
            billentry.set("entrymanufactureqty", jsonObject.get("entrymanufactureqty"));
        }
        // 计划开工时间
        if (jsonObject.get("entryplanstartworktime") != null) {
            billentry.set("entryplanstartworktime", jsonObject.get("entryplanstartworktime"));
        }
        // 计划完工时间
        if (jsonObject.get("entryplanendworktime") != null) {
            billentry.set("entryplanendworktime", jsonObject.get("entryplanendworktime"));
        }
        // 在原数量上累加
        if (jsonObject.get("entrylinstockqty") != null) {
            // In-stock quantity accumulates instead of being overwritten, so a stored 5 plus an
            // incoming 2 gives 7. A repeated call with the same row adds again.
            billentry.set("entrylinstockqty", billentry.getBigDecimal("entrylinstockqty").add(jsonObject.getBigDecimal("entrylinstockqty")));
        }
        // 排产单ID
        if (jsonObject.get("entryscheduleplanid") != null) {
            billentry.set("entryscheduleplanid", jsonObject.get("entryscheduleplanid"));
        }
        // 排产单创建人
        if (jsonObject.get("entrtycreator") != null) {
            billentry.set("entrtycreator", jsonObject.get("entrtycreator"));
        }
        // 排产单创建时间
        if (jsonObject.get("entrycreatedate") != null) {
            billentry.set("entrycreatedate", jsonObject.get("entrycreatedate"));
        }
    }

    /**
     * 物料资源校验
     *
     * @param materialConfiguredcodeorgs 物料、配置号、组织等id组合
     * @return 组织id&&物料id&&配置号 与对应的资源校验结果
     */
    public Map<String, Map<Long, Set<String>>> materialRresourceCheck(Set<Long[]> materialConfiguredcodeorgs) {
        Map<String, Map<Long, Set<String>>> results = new HashMap<>(100);
        Set<String> materialConfiguredcodeorgSet = new HashSet<>(100);

        // 拼接键
        for (Long[] materialConfiguredcodeorg : materialConfiguredcodeorgs) {
            StringBuilder keyBuilder = new StringBuilder();
            for (Long id : materialConfiguredcodeorg) {
                // The separator goes before every id but the first, detected by the builder still
                // being blank.
                if (!StringUtils.isBlank(keyBuilder)) {
                    keyBuilder.append(SPLIT);
                }
                keyBuilder.append(id);
            }

            materialConfiguredcodeorgSet.add(keyBuilder.toString());
        }

        // The check receives the string keys, but results are keyed again as
        // orgId&&materialId&&configuredcode from the returned objects. Result keys follow that
        // order whatever order the input arrays used.
        Map<OrgMaterialConfiguredcode, Map<Long, Set<String>>> resourceChecks = ResourceCheckUtil.resourceCheck(materialConfiguredcodeorgSet);
        for (Map.Entry<OrgMaterialConfiguredcode, Map<Long, Set<String>>> resourceCheck : resourceChecks.entrySet()) {
            OrgMaterialConfiguredcode omc = resourceCheck.getKey();

            // 组合
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(omc.getOrgId())
                    .append(SPLIT).append(omc.getMaterialId())
                    .append(SPLIT).append(omc.getConfiguredcode());

            // 资源及子项
            Map<Long, Set<String>> value = resourceCheck.getValue();

            // Every returned combination gets an entry, which is empty when its resource map is
            // null or empty. Two combinations producing the same key are merged, and a later one
            // overwrites the same resource id.
            Map<Long, Set<String>> resources = results.computeIfAbsent(keyBuilder.toString(), k -> new HashMap<>());
            if (value != null && !value.isEmpty()) {
                resources.putAll(value);
            }
        }

        return results;
    }

    /**
     * Sends order pools back out of scheduling admission, keyed by pool id with a return reason.
     * It clears the admission on each pool and appends an entry to that pool's return record.
     */
    public JSONObject returnOrderPool(Map<Long, String> orderPoolReturnMap) {
        JSONObject result = new JSONObject();
        Set<Long> successIds = new HashSet<>(orderPoolReturnMap.size());
        Map<Long, String> errors = new HashMap<>(orderPoolReturnMap.size());
        result.put("successIds", successIds);
        result.put("errors", errors);

        try {
            DynamicObject[] orderpools = BusinessDataServiceHelper.load("mds_orderpooldata",
                    "id,approveaccess,salbillno,salbillseq,scheduledproqty,reqqty,returndate,returndetail,returnmans,approveaccesstime",
                    new QFilter[]{
                            new QFilter("id", "in", orderPoolReturnMap.keySet())});

            List<DynamicObject> updateOrderPools = new ArrayList<>(orderpools.length);
            // Existing return records are loaded up front, so each returned pool either extends
            // its record or gets a new one.
            DynamicObject[] returnrecords = BusinessDataServiceHelper.load("mds_returnrecord",
                    "orderpoolid,salbillno,salbillseq,entryentity.returnmans,entryentity.returndetail,entryentity.returndate",
                    new QFilter[]{
                            new QFilter("orderpoolid", "in", orderPoolReturnMap.keySet())});
            Map<Long, DynamicObject> orderpoolReturnrecords = new HashMap<>(16);
            List<DynamicObject> returnrecordLists = new ArrayList<>(16);
            for (DynamicObject returnrecord : returnrecords) {
                // If a pool has several return records, the last one loaded is the one extended.
                orderpoolReturnrecords.put(returnrecord.getLong("orderpoolid"), returnrecord);
            }

            for (DynamicObject orderpool : orderpools) {
                Long orderPoolId = orderpool.getLong("id");
                BigDecimal reqqty = orderpool.getBigDecimal("reqqty");
                BigDecimal scheduleqty = orderpool.getBigDecimal("scheduledproqty");
                String salbillno = orderpool.getString("salbillno");
                Boolean approveaccess = orderpool.getBoolean("approveaccess");

                // Checks run in order: fully scheduled first (reqqty equal to scheduledproqty,
                // e.g. 10 and 10), then not admitted, then a blank reason. A null scheduled
                // quantity skips the first check.
                if (scheduleqty != null && reqqty.compareTo(scheduleqty) == 0) {
                    String error = String.format(
                            ResManager.loadKDString("销售订单号%s待排产数量为0，不允许退回。", "MdsOrderPoolServiceImpl_7",
                                    "mmc-mds-mservice"), salbillno);
                    errors.put(orderPoolId, error);
                } else if (!approveaccess) {
                    String error = String.format(
                            ResManager.loadKDString("销售订单号%s数据不是准入排产数据，不允许退回。", "MdsOrderPoolServiceImpl_8",
                                    "mmc-mds-mservice"), salbillno);
                    errors.put(orderPoolId, error);
                } else {
                    // A missing reason defaults to "" and is rejected together with
                    // whitespace-only reasons.
                    String returnReason = orderPoolReturnMap.getOrDefault(orderPoolId, "");
                    if (StringUtils.isBlank(returnReason)) {
                        String error = String.format(
                                ResManager.loadKDString("销售订单号%s请填写回退原因。", "MdsOrderPoolServiceImpl_9",
                                        "mmc-mds-mservice"), salbillno);
                        errors.put(orderPoolId, error);
                    } else {
                        successIds.add(orderPoolId);

                        // 更新准入排产为否
                        orderpool.set("approveaccess", false);
                        // Admission flag and time are cleared so the pool no longer counts as
                        // admitted for scheduling.
                        orderpool.set("approveaccesstime", null);

                        // 退回人及退回说明
                        orderpool.set("returnmans", RequestContext.get().getCurrUserId());
                        orderpool.set("returndate", new Date());
                        orderpool.set("returndetail", returnReason);

                        // 添加退回数据
                        DynamicObject returnrecord = orderpoolReturnrecords.get(orderPoolId);
                        if (returnrecord == null) {
                            // 退回记录不存在，新增
                            returnrecord = BusinessDataServiceHelper.newDynamicObject("mds_returnrecord");
                            returnrecord.set("orderpoolid", orderPoolId);
                            returnrecord.set("salbillno", orderpool.get("salbillno"));
                            returnrecord.set("salbillseq", orderpool.get("salbillseq"));
                        }

                        // 退回分录
                        DynamicObjectCollection entrys = returnrecord.getDynamicObjectCollection("entryentity");
                        DynamicObject entry = new DynamicObject(entrys.getDynamicObjectType());
                        // 退回人及退回说明
                        entry.set("returnmans", RequestContext.get().getCurrUserId());
                        entry.set("returndate", new Date());
                        entry.set("returndetail", returnReason);
                        entrys.add(entry);

                        returnrecordLists.add(returnrecord);
                        updateOrderPools.add(orderpool);
                    }
                }
            }

            // Pools are saved before return records. A pool id that does not load appears in
            // neither successIds nor errors.
            if (!updateOrderPools.isEmpty()) {
                SaveServiceHelper.save(updateOrderPools.toArray(new DynamicObject[0]));
            }

            if (!returnrecordLists.isEmpty()) {
                SaveServiceHelper.save(returnrecordLists.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            // Any failure moves every pool counted as returned into errors with the exception
            // text. Pools rejected by the checks keep their own messages.
            logger.error("退回订单池分录报错", e);
            for (Long successId : successIds) {
                errors.put(successId, e.getMessage());
            }
            successIds.clear();
        }

        result.put("successIds", successIds);
        result.put("errors", errors);
        return result;
    }
}
