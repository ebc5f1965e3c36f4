/*
 * When a bill whose entity number the event supplies is processed, this handler reads that bill's
 * entries and pushes their stocked quantities into the order pool. The handler does not filter on
 * the operation, so any operation on that entity triggers it. The query keeps only non-virtual
 * bills and entries with quality status A and product type C. For each qualifying entry it
 * collects the manufacture order id, the manufacture entry id and the base quantity into JSON
 * objects. The batch then goes to the mds order pool service, which matches pool entries on
 * entrymanufactureentryid.
 */
package kd.mmc.mds.mservice.orderpool;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 生产订单池
 * 工单入库更新事件插件
 *
 */
public class OrderPoolMftBillUpdateEventPlugin implements IEventServicePlugin {
	@Override
	public Object handleEvent(KDBizEvent evt) {
		if (evt instanceof EntityEvent) {
			EntityEvent entityEvent = (EntityEvent) evt;
			List<String> bussinessKeys = entityEvent.getBusinesskeys();
			if (bussinessKeys.isEmpty()) {
				return evt.getEventId();
			}
			// The entity comes from the event rather than a constant, so the query runs against
			// whichever bill entity raised it.
			String entityNumber = entityEvent.getEntityNumber();
			Set<Long> ids = new HashSet<>(bussinessKeys.size());
			for (String bussinessKey : bussinessKeys) {
				// A non-numeric key throws NumberFormatException and aborts the handler.
				ids.add(Long.parseLong(bussinessKey));
			}
			JSONArray entrys = new JSONArray();
			List<QFilter> qFilters = new ArrayList<>(3);
			// Together these conditions restrict rows to the event's bills, to non-virtual bills
			// and to entries with quality status A and product type C.
			qFilters.add(new QFilter("id","in",ids));
			qFilters.add(new QFilter("isvirtualbill", "=","0"));
			qFilters.add(new QFilter("billentry.qualitystatus", "=","A"));
			qFilters.add(new QFilter("billentry.producttype", "=","C"));
			try (DataSet ds = QueryServiceHelper.queryDataSet(OrderPoolMftBillUpdateEventPlugin.class.getName(), entityNumber, "billentry.manubillid ,billentry.manuentryid,billentry.baseqty", qFilters.toArray(new QFilter[3]), null)){
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					Row row = iter.next();
					long entrymanufactureentryid = row.getLong("billentry.manuentryid");
					// An entry with manufacture entry id 0 has nothing to match on the service
					// side, so it is skipped.
					if (entrymanufactureentryid == 0){
						continue;
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("entrymanufactureid",row.getLong("billentry.manubillid"));
					jsonObject.put("entrymanufactureentryid",entrymanufactureentryid);
					// The entry's base quantity is sent as the pool's stocked quantity.
					jsonObject.put("entrylinstockqty",row.getBigDecimal("billentry.baseqty"));
					entrys.add(jsonObject);
				}
				ds.close();
			}
			if (!entrys.isEmpty()){
				// The second argument names the field the service uses to locate pool entries.
				DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsOrderPoolService", "updateOrderPoolEntryByFeildId", new Object[]{entrys,"entrymanufactureentryid"});
			}

		}

		return evt.getEventId();
	}

}
