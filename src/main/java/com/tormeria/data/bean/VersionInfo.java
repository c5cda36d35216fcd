/*
 * Update-check record: version number, description, download location and a forced-update flag
 * held as a string.
 */
package com.tormeria.data.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	public int version;
	public String description;
	public String downloadUrl;
	public String forced;// 是否强制更新
	public String downloadPag;
}
