/*
 * When production orders in pom_mftorder are unaudited, this handler asks the mds order pool
 * service to clear the pool entries those orders came from. It queries each entry's source bill
 * type and source entry seq. An entry counts only when its source is mps_scheduleplan and the seq
 * is non-blank. The seq values, read as schedule plan entry ids, go in one set to
 * clearOrderPoolEntry.
 */
package kd.mmc.mds.mservice.orderpool;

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
 * 生产订单反审核事件插件
 *
 */
public class OrderPoolPomOrderClearEventPlugin implements IEventServicePlugin {
	@Override
	public Object handleEvent(KDBizEvent evt) {
		if (evt instanceof EntityEvent) {
			EntityEvent entityEvent = (EntityEvent) evt;
			String operation = entityEvent.getOperation();
			// Only the unaudit operation is handled; other operations return the event id
			// unchanged.
			if (!"unaudit".equals(operation)) {
				return evt.getEventId();
			}
			List<String> bussinessKeys = entityEvent.getBusinesskeys();
			if (bussinessKeys.isEmpty()) {
				return evt.getEventId();
			}
			Set<Long> ids = new HashSet<>(bussinessKeys.size());
			// A non-numeric key throws NumberFormatException before any query runs.
			for (String bussinessKey : bussinessKeys) {
				ids.add(Long.parseLong(bussinessKey));
			}
			Set<Long> entryscheduleplanids = new HashSet<>();
			try (DataSet ds = QueryServiceHelper.queryDataSet(OrderPoolPomOrderClearEventPlugin.class.getName(), "pom_mftorder", "treeentryentity.sourcebilltype,treeentryentity.sourceentryseq", new QFilter[]{new QFilter("id", "in", ids)}, null)){
				Iterator<Row> iter = ds.iterator();
				while (iter.hasNext()) {
					Row row = iter.next();
					String sourcebilltype = row.getString("treeentryentity.sourcebilltype");
					String sourceentryseq = row.getString("treeentryentity.sourceentryseq");
					// A blank seq is skipped. A non-numeric seq throws NumberFormatException.
					// Entries sharing one source collapse to a single id in the set.
					if ("mps_scheduleplan".equals(sourcebilltype) && !StringUtils.isBlank(sourceentryseq)){
						entryscheduleplanids.add(Long.valueOf(sourceentryseq));
					}
				}
			}
			if (!entryscheduleplanids.isEmpty()){
				// The remote call runs only if at least one entry came from a schedule plan.
				DispatchServiceHelper.invokeBizService("mmc", "mds", "IMdsOrderPoolService", "clearOrderPoolEntry", new Object[]{entryscheduleplanids});
			}

		}

		return evt.getEventId();
	}

}
