// Stand-in for the Umeng social share SDK: the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, DOUBAN, RENREN, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
