package kd.mmc.mds.mservice.api;

/**
 * 需求计划计算服务
 *
 */
public interface IMdsCalculatingPlanService {

	/**
	 * 运行需求计划计算方案，返回执行单编码
	 */
	String runCalculating(Object billid);

	/**
	 * 执行单状态
	 */
	String getCalculatingStatus(String number);

	/**
	 * 执行单日志
	 */
	String loadLog(String number);
}
