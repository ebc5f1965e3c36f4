/*
 * 平台替身（Kingdee Cosmic kd.bos）：实体元数据缓存，按名称给出主实体类型。
 */
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
