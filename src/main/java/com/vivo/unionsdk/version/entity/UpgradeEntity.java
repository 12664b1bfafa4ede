/*
 * Holds the server's upgrade-check answer. needUpdate starts as true and is overwritten by the
 * parser in CheckUpgradeRequest.
 */
package com.vivo.unionsdk.version.entity;

import com.vivo.unionsdk.network.DataEntity;

/**
 * @hide 查询是否升级实体
 */
public class UpgradeEntity extends DataEntity {

    public boolean needUpdate = true;
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String fileMd5;

}
