/*
 * Holds the app's shared configuration and mutable global state as static fields. A base URL is
 * built once from the "grt.scheme" and "grt.host" system properties, falling back to built-in
 * defaults, and every endpoint constant below is that base with a path appended. The remaining
 * non-final statics are flags, counters and view references that any class can read or overwrite.
 * Because all URL constants are computed during class initialization, they reflect the property
 * values present when the class is first loaded.
 */
package com.bribetia.util;

import android.widget.TextView;

public class Const 
{		
	/**
	 * Static view references shared across the app; a value assigned from one screen is seen by
	 * every other reader until it is overwritten.
	 */
	public static TextView tv1,tv2,tv3;
	public static final String LOCAL_PREFIX = "grt";
	public static final String NEW_IMG_PARAMS = "assets/up/news/";
	public static final String PUSH_IMG_PARAMS = "assets/up/pushmsg/";
	public static final String HELP_IMG_PARAMS = "assets/up/manual/";
	public static final int PUSHPORT = 2508;
	public static final String unnetwork = "网络链接失败，请重新尝试";
	private static final String curUserType = "";
	/**
	 * HOST is not final, but DOMAIN and every URL below are computed from it once at class load,
	 * so reassigning HOST afterwards leaves all of them unchanged.
	 */
	public static String HOST = System.getProperty("grt.host", "203.0.113.10");
	public static final String SCHEME = System.getProperty("grt.scheme", "https");
	public static final String DOMAIN = SCHEME+"://"+HOST+"/";
	public static final String DOMAINNOT = SCHEME + "://" + HOST + "/";
	public static final String DOMAINFUN = DOMAIN + "/";
    /**
     * Ends with "flag=", so callers append the flag value directly.
     */
    public static final String DOMAINDOWN = DOMAIN + "/updateapk?flag=";
	public static final String DOMAINEMP = DOMAIN + "/assets/up/";
	public static final String RESOURES_URL = DOMAIN + "/assets/up/";
	public static final String LOADIMAGE = DOMAIN+"/assets/up/news/";
	/**
	 * The fields from here to isSend are plain mutable statics with the initial values shown;
	 * nothing here resets them.
	 */
	public static int networkCount = 0;
	public static String IS_WIFI_DOWNLOAD_FILENAME = "wifi";
	public static String WD_STATE_KEY_NAME = "wd_state";
	public static boolean WD_STATE = false;
	public static String USER_CONFIG = "user";
	public static int page = -1;
	public static int pageProInfo = -1;
	public static boolean isshow = false;
	/**
	 * isbingbank and isopen hold the string "0" rather than a boolean or int, so readers must
	 * compare them as strings.
	 */
	public static String isbingbank = "0";
	public static String isopen = "0";
	public static String usable_money = "";
	public static int isorder = 0;
	public static int ismsg = 0;
	public static int isinfor = 0;
	public static int isact = 0;
	public static int borrow = 0;
	
	public static boolean isSend = true;

	/**
	 * Each endpoint is a full URL whose path is used exactly as written, including the mixed "Api"
	 * and "api" prefixes.
	 */
	public static final String HOME_AD = DOMAIN+"Api/index/ad";
	public static final String HOME_DATA = DOMAIN+"api/Index/addata";
	public static final String HOME_INDEX = DOMAIN+"Api/index";
	public static final String MORE_FEEDBACK = DOMAIN+"Api/Feedback/feedBack";
	public static final String CHECK_PHONE = DOMAIN+"Api/Member/isphone";
	public static final String MORE_HELP_CONT = DOMAIN + "Api/Article/findArticleByParentId";
	public static final String MORE_HELP = DOMAIN + "Api/Article/findArticleType";
	public static final String MORE_SEND = DOMAIN + "Api/Message";
	public static final String PRO_LIST = DOMAIN+"Api/invest/projectlist";
	public static final String PRO_DETAILS = DOMAIN+"Api/invest/detail";
	public static final String PRO_ORDER_DETAILS = DOMAIN+"Api/bespoke/detail";
	public static final String PRO_ORDER_SUMBIT = DOMAIN+"Api/bespoke/bespokeDo";
	public static final String PRO_PAY_SUMBIT = DOMAIN + "Api/Tinvest/initiativeTender";
	public static final String PRO_PAY_ALLIN = DOMAIN + "Api/Tinvest/fullyinvested";
	public static final String USER_HOME = DOMAIN+"Api/member/index";
	public static final String USER_LOGIN = DOMAIN+"Api/Common/login";
	public static final String USER_REG = DOMAIN+"Api/Common/register";
	public static final String USER_FORGET_GET = DOMAIN +"Api/Getpass/getCode";
	public static final String USER_FORGET_UPDATE = DOMAIN +"Api/Getpass/newPass";
	public static final String USER_FORGET_EMAIL = DOMAIN +"Api/Common/getPassByEmail";
	/**
	 * Resolves to the same URL as USER_OPEN.
	 */
	public static final String USER_REG_HF = DOMAIN+"Api/Huifu/openThird";
	public static final String USER_ORDER = DOMAIN +"Api/Order";
	public static final String USER_INVEST_HOLD = DOMAIN +"Api/MemberInvest/tenderInfo";
	public static final String USER_TRANSACTION = DOMAIN +"Api/Membercapital/detail";
	public static final String USER_FRIENDS = DOMAIN +"Api/Memberspread/spread";
	public static final String USER_INTEGRAL = DOMAIN +"Api/Memberintegral";
	public static final String USER_INTEGRAL_RULE = DOMAIN +"Api/index/inte";
	public static final String USER_SIGN = DOMAIN +"Api/Memberintegral/sign";
	public static final String USER_PLAN = DOMAIN +"Api/Membercapital/plan";
	public static final String USER_INFO = DOMAIN +"Api/member/myassets";
	public static final String USER_INFO_RE = DOMAIN +"Api/member/refreshmoney";
	public static final String USER_SAFE_HOME = DOMAIN+"Api/Safety";
	public static final String USER_SAFE_SEND_CODE = DOMAIN+"Api/Common/getCode";
	public static final String USER_SAFE_CHECK_CODE = DOMAIN+"Api/Common/verifyCode";
	public static final String USER_SAFE_UPDATE_PHONE = DOMAIN+"Api/Safetyphone/changePhone";
	public static final String USER_SAFE_UPDATE_PASSWORD = DOMAIN+"Api/Safetypassword/updatePswFromPhone";
	public static final String USER_SAFE_UPDATE_PEOPLEINFO = DOMAIN+"Api/Safetylinkman/change";
	/**
	 * Ends with a slash, so whatever is appended becomes the next path segment.
	 */
	public static final String USER_SAFE_DETAILS_PEOPLEINFO = DOMAIN+"Api/Safetylinkman/";
	public static final String USER_SAFE_UPDATE_EMAIL = DOMAIN+"Api/Safetyemail/changeEmail";
	public static final String USER_RECHARGE = DOMAIN+"Api/Huifu/chargeDo";
	public static final String USER_TAKE = DOMAIN+"Api/Huifu/cash";
	public static final String USER_OPEN =  DOMAIN+"Api/Huifu/openThird";
	public static final String USER_ENTER = DOMAIN+"Api/Huifu/thirdUserLogin";
	public static final String USER_BIND_CARD = DOMAIN+"Api/Huifu/bindCard";
	public static final String CODE_CREATE = DOMAIN+"M/home/qrcode";
	public static final String BORROW_LIST = DOMAIN+"Api/Borrow/Borrowing";
	public static final String BORROW_RETURN = DOMAIN+"Api/Borrow/repaying";
	public static final String BORROW_PLAN_LIST = DOMAIN+"api/Borrow/repayingdetail";
	public static final String MORE_ACT = DOMAIN+"Api/activity/readActivity";
	public static final String MORE_NEWS = DOMAIN+"Api/infor/readInfor";  
	
	public static final String BANK_INFO = DOMAIN+"api/huifu/bankinformation";  

	public static final String SEND_UNREAD = DOMAIN+"api/member/messageread";
	
	public static final String SEND_READ = DOMAIN+"api/member/updateDates";
	public static final String FUND_READ = DOMAIN+"api/Fund";
	
	public static final String PLAN_BACK_HF = DOMAIN+"api/Borrow/planPay";
	public static final String SLB = DOMAIN+"api/Huifu/slb";
	
	 
	/**
	 * Five user categories; their ordinal order follows this declaration order.
	 */
	public enum USER_TYPE{
		 GUEST,
		 STUDENT,
		 PARENTS,
		 TEACHER,
		 MASTER
	}
}
