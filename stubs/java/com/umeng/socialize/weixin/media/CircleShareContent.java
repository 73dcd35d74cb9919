// Stand-in for the Umeng social share SDK: the share content for the WeChat moments (circle).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
