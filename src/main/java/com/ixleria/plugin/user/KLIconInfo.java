/*
 * Immutable value for one app icon entry: the installer or page URL, the icon image URL, the
 * package name and the display name, all set once by the constructor.
 */
package com.ixleria.plugin.user;

/**
 * 应用图标的信息：安装包地址、图标地址、包名、应用名
 */
public class KLIconInfo {
	private String url_apkPath;
	private String url_icon;
	private String url_package;
	private String appName;

	public KLIconInfo(String url_apkPath, String url_icon, String url_package, String appName) {
		this.url_apkPath = url_apkPath;
		this.url_icon = url_icon;
		this.url_package = url_package;
		this.appName = appName;
	}

	public String getUrl_apkPath() {
		return url_apkPath;
	}

	public String getUrl_icon() {
		return url_icon;
	}

	public String getUrl_package() {
		return url_package;
	}

	public String getAppName() {
		return appName;
	}
}
