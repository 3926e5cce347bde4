package cn.com.renrovan;

public class C {
	
	/**
	 * The values in this block are pairwise distinct. HEAD_DATA, however, has the same value
	 * ("data") as Constant.JASON_PARAMS_DATA, so the two match wherever strings are compared.
	 */
	public static final String MEMBERID = "memberid";
	public static final String HEAD_DATA = "data";
	public static final String SCORE = "averScore";
	public static final String EVENT_HEADDATA = "get_headdata";
	public static final String TITLE = "title";
	public static final String IMAGE_URL = "image_url";
	public static final String COUNT = "count";
	public static final String EVENT_DEL_ITEM = "delete_item";
	public static final String EVENT_COUNT = "get_count";
	public static final String TAG_HEADDATA = "with_headdata";
	public static final String COMMENT_TYPE = "t_type";
	public static final String EVENT_UPDATE_ITEM = "update_item";
	/**
	 * The four UP_DOWN_* keys differ only in their suffix (sell, buy, rent, lease), which mirrors
	 * the four device-list kinds that the method names below also split into.
	 */
	public static final String UP_DOWN_SELL = "up_down_sell";
	public static final String UP_DOWN_BUY = "up_down_buy";
	public static final String UP_DOWN_RENT = "up_down_rent";
	public static final String UP_DOWN_LEASE = "up_down_lease";
	public static final String ENEVT_GETCITY = "get_city";
	public static final String NAME = "name";
	public static final String TAG_EDITABLE = "editable";
	//我的交友圈数据
	public static final String GET_USER_JUQ_LIST = "getJiyouquanList";
	//我的交友圈评论列表
	public static final String GET_USER_JUQ_COMMENT_LIST = "getFxJiyouquanCommentMyList";
	//我的设备-卖
	public static final String GET_MYSELL_LIST = "getMySellList";
	//我的设备-买
	public static final String GET_MYBUY_LIST = "getMyBuyList";
	//我的设备-出租
	public static final String GET_MYRENT_LIST = "getMyRentList";
	//我的设备-租赁
	public static final String GET_MYLEASE_LIST = "getMyLeaseList";
	//发现-交友圈列表
	public static final String GET_JYQ_LIST = "getFxJiyouquanList";
	//发现-交友圈评论列表
	public static final String GET_JUQ_COMMENT_LIST = "getFxJiyouquanCommentList";
	//租赁
	public static final String GET_LEASE_LIST = "getDbDeviceLeaseList";
	//买设备
	public static final String GET_BUY_LIST = "getDbDeviceBuyList";
	//租设备
	public static final String GET_RENT_LIST = "getDbDeviceRentList";
	//卖设备
	public static final String GET_SELL_LIST = "getDbDeviceSellList";
	//删除我的设备-卖
	public static final String DEL_MYSELL = "delMySellDevice";
	//删除我的设备-出租
	public static final String DEL_MYRENT = "delMyRentDevice";
	//删除我的设备-买
	public static final String DEL_MYBUY = "delMyBuyDevice";
	//删除我的设备-租赁
	public static final String DEL_MYLEASE = "delMyLeaseDevice";
	//删除用户交友圈
	public static final String DEL_USER_JUQ = "delJiyouquan";
	//删除用户评论
	public static final String DEL_USER_JUQ_COMMENT = "delJyqComment";
	//获取用户评论列表
	public static final String GET_USER_COMMENT_LIST = "getCommentList";
	//创建交友圈资讯
	public static final String CREATE_JYQ = "createFxJiyouquan";
	//创建用户评论
	public static final String CREATE_USER_COMMENT = "createComment";
    
	public static final String VIEWS = "mViews";
    
	public static final String TABS = "mTabs";
	
	public static final String APIS = "mApis";
	
}
