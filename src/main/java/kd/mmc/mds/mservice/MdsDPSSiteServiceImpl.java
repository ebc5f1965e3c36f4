/*
 * Runs a site-selection plan scheme that is looked up by its number. runDPSSite only proceeds when
 * the scheme's status is "C" and enable is "1". It then builds an unsaved execution object and
 * hands it to execTask, which may save a numbered execution record and runs every matching scheme
 * through PlanExecCommonUtil with that record's id. runDPSSiteByDataVersion first stores a data
 * version on the scheme and then takes the same path. getStatus reads an execution record's enable
 * value by number.
 */
package kd.mmc.mds.mservice;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mds.common.util.PlanExecCommonUtil;
import kd.mmc.mds.mservice.api.IMdsDPSSiteService;

/**
 * 选址计划执行服务
 *
 */
public class MdsDPSSiteServiceImpl implements IMdsDPSSiteService {

	private static final Log log = LogFactory.getLog(MdsDPSSiteServiceImpl.class);

	/**
	 * 运行选址计划任务服务
	 */
	@Override
	public String runDPSSite(String number) {
		QFilter filter=new QFilter("number","=",number);
		DynamicObject siteschemedef = BusinessDataServiceHelper.loadSingle(
				"mds_siteschemedef","id,number,enable,status",new QFilter[]{filter});
		if(siteschemedef==null) {
			return "";
		}
		String enable=siteschemedef.getString("enable");
		String status=siteschemedef.getString("status");
		// Any other status or enable value, or a missing scheme, returns "" without creating
		// anything.
		if("C".equals(status)&&"1".equals(enable)) {
			ORM orm = ORM.create();
			DynamicObject targetobj = orm.newDynamicObject("mds_dpsplanexec");
			targetobj.set("dpssitescheme", siteschemedef);
			targetobj.set("createorg", RequestContext.get().getOrgId());
			targetobj.set("creator", RequestContext.get().getCurrUserId());
			targetobj.set("createtime", new Date());
			targetobj.set("modifier", RequestContext.get().getCurrUserId());
			targetobj.set("modifytime", new Date());
			// The new object starts with calculatepro at 0 and is not saved here; execTask decides
			// whether a saved record is made.
			targetobj.set("calculatepro", 0);
			return this.execTask(targetobj);
		}
		return "";
	}

	/**
	 * 选址计划状态服务
	 */
	@Override
	public String getStatus(String number) {
		QFilter filter=new QFilter("number","=",number);
		DynamicObject exec = BusinessDataServiceHelper.loadSingle("mds_dpsplanexec",
				"enable",new QFilter[]{filter});
		if(exec!=null) {
			return exec.getString("enable");
		}
		// "A" is returned when no execution record matches the number, rather than "".
		return "A";
	}
	
	/**
	 * 按需求版本运行选址计划
	 * @param number
	 * @param dataVersion 需求版本
	 */
	public String runDPSSiteByDataVersion(String number,Long dataVersion) {
		QFilter filter=new QFilter("number","=",number);
		DynamicObject siteschemedef = BusinessDataServiceHelper.loadSingle(
				"mds_siteschemedef","id,number,enable,status,dataversion",new QFilter[]{filter});
		if(siteschemedef==null) {
			return "";
		}
		// The first load fetched only a few fields; the full record is loaded before it is changed
		// and saved.
		siteschemedef=BusinessDataServiceHelper.loadSingle(siteschemedef.getPkValue(), "mds_siteschemedef");
		// A null version is stored as 0, so the scheme always gets a value before the run.
		if(dataVersion==null) {
			siteschemedef.set("dataversion", 0l);
		}else {
			siteschemedef.set("dataversion", dataVersion);
		}
		SaveServiceHelper.save(new DynamicObject[] {siteschemedef});
		// The version is saved before delegating, so the run reads the updated scheme.
		return this.runDPSSite(number);
	}

	/**
	 * 获取编码
	 * @param targetobj
	 * @return
	 */
	public String getUnRepeatNumber(DynamicObject targetobj) {
		// No organization is passed to the code rule, so the number does not depend on one.
		return CodeRuleServiceHelper.getNumber("mds_dpsplanexec", targetobj, null);
	}
	
	/**
	 * Fields loaded for each scheme handed to PlanExecCommonUtil.runImediatly.
	 */
	private String selectProps = "id,number,billstatus,calstatus";
	
	private String execTask(DynamicObject obj) {

		DynamicObject siteScheme = (DynamicObject) obj.get("dpssitescheme");
		String number="";
		if (siteScheme != null) {
			// An "in" filter with the single scheme id, so the load returns that scheme or
			// nothing.
			QFilter filter = new QFilter("id", "in", siteScheme.getPkValue());
			QFilter[] filters = new QFilter[] { filter };
			DynamicObject[] objSchemes = BusinessDataServiceHelper.load("mds_siteschemedef", selectProps,
					filters);
			String enable=obj.getString("enable");
			// A saved execution record with a code-rule number is made only when obj's enable is
			// non-empty and not "A"; otherwise obj runs as passed in and the returned number stays
			// "".
			if(!"".equals(enable)&&!"A".equals(enable)) {
				ORM orm = ORM.create();
				DynamicObject targetobj = orm.newDynamicObject("mds_dpsplanexec");
				targetobj.set("dpssitescheme", obj.get("dpssitescheme"));
				number = getUnRepeatNumber(targetobj);
				targetobj.set("number", number);
				SaveServiceHelper.save(new DynamicObject[] { targetobj });
				// Replacing obj makes the loop below pass the saved record's primary key.
				obj = targetobj;
			}
			for (DynamicObject objScheme : objSchemes) {
				PlanExecCommonUtil.runImediatly(objScheme, obj.getPkValue());
			}
		}
		return number;
	}
	
}
