package kd.mmc.mds.mservice;

import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.mmc.mds.mservice.api.IMdsSaleOrderTransferService;

/**
 * 销售订单状态转换服务
 */
public class MdsSaleOrderTransferServiceImpl implements IMdsSaleOrderTransferService {

	/**
	 * 处理销售订单状态转换服务
	 */
	@Override
	public void actionsForStateTransfer(Map<String, Object> bills) throws KDBizException {

	}

}
