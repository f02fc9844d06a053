/*
 * Serializable minimal social profile: id, nickname, icon URL and gender strings.
 */
package com.priberio.lzwc.login.pojo;

import java.io.Serializable;

public class WeiboUsersInfor implements Serializable {
	public String id = null;
	public String nickName = null;
	public String iconUrl = null;
	public String gender = null;
}
