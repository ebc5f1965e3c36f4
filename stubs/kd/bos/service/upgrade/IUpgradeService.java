/*
 * 平台替身（Kingdee Cosmic kd.bos）：升级服务，平台升级在执行 SQL 文件前调用。
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
