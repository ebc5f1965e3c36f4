/*
 * Maps service names to constructor references and builds a new instance on every lookup, so two
 * callers asking for the same name each get their own object. The map is filled once in the static
 * initializer and only read afterwards; a name that was never registered yields null rather than
 * an exception.
 */
package kd.mmc.mds.mservice;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.mmc.mds.mservice.orderpool.MdsOrderPoolServiceImpl;

/**
 * 需求管理微服务工厂：平台按服务名取服务实例
 *
 */
public class ServiceFactory {
	private static final Map<String, Supplier<Object>> SERVICES = new HashMap<>(16);

	static {
		SERVICES.put("IMdsCalculatingPlanService", MdsCalculatingPlanServiceImpl::new);
		SERVICES.put("IMdsDPSSiteService", MdsDPSSiteServiceImpl::new);
		SERVICES.put("IMdsFNSetoffService", MdsFNSetoffServiceImpl::new);
		SERVICES.put("IMdsForecastCalService", MdsForecastCalServiceImpl::new);
		SERVICES.put("IMdsSaleOrderSetoffPlanService", MdsSaleOrderSetoffPlanServiceImpl::new);
		SERVICES.put("IMdsSaleOrderTransferService", MdsSaleOrderTransferServiceImpl::new);
		SERVICES.put("IMdsOrderPoolService", MdsOrderPoolServiceImpl::new);
	}

	/**
	 * 按服务名取服务实例，未登记的服务名返回 null
	 */
	public static Object getService(String serviceName) {
		Supplier<Object> service = SERVICES.get(serviceName);
		return service == null ? null : service.get();
	}
}
