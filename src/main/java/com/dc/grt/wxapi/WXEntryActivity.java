package com.dc.grt.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * Empty subclass; the inherited class receives the WeChat callback.
 */
public class WXEntryActivity extends WXCallbackActivity{

}
