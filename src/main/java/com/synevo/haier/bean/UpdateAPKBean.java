/*
 * Gson-filled holder of the latest version string and the package download address.
 */
package com.synevo.haier.bean;

/**
 * 版本检查的结果：最新版本号和安装包地址
 */
public class UpdateAPKBean {

	private String lastVersion;
	private String apkUrl;

	public String getLastVersion() {
		return lastVersion;
	}

	public String getApkUrl() {
		return apkUrl;
	}
}
