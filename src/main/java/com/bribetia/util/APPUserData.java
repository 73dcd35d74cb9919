/*
 * Stores the logged-in member as separate keys in a private shared-preferences file. doSave writes
 * every field in a single commit, and getMember builds a new Member from the same keys. The key
 * names in the two methods must stay identical, or a saved value is silently read back as its
 * default.
 */
package com.bribetia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dc.grt.entity.Member;

/**
 * Keeps the logged-in member in the Const.USER_CONFIG shared preferences.
 */
public class APPUserData {

	private SharedPreferences sp;

	public APPUserData(Context context) {
		sp = context.getSharedPreferences(Const.USER_CONFIG, Context.MODE_PRIVATE);
	}

	public Member getMember() {
		Member member = new Member();
		member.setUsername(sp.getString("username", ""));
		member.setId(sp.getInt("id", 0));
		member.setUserid(sp.getString("userid", ""));
		member.setPsw(sp.getString("psw", ""));
		// When nothing has been saved, swich defaults to true and u_is_test defaults to "0". Every
		// other field defaults to an empty string or zero.
		member.setSwich(sp.getBoolean("swich", true));
		member.setSac(sp.getLong("sac", 0));
		member.setUid(sp.getString("uid", ""));
		member.setLastretime(sp.getLong("lastretime", 0));
		member.setLastsendtime(sp.getLong("lastsendtime", 0));
		member.setLastphonetime(sp.getLong("lastphonetime", 0));
		member.setU_is_test(sp.getString("u_is_test", "0"));
		return member;
	}

	public void doSave(Member member) {
		// commit writes synchronously, so a getMember call straight after this sees the saved
		// values.
		sp.edit().putString("username", member.getUsername())
				.putInt("id", member.getId())
				.putString("userid", member.getUserid())
				.putString("psw", member.getPsw())
				.putBoolean("swich", member.isSwich())
				.putLong("sac", member.getSac())
				.putString("uid", member.getUid())
				.putLong("lastretime", member.getLastretime())
				.putLong("lastsendtime", member.getLastsendtime())
				.putLong("lastphonetime", member.getLastphonetime())
				.putString("u_is_test", member.getU_is_test()).commit();
	}
}
