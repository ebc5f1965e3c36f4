/*
 * mmc-mds-common 替身：资源校验引擎不重建。每个“组织&&物料&&配置号”键对应一个空结果（这里不知道任何资源短缺）。
 */
package kd.mmc.mds.common.orderpool.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.mmc.mds.common.orderpool.entity.OrgMaterialConfiguredcode;

public class ResourceCheckUtil {
    public static Map<OrgMaterialConfiguredcode, Map<Long, Set<String>>> resourceCheck(Set<String> keys) {
        Map<OrgMaterialConfiguredcode, Map<Long, Set<String>>> results = new HashMap<>(keys.size());
        for (String key : keys) {
            String[] ids = key.split("&&");
            results.put(new OrgMaterialConfiguredcode(Long.valueOf(ids[0]), Long.valueOf(ids[1]), Long.valueOf(ids[2])),
                    new HashMap<>());
        }
        return results;
    }
}
