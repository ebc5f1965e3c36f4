package kd.mmc.mds.mservice.api;

/**
 * 预测计算服务
 *
 */
public interface IMdsForecastCalService {

	/**
	 * 运行预测计算方案，返回预测计算执行单编码
	 */
	String runCalculating(Object billid);

	/**
	 * 预测计算执行单的计算状态
	 */
	String getCalculatingStatus(String number);

	/**
	 * 预测计算执行单的执行日志
	 */
	String loadLog(String number);
}
