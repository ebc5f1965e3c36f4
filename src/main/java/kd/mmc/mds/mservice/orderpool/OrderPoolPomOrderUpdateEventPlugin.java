/*
 * When production orders in pom_mftorder are audited, this handler sends their entry details to
 * the mds order pool service to fill in the matching pool entries. It queries one row per order
 * entry, repeating the header billno and id on each row. It keeps only entries whose source bill
 * type is mps_scheduleplan with a non-blank source entry seq. Each kept entry becomes a JSON
 * object with order and entry identifiers, quantity, planned start and end times, and qualified
 * inbound quantity. The objects go in one batch to updateOrderPoolEntryBySchedulePlan.
 */
package kd.mmc.mds.mservice.orderpool;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 生产订单池
 * 生产订单审核事件插件
 *
 */
public class OrderPoolPomOrderUpdateEventPlugin implements IEventServicePlugin {
	@Override
	public Object handleEvent(KDBizEvent evt) {
		if (evt instanceof EntityEvent) {
			EntityEvent entityEvent = (EntityEvent) evt;
			String operation = entityEvent.getOperation();
			// Only the audit operation does any work; other operations return the event id at
			// once.
			if (!"audit".equals(operation)) {
				return evt.getEventId();
			}
			List<String> bussinessKeys = entityEvent.getBusinesskeys();
			if (bussinessKeys.isEmpty()) {
				return evt.getEventId();
			}
			Set<Long> ids = new HashSet<>(bussinessKeys.size());
			// A non-numeric key throws NumberFormatException before the query.
			for (String bussinessKey : bussinessKeys) {
				ids.add(Long.parseLong(bussinessKey));
			}
			JSONArray entrys = new JSONArray();
			try (DataSet ds = QueryServiceHelper.queryDataSet(OrderPoolPomOrderUpdateEventPlugin.class.getName(), "pom_mftorder", "billno,treeentryentity.sourcebilltype,treeentryentity.sourceentryseq,treeentryentity.seq,id,treeentryentity.id,treeentryentity.baseqty,treeentryentity.planbegintime,treeentryentity.planendtime,treeentryentity.quainwaqty", new QFilter[]{new QFilter("id", "in", ids)}, null)){
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					Row row = iter.next();
					String sourcebilltype = row.getString("treeentryentity.sourcebilltype");
					String sourceentryseq = row.getString("treeentryentity.sourceentryseq");
					// This condition must match the one used on unaudit, so that the entries
					// filled in here are the same ones cleared there.
					if ("mps_scheduleplan".equals(sourcebilltype) && !StringUtils.isBlank(sourceentryseq)){
						JSONObject jsonObject = new JSONObject();
						// The header id and billno, plus the entry id and seq, identify the
						// production order line recorded in the pool.
						jsonObject.put("entrymanufactureid",row.getLong("id"));
						jsonObject.put("entrymanufacturenum",row.getString("billno"));
						jsonObject.put("entrymanufactureentryid",row.getLong("treeentryentity.id"));
						jsonObject.put("entrymanufactureseq",row.getLong("treeentryentity.seq"));
						jsonObject.put("entrymanufactureqty",row.getBigDecimal("treeentryentity.baseqty"));
						jsonObject.put("entryplanstartworktime",row.getDate("treeentryentity.planbegintime"));
						jsonObject.put("entryplanendworktime",row.getDate("treeentryentity.planendtime"));
						// The qualified inbound quantity fills the pool's stocked quantity field.
						jsonObject.put("entrylinstockqty",row.getBigDecimal("treeentryentity.quainwaqty"));
						// The source entry seq, parsed as a long, becomes the schedule plan entry
						// id that the service matches on. A non-numeric value throws
						// NumberFormatException.
						jsonObject.put("entryscheduleplanid",Long.valueOf(sourceentryseq));
						entrys.add(jsonObject);
					}
				}
			}
			if (!entrys.isEmpty()){
				// The service is called only when at least one entry passed the source filter.
				DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsOrderPoolService", "updateOrderPoolEntryBySchedulePlan", new Object[]{entrys});
			}

		}

		return evt.getEventId();
	}

}
