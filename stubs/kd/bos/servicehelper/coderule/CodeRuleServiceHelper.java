/*
 * 平台替身（Kingdee Cosmic kd.bos）：编码规则服务，由一个计数器给出“实体名-序号”形式的不重复编号。
 */
package kd.bos.servicehelper.coderule;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final AtomicLong COUNTER = new AtomicLong();

    public static CodeRuleInfo getCodeRule(String entityName, DynamicObject dataEntity, String orgId) {
        return new CodeRuleInfo(entityName);
    }

    public static String getNumber(CodeRuleInfo codeRule, DynamicObject dataEntity) {
        return getNumber(codeRule.getEntityName(), dataEntity, null);
    }

    public static String getNumber(String entityName, DynamicObject dataEntity, String orgId) {
        return String.format(Locale.ROOT, "%s-%06d", entityName.toUpperCase(Locale.ROOT), COUNTER.incrementAndGet());
    }
}
