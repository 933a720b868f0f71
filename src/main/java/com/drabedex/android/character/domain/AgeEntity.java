/*
 * An age group with its numeric id and display name, built on ObjectEntity.
 */
package com.drabedex.android.character.domain;

/**
 * 年龄段
 */
public class AgeEntity extends ObjectEntity {
	private int ageId;// 年龄段id
	private String ageName;// 年龄段名称

	public int getAgeId() {
		return ageId;
	}

	public void setAgeId(int ageId) {
		this.ageId = ageId;
	}

	public String getAgeName() {
		return ageName;
	}

	public void setAgeName(String ageName) {
		this.ageName = ageName;
	}

}
