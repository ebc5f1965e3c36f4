package kd.mmc.mds.mservice.api;

import java.util.List;

/**
 * 供需抵消计划执行服务
 *
 */
public interface IMdsFNSetoffService {

	/**
	 * 执行供需抵消，返回执行日志id
	 */
	Long runSetOff(List<Long> setofftoolidlist);

	/**
	 * 按时间轴版本执行供需抵消，返回执行日志id
	 */
	Long runSetOff2(List<Long> setofftoolidlist, Long dateverid);

	/**
	 * 执行状态：1 执行中，2 已完成，0 其他
	 */
	Long getStatus(Long taskid);

	/**
	 * 失败日志
	 */
	String loadLog(Long taskid);

	/**
	 * 终止执行
	 */
	void stoptask(Long taskid);
}
