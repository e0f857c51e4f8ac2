/*
 * Holds one promoted app's title, link and icon address, each of which stays null until it is set.
 */
package com.raltania.wastatus.SplashExit.model;

public class AppItem {

	private String title, url, iconUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String name) {
		this.title = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

}
