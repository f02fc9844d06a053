/*
 * Login credentials and avatar for one user, compared and hashed by username.
 */
package com.priberio.lzwc.login.pojo;

public class LoginUserInfo {

	public String username = null;
	public String password = null;
	public String usericon = null;

	/**
	 * Equal when the other object has a non-null username equal to this one, otherwise falls back
	 * to Object identity; hashCode uses the same username, so entries that match by name hash
	 * alike.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		LoginUserInfo other = (LoginUserInfo) o;
		if ((other.username != null)
				&& (other.username.equals(this.username))) {
			return true;
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return username != null ? username.hashCode() : super.hashCode();
	}
}
