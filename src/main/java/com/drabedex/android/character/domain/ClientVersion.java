/*
 * Serializable holder, through ObjectEntity, for a client version record: client name, a numeric
 * version string, a display version string, a key name and an update file path, each only stored
 * and returned by plain accessors.
 */
package com.drabedex.android.character.domain;

public class ClientVersion extends ObjectEntity {
	private String clientName;// 客户端名称
	private String nversion;// 数字版本
	private String sversion;// 版本号
	private String keyName;
	private String filePath;// 更新地址

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getNversion() {
		return nversion;
	}

	public void setNversion(String nversion) {
		this.nversion = nversion;
	}

	public String getSversion() {
		return sversion;
	}

	public void setSversion(String sversion) {
		this.sversion = sversion;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
