/*
 * Both methods take an organisation id; runSetOff answers with a boolean.
 */
package kd.mmc.mds.mservice.api;

/**
 * 销售订单供需抵消计划执行服务
 */
public interface IMdsSaleOrderSetoffPlanService {

	boolean runSetOff(Long orgid);

	String loadLog(Long orgid);
}
