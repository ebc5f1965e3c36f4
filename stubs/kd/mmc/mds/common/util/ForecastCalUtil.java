/*
 * mmc-mds-common 替身：预测计算引擎不重建，只把这次运行记到预测计算执行单上（一行执行日志，计算状态 C 已完成）。
 */
package kd.mmc.mds.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class ForecastCalUtil {
	public static void runImediatly(DynamicObject plan, Object view, Object execId, int calcType) {
		CalcuColumns.finish("mds_forecastcal", execId, "calstatus", plan);
	}
}
