/*
 * Serializable pair of nullable strings: bound phone number and email.
 */
package com.priberio.lzwc.login.pojo;

import java.io.Serializable;

public class UserBindingInfo implements Serializable {

	public String phoneNumber = null;
	public String email = null;

}
