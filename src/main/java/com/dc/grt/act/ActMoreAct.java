package com.dc.grt.act;

import com.bribetia.util.Const;

/**
 * @description 最新活动: the news list read from Const.MORE_ACT.
 */
public class ActMoreAct extends ActMoreNews {

	/**
	 * Set in the constructor, so they are in place before onCreate runs.
	 */
	public ActMoreAct() {
		title = "最新活动";
		api = Const.MORE_ACT;
	}
}
