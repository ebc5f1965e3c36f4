package kd.mmc.mds.mservice.api;

import java.util.Map;

import kd.bos.exception.KDBizException;

/**
 * 销售订单状态转换服务
 */
public interface IMdsSaleOrderTransferService {

	/**
	 * 处理销售订单状态转换
	 */
	void actionsForStateTransfer(Map<String, Object> bills) throws KDBizException;
}
