/*
 * mmc-mds-common 替身：需求计划计算引擎不重建，只把这次运行记到执行单上（一行执行日志，状态 C 已完成）。
 */
package kd.mmc.mds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CalcuColumns {
	public enum Caltype {
		XQJH_CAL
	}

	public static void runImediatlyNoView(DynamicObject plan, int caltype, Object execId) {
		finish("mds_planexec", execId, "enable", plan);
	}

	/**
	 * 在执行单上记一行执行日志，并把状态置为已完成
	 */
	static void finish(String execEntity, Object execId, String statusField, DynamicObject plan) {
		DynamicObject exec = BusinessDataServiceHelper.loadSingle(execId, execEntity);
		DynamicObjectCollection logs = exec.getDynamicObjectCollection("execlogeentry");
		DynamicObject log = new DynamicObject(logs.getDynamicObjectType());
		log.set("entrystepseq", 1);
		log.set("entrystepname", "计算");
		log.set("entryresult", "方案" + plan.getString("number") + "计算完成");
		logs.add(log);
		exec.set(statusField, "C");
		SaveServiceHelper.save(new DynamicObject[] { exec });
	}
}
