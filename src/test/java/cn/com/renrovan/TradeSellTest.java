package cn.com.renrovan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.TradeApi;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.fragment.MineFragment;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.activity.trade.BuyDevActivity;
import cn.com.renrovan.activity.trade.SellDevActivity;
import cn.com.renrovan.activity.trade.SellInfoActivity;
import cn.com.renrovan.activity.trade.SellListActivity;

import static cn.com.renrovan.TradeRentTest.pickCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** 二手机: devices for sale (出售) and buy requests (求购). */
public class TradeSellTest extends AppTest {

	/** Fills the device fields shared by the sell and buy forms (type 挖掘机, brand 三一, the address used before). */
	private static void fillDevice(Activity form, String model, String phone) {
		click(form, R.id.ll_type);
		ok();
		click(form, R.id.ll_brand);
		ok();
		type(form, R.id.et_devmodel, model);
		type(form, R.id.et_weight, "20");
		click(form, R.id.ll_time);
		ok();
		type(form, R.id.et_time, "3000");
		type(form, R.id.et_price, "28");
		address(form);
		type(form, R.id.et_name, "钱老板");
		type(form, R.id.et_phone, phone);
	}

	@Test
	public void browsesAndViewsDevicesForSale() {
		String other = otherUser(newPhone()), model = "SE" + newPhone().substring(7);
		call("createDbDeviceSell", "usersession", other, "dev_category", "1", "dev_brand", "13", "dev_model", model, "tonnage", "22",
				"produce_date", "2016-5-1", "work_hour", "3000", "price", "28", "dev_certificate", "0", "invoice", "1", "dev_photo", "sale#2",
				"address", "湖南省长沙市芙蓉区五一大道", "lat", "28.1962", "lon", "112.977", "description", "原版原漆，无事故null，无false报关", "contact_name", "孙先生",
				"contact_phone", "13912340000");
		TradeApi.approve("sells", Backend.s(Backend.find("sells", "dev_model", model), "id"));
		MainActivity main = launch();
		SellListActivity list = open(main, R.id.rl_sell, SellListActivity.class);
		click(dialog().findViewById(R.id.im_close));
		pickCity(list, "长沙");
		click(list, R.id.ll_type);
		ok();
		assertTrue(text(list, R.id.tv_count).matches("当前有\\d+条出售信息"));
		View rows = list.findViewById(R.id.xrecyclerview);
		assertTrue(screen(rows).contains("出售挖掘机 " + model + "\n28万\n2016年|3000小时\n"));
		click(row(rows, model));
		SellInfoActivity info = next(list, SellInfoActivity.class);
		assertEquals("出售卡特彼勒挖掘机", text(info, R.id.tv_title));
		assertEquals("1/2", text(info, R.id.tv_index));
		assertEquals("22吨 3000小时 无 有", text(info, R.id.tv_weight) + " " + text(info, R.id.tv_workhour) + " "
				+ text(info, R.id.tv_hege) + " " + text(info, R.id.tv_fapiao));
		assertEquals("孙先生个人主页", text(info, R.id.tv_name));
		assertEquals("原版原漆，无事故null，无false报关", text(info, R.id.tv_des));
		open(info, R.id.tv_call, LoginActivity.class);

		JsonObject sell = Backend.find("sells", "dev_model", model);
		sell.addProperty("dev_photo", "sale#0");
		SellInfoActivity bare = start(SellInfoActivity.class, new Intent(main, SellInfoActivity.class).putExtra("id", Backend.s(sell, "id")));
		click(bare, R.id.tv_share);
		assertEquals("二手卡特彼勒挖掘机出售，100%真实信息，质量有保障！", share(0).getTitle());
	}

	/** Picks the five device photos on the form's photo picker. */
	private static void pickPhotos(SellDevActivity form) {
		LinearLayout photos = form.findViewById(R.id.ll_imgs);
		click(photos.getChildAt(0));
		HistoryActivity picker = next(form, HistoryActivity.class);
		View grid = picker.findViewById(R.id.gridview);
		for (int i = 0; i < 5; i++) row(grid, i).performClick();
		click(picker, R.id.tv_next);
		resume(form);
		assertEquals(6, photos.getChildCount());
	}

	@Test
	public void publishesDeviceForSaleWithPhotos() throws Exception {
		deviceImages(5);
		String phone = newPhone(), model = "CT" + phone.substring(7);
		MainActivity main = login(phone);
		SellListActivity list = open(main, R.id.rl_sell, SellListActivity.class);
		SellDevActivity first = offline(() -> open(list, R.id.tv_sell, SellDevActivity.class));
		fillDevice(first, model, phone);
		type(first, R.id.et_content, "手续齐全");
		pickPhotos(first);
		click(first, R.id.tv_next);
		assertEquals("操作超时，请重新进入应用", toast());
		click(first, R.id.tv_back);
		ok();
		assertTrue(first.isFinishing());

		SellDevActivity form = open(list, R.id.tv_sell, SellDevActivity.class);
		fillDevice(form, model, phone);
		type(form, R.id.et_content, "手续齐全");
		click(form, R.id.cb_hege);
		click(form, R.id.tv_next);
		assertEquals("照片不能少于五张！", toast());

		pickPhotos(form);
		String upload = System.getProperty("qiniu.upload.host");
		System.setProperty("qiniu.upload.host", "upload.unreachable.example");
		click(form, R.id.tv_next);
		idleUntil(() -> "图片上传失败,请重新上传！".equals(toast()));
		System.setProperty("qiniu.upload.host", upload);
		assertNull(Backend.find("sells", "dev_model", model));
		form.findViewById(R.id.tv_next).performClick();
		click(form, R.id.tv_next);
		assertTrue(ShadowToast.showedToast("正在上传，请稍后！"));
		idleUntil(() -> "待审核".equals(toast()));
		assertTrue(form.isFinishing());

		JsonObject sell = Backend.find("sells", "dev_model", model);
		assertEquals("1", Backend.s(sell, "dev_certificate"));
		String[] photo = Backend.s(sell, "dev_photo").split("#");
		assertEquals("5", photo[1]);
		for (int i = 0; i < 5; i++) {
			String url = "http://cdn.example/" + photo[0] + i + ".png";
			idleUntil(() -> served(url));
		}
	}

	@Test
	public void publishesAndManagesBuyRequest() {
		String phone = newPhone(), model = "BY" + phone.substring(7);
		MainActivity main = login(phone);
		SellListActivity list = open(main, R.id.rl_sell, SellListActivity.class);
		BuyDevActivity form = open(list, R.id.tv_want, BuyDevActivity.class);
		fillDevice(form, model, phone);
		click(form, R.id.tv_next);
		assertEquals("提交成功", toast());
		assertTrue(form.isFinishing());

		click(main, R.id.ll_mine);
		click(MineFragment.getInstance().getView().findViewById(R.id.rl_sell));
		TabListActivity mine = next(main, TabListActivity.class);
		assertEquals("我的二手机", text(mine, R.id.tv_title));
		click(((LinearLayout) mine.findViewById(R.id.ll_tabs)).getChildAt(1));
		View rows = mine.findViewById(R.id.xrecyclerview);
		assertTrue(screen(row(rows, 0)).startsWith("求购挖掘机\n28万\n"));
		click(row(rows, 0).findViewById(R.id.tv_changestate));
		ok();
		assertEquals("操作成功!", toast());
		assertEquals("上架", text(row(rows, 0), R.id.tv_changestate));
		assertEquals("-1", Backend.s(Backend.find("buys", "dev_model", model), "status"));
	}
}
