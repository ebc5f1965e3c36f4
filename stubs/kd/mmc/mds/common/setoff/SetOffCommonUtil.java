/*
 * mmc-mds-common 替身：终止供需抵消，把执行日志的状态置为 C 已终止。
 */
package kd.mmc.mds.common.setoff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SetOffCommonUtil {
	public static void stoptask(Long taskid) {
		DynamicObject setofflog = BusinessDataServiceHelper.loadSingle(taskid, "mds_setofflog");
		setofflog.set("execstat", "C");
		SaveServiceHelper.save(new DynamicObject[] { setofflog });
	}
}
