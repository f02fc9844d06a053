/*
 * Serializable user profile with public string fields for name, nickname, owner, sex, content,
 * sig, icon and vcard; Item enumerates NICK, CODE, SEX, SIG and ICON.
 */
package com.priberio.lzwc.login.pojo;

import java.io.Serializable;

public class PribeRio_User implements Serializable {

	public enum Item {
		NICK, CODE, SEX, SIG, ICON
	}

	public String username = null;

	public String nick = null;

	public String owner = null;

	public String sex = null;

	public String content = null;

	public String sig = null;

	public String usericon = null;

	public String vcard;

}
