/*
 * Fills in missing base units on receive-data rows from the scm database. It reads the rows whose
 * base unit is null or zero and collects their material ids. It then looks up each material's base
 * unit and writes it back in batched updates before reporting success.
 */
package kd.mmc.mds.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @description 更新接转数据单据体基本单位数据
 * 
 */
public class MdsReceiveDataUpgradeService implements IUpgradeService {
    protected static final Log logger = LogFactory.getLog(MdsReceiveDataUpgradeService.class);
    /**
     * Parameters are the base unit then the material id. The repeated null-or-zero condition
     * leaves rows that already have a base unit untouched, so running it again changes nothing.
     */
    public static final String UPDATE_SQL = "update t_mds_receivedata set fbaseunitid=? where fmaterialid=? and (fbaseunitid is null or fbaseunitid=0)";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        DBRoute scmRoute = new DBRoute("scm");
        DataSet receivedataDataSet = DB.queryDataSet("MdsReceiveDataUpgradeService_receivedataDataSet", scmRoute,
            "select fmaterialid,fbaseunitid from t_mds_receivedata where fbaseunitid is null or fbaseunitid=0");

        // A set keeps one id per material, so a single update covers every receive-data row that
        // shares it.
        Set<Long> materialSet = new HashSet<Long>(16);
        for (Row row : receivedataDataSet) {
            long fmaterialid = row.getLong("fmaterialid");
            materialSet.add(fmaterialid);
        }

        DataSet materialDataSet =
            QueryServiceHelper.queryDataSet("MdsReceiveDataUpgradeService_materialDataSet", "bd_material", "id,baseunit",
                new QFilter[] {new QFilter("id", "in", materialSet)}, null);
        List<Object[]> updateList = new ArrayList<Object[]>(16);
        for (Row row : materialDataSet) {
            // The flush runs before adding, so no batch exceeds 10000 rows; 25000 materials give
            // batches of 10000, 10000 and 5000.
            if (updateList.size() >= 10000) {
                dbExecuteBatch(UPDATE_SQL, updateList);
                updateList.clear();
            }
            Object[] val = new Object[2];
            val[0] = row.getLong("baseunit");
            val[1] = row.getLong("id");
            updateList.add(val);
        }
        // Sends the last partial batch left after the loop.
        if (updateList.size() > 0) {
            dbExecuteBatch(UPDATE_SQL, updateList);
            updateList.clear();
        }

        // Both datasets are closed only after all updates have been sent.
        materialDataSet.close();
        receivedataDataSet.close();

        result.setSuccess(true);
        result.setLog("data update successfully.");
        return result;
    }

    private void dbExecuteBatch(String updateSeqSql, List<Object[]> updateList) {
        DB.executeBatch(DBRoute.of("scm"), updateSeqSql, updateList);
    }
}
