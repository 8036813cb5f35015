package com.brivitro.version.manager;

/**
 * 版本管理接口
 */
public interface VersionManagerInterface {

    /**
     * 取消下载（如果正在下载的话）
     */
    void cancelDownload();

    /**
     * 主动检测版本更新
     */
    void checkVersion();

    /**
     * 从扫描渠道检测版本更新
     */
    void checkVersionFromZtoScan();


    /**
     * 删除安装包
     */
    void deleteInstallPackage();

    /**
     * 下载安装包
     */
    void download();

    /**
     * 获取下载路径
     */
    String getDownloadPath();

    /**
     * 安装下载的安装包
     */
    void install();
}
