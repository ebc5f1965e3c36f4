/*
 * mmc-mds-common 替身：选址计划引擎不重建，只把执行单置为已完成（状态 C，进度 100）。
 */
package kd.mmc.mds.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PlanExecCommonUtil {
	public static void runImediatly(DynamicObject scheme, Object execId) {
		DynamicObject exec = BusinessDataServiceHelper.loadSingle(execId, "mds_dpsplanexec");
		if (exec == null) {
			return;
		}
		exec.set("enable", "C");
		exec.set("calculatepro", 100);
		SaveServiceHelper.save(new DynamicObject[] { exec });
	}
}
