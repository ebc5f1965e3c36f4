package kd.mmc.mds.mservice.api;

/**
 * 选址计划执行服务
 *
 */
public interface IMdsDPSSiteService {

	/**
	 * 运行选址计划任务，返回执行单编码
	 */
	String runDPSSite(String number);

	/**
	 * 选址计划执行单状态
	 */
	String getStatus(String number);
}
