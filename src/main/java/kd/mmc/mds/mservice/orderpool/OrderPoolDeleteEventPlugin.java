/*
 * When source records are deleted, this handler adjusts the order pool rows in mds_orderpooldata
 * whose salbillid matches the deleted keys. It loads the matching rows and sorts them by scheduled
 * quantity. Rows that already have some quantity scheduled are kept and saved with their
 * unscheduled quantity set to zero. All other rows are deleted by id. Every path returns the event
 * id.
 */
package kd.mmc.mds.mservice.orderpool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 生产订单池
 * 销售订单删除事件插件
 *
 */
public class OrderPoolDeleteEventPlugin implements IEventServicePlugin {
	@Override
	public Object handleEvent(KDBizEvent evt) {
		if (evt instanceof EntityEvent) {
			EntityEvent entityEvent = (EntityEvent) evt;
			String operation = entityEvent.getOperation();
			// Only the delete operation does any work; any other operation returns the event id at
			// once.
			if (!"delete".equals(operation)) {
				return evt.getEventId();
			}
			List<String> bussinessKeys = entityEvent.getBusinesskeys();
			if (bussinessKeys.isEmpty()) {
				return evt.getEventId();
			}
			// Duplicate keys collapse in the set, and a non-numeric key throws
			// NumberFormatException before any query runs.
			Set<Long> ids = new HashSet<>(bussinessKeys.size());
			for (String bussinessKey : bussinessKeys) {
				ids.add(Long.parseLong(bussinessKey));
			}
			List<Object> orderpoolids = new ArrayList<>(bussinessKeys.size());
			// Only the id and the two quantity fields are loaded, because nothing else is read or
			// changed here.
			DynamicObject[] orderpools = BusinessDataServiceHelper.load("mds_orderpooldata","id,scheduledproqty,unscheduledproqty", new QFilter[]{new QFilter("salbillid", "in", ids)});
			List<DynamicObject> updatePools = new ArrayList<>(orderpools.length);
			for (DynamicObject orderpool : orderpools){
				BigDecimal scheduledproqty = orderpool.getBigDecimal("scheduledproqty");
				// For example, scheduled 5 keeps the row with unscheduled set to 0, while
				// scheduled 0 or null queues its id for deletion.
				if(scheduledproqty != null && scheduledproqty.compareTo(BigDecimal.ZERO) > 0){
					orderpool.set("unscheduledproqty", BigDecimal.ZERO);//未排产数量清0
					updatePools.add(orderpool);
				}else {
					orderpoolids.add(orderpool.getLong("id"));
				}
			}
			if (!updatePools.isEmpty()){
				// The kept rows are saved together in one batch call.
				SaveServiceHelper.save(updatePools.toArray(new DynamicObject[0]));
			}
			DeleteServiceHelper.delete("mds_orderpooldata", new QFilter[]{new QFilter("id", "in", orderpoolids)});
		}
		return evt.getEventId();
	}
}
