// Stand-in for the Umeng social share SDK: the screen WeChat calls back into. Nothing calls back
// here, so it is a plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
