/*
 * Exposes supply-demand offset runs as a service. Starting and stopping are passed to
 * FNSetoffExecUtil and SetOffCommonUtil. Status and failure text are read back from the
 * mds_setofflog record whose id is the task id.
 */
package kd.mmc.mds.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.mds.common.setoff.FNSetoffExecUtil;
import kd.mmc.mds.common.setoff.SetOffCommonUtil;
import kd.mmc.mds.mservice.api.IMdsFNSetoffService;

/**
 * 供需抵消计划执行服务
 *
 */
public class MdsFNSetoffServiceImpl implements IMdsFNSetoffService {

	private static final Log log = LogFactory.getLog(MdsFNSetoffServiceImpl.class);

	/**
	 * 执行供需抵消
	 * @param setofftoolidlist 供需抵消工具id列表
	 */
	@Override
	public Long runSetOff(List<Long> setofftoolidlist) {
		return FNSetoffExecUtil.exec(setofftoolidlist,null);
	}

	/**
	 * 执行供需抵消 按时间轴版本
	 * @param setofftoolidlist 供需抵消工具id列表
	 */
	@Override
	public Long runSetOff2(List<Long> setofftoolidlist,Long dateverid) {
		Long mrpid=dateverid;
		// A zero or negative version is replaced, e.g. 0 or -3 run as 999 while 5 runs as 5.
		if(dateverid.compareTo(0l)<=0) {
			mrpid=999l;//非正数版本时使用版本999
		}
		return FNSetoffExecUtil.exec2(setofftoolidlist,mrpid,null);
	}

	/**
	 * 供需抵消执行状态服务
	 * @param taskid 供需抵消执行日志id
	 */
	@Override
	public Long getStatus(Long taskid) {
		// Maps execstat "A" to 1 and "B" to 2, ignoring case; anything else gives 0.
		Long res = 0l;
		try {
			DynamicObject setofflog = BusinessDataServiceHelper.loadSingle(taskid,
					"mds_setofflog");
			String execs=setofflog.getString("execstat");
			if("A".equalsIgnoreCase(execs))
				res=1l;
			else if("B".equalsIgnoreCase(execs))
				res=2l;
			else res=0l;
		} catch (Exception e) {
			log.error(e);
			res = 0l;
		}
		return res;
	}

	/**
	 * 获取供需抵消执行服务失败日志
	 * @param taskid 供需抵消执行日志id
	 */
	@Override
	public String loadLog(Long taskid) {
		String reString="";
		DynamicObject setofflog = BusinessDataServiceHelper.loadSingle(taskid,
				"mds_setofflog");
		DynamicObjectCollection entrys=setofflog.getDynamicObjectCollection("logentry");
		for (DynamicObject item : entrys) {
			// The result is compared with the localized failure text, and the detail message of
			// the first failing entry is returned; with no failing entry the result is "".
			if(ResManager.loadKDString("失败","MdsFNSetoffServiceImpl_0","mmc-mds-mservice",new Object[] {})
					.equals(item.getString("entryresult"))) {
				reString=item.getString("entrydetailmsg");
				break;
			}
		}
		return reString;
	}

	/**
	 * 终止供需执行服务
	 * @param taskid
	 */
	@Override
	public void stoptask(Long taskid) {
		SetOffCommonUtil.stoptask(taskid);
	}


}
