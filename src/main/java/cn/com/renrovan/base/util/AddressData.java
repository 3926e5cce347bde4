/*
 * Holds index-aligned address tables: PROVINCES[i] owns CITIES[i], and CITIES[i][j] owns the
 * districts in COUNTIES[i][j]; each province here lists one city.
 */
package cn.com.renrovan.base.util;

/**
 * 省、市、区三级地址（按下标对应）
 */
public class AddressData {
	public static final String[] PROVINCES = {"湖北省", "湖南省", "河南省", "北京市", "四川省"};

	public static final String[][] CITIES = {
			{"武汉市"},
			{"长沙市"},
			{"郑州市"},
			{"北京市"},
			{"成都市"}};

	public static final String[][][] COUNTIES = {
			{{"江岸区", "江汉区", "洪山区", "蔡甸区"}},
			{{"芙蓉区", "天心区", "岳麓区", "开福区"}},
			{{"中原区", "二七区", "金水区", "管城回族区"}},
			{{"东城区", "西城区", "朝阳区", "海淀区"}},
			{{"锦江区", "青羊区", "金牛区", "武侯区"}}};
}
