/*
 * Central configuration for the app: storage paths, server hosts and a builder for API URLs, page
 * links, result and order-state codes, payment and role codes, timeouts and a shared single-thread
 * executor. The path fields are computed once, when the class is first loaded, from
 * Environment.getExternalStorageDirectory. Several fields are public and non-final, so any code
 * can reassign them at runtime.
 */
package cn.com.renrovan;

import android.os.Environment;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Constant {
	
	/**
	 * Built once at class load, for example as <external>/jishoudaiban/; later changes in storage
	 * state do not update it.
	 */
	public static String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jishoudaiban/";
	public static String PIC_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shangmenjiayou/";
	public static String APP_DIR = "jishoudaiban/upload";
	public static String DOMAIN = "http://cdn.example/";
	public static String ADDRESS_RANGE = "";
	public static String NEW_VERSION = "";
	public static final String BASE_HOST = "http://portal.example";
	public static final String OFFLINE_API = "db_cacheapi";
	public static final String ONLINE_API = "db_api0901";
	public static String getFetchUrl(String api){
		return "http://"+System.getProperty("api.host", "203.0.113.10")+"/haojiyou/"+ONLINE_API+"/"+api+".php";
	}
	/**
	 * A single worker thread runs submitted tasks in submission order; it is a separate executor
	 * from DTApplication's instance field of the same name.
	 */
	public static final Executor SingleThreadExecutor = Executors.newSingleThreadExecutor();
	/**
	 * These links are host-relative paths. Those ending in '=' expect an id appended, so
	 * STATION_INFO_LINK + "7" ends in merchant_type=2&id=7.
	 */
	public static final String APPLY_LINK = "/Static/adsintro.html?ads=1&appid=1";
    public static final String JYQ_INTRO_LINK = "/Static/jyqintro.html?ads=1&appid=1";
	public static final String SELL_LINK = "/Static/sellintro.html?ads=1&appid=1";
	public static final String RENT_LINK = "/Static/rentintro.html?ads=1&appid=1";
	public static final String DRIVER_LINK = "/Static/fdriverintro.html?ads=1&appid=1";
	public static final String ADDOIL_LINK = "/Static/updooroilintro.html?ads=1&appid=1";
	public static final String QUES_INFO_LINK = "/DbService/service.html?ads=1&appid=1";
	public static final String STATION_INFO_LINK = "/DbGasstation/info.html?appid=1&merchant_type=2&id=";
	public static final String USER_LINK = "/DbDrivers/info.html?ads=1&appid=1&memberid=";
	public static final String RENT_INFO_LINK = "/DbDeviceLease/detail.html?appid=1&dev_id=";
	public static final String SOILT_INFO_LINK = "/DbDeviceRent/rentdetail.html?appid=1&rent_id=";
	public static final String SELL_INFO_LINK = "/DbDeviceSell/detail.html?appid=1&devicesellid=";
	public static final String ARTICLE_INFO_LINK = "/FxJiyouquan/circleDetail.html?appid=1&circle=";
	/**
	 * Unlike the links above, these are absolute URLs; this one and NEWS_LINK also end in '=' for
	 * a value to be appended.
	 */
	public static final String SHARE_REDPACKAGE_LINK = "http://coupon.example/index.php/Getjxcoupon/index?tpl=jy20160328&share_code=";
	public static final String MASTER_USER_CENTER_LINK = "/MyPage/mypage.html?ads=1&appid=1&memberid=";
	public static final String NEWS_LINK = "http://news.example/db_cms/trunk/Article/faxian.html?app_id=2&page=";
	public static final String APP_ICON = "http://portal.example/Public/Home/images/applogo.png";
	public static final String SHARE_REDPACKAGE_ICON = "http://cdn.example/icon0328wxcoupon.png";
	public static final String ERROR = "ERROR";
	public static final String MESSAGE = "message";
	public static final String SESSION = "session";
	public static final String RESULT = "result";
	/**
	 * Request codes 0, 1 and 2 are distinct, so an activity result can be matched to the request
	 * that started it.
	 */
	public static final int IMAGE_REQUEST_CODE = 0;
	public static final int CAMERA_REQUEST_CODE = 1;
	public static final int RESULT_REQUEST_CODE = 2;
	/**
	 * SUCCESS is 1 and FAILURE is 0, and the four error codes below differ from both and from each
	 * other.
	 */
	public static final int SUCCESS  = 1;
	public static final int FAILURE = 0;
	public static final int NETWORK_ERROR  = 10;
	public static final int SESSION_TIME_OUT  = 100;
	public static final int NOT_APPROVE  = 101;
	public static final int HOST_ERROR  = 500;
	/**
	 * Order states run consecutively from -1 (cancel) to 5, so they can be compared numerically or
	 * used as switch cases.
	 */
	public static final int ORDER_STATE_CANCEL   = -1;
	public static final int ORDER_STATE_HANDLE   = 0;
	public static final int ORDER_STATE_DISPATCH = 1;
	public static final int ORDER_STATE_SERVICE  = 2;
	public static final int ORDER_STATE_NEEDPAY  = 3;
	public static final int ORDER_STATE_NEEDCOMMENT = 4;
	public static final int ORDER_STATE_HASCOMMENT = 5;

	public static final String IMAGE_FILE_NAME = "faceimage.png";
	public static final String CACHE_URL = "jishoudaiban/ImageCache";
	/**
	 * Both timeouts evaluate to 10000 even though they are written differently.
	 */
	public static final int SOCKET_TIMEOUT = 10 * 1000;
	public static final int CONNECTION_TIMEOUT = 1 * 10000;
	public static final String JASON_PARAMS_DATA = "data";
	public static final int PICIMAGE = 10086;
	/**
	 * Payment and order codes are strings. TEMP_PAY and CASH_PAY both hold "1", so an equals check
	 * cannot tell them apart.
	 */
	public static final String TEMP_PAY = "1";
	public static final String TEMP_ORDER = "5";
	public static final String END_PAY = "0";
	public static final String CASH_PAY = "1";
	public static final String WECHAT_PAY = "3";
	public static final String ALI_PAY = "2";
	public static final String LONG_ORDER = "6";
    public static final String VIRTUAL_ORDER = "120";
    
    public static final String ROLE_MASTER = "2";
    public static final String ROLE_DRIVER = "3";
    public static final String ROLE_STATION = "4";
    
	public static final String ADMIN="18083372";
	public static final String KEY = "YOUR_API_KEY";
	public static final String COMPAY_PHONE = "400-0000-000";
	
	/**
	 * DTApplication passes this to AppCrashHandler.init; because it is a final false constant,
	 * branches on it are fixed at compile time.
	 */
	public static final boolean isInDebug = false;
	
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    
    /**
     * Built from APP_DIR, for example as <external>/jishoudaiban/upload/ms_ad_img_url; the path
     * below differs only in its last segment.
     */
    public static final String mMSAdFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_DIR + "/ms_ad_img_url";
    
    public static final String mJYAdFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_DIR + "/jy_ad_img_url";
}
