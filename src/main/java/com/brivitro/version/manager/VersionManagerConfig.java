/*
 * Carries the settings a version manager reads. These are where and under what name the downloaded
 * installer is saved, the app key, country code, download title, server url, an update strategy
 * and a custom version code. It also holds switches for dev mode, automatic download, automatic or
 * silent install, deleting an old installer and using the system DownloadManager. The nested
 * Builder keeps defaults, collects values through chained setters, and build() copies them into a
 * new instance through the plain setters. The built object stays mutable because every setter is
 * public, so a manager holding it sees any later change made through them.
 */
package com.brivitro.version.manager;

import com.brivitro.version.manager.config.strategy.UpdateStrategy;

/**
 * 版本更新配置
 */
public class VersionManagerConfig {

    /**
     * Base name of the saved installer without extension; AbstractVersionManager.getApkFileName
     * appends ".apk" and uses the package name instead when this is null or empty, so "update"
     * becomes "update.apk".
     */
    private String apkFileName;
    /**
     * Directory for the installer; AbstractVersionManager.getApkPath builds a File from it and
     * creates it with mkdirs when missing, so it must not be null once a manager resolves the
     * installer path.
     */
    private String apkFileSavePath;
    private String appKey;
    private String countryCode;
    private String downloadManagerTitle;
    private boolean hasDev;
    private boolean hasNeedAutoDownload;
    private boolean hasNeedAutoInstall;
    private boolean hasNeedSilenceInstall;
    /**
     * When true, the AbstractVersionManager constructor deletes any installer already present at
     * the resolved path.
     */
    private boolean installPackageAutoDelete;
    private UpdateStrategy updateStrategy;
    private String url;
    private boolean useCustomVersion;
    private boolean useSystemDownload;
    /**
     * Stored as given; the Builder leaves it at 0 unless setVersionCode is called.
     */
    private int versionCode;

    public String getApkFileName() {
        return apkFileName;
    }

    public String getApkFileSavePath() {
        return apkFileSavePath;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDownloadManagerTitle() {
        return downloadManagerTitle;
    }

    public UpdateStrategy getUpdateStrategy() {
        return updateStrategy;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isHasDev() {
        return hasDev;
    }

    public boolean isHasNeedAutoDownload() {
        return hasNeedAutoDownload;
    }

    public boolean isHasNeedAutoInstall() {
        return hasNeedAutoInstall;
    }

    public boolean isHasNeedSilenceInstall() {
        return hasNeedSilenceInstall;
    }

    public boolean isInstallPackageAutoDelete() {
        return installPackageAutoDelete;
    }

    public boolean isUseCustomVersion() {
        return useCustomVersion;
    }

    public boolean isUseSystemDownload() {
        return useSystemDownload;
    }

    public void setApkFileName(String apkFileName) {
        this.apkFileName = apkFileName;
    }

    public void setApkFileSavePath(String apkFileSavePath) {
        this.apkFileSavePath = apkFileSavePath;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDownloadManagerTitle(String downloadManagerTitle) {
        this.downloadManagerTitle = downloadManagerTitle;
    }

    public void setHasDev(boolean hasDev) {
        this.hasDev = hasDev;
    }

    public void setHasNeedAutoDownload(boolean hasNeedAutoDownload) {
        this.hasNeedAutoDownload = hasNeedAutoDownload;
    }

    public void setHasNeedAutoInstall(boolean hasNeedAutoInstall) {
        this.hasNeedAutoInstall = hasNeedAutoInstall;
    }

    public void setHasNeedSilenceInstall(boolean hasNeedSilenceInstall) {
        this.hasNeedSilenceInstall = hasNeedSilenceInstall;
    }

    public void setInstallPackageAutoDelete(boolean installPackageAutoDelete) {
        this.installPackageAutoDelete = installPackageAutoDelete;
    }

    public void setUpdateStrategy(UpdateStrategy updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseCustomVersion(boolean useCustomVersion) {
        this.useCustomVersion = useCustomVersion;
    }

    public void setUseSystemDownload(boolean useSystemDownload) {
        this.useSystemDownload = useSystemDownload;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Only appKey appears in the text; every other field is left out.
     */
    @Override
    public String toString() {
        return "VersionManagerConfig{" +
                "appKey='" + appKey + '\'' +
                '}';
    }

    /**
     * Unset fields keep these defaults in build(): hasNeedAutoDownload and
     * installPackageAutoDelete are true, every other flag is false, versionCode is 0, and the
     * strings and the strategy are null. Each setter returns this so calls can be chained.
     */
    public static class Builder {

        private String apkFileName;
        private String apkFileSavePath;
        private String appKey;
        private String countryCode;
        private String downloadManagerTitle;
        private UpdateStrategy updateStrategy;
        private String url;
        /**
         * Has no initializer, so it starts false like the explicitly initialized flags below.
         */
        private boolean useSystemDownload;
        private boolean hasDev = false;
        private boolean hasNeedAutoInstall = false;
        private boolean hasNeedSilenceInstall = false;
        private boolean hasNeedAutoDownload = true;
        private boolean installPackageAutoDelete = true;
        private boolean useCustomVersion = false;
        private int versionCode = 0;

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs and later builder calls do not change configs already built. The
         * UpdateStrategy object itself is shared by reference, not duplicated. Nothing is
         * validated here, so null names, paths or urls pass straight through.
         */
        public VersionManagerConfig build() {
            VersionManagerConfig config = new VersionManagerConfig();
            config.setHasDev(hasDev);
            config.setAppKey(appKey);
            config.setApkFileSavePath(apkFileSavePath);
            config.setApkFileName(apkFileName);
            config.setHasNeedAutoInstall(hasNeedAutoInstall);
            config.setHasNeedSilenceInstall(hasNeedSilenceInstall);
            config.setHasNeedAutoDownload(hasNeedAutoDownload);
            config.setInstallPackageAutoDelete(installPackageAutoDelete);
            config.setUseCustomVersion(useCustomVersion);
            config.setVersionCode(versionCode);
            config.setUrl(url);
            config.setCountryCode(countryCode);
            config.setDownloadManagerTitle(downloadManagerTitle);
            config.setUseSystemDownload(useSystemDownload);
            config.setUpdateStrategy(updateStrategy);
            return config;
        }

        /**
         * 使用开发环境
         */
        public Builder dev() {
            // No builder call sets hasDev back to false once this has been called.
            hasDev = true;
            return this;
        }

        /**
         * @param apkFileName 保存安装包文件名
         */
        public Builder setApkFileName(String apkFileName) {
            // Pass the name without ".apk", since the extension is appended when the path is
            // resolved; "app.apk" would end up as "app.apk.apk".
            this.apkFileName = apkFileName;
            return this;
        }

        /**
         * @param apkFileSavePath 安装包保存路径
         */
        public Builder setApkFileSavePath(String apkFileSavePath) {
            // Directory only, without the file name; a trailing separator is accepted because the
            // path goes through java.io.File before the name is joined.
            this.apkFileSavePath = apkFileSavePath;
            return this;
        }

        /**
         * @param appKey 这个APP的Key
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * @param countryCode 国际码
         */
        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        /**
         * @param downloadManagerTitle DownloadManager title
         */
        public Builder setDownloadManagerTitle(String downloadManagerTitle) {
            this.downloadManagerTitle = downloadManagerTitle;
            return this;
        }

        /**
         * @param hasNeedAutoDownload 是否需要自动下载
         */
        public Builder setHasNeedAutoDownload(boolean hasNeedAutoDownload) {
            // Defaults to true, so pass false to turn automatic download off.
            this.hasNeedAutoDownload = hasNeedAutoDownload;
            return this;
        }

        /**
         * @param hasNeedAutoInstall 是否需要自动安装
         */
        public Builder setHasNeedAutoInstall(boolean hasNeedAutoInstall) {
            this.hasNeedAutoInstall = hasNeedAutoInstall;
            return this;
        }

        /**
         * @param hasNeedSilenceInstall 是否需要静默安装
         */
        public Builder setHasNeedSilenceInstall(boolean hasNeedSilenceInstall) {
            this.hasNeedSilenceInstall = hasNeedSilenceInstall;
            return this;
        }

        /**
         * @param installPackageAutoDelete 创建管理器时自动删除已有的安装包
         */
        public Builder setInstallPackageAutoDelete(boolean installPackageAutoDelete) {
            // Defaults to true; left on, constructing a manager removes an installer saved by an
            // earlier run at the same path.
            this.installPackageAutoDelete = installPackageAutoDelete;
            return this;
        }

        /**
         * 更新策略
         */
        public Builder setUpdateStrategy(UpdateStrategy strategy) {
            this.updateStrategy = strategy;
            return this;
        }

        /**
         * @param url 地址
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * 是否使用自定义版本号
         *
         * @param useCustomVersion 是否使用自定义版本号
         */
        public Builder setUseCustomVersion(boolean useCustomVersion) {
            // Stored independently of versionCode; build copies both whether or not this flag is
            // set.
            this.useCustomVersion = useCustomVersion;
            return this;
        }

        /**
         * 是否使用系统自带的DownloadManager
         *
         * @param useSystemDownload 是否使用系统自带的DownloadManager
         */
        public Builder setUseSystemDownload(boolean useSystemDownload) {
            this.useSystemDownload = useSystemDownload;
            return this;
        }

        /**
         * @param versionCode 自定义versionCode
         */
        public Builder setVersionCode(int versionCode) {
            // Accepted without range checks; zero or negative values are stored as given.
            this.versionCode = versionCode;
            return this;
        }
    }
}
