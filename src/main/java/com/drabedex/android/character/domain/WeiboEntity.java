/*
 * Serializable holder, through ObjectEntity, for a weibo account's id, nickname and icon resource,
 * with plain accessors.
 */
package com.drabedex.android.character.domain;

/**
 * 微博用户实体类
 */
public class WeiboEntity extends ObjectEntity {
	private int weibo_id;// 微博账户id
	private String weibo_name;// 微博昵称
	/**
	 * Stays -1 until setItem_resource is called.
	 */
	private int item_resource = -1;// 微博类型对应的图标资源

	public int getWeibo_id() {
		return weibo_id;
	}

	public void setWeibo_id(int weiboId) {
		this.weibo_id = weiboId;
	}

	public String getWeibo_name() {
		return weibo_name;
	}

	public void setWeibo_name(String weiboName) {
		this.weibo_name = weiboName;
	}

	public int getItem_resource() {
		return item_resource;
	}

	public void setItem_resource(int itemResource) {
		this.item_resource = itemResource;
	}

}
