package com.dc.grt.entity;

public class Member {

	private String username;
	private int id;
	/**
	 * Starts as an empty string rather than null, so callers reading it before any set get ""
	 * instead of null.
	 */
	private String userid="";
	private String psw;
	/**
	 * Toggled from the settings screen; turning it off there also stops push delivery.
	 */
	private boolean swich;//消息推送
	/**
	 * The device clock minus the server clock, in seconds: the home tab sets it from the reply's
	 * servertime, and the countdowns are corrected by it.
	 */
	private long sac;//资金账户
	private String uid="";
	/**
	 * The last* fields are plain longs with a default of 0 until set; the code here never sets
	 * them.
	 */
	private long lastretime;
	private long lastsendtime;
	private long lastphonetime;
	/**
	 * Kept as a String, so callers compare its text rather than testing a boolean.
	 */
	private String u_is_test;//是否是体验账号
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public boolean isSwich() {
		return swich;
	}
	public void setSwich(boolean swich) {
		this.swich = swich;
	}
	public long getSac() {
		return sac;
	}
	public void setSac(long sac) {
		this.sac = sac;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public long getLastretime() {
		return lastretime;
	}
	public void setLastretime(long lastretime) {
		this.lastretime = lastretime;
	}
	public long getLastsendtime() {
		return lastsendtime;
	}
	public void setLastsendtime(long lastsendtime) {
		this.lastsendtime = lastsendtime;
	}
	public long getLastphonetime() {
		return lastphonetime;
	}
	public void setLastphonetime(long lastphonetime) {
		this.lastphonetime = lastphonetime;
	}
	public String getU_is_test() {
		return u_is_test;
	}
	public void setU_is_test(String u_is_test) {
		this.u_is_test = u_is_test;
	}
	
}
