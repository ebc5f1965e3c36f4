/*
 * mmc-mds-common 替身：供需抵消引擎不重建，只新建一张执行日志：每个抵消工具一行结果（工具不存在为失败），
 * 执行状态 B 已完成。
 */
package kd.mmc.mds.common.setoff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FNSetoffExecUtil {
	public static Long exec(List<Long> toolIds, Object view) {
		return exec2(toolIds, null, view);
	}

	public static Long exec2(List<Long> toolIds, Long dateverid, Object view) {
		DynamicObject setofflog = BusinessDataServiceHelper.newDynamicObject("mds_setofflog");
		setofflog.set("dateverid", dateverid);
		DynamicObjectCollection entrys = setofflog.getDynamicObjectCollection("logentry");
		for (Long toolId : toolIds) {
			DynamicObject entry = new DynamicObject(entrys.getDynamicObjectType());
			if (BusinessDataServiceHelper.loadSingle(toolId, "mds_setofftool") != null) {
				entry.set("entryresult", "成功");
			} else {
				entry.set("entryresult", "失败");
				entry.set("entrydetailmsg", "供需抵消工具" + toolId + "不存在");
			}
			entrys.add(entry);
		}
		setofflog.set("execstat", "B");
		SaveServiceHelper.save(new DynamicObject[] { setofflog });
		return setofflog.getLong("id");
	}
}
