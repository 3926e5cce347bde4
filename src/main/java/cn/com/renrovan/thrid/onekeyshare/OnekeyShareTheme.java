package cn.com.renrovan.thrid.onekeyshare;

/** 一键分享的主题 */
public enum OnekeyShareTheme {
	/** 经典白 */
	CLASSIC,
	/** 天空蓝 */
	SKYBLUE;
}
