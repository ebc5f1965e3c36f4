/*
 * Implements the sales-order offset plan service with fixed results: runSetOff returns false and
 * loadLog returns "" for any organization id.
 */
package kd.mmc.mds.mservice;

import kd.mmc.mds.mservice.api.IMdsSaleOrderSetoffPlanService;

/**
 * 供需抵消计划执行服务
 */
public class MdsSaleOrderSetoffPlanServiceImpl implements IMdsSaleOrderSetoffPlanService {

	@Override
	public boolean runSetOff(Long orgid) {
		return false;
	}

	@Override
	public String loadLog(Long orgid) {
		return "";
	}

}
