/*
 * Runs a forecast calculation plan and lets callers track it by number. runCalculating loads the
 * plan, saves a numbered execution bill that copies the plan's organization and prediction
 * version, and runs ForecastCalUtil with that bill's id and calculation type 0.
 * getCalculatingStatus and loadLog look the same bill up by that number. An empty number returns
 * "" from both, and so does a number that matches nothing.
 */
package kd.mmc.mds.mservice;

import java.util.Calendar;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mds.common.util.ForecastCalUtil;
import kd.mmc.mds.common.util.MDSUtils;
import kd.mmc.mds.mservice.api.IMdsForecastCalService;

/**
 * MdsForecastCalServiceImpl 服务实现
 *
 */
public class MdsForecastCalServiceImpl implements IMdsForecastCalService {
	private static final Log log = LogFactory.getLog(MdsForecastCalServiceImpl.class);
	private static final String MDS_FORECASTCAL = "mds_forecastcal";
	private static final String MDS_FORECASTCALPLAN = "mds_forecastcalplan";
	private static final String CO_ORG = "org";
	/**
	 * Public, unlike the other field-name constants, so callers can refer to the status field by
	 * name.
	 */
	public static final String CO_CALSTATUS = "calstatus";
	private static final String CO_NUMBER = "number";
	/**
	 * Passed as the last argument of ForecastCalUtil.runImediatly for every run started here.
	 */
	private static final int CALCTYPE=0;

	/**
	 * 运行预测计算方案，生成预测计算执行单。
     * @param billid
     * @return 成功运行计算时返回执行单编码；
     * 方案或组织不存在时返回空字符串""，计算异常时抛出KDBizException。
     */
	@Override
	public String runCalculating(Object billid) {
		DynamicObject fcalplan = BusinessDataServiceHelper.loadSingle(billid, MDS_FORECASTCALPLAN);
		if (fcalplan == null) {
			return "";
		}
		DynamicObject org = fcalplan.getDynamicObject(CO_ORG);
		if (org == null) {
			return "";
		}
		DynamicObject execBill = BusinessDataServiceHelper.newDynamicObject(MDS_FORECASTCAL);
		// The third argument is null, so no organization is supplied when the code rule picks the
		// number.
		String number = CodeRuleServiceHelper.getNumber(MDS_FORECASTCAL, execBill, null);
		execBill.set(CO_NUMBER, number);
		execBill.set("createorg", org);
		execBill.set(CO_ORG, org);
		execBill.set("fcalplan", fcalplan);
		// The plan's prediction version is copied onto the bill at creation time, so later changes
		// to the plan do not alter this bill.
		execBill.set("predversion", fcalplan.get("predversion"));
		execBill.set("creator", RequestContext.get().getCurrUserId());
		execBill.set("createtime", Calendar.getInstance().getTime());
		execBill.set("modifier", RequestContext.get().getCurrUserId());
		execBill.set("modifytime", Calendar.getInstance().getTime());
		execBill.set("ctrlstrategy", "5");
		// Saving first gives the bill a primary key, which the calculation needs to attach its
		// results and log to this bill.
		SaveServiceHelper.save(new DynamicObject[]{execBill});
		try {
			ForecastCalUtil.runImediatly(fcalplan, null, execBill.getPkValue(),CALCTYPE);
			return number;
		}catch (Exception e) {
			log.error(e);
			ErrorCode errorCode = new ErrorCode("runCalculatingError", ResManager.loadKDString("runCalculating()运行异常。", "MdsForecastCalServiceImpl_0", "mmc-mds-mservice", new Object[] {}));
			throw new KDBizException(e, errorCode, new Object[] {});
		}
		
	}

	/**
     * 获取预测计算执行单的计算状态。
     * 
     * @param number
     * @return 计算状态字段的值；
     * 空字符串"", 代表编码为空或不存在。
     */
	@Override
	public String getCalculatingStatus(String number) {
		if (MDSUtils.isEmpty(number)) {
			return "";
		}
		QFilter qFilter = new QFilter(CO_NUMBER, "=", number);
		// queryOne reads only the status field, so one record at most is used even if log entries
		// exist.
		DynamicObject dynamicObject = QueryServiceHelper.queryOne(MDS_FORECASTCAL, CO_CALSTATUS, new QFilter[] {qFilter});
		if (dynamicObject != null) {
			return dynamicObject.getString(CO_CALSTATUS);
		}
		else {
			return "";
		}
	}

	/**
     * 获取预测计算执行单中按步骤顺序拼接的执行日志。
     * 
     * @param number
     * @return 有可能是个空字符串"",
     */
	@Override
	public String loadLog(String number) {
		if (MDSUtils.isEmpty(number)) {
			return "";
		}
		QFilter qFilter = new QFilter(CO_NUMBER, "=", number);
		// Sorting by step sequence keeps the log in step order; entries with sequence 1 and 2 give
		// "name1:result1。" followed by "name2:result2。", each ending with a newline.
		String orderSeq = "execlogeentry.entrystepseq asc";
		String selectFields = "number, execlogeentry.entrystepseq, execlogeentry.entrystepname, execlogeentry.entryresult";
		DynamicObjectCollection queryList = QueryServiceHelper.query(MDS_FORECASTCAL, selectFields, new QFilter[] {qFilter}, orderSeq);
		// No matching rows, or a null result, give "".
		if (queryList != null && !queryList.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (DynamicObject dynamicObject : queryList) {
				sb.append(dynamicObject.get("execlogeentry.entrystepname")).append(":");
				sb.append(dynamicObject.get("execlogeentry.entryresult")).append("。\n");
			}
			return sb.toString();
		}
		else {
			return "";
		}
	}
	

}
