/*
 * Seeds t_mds_receivedata through raw SQL with three rows for one material and checks that the
 * upgrade fills in the material's base unit only where none is set. Row 11 (null) and row 12 (0)
 * both count as missing and get the unit; row 13 keeps its own unit 5.
 */
package kd.mmc.mds.mservice.upgrade;

import static kd.mmc.mds.mservice.HostSupport.create;
import static kd.mmc.mds.mservice.HostSupport.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 平台升级执行 SQL 前调用的接转数据基本单位升级
 */
class MdsReceiveDataUpgradeServiceTest {

	@Test
	void rowsWithoutBaseUnitGetTheirMaterialsBaseUnit() {
		DynamicObject unit = save(create("bd_measureunit"));
		Object material = save(create("bd_material", "baseunit", unit)).getPkValue();
		DB.executeBatch(DBRoute.of("scm"), "insert into t_mds_receivedata(fid, fmaterialid, fbaseunitid) values (?, ?, ?)",
				Arrays.asList(new Object[] { 11L, material, null }, new Object[] { 12L, material, 0L },
						new Object[] { 13L, material, 5L }));

		UpgradeResult result = new MdsReceiveDataUpgradeService().beforeExecuteSqlWithResult("1.0", "1", "scm", "mds.sql");
		assertTrue(result.isSuccess());
		Map<Long, Long> baseUnits = new HashMap<>();
		// The rows are read back through DB.queryDataSet and keyed by fid, since they were
		// inserted by SQL and not saved as objects.
		for (Row row : DB.queryDataSet("test", DBRoute.of("scm"), "select fid, fbaseunitid from t_mds_receivedata")) {
			baseUnits.put(row.getLong("fid"), row.getLong("fbaseunitid"));
		}
		assertEquals(unit.getPkValue(), baseUnits.get(11L));
		assertEquals(unit.getPkValue(), baseUnits.get(12L));
		assertEquals(5L, baseUnits.get(13L));
	}
}
