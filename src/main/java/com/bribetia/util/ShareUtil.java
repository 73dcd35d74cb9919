/*
 * Loads share title, text, link and image from assets/config.xml, then posts them through a Umeng
 * social service to QQ, QQ Zone, WeChat and WeChat Moments, or to Sina Weibo directly. showShare
 * opens Umeng's share panel, enabling each platform whose config element has show="true" and
 * giving it platform-specific content. The share* methods skip the panel and send to one platform
 * with empty listeners. addVideo must come before showShare, and its video lasts only for that
 * call. Every method that reads app ids or show flags needs the constructor to have loaded
 * config.xml.
 */
package com.bribetia.util;

import android.app.Activity;
import android.text.Html;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.IOException;
import java.io.InputStream;

/**
 * 分享帮助类
 *
 */
public class ShareUtil{
	/**
	 * Single service instance that all methods configure and post through; the descriptor string
	 * selects it from UMServiceFactory.
	 */
	private UMSocialService mController=UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * These stay "" when config.xml can't be read; they are public so callers can replace them
	 * before sharing.
	 */
	public String title = "", cont = "", url = "";
	/**
	 * Resolved from the config image name as a drawable; getIdentifier returns 0 when no drawable
	 * matches.
	 */
	public int imgid;
	private UMVideo umVideo;
	private Activity activity;
	private JDOMXml initxml;
	public UMImage urlImage;
	/**
	 * Set by addVideo and cleared at the end of configSso, after the add methods have read it.
	 */
	private boolean isVideo=false;

	/**
	 * 分享的Activity
	 */
	public ShareUtil(Activity act) {
		activity = act;
		try {
			// An IOException here leaves initxml null and the fields at their defaults; later
			// methods read initxml without a null check.
			InputStream in = activity.getResources().getAssets().open("config.xml");
			initxml = new JDOMXml(in);
			in.close();
			title = initxml.loadelement("share").getChildText("title");
			cont = initxml.loadelement("share").getChildText("cont");
			url = initxml.loadelement("share").getChildText("url");
			imgid = activity.getResources().getIdentifier(initxml.loadelement(
					"share").getChildText("image"), "drawable", activity.getPackageName());
			urlImage = new UMImage(activity, imgid);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享的Activity..
	 * @param url 可以将config文件中的url换成新的
	 */
	public ShareUtil(Activity act, String url) {
		activity = act;
		try {
			InputStream in = activity.getResources().getAssets().open("config.xml");
			initxml = new JDOMXml(in);
			in.close();
			title = initxml.loadelement("share").getChildText("title");
			cont = initxml.loadelement("share").getChildText("cont");
			// The url argument replaces the config url child, which is not read here.
			this.url = url;
			imgid = activity.getResources().getIdentifier(initxml.loadelement(
					"share").getChildText("image"), "drawable", activity.getPackageName());
			urlImage = new UMImage(activity, imgid);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示分享..
	 */
	public void showShare() {
		configSso();
	}
	
	/**
	 * 添加或修改视频框
	 * @param titles 视频框任务栏名称
	 * @param uri 视频网络地址
	 */
	public void addVideo(String titles,String uri){
		// Lets addQZone (and addSina) attach the video on the next showShare only.
		isVideo=true;
		umVideo=new UMVideo(uri);
		// The thumbnail is the config image from the constructor.
		umVideo.setThumb(urlImage);
		umVideo.setTitle(titles);
	}

	private void configSso() {
		boolean flag;
		// 配置SSO
		mController.getConfig().removePlatform(SHARE_MEDIA.SINA);
		mController.getConfig().removeSsoHandler(SHARE_MEDIA.SINA);
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
		mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN);
		//QQ
		flag = initxml.loadelement("share").getChild(
				"QQ").getAttributeValue("show").equals("true");
		// Only the exact text true enables a platform; any other value removes it from the panel.
		if (flag) {
			// Enabled platforms are ordered in the sequence they are checked: QQ, QQ Zone, WeChat,
			// Moments.
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ);
			addQQPlatform();
		} else {
			mController.getConfig().removePlatform(SHARE_MEDIA.QQ);
		}
		//QQZone
		flag = initxml.loadelement("share").getChild(
				"QQZone").getAttributeValue("show").equals("true");
		if (flag) {
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.QZONE);
			addQZone();
		} else {
			mController.getConfig().removePlatform(SHARE_MEDIA.QZONE);
		}
		//WX
		flag = initxml.loadelement("share").getChild(
				"WX").getAttributeValue("show").equals("true");
		if (flag) {
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN);
			addWX();
		} else {
			mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN);
		}
		//WXFriends
		flag = initxml.loadelement("share").getChild(
				"WXFriends").getAttributeValue("show").equals("true");
		if (flag) {
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE);
			addWXPlatform();
		} else {
			mController.getConfig().removePlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		// Cleared after the add methods have already used it, so one addVideo call affects one
		// panel.
		isVideo=false;
		mController.openShare(activity, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int eCode,
					SocializeEntity arg2) {
				// 200 shows success; -101 appends a not-authorized note; any other code is shown
				// with no note.
				if (eCode == 200) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Toast.makeText(activity,
							"分享失败[" + eCode + "] " + eMsg,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/***
	 * 添加新浪微博
	 */
	@SuppressWarnings("unused")
	private void addSina() {
		// Uses the config image, and the video too when addVideo was called.
		SinaShareContent sinaContent = new SinaShareContent(urlImage);
		sinaContent.setShareContent(cont);
		if(isVideo){
			sinaContent.setShareMedia(umVideo);
		}
		mController.setShareMedia(sinaContent);
	}
	/**
	 * 添加QQ平台
	 */
	private void addQQPlatform() {
		// App id and key come from the QQ element's attributes; the handler is registered before
		// content is set.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, 
				initxml.loadelement("share").getChild("QQ").getAttributeValue("appid"), 
				initxml.loadelement("share").getChild("QQ").getAttributeValue("appkey"));
		qqSsoHandler.addToSocialSDK();
		QQShareContent qq = new QQShareContent();
		qq.setShareContent(cont);
		qq.setTitle(title);
		qq.setTargetUrl(url);
		mController.setShareMedia(qq);
	}
	/**
	 * QQ空间分享添加
	 */
	private void addQZone() {
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				initxml.loadelement("share").getChild("QQZone").getAttributeValue("appid"),
				initxml.loadelement("share").getChild("QQZone").getAttributeValue("appkey"));
		qZoneSsoHandler.addToSocialSDK();
		// A separate image carries the target url as QQ Zone media; urlImage stays the share
		// image.
		UMImage qzoneImage = new UMImage(activity,imgid);
		qzoneImage.setTargetUrl(url);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(cont);
		qzone.setTargetUrl(url);
		qzone.setShareImage(urlImage);
		qzone.setShareMedia(qzoneImage);
		// When a video was added, it is passed as the share media after the image.
		if(isVideo){
			qzone.setShareMedia(umVideo);
		}
		mController.setShareMedia(qzone);
	}
	/**
	 * 微信朋友圈分享
	 */
	private void addWXPlatform() {
		// 支持微信朋友圈
		String appId = initxml.loadelement("share").getChild("WXFriends").getAttributeValue("appid");
		UMWXHandler wxHandler = new UMWXHandler(activity,appId);
		// setToCircle(true) makes this handler send to Moments rather than a chat; its app id
		// comes from the WXFriends element.
		wxHandler.setToCircle(true);
		wxHandler.addToSocialSDK();
		wxHandler.setTitle(title);
		wxHandler.setTargetUrl(url);
		// 支持微信朋友圈
		CircleShareContent weixinContent = new CircleShareContent();
		// Html.fromHtml strips markup from cont for WeChat; the direct shareWX and shareWXFriends
		// methods send cont unchanged.
		weixinContent.setShareContent("" + Html.fromHtml(cont));
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		mController.setShareMedia(weixinContent);
	}
	/***
	 * 添加微信
	 */
	private void addWX() {
		// 设置分享内容
		// 微信,参数1为当前Activity，参数2为开发者在微信开放平台注册的appId
		String appId = initxml.loadelement("share").getChild("WX").getAttributeValue("appid");
		UMWXHandler wxHandler = new UMWXHandler(activity, appId);
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// Concatenating with "" turns the Spanned result into a String.
		weixinContent.setShareContent("" + Html.fromHtml(cont));
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(urlImage);
		
		mController.setShareMedia(weixinContent);
	}
	
	/**
	 * 直接分享到新浪微博
	 */
	public void shareSina(){
		// Sets image and text on the controller itself rather than a platform content object, then
		// posts with postShare instead of directShare.
		mController.setShareMedia(urlImage);
		mController.setShareContent(cont);
		// The listener is empty, so unlike the panel no result toast is shown.
		mController.postShare(activity, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
				
			}
			
		});
	}
	/**
	 * 直接分享到QQ空间
	 */
	public void shareQzone(){
		// Builds the same QQ Zone content as addQZone plus a title, without the video, and sends
		// directly without the panel.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				initxml.loadelement("share").getChild("QQZone").getAttributeValue("appid"),
				initxml.loadelement("share").getChild("QQZone").getAttributeValue("appkey"));
		qZoneSsoHandler.addToSocialSDK();
		
		UMImage qzoneImage = new UMImage(activity,imgid);
		qzoneImage.setTargetUrl(url);
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(title);
		qzone.setShareContent(cont);
		qzone.setTargetUrl(url);
		qzone.setShareImage(urlImage);
		qzone.setShareMedia(qzoneImage);
		mController.setShareMedia(qzone);
		
		mController.directShare(activity, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
				
			}
			
		});
	}
	/**
	 * 直接分享到QQ
	 */
	public void shareQQ(){
		// Unlike addQQPlatform, this also attaches an image carrying the target url.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, 
				initxml.loadelement("share").getChild("QQ").getAttributeValue("appid"), 
				initxml.loadelement("share").getChild("QQ").getAttributeValue("appkey"));
		qqSsoHandler.addToSocialSDK();
		UMImage qqImage = new UMImage(activity, imgid);
		qqImage.setTargetUrl(url);
		QQShareContent qq = new QQShareContent();
		qq.setShareContent(cont);
		qq.setTitle(title);
		qq.setTargetUrl(url);
		qq.setShareMedia(qqImage);
		mController.setShareMedia(qq);
		mController.directShare(activity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
				
			}
			
		});
	}
	/**
	 * 直接分享到微信
	 */
	public void shareWX(){
		String appId = initxml.loadelement("share").getChild("WX").getAttributeValue("appid");
		UMWXHandler wxHandler = new UMWXHandler(activity, appId);
		wxHandler.addToSocialSDK();
		// Sends cont unchanged, without Html.fromHtml.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(cont);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(urlImage);
		
		mController.setShareMedia(weixinContent);
		
		mController.directShare(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
				
			}
			
		});
	}
	/**
	 * 直接分享到微信朋友圈
	 */
	public void shareWXFriends(){
		// Reads the WX element's app id, whereas the panel's Moments handler reads WXFriends.
		String appId = initxml.loadelement("share").getChild("WX").getAttributeValue("appid");
		UMWXHandler wxHandler = new UMWXHandler(activity, appId);
		wxHandler.setToCircle(true);
		wxHandler.addToSocialSDK();
		
		CircleShareContent weixinContent = new CircleShareContent();
		weixinContent.setShareContent(cont);
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(urlImage);
		
		mController.setShareMedia(weixinContent);
		
		mController.directShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
				
			}
			
		});
	}
}
