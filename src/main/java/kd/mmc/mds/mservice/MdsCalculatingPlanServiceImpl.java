/*
 * Starts a demand plan calculation for a plan record and lets callers follow it by a generated
 * number. runCalculating saves a numbered execution bill that points at the plan, then runs the
 * calculation against that bill's id and returns the number. getCalculatingStatus and loadLog take
 * that number and read the same bill, sharing one field list, so they only find something after
 * runCalculating has saved a bill.
 */
package kd.mmc.mds.mservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mds.common.util.CalcuColumns;
import kd.mmc.mds.mservice.api.IMdsCalculatingPlanService;

/**
 * MrpCalculatingPlan 服务
 *
 */
public class MdsCalculatingPlanServiceImpl implements IMdsCalculatingPlanService {
	private static final Log log = LogFactory.getLog(MdsCalculatingPlanServiceImpl.class);
	private static String MDS_PLANEXEC = "mds_planexec";
	@Override
	public String runCalculating(Object billid) {
		DynamicObject rplan = BusinessDataServiceHelper.loadSingle(billid, "mds_rplancal");
		if (rplan == null) {
			return "";
		}
		DynamicObject org = rplan.getDynamicObject("org");
		
		if (org == null) {
			return "";
		}
		DynamicObject execBill = BusinessDataServiceHelper.newDynamicObject(MDS_PLANEXEC);
		// The code rule is looked up with the plan's organization id, so the number follows that
		// organization's rule for execution bills.
		CodeRuleInfo codeRuleInfo =CodeRuleServiceHelper.getCodeRule(MDS_PLANEXEC, execBill, org.getPkValue().toString());
		String number = CodeRuleServiceHelper.getNumber(codeRuleInfo, execBill);
		execBill.set("number", number);
		execBill.set("createorg", org);
		execBill.set("org", org);
		execBill.set("rplancal",rplan);
		execBill.set("creator", RequestContext.get().getCurrUserId());
		execBill.set("createtime", new Date());
		execBill.set("modifier", RequestContext.get().getCurrUserId());
		execBill.set("modifytime", new Date());
		execBill.set("ctrlstrategy", "5");
		// Saving first gives the bill a primary key, which is passed to the calculation below so
		// its steps can be tied to this bill.
		SaveServiceHelper.save(new DynamicObject[]{execBill});
		try {
			// A failure is logged and turned into an empty return value, but the bill saved above
			// stays in place.
			CalcuColumns.runImediatlyNoView(rplan, CalcuColumns.Caltype.XQJH_CAL.ordinal(),
					execBill.getPkValue());
		}catch (Exception e) {
			log.error(e);
			return "";
		}
		return number;
	}

	@Override
	public String getCalculatingStatus(String number) {
		List<QFilter> qFilters = new ArrayList<QFilter>(10);
		qFilters.add(new QFilter("number", "=", number));
		DynamicObjectCollection queryList = QueryServiceHelper.query(MDS_PLANEXEC, this.getSelections(),
				qFilters.toArray(new QFilter[0]));
		// The selection includes log entry fields, so the query can return one row per log entry;
		// the status is read from the first row.
		if(queryList.isEmpty()) return "";
		return queryList.get(0).getString("enable");
	}
	/**
	 * Shared by the status and log queries, so changing it changes the rows both of them see.
	 */
	private String getSelections() {
		return "enable,execlogeentry.entrystepname,execlogeentry.entryresult";
	}
	@Override
	public String loadLog(String number) {
		StringBuilder sb = new StringBuilder();
		List<QFilter> qFilters = new ArrayList<QFilter>(10);
		qFilters.add(new QFilter("number", "=", number));
		DynamicObjectCollection queryList = QueryServiceHelper.query(MDS_PLANEXEC, this.getSelections(),
				qFilters.toArray(new QFilter[0]));
		// Each row carries one log entry, written as "step:result。" plus a newline, so a bill with
		// two entries yields two lines; no rows gives "".
		if(queryList != null && queryList.size() > 0) {
			for (DynamicObject dob : queryList) {
				sb.append(dob.get("execlogeentry.entrystepname")).append(":");
				sb.append(dob.get("execlogeentry.entryresult")).append("。\n");
			}
			return sb.toString();
		}else return "";
	}

}
