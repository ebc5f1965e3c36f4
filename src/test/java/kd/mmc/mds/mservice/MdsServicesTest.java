/*
 * Drives the calculation, forecast, site-selection, setoff and sales-order services only through
 * HostSupport.call, so each test also depends on ServiceFactory having the name registered. Each
 * test saves its own plan, scheme or tools, runs them, then reads status and log back by the
 * execution number or task id that the run returned. Alongside each normal run the tests check
 * what an unknown or incomplete input gives, which is mostly an empty string.
 */
package kd.mmc.mds.mservice;

import static kd.mmc.mds.mservice.HostSupport.call;
import static kd.mmc.mds.mservice.HostSupport.create;
import static kd.mmc.mds.mservice.HostSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 经平台调度（ServiceFactory）调用的计算、选址、供需抵消与销售订单服务
 */
class MdsServicesTest {
	private static final String CAL = "IMdsCalculatingPlanService";
	private static final String FORECAST = "IMdsForecastCalService";
	private static final String SITE = "IMdsDPSSiteService";
	private static final String SETOFF = "IMdsFNSetoffService";

	@Test
	void calculatingPlanGivesExecNumberStatusAndLog() {
		DynamicObject plan = save(create("mds_rplancal", "number", "RP-1", "org", save(create("bos_org"))));
		String number = call(CAL, "runCalculating", plan.getPkValue());
		// Status C and a log line naming the plan number are expected as soon as runCalculating
		// returns, so the run is treated as finished within the call.
		assertEquals("C", call(CAL, "getCalculatingStatus", number));
		assertEquals("计算:方案RP-1计算完成。\n", call(CAL, "loadLog", number));
		// A key with no stored plan, and a saved plan with neither number nor org, both give an
		// empty execution number instead of an error.
		assertEquals("", call(CAL, "runCalculating", -1L));
		assertEquals("", call(CAL, "runCalculating", save(create("mds_rplancal")).getPkValue()));
	}

	@Test
	void forecastCalculationCarriesVersionOntoExecBill() {
		DynamicObject plan = save(create("mds_forecastcalplan", "number", "FC-1", "org", save(create("bos_org")),
				"predversion", 7L));
		String number = call(FORECAST, "runCalculating", plan.getPkValue());
		assertEquals("C", call(FORECAST, "getCalculatingStatus", number));
		assertEquals("计算:方案FC-1计算完成。\n", call(FORECAST, "loadLog", number));
		// The forecast execution bill is looked up by the returned number to confirm predversion 7
		// was copied over from the plan.
		assertEquals(7L, BusinessDataServiceHelper.loadSingle("mds_forecastcal", "predversion",
				new QFilter[] { new QFilter("number", "=", number) }).getLong("predversion"));
		assertEquals("", call(FORECAST, "runCalculating", save(create("mds_forecastcalplan")).getPkValue()));
		// Status and log asked for with an empty number are empty as well.
		assertEquals("", call(FORECAST, "getCalculatingStatus", ""));
		assertEquals("", call(FORECAST, "loadLog", ""));
	}

	@Test
	void siteSelectionPlanRunsOnlyAuditedEnabledScheme() {
		// SS-1 has status C and enable "1"; SS-2 below differs only in status A and gets no
		// execution number.
		DynamicObject scheme = save(create("mds_siteschemedef", "number", "SS-1", "status", "C", "enable", "1"));
		String number = call(SITE, "runDPSSite", "SS-1");
		assertFalse(number.isEmpty());
		assertEquals("C", call(SITE, "getStatus", number));
		String versioned = call(SITE, "runDPSSiteByDataVersion", "SS-1", 5L);
		assertEquals("C", call(SITE, "getStatus", versioned));
		// The data version passed in, 5, is written onto the scheme itself, not only onto the
		// execution.
		assertEquals(5L, HostSupport.reload(scheme).getLong("dataversion"));
		call(SITE, "runDPSSiteByDataVersion", "SS-1", null);
		// get rather than getLong is used, so the stored value must be a Long 0; a null would also
		// read as 0 through getLong and would not be caught.
		assertEquals(0L, HostSupport.reload(scheme).get("dataversion"));

		save(create("mds_siteschemedef", "number", "SS-2", "status", "A", "enable", "1"));
		assertEquals("", call(SITE, "runDPSSite", "SS-2"));
		// An unknown execution number reports status A rather than an empty string.
		assertEquals("A", call(SITE, "getStatus", "no-such-exec"));
	}

	@Test
	void supplyDemandSetoffLogsStatusFailuresAndStop() {
		Long tool1 = (Long) save(create("mds_setofftool")).getPkValue();
		Long tool2 = (Long) save(create("mds_setofftool")).getPkValue();
		// A run over two existing tools is expected to reach status 2 with an empty failure log.
		Long task = call(SETOFF, "runSetOff", Arrays.asList(tool1, tool2));
		assertEquals(2L, (Long) call(SETOFF, "getStatus", task));
		assertEquals("", call(SETOFF, "loadLog", task));

		// One missing tool id, -5, is enough for the log to name that id.
		Long failed = call(SETOFF, "runSetOff", Arrays.asList(tool1, -5L));
		assertEquals("供需抵消工具-5不存在", call(SETOFF, "loadLog", failed));

		// After stoptask the same task reports 0 instead of 2.
		call(SETOFF, "stoptask", task);
		assertEquals(0L, (Long) call(SETOFF, "getStatus", task));

		// With dateverid 0 the log record is expected to hold 999, so a 0 argument is not stored
		// as given.
		Long versioned = call(SETOFF, "runSetOff2", Arrays.asList(tool1), 0L);
		assertEquals(999L, BusinessDataServiceHelper.loadSingle(versioned, "mds_setofflog").getLong("dateverid"));
	}

	@Test
	void saleOrderServicesAreRegistered() {
		// Both sales-order services answer with defaults, false and an empty log, and the transfer
		// call with an empty map must complete without throwing.
		assertEquals(false, call("IMdsSaleOrderSetoffPlanService", "runSetOff", 1L));
		assertEquals("", call("IMdsSaleOrderSetoffPlanService", "loadLog", 1L));
		call("IMdsSaleOrderTransferService", "actionsForStateTransfer", new HashMap<String, Object>());
	}
}
