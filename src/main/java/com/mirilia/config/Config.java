/*
 * Holds the constants the app uses to talk to its server: endpoint paths, integer request codes,
 * key strings, status values and a few mutable statics. Endpoints come in two forms: full
 * addresses, and relative paths such as "app/..." with no leading slash. The relative ones only
 * join correctly onto URL, which ends in a slash, not onto URL2, which does not. Request codes sit
 * in two blocks, 1001–1028 and 2010–2042, with no value repeated, so a handler can switch on them.
 * A new request should take an unused value such as 1029 or 2043.
 */
package com.mirilia.config;

/**
 * 网络请求参数
 * 
 */
public class Config {

	/** 网络地址 **/
	public static final String URL = "http://travel-portal.example/";

	/** 网络地址 **/
	public static final String URL2 = "http://travel-portal.example";

	/** 首页 **/
	public static final String INDEX = "http://travel-portal.example/app/information!appIndex";

	/** 省 **/
	public static final String QUERYPROVINCE = "http://travel-portal.example/app/city!queryProvince";

	/** 城市 **/
	public static final String QUERYCITY = "http://travel-portal.example/app/city!queryCity";

	/** 城市 **/
	public static final String QUERYCITY2 = "app/city!queryCity";
	
	/** 按省名查询省份 **/
	public static final String QUERYCITYBYNAME = "http://travel-portal.example/app/city!getProvByProvName";

	/** 热门城市 **/
	public static final String QUERYHOTPROVINCE = "http://travel-portal.example/app/city!queryHotProvince";

	/** 获取区县 **/
	public static final String QUERYAREA = "http://travel-portal.example/app/city!queryArea";

	/** 获取景点 **/
	public static final String QUERYSCENIC = "http://travel-portal.example/app/business!queryScenic";

	/** 获取商家列表 **/
	public static final String QUERYBUSINESSLIST = "app/business!queryList";

	/** 获取商家详情 **/
	public static final String QUERYBUSINESSLISTDETAIL = "app/business!queryBusiness";

	/**
	 * Relative form of the path that QUERYBANNER spells out in full; joined onto URL it gives
	 * exactly QUERYBANNER's string, just as QUERYCITY2 does for QUERYCITY.
	 */
	public static final String QUERYBANNER2 = "app/group!queryBanner";
	
	/** 获取二维码列表 **/
	public static final String QUERYQRCODE = "http://travel-portal.example/app/qrcode!queryList";

	/** 获取广告条 **/
	public static final String QUERYBANNER = "http://travel-portal.example/app/group!queryBanner";

	/** 获取晋商文化列表 **/
	public static final String QUERYCULTRUELIST = "app/information!queryCultureList";

	/** 获取新闻列表 **/
	public static final String QUERYNEWSLIST = "app/information!queryNewsList";

	/** 获取新闻 **/
	public static final String QUERYNEWS = "http://travel-portal.example/app/information!queryNews";

	/** 获取视频列表 **/
	public static final String QUERYVIDEOLIST = "app/information!queryVideoList";

	/** 获取视频 **/
	public static final String QUERYVIDEO = "http://travel-portal.example/app/information!queryVideo";

	/** 获取游记列表 **/
	public static final String QUERYNOTELIST = "app/information!queryNoteList";
	
	/** 获取评论列表 **/
	public static final String QUERYCOMMENTLIST = "app/information!queryCommentList";

	/** 图片 **/
	public static final String PICTURE = "upfile/picture!queryList";
	
	/** 发表评论 **/
	public static final String PUBLISHCOMMENT = "app/information!publishComment";

	/** 获取晋商文化 **/
	public static final String QUERYCULTRUE = "http://travel-portal.example/app/information!queryCulture";

	/** 收藏 **/
	public static final String COLLECT = "app/account!saveFav";

	/** 收藏游记 **/
	public static final String COLLECTNOTE = "app/information!favNote";

	/** 发布游记 **/
	public static final String PUBLISHNOTE = "app/information!publishNote";

	/** 保存订单 **/
	public static final String SAVEORDER = "app/order!saveOrder";

	/** 获取游记 **/
	public static final String QUERYNOTE = "http://travel-portal.example/app/information!queryNote";

	/** 删除游记 **/
	public static final String DELATENOTE = "app/information!removeNote";
	
	/** 其它 **/
	public static final String SOURCE = "app/common!queryList";
	
	/** 基础数据 **/
	public static final String SOURCE_CUTURL = "app/common!queryBasicDatas";
	
	/** 支付宝支付配置 **/
	public static final String ALIPAY = "payfor/payConfig?payway=alipay";

	/** 我的收藏 **/
	public static final String MYCOLLECT = "app/account!queryFavList";

	/** 删除收藏 **/
	public static final String DELATECOLLECT = "app/account!removeFav";

	/** 删除图片 **/
	public static final String DELETEIMAGE_REQ_ = "upfile/picture!removeImg";

	/**
	 * Intent actions match by exact string, so the sender and any receiver's filter must both use
	 * this constant rather than a copied literal.
	 */
	public static final String ACTION_UPDATE = "com.example.updatepic.ACTION_UPDATE";

	/**
	 * The value 4 lies outside both request-code blocks and apart from the STATUS values 0 to 2,
	 * so it cannot be mistaken for either when these codes share one switch.
	 */
	public static final int NETERR = 4;

	/**
	 * Key strings for user fields. An entry is found by the string, so renaming the Java constant
	 * is harmless, but editing the string leaves data under the old key unreachable.
	 */
	public static final String USERID_KEY = "userid";

	/**
	 * The value equals the constant's name, so code that looks up the literal "Name" reaches the
	 * same entry.
	 */
	public static final String Name = "Name";

	/**
	 * Like Name, the string equals the identifier, so Setting and the literal "Setting" are
	 * interchangeable.
	 */
	public static final String Setting = "Setting";
	
	/**
	 * The keys are lowercase with no separators. Keep any new user key distinct from these,
	 * because two constants with one string would address the same entry.
	 */
	public static final String USERNICK_KEY = "usernick";

	/**
	 * Each _KEY string is unique within this class, so the profile fields never overwrite one
	 * another under a shared key.
	 */
	public static final String USERPHONE_KEY = "userphone";

	public static final String USERHEAD_KEY = "userhead";

	/**
	 * Same rule as the other _KEY strings: changing the text changes which entry is read.
	 */
	public static final String NETADDRESS_KEY = "netaddress";

	/**
	 * STATUS_SUCCESS, STATUS_FAIL and STATUS_UPTAING are 0, 1 and 2, so a switch over them needs a
	 * default branch for any other int.
	 */
	public static final int STATUS_SUCCESS = 0;

	public static final int STATUS_FAIL = 1;

	public static final int STATUS_UPTAING = 2;

	/**
	 * Generic key whose value equals its name; anything stored under it must be read back with the
	 * same constant.
	 */
	public static final String KEY_DATA = "KEY_DATA";

	/** 展示首页广告 **/
	public static boolean isHome = false;

	/** 网络状态码 **/
	public static final int NETBAD_CODE = -1000;

	/** 注册请求 **/
	public static final String REGISTER_QEL = "app/account!regist";

	/** 注册请求码 **/
	public static final int REGISTER_CODE = 1007;

	/** 验证码请求 **/
	public static final String CODE_REQ = "app/common!queryValidcode";

	/** 验证码请求码 **/
	public static final int CODE_CODE = 1008;

	/** 登录请求 **/
	public static final String LOGIN_REQ = "app/account!loginApp";

	/** 登录请求码 **/
	public static final int LOGIN_CODE = 1009;

	/** 用户昵称修改 **/
	public static final String USERNICK_REQ = "app/account!updateNick";

	/** 用户昵称修改码 **/
	public static final int USERNICK_CODE = 1010;

	/** 手机号验证 **/
	public static final String PHONECHECK_REQ = "app/account!checkPhone";

	/** 手机号验证码 **/
	public static final int PHONECHECK_CODE = 1011;

	/** 重置手机号 **/
	public static final String RESETPHONE_REQ = "app/account!updatePhone";

	/** 重置手机号码 **/
	public static final int RESETPHONE_CODE = 1012;

	/** 上传图片 **/
	public static final String UPLOADIMAGE_REQ = "upfile/picture!saveImg";

	/** 路线详情 **/
	public static final String LINEDETAIL_REQ = "app/route!queryRoute";

	/** 集体游详情 **/
	public static final String SHOPPINGBYTIMEDEATAI_REQ = "app/business!queryTuan";

	/** 重置密码 **/
	public static final String FORGETPWD_REQ = "app/account!updatePassword";

	/** 重置密码码 **/
	public static final int FORGETPWD_CODE = 1016;

	/** 我的订单 **/
	public static final String MYORDER_REQ = "app/order!queryList";

	/** 我的订单码 **/
	public static final int MYORDER_CODE = 1017;

	/** 订单详情 **/
	public static final String ORDERDETAIL_REQ = "app/order!queryOrder";

	/** 订单详情码 **/
	public static final int ORDERDETQAIL_CODE = 1018;

	/** 我的图片 **/
	public static final String MYPICTRUE_REQ = "app/account!queryPicturelist";

	/** 我的图片 **/
	public static final int MYPICTRUE_CODE = 1019;

	/** 删除 */
	public static final String DELETE_REQ = "app/order!deleteOrder";

	/** 删除码 */
	public static final int DELETE_CODE = 1020;

	/** 上传图片码 */
	public static final int UPLOADIMAGE_COD = 1021;

	/** 重置头像 */
	public static final String RESETIMAGE_REQ = "app/account!updateLogoimg";

	/** 重置头像码 */
	public static final int RESETIMAGE_CODE = 1015;

	/** QQ登陆 */
	public static final String QQ_LOGIN_REQ = "app/account!checkAccount";

	/** QQ登陆码 */
	public static final int QQ_LOGIN_CODE = 1023;

	/** 添加统计 */
	public static final String TONGJI_REQ = "app/common!showStatistics";

	/** 添加统计码 */
	public static final int TONGJI_CODE = 1022;

	/** 添加三方账号 */
	public static final String UPDATETHRID_REQ = "app/account!saveThird";

	/** 添加三方账号 */
	public static final int UPDATATHRED_CODE = 1024;

	/** 退款 */
	public static final String RETURNMONEY_REQ = "app/order!refundOrder";

	/** 退款码 */
	public static final int RETRUNMONEY_CODE = 1025;

	/** 版本更新 */
	public static final String VERSION_UPDATA_REQ = "app/common!getversion";

	/** 版本更新码 */
	public static final int VERSION_UPDATA_CODE = 1026;

	/** 删除图片码 */
	public static final int DELETEIMAGE_CODE = 1027;

	/**
	 * Mutable and shared across the whole process. It starts empty and returns to empty whenever
	 * the process is recreated, so it cannot carry state across restarts.
	 */
	public static String item = "";

	/** 报名 */
	public static final String ENROLL_REQ = "app/route!saveEnroll";

	/** 报名码 */
	public static final int ENROLL_CODE = 1028;

	/** 上传报名图片 */
	public static final String ENROLL_UPLOADIMAGE_REQ = "upfile/picture!save";
	/**
	 * Third image-upload path beside UPLOADIMAGE_REQ and ENROLL_UPLOADIMAGE_REQ; all three are
	 * relative and are joined onto URL like the other relative paths.
	 */
	public static final String ENROLL_UPLOADIMAGE_ENROLL_REQ = "upfile/picture!saveImg4Enroll";

	/** 搜索信息 */
	public static final String SHOPPINGSAIXUAN_REQ = "app/common!queryList";

	/** 搜索信息 */
	public static int SHOPPINGSAIXUAN_CODE = 1003;

	/** 集体游首页广告 */
	public static final int SHOPPINGBYTIMEBANNER_CODE = 1002;
	/** 集体游请求 */
	public static final String SHOPPINGBYTIME_REQ = "app/business!queryTuanList";

	/** 集体游请求码 */
	public static final int SHOPPINGBYTIME_CODE = 1001;

	/** 旅游活动 */
	public static final String TRAVELLINE_REQ = "app/route!queryActivityList";

	/** 旅游活动码 */
	public static final int TRAVELLINE_CODE = 1004;

	/** 集体游详情码 */
	public static final int SHOPPINGBYTIMEDETAIL_CODE = 1014;

	/** 路线列表 **/
	public static final String TRAVELLINELIST_REQ = "app/route!queryRouteList";

	/** 路线详情码 **/
	public static final int LINEDETAI_CODE = 1013;

	/** 路线列表码 **/
	public static final int TRAVELLINELIST_CODE = 1005;

	/** 旅游活动列表详情 **/
	public static final String ACTIVITYDETAIL_REQ = "app/route!queryActivity";

	/** 旅游活动详情码 **/
	public static final int ACITIVITYDETAIL_CODE = 1006;

	/** 首页码 **/
	public static final int INDEX_CODE = 2029;

	/** 搜索省码 **/
	public static final int QUERYPROVINCE_CODE = 2010;

	/** 搜索城市码 **/
	public static final int QUERYCITY_CODE = 2012;

	/** 搜索热门城市码 **/
	public static final int QUERYHOTPROVINCE_CODE = 2011;

	/** 搜索区县码 **/
	public static final int QUERYAREA_CODE = 2013;

	/** 商家列表码 **/
	public static final int QUERYBUSINESSLIST_CODE = 2014;

	/** 商家详情码 **/
	public static final int QUERYBUSINESSLISTDETAIL_CODE = 2015;

	/** 二维码列表码 **/
	public static final int QUERYQRCODELISTL_CODE = 2016;

	/** 首页banner码 **/
	public static final int QUERYBANNER_CODE = 2017;
	
	/** 按省名查询省份码 **/
	public static final int QUERYCITYBYNAME_CODE = 2018;
	
	/** 晋商列表码 **/
	public static final int QUERYCULTRUELIST_CODE = 2019;
	
	/** 晋商详情码 **/
	public static final int QUERYCULTRUE_CODE = 2020;
	
	/** 晋美视频列表码 **/
	public static final int QUERYVIDEOLIST_CODE = 2021;
	
	/** 晋美视频码 **/
	public static final int QUERYVIDEO_CODE = 2022;
	
	/** 新闻列表码 **/
	public static final int QUERYNEWSLIST_CODE = 2023;
	
	/** 新闻详情码 **/
	public static final int QUERYNEWS_CODE = 2024;
	
	/** 游记列表码 **/
	public static final int QUERYNOTELIST_CODE = 2025;
	
	/** 游记详情码 **/
	public static final int QUERYNOTE_CODE = 2026;
	
	/** 评论列表码 **/
	public static final int QUERYCOMMENTLIST_CODE = 2027;
	
	/** 发表评论码 **/
	public static final int PUBLISHCOMMENT_CODE = 2028;
	
	/** 收藏码 **/
	public static final int COLLECT_CODE = 2030;
	
	/** 景点详情码 **/
	public static final int QUERYSCENIC_CODE = 2032;
	
	/** 资源请求码 **/
	public static final int SOURCE_CODE = 2031;
	
	/** 收藏游记码 **/
	public static final int COLLECTNOTE_CODE = 2035;
	
	/** 发布游记码 **/
	public static final int PUBLISHNOTE_CODE = 2033;
	
	/** 订单保存码 **/
	public static final int SAVEORDER_CODE = 2034;
	
	/** 我的收藏码 **/
	public static final int MYCOLLECT_CODE = 2036;
	
	/** 删除收藏码 **/
	public static final int DELATECOLLECT_CODE = 2037;
	
	/** 删除游记码 **/
	public static final int DELATENOTE_CODE = 2038;
	
	/** 图片码 **/
	public static final int PICTURE_CODE = 2039;
	
	/** 支付宝码 **/
	public static final int ALIPAY_CODE = 2040;
	
	/** 基础数据码 **/
	public static final int SOURCE_CUTURL_CODE = 2041;
	
	/** 银联支付 **/
	public static final String YINLIAN = "payfor/getTN";
	
	/** 银联码 **/
	public static final int YINLIAN_CODE = 2042;

	/**
	 * Like item, this is a process-wide mutable string that starts empty; any screen may overwrite
	 * it, so readers see whatever was written last.
	 */
	public static String code="";
	
	 /**
	  * Unlike the request paths, these five strings are field names, each equal to its identifier;
	  * they name values rather than hold them.
	  */
	 public static final String provId = "provId";
	 /**
	  * provName has no matching value field in MyApplication; the region name there lives in
	  * MyApplication.name.
	  */
	 public static final String provName = "provName";
	 /**
	  * Config.cityId is the key "cityId", while MyApplication.cityId holds the current city's
	  * value. Both are static, so qualify them by class to avoid mixing them up.
	  */
	 public static final String cityId = "cityId";
	 /**
	  * Like provName, cityName has no value counterpart among MyApplication's statics.
	  */
	 public static final String cityName = "cityName";
	 /**
	  * Same pairing as cityId: Config.areaId is the key, and MyApplication.areaId holds the value.
	  */
	 public static final String areaId = "areaId";
	
}
