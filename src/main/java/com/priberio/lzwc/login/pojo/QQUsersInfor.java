/*
 * Serializable holder for a linked social account profile, every field a nullable string: id,
 * nickname, gender, city and province, several avatar URL variants, VIP flags and levels, and the
 * ret, msg and is_lost values.
 */
package com.priberio.lzwc.login.pojo;

import java.io.Serializable;

public class QQUsersInfor implements Serializable {

	public String id = null;
	public String nickname = null;// 昵称
	public String gender = null;// 性别
	public String ret = null;
	public String msg = null;
	public String is_lost = null;
	public String city = null;// 城市
	public String province = null;// 省份
	public String figureurl = null;// 头像url地址
	public String figureurl_1 = null;
	public String figureurl_2 = null;
	public String figureurl_qq_1 = null;
	public String figureurl_qq_2 = null;
	public String is_yellow_vip = null;
	public String is_yellow_year_vip = null;
	public String yellow_vip_level = null;
	public String vip = null;
	public String level = null;
}
