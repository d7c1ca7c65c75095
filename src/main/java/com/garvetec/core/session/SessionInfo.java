/*
 * Serializable login state stored in the HTTP session under "sessionInfo"; PayGateCommand sends a
 * request to end_session.jsp when that attribute is missing. It holds fixed user fields plus a
 * free string map for extra per-site values.
 */
package com.garvetec.core.session;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The login, kept in the HTTP session under "sessionInfo".
 */
public class SessionInfo implements Serializable {

	/**
	 * Fixed at 1, so sessions serialized by one build of the class can be restored by another.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The int ids read 0 until set.
	 */
	private int attachedRawid;
	private int userRawid;
	private String userType;
	private String userId;
	private String userName;
	/**
	 * Kept as a plain field and serialized along with the rest of the session.
	 */
	private String passwd;
	private String authUserType;
	/**
	 * A second put with the same key replaces the earlier value; getCustomSession returns null for
	 * a key never set, and its result is typed Object though only Strings go in.
	 */
	private HashMap<String, String> customSession = new HashMap<String, String>();

	public int getAttachedRawid() { return attachedRawid; }
	public void setAttachedRawid(int attachedRawid) { this.attachedRawid = attachedRawid; }
	public int getUserRawid() { return userRawid; }
	public void setUserRawid(int userRawid) { this.userRawid = userRawid; }
	public String getUserType() { return userType; }
	public void setUserType(String userType) { this.userType = userType; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getPasswd() { return passwd; }
	public void setPasswd(String passwd) { this.passwd = passwd; }
	public String getAuthUserType() { return authUserType; }
	public void setAuthUserType(String authUserType) { this.authUserType = authUserType; }

	public Object getCustomSession(String key)
	{
		return customSession.get(key);
	}

	public void setCustomSession(String key, String value)
	{
		customSession.put(key, value);
	}
}
