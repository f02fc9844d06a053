/*
 * Serializable profile of a linked social account: sex, nickname, privilege, unionID, openID,
 * language, avatar URL, city, province and country, all nullable strings.
 */
package com.priberio.lzwc.login.pojo;

import java.io.Serializable;

public class WechatUsersInfor implements Serializable {

	public String sex = null;
	public String nickname = null;// 昵称
	public String privilege = null;
	public String unionID = null;
	public String province = null;// 省份
	public String openID = null;
	public String language = null;
	public String headimgurl = null;// 头像url地址
	public String city = null;// 城市
	public String country = null;// 国家
}
