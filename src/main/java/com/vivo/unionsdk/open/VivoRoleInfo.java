/*
 * A mutable holder of five strings that ISdkClient.reportRoleInfo takes. Setters store values
 * without any check, and each field is null until set.
 */
package com.vivo.unionsdk.open;

/**
 * The player's game role for reportRoleInfo. The SDK passes it on unchanged.
 */
public class VivoRoleInfo {
    private String roleId;
    private String roleName;
    /**
     * The level is text, so no numeric range or ordering is enforced here.
     */
    private String roleLevel;
    /**
     * The area id and area name are separate fields. Nothing keeps them consistent with each
     * other.
     */
    private String serviceAreaId;
    private String serviceAreaName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServiceAreaId() {
        return serviceAreaId;
    }

    public void setServiceAreaId(String serviceAreaId) {
        this.serviceAreaId = serviceAreaId;
    }

    public String getServiceAreaName() {
        return serviceAreaName;
    }

    public void setServiceAreaName(String serviceAreaName) {
        this.serviceAreaName = serviceAreaName;
    }
}
