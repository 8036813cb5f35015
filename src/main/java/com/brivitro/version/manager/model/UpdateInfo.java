/*
 * Serializable holder for one version-check result: target version name and code, download
 * address, forced-update flag, a hash string for the package, an upgrade flag and release notes.
 * It has only plain getters and setters, with no validation.
 */
package com.brivitro.version.manager.model;

import java.io.Serializable;

/**
 * 版本信息
 *
 */
public class UpdateInfo implements Serializable{
    private String versionName;//版本名称
    private int versionCode;//版本码
    private String downloadUri;//更新地址
    private boolean forceUpdate;//是否强制更新
    /**
     * A plain string field; getHashCode does not override Object.hashCode, which still uses
     * identity.
     */
    private String hashCode;//升级文件的签名;
    private boolean upgrade;
    private String content;

    public String getContent() {
        return content;
    }

    public String getDownloadUri() {
        return downloadUri;
    }

    public String getHashCode() {
        return hashCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        // Leaves out upgrade and content, so log lines built from this show neither the flag nor
        // the release notes.
        return "UpdateInfo{" +
                "versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", downloadUri='" + downloadUri + '\'' +
                ", forceUpdate=" + forceUpdate +
                ", hashCode='" + hashCode + '\'' +
                '}';
    }
}
