/*
 * Immutable holder of an organisation id, a material id and a configured-code id; all three are
 * final, set only through the constructor, and may be null since they are boxed Longs.
 */
package kd.mmc.mds.common.orderpool.entity;

/**
 * 组织、物料、配置号组合
 */
public class OrgMaterialConfiguredcode {
    private final Long orgId;
    private final Long materialId;
    private final Long configuredcode;

    public OrgMaterialConfiguredcode(Long orgId, Long materialId, Long configuredcode) {
        this.orgId = orgId;
        this.materialId = materialId;
        this.configuredcode = configuredcode;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getMaterialId() {
        return materialId;
    }

    public Long getConfiguredcode() {
        return configuredcode;
    }
}
