/*
 * 平台替身（Kingdee Cosmic kd.bos）：编码规则，只记所属实体。
 */
package kd.bos.coderule.api;

/**
 * Holds only the entity name, whereas the platform's CodeRuleInfo also carries the rule's entries
 * and settings.
 */
public class CodeRuleInfo {
    private final String entityName;

    public CodeRuleInfo(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
