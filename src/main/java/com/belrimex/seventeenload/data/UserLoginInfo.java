package com.belrimex.seventeenload.data;

import com.google.gson.JsonObject;

/**
 * Saved with Gson: the field names are the keys Start_Activity reads back ("username",
 * "password", "autologin"), so they must not be renamed and no other field may be added.
 */
public class UserLoginInfo {

    private String username = "";
    private String password = "";
    private boolean remeberPwd = false;
    private boolean autologin = false;
    private int uid = 0;

    public String getUserName() {
    	return username;
    }

    public void setUserName(String username) {
    	this.username = username;
    }

    public String getPassword() {
    	return password;
    }

    public void setPassword(String password) {
    	this.password = password;
    }

    public boolean getRemeberPwd() {
    	return remeberPwd;
    }

    public void setRemeberPwd(boolean remeberPwd) {
    	this.remeberPwd = remeberPwd;
    }

    public boolean getAutologin() {
    	return autologin;
    }

    public void setAutologin(boolean autologin) {
    	this.autologin = autologin;
    }

    public int getUid() {
    	return uid;
    }

    public void setUid(int uid) {
    	this.uid = uid;
    }

    /**
     * A missing key leaves that value and the ones after it at their defaults, as in
     * SettingsInfo.getFromJsonObject.
     */
    public static UserLoginInfo getFromJsonObject(JsonObject jsonObject) {

	// The object is built before the try, so the method never returns null, even when reading
	// stops part way.
	UserLoginInfo userLoginInfo = new UserLoginInfo();

	// A null jsonObject also ends in the catch, which gives all defaults.
	try {
		// Keys are read in field order, so moving a line changes which values survive a missing
		// key. For example, without "remeberPwd", username and password are kept but autologin and
		// uid stay false and 0.
		userLoginInfo.setUserName(jsonObject.get("username").getAsString());
		userLoginInfo.setPassword(jsonObject.get("password").getAsString());
		userLoginInfo.setRemeberPwd(jsonObject.get("remeberPwd").getAsBoolean());
		userLoginInfo.setAutologin(jsonObject.get("autologin").getAsBoolean());
		userLoginInfo.setUid(jsonObject.get("uid").getAsInt());
	} catch (Exception e) {
	}
	return userLoginInfo;
    }
}
