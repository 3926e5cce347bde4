package cn.com.renrovan;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;


import backend.Backend;
import backend.TradeApi;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.CommentUserActivity;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.fragment.MineFragment;
import cn.com.renrovan.activity.master.DevListActivity;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.activity.master.UserCenterActivity;
import cn.com.renrovan.activity.oil.SelectCityActivity;
import cn.com.renrovan.activity.trade.RentInfoActivity;
import cn.com.renrovan.activity.trade.RentDevActivity;
import cn.com.renrovan.activity.trade.RentListActivity;
import cn.com.renrovan.activity.trade.SolicitDevActivity;
import cn.com.renrovan.activity.trade.SolicitInfoActivity;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 租赁: rental offers (出租) and rent requests (求租). */
public class TradeRentTest extends AppTest {
	private static final String ZHENGZHOU = "河南省郑州市二七区解放路";

	/** Another member's device offered for rent in Zhengzhou, approved by the back office; returns its id. */
	private static String lease(String session, String model) {
		String dev = call("createDbDevices", "usersession", session, "dev_category", "1", "dev_brand", "11", "dev_model", model, "dev_size", "2").optString("dev_id");
		call("createDbDeviceLease", "usersession", session, "dev_id", dev, "dev_category", "1", "dev_brand", "11", "dev_model", model,
				"buy_date", "2015-03-08", "price_type", "4", "price", "3000", "address", ZHENGZHOU, "lat", "34.7539", "lon", "113.6649",
				"description", "车况良好", "contact_name", "张师傅", "contact_phone", "13912345678", "is_wuba", "0", "is_ganji", "0");
		String id = Backend.s(Backend.find("leases", "dev_model", model), "id");
		TradeApi.approve("leases", id);
		return id;
	}

	private static void request(String session, String model) {
		call("createDbDeviceRent", "usersession", session, "dev_category", "2", "dev_brand", "21", "dev_model", model, "number", "2",
				"how_long", "30", "pay_type", "3", "address", ZHENGZHOU, "lat", "34.7539", "lon", "113.6649", "description", "急需装载机",
				"contact_name", "李经理", "contact_phone", "13912345679");
	}

	/** Picks a city on SelectCityActivity (started by ll_add) and hands it back to the list. */
	static void pickCity(Activity list, String name) {
		SelectCityActivity city = open(list, R.id.ll_add, SelectCityActivity.class);
		type(city, R.id.city_search_edittext, name);
		((ListView) city.findViewById(R.id.all_city_listview)).performItemClick(null, 1, 0);
		shadowOf(list).receiveResult(city.getIntent(), shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		idle();
	}

	@Test
	public void browsesRentalsAndRequestsByCity() {
		String other = otherUser(newPhone()), model = "SY" + newPhone().substring(7);
		lease(other, model);
		request(other, "LG" + model);
		MainActivity main = launch();
		RentListActivity list = open(main, R.id.rl_rent, RentListActivity.class);
		assertTrue(screen(dialog()).contains(list.getString(R.string.rent_tips)));
		click(dialog().findViewById(R.id.tv_agree));
		assertEquals("true", SpUtil.get("isHasTip"));

		pickCity(list, "郑州");
		assertEquals("郑州", text(list, R.id.tv_add));
		String rows = screen(list);
		assertTrue(rows.contains("出租挖掘机 " + model + "\n3000元/月\n三一 挖掘机\n" + ZHENGZHOU));
		assertTrue(text(list, R.id.tv_count).matches("您身边当前有\\d+条出租信息"));
		click(list, R.id.tv_righttab);
		assertTrue(screen(list).contains("求租2台装载机\n协商付款\n"));
		assertTrue(text(list, R.id.tv_count).matches("您身边当前有\\d+条求租信息"));
		click(list, R.id.ll_type);
		ok();
		assertEquals("挖掘机", text(list, R.id.tv_type));
		assertEquals("您身边当前有0条求租信息", text(list, R.id.tv_count));
		click(list, R.id.tv_lefttab);
		assertTrue(screen(list).contains(model));
	}

	@Test
	public void viewsOfferAndOwnerPage() {
		String other = otherUser(newPhone()), model = "ZL" + newPhone().substring(7);
		String id = lease(other, model);
		lease(other, model + "B");
		request(other, "LG" + model);
		MainActivity main = launch();
		RentListActivity list = open(main, R.id.rl_rent, RentListActivity.class);
		pickCity(list, "郑州");
		click(row(list.findViewById(R.id.xrecyclerview), model + "\n"));
		RentInfoActivity info = next(list, RentInfoActivity.class);
		assertEquals("出租挖掘机 " + model, text(info, R.id.tv_title));
		assertEquals("3000元/月", text(info, R.id.tv_price));
		assertEquals("2015年03月08日", text(info, R.id.tv_buytime));
		assertEquals("张师傅个人主页", text(info, R.id.tv_name));
		assertEquals("1", Backend.s(Backend.find("leases", "id", id), "show_num"));
		assertEquals("该用户其他出租信息", text(info, R.id.tv_more));
		String others = screen(info.findViewById(R.id.xrecyclerview));
		assertTrue(others.contains(model + "B") && !others.contains(model + "\n"));
		open(info, R.id.tv_call, LoginActivity.class);

		UserCenterActivity owner = open(info, R.id.ll_user, UserCenterActivity.class);
		assertTrue(screen(owner.findViewById(R.id.xrecyclerview_rent)).contains(model + "B"));
		assertTrue(screen(owner.findViewById(R.id.xrecyclerview_want)).contains("求租2台装载机"));
		open(owner, R.id.tv_call, LoginActivity.class);

		RentInfoActivity pushed = offline(() -> start(RentInfoActivity.class, new Intent(main, RentInfoActivity.class).putExtra("id", id)));
		click(pushed, R.id.tv_share);
		click(pushed, R.id.ll_user);
		assertNull(shadowOf(pushed).getNextStartedActivity());

		UserCenterActivity nobody = start(UserCenterActivity.class, new Intent(owner, UserCenterActivity.class).putExtra("memberid", "999999"));
		assertEquals("用户不存在！", toast());
		assertTrue(nobody.isFinishing());

		call("delDbDevices", "usersession", other, "dev_id", Backend.s(Backend.find("leases", "dev_model", model + "B"), "dev_id"));
		// a row rebound, before its photo arrives, to an offer whose machine is gone: no photo of the first offer
		RecyclerView rv = list.findViewById(R.id.recyclerview);
		RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(0));
		for (String shown : new String[]{model + "\n", model + "B\n"})
			rv.getAdapter().bindViewHolder(h, rv.getChildAdapterPosition(row(list.findViewById(R.id.xrecyclerview), shown)));
		idle();
		click(h.itemView.findViewById(R.id.tv_share));
		assertEquals("http://wx.machinery.example/Public/Home/images/applogo.png", share(0).getImageUrl());
	}

	@Test
	public void viewsRentRequest() {
		String other = otherUser(newPhone()), model = "LG" + newPhone().substring(7);
		request(other, model);
		MainActivity main = launch();
		RentListActivity list = open(main, R.id.rl_rent, RentListActivity.class);
		pickCity(list, "郑州");
		click(list, R.id.tv_righttab);
		click(row(list.findViewById(R.id.xrecyclerview), "求租2台装载机"));
		SolicitInfoActivity info = next(list, SolicitInfoActivity.class);
		String shown = screen(info);
		assertTrue(shown, shown.contains("求租2台装载机\n"));
		assertEquals(model, text(info, R.id.tv_model));
		assertEquals("30天", text(info, R.id.tv_worktime));
		assertEquals("协商付款", text(info, R.id.tv_paytype));
		assertEquals("李经理个人主页", text(info, R.id.tv_name));

		String id = Backend.s(Backend.find("rents", "dev_model", model), "id");
		SolicitInfoActivity pushed = start(SolicitInfoActivity.class, new Intent(main, SolicitInfoActivity.class).putExtra("id", id));
		assertEquals(model, text(pushed, R.id.tv_model));
		assertEquals("1", text(pushed, R.id.tv_see));
	}

	@Test
	public void publishesRentalOffer() {
		String phone = newPhone(), model = "XG" + phone.substring(7);
		MainActivity main = login(phone);
		call("createDbDevices", "usersession", SpUtil.get("session"), "dev_category", "1", "dev_brand", "12", "dev_model", model, "dev_size", "2");
		RentListActivity list = open(main, R.id.rl_rent, RentListActivity.class);
		RentDevActivity form = open(list, R.id.tv_rent, RentDevActivity.class);
		click(form, R.id.tv_rent);
		assertEquals("设备不能为空！", toast());

		click(open(form, R.id.ll_dev, DevListActivity.class), R.id.ll_dev);
		resume(form);
		assertTrue(text(form, R.id.tv_dev).startsWith("徐工 " + model));
		click(form, R.id.ll_time);
		ok();
		click(form, R.id.ll_pricetype);
		assertEquals("元/台班", text(form, R.id.tv_pricetype));
		address(form);
		type(form, R.id.et_price, "800");
		type(form, R.id.et_content, "刚保养过");
		type(form, R.id.et_name, "王老板");
		type(form, R.id.et_phone, phone);
		click(form, R.id.cb_wuba);
		offline(() -> click(form, R.id.tv_rent));
		assertFalse(dialog().isShowing());
		click(form, R.id.tv_rent);
		assertEquals("待审核", toast());
		assertTrue(form.isFinishing());
		JsonObject o = Backend.find("leases", "dev_model", model);
		assertEquals("2 1 0 湖北省武汉市洪山区珞喻路", Backend.s(o, "price_type") + " " + Backend.s(o, "is_wuba") + " " + Backend.s(o, "approval") + " " + Backend.s(o, "address"));
	}

	@Test
	public void publishesRentRequest() {
		String phone = newPhone(), model = "SW" + phone.substring(7);
		MainActivity main = login(phone);
		RentListActivity list = open(main, R.id.rl_rent, RentListActivity.class);
		SolicitDevActivity form = open(list, R.id.tv_want, SolicitDevActivity.class);
		click(form, R.id.ll_brand);
		assertEquals("请先选择品种", toast());
		click(form, R.id.ll_type);
		ok();
		click(form, R.id.ll_brand);
		ok();
		assertEquals("挖掘机 三一", text(form, R.id.tv_type) + " " + text(form, R.id.tv_brand));
		type(form, R.id.et_devmodel, model);
		type(form, R.id.et_num, "3");
		type(form, R.id.et_time, "15");
		click(form, R.id.ll_paytype);
		ok();
		address(form);
		type(form, R.id.et_content, "土方工程");
		type(form, R.id.et_name, "赵工");
		type(form, R.id.et_phone, phone);
		offline(() -> click(form, R.id.tv_next));
		assertFalse(dialog().isShowing());
		click(form, R.id.tv_next);
		assertEquals("提交成功", toast());
		assertTrue(form.isFinishing());
		JsonObject o = Backend.find("rents", "dev_model", model);
		assertEquals("3 15 湖北省武汉市洪山区珞喻路", Backend.s(o, "number") + " " + Backend.s(o, "how_long") + " " + Backend.s(o, "address"));
	}

	@Test
	public void managesMyRentals() {
		String phone = newPhone(), model = "MY" + phone.substring(7);
		MainActivity main = login(phone);
		String id = lease(SpUtil.get("session"), model);
		call("createDbDeviceLease", "usersession", SpUtil.get("session"), "dev_id", "1", "dev_category", "3", "dev_brand", "31", "dev_model", model + "N",
				"buy_date", "0000-00-00", "price_type", "2", "price", "0", "address", ZHENGZHOU, "lat", "34.7539", "lon", "113.6649",
				"description", "推土机", "contact_name", "周", "contact_phone", phone, "is_wuba", "0", "is_ganji", "1");
		click(main, R.id.ll_mine);
		click(MineFragment.getInstance().getView().findViewById(R.id.rl_rent));
		TabListActivity mine = next(main, TabListActivity.class);
		assertEquals("我的租赁", text(mine, R.id.tv_title));
		View list = mine.findViewById(R.id.xrecyclerview);
		String rows = screen(list);
		assertTrue(rows, rows.contains("出租推土机 " + model + "N\n待审核\n面议\n"));
		assertTrue(rows.contains("出租挖掘机 " + model + "\n3000元/月\n"));

		click(row(list, 1).findViewById(R.id.tv_changestate));
		assertTrue(screen(dialog()).contains("确认下架?"));
		ok();
		assertEquals("操作成功!", toast());
		assertEquals("上架", text(row(list, 1), R.id.tv_changestate));
		assertEquals("-1", Backend.s(Backend.find("leases", "id", id), "status"));
		click(row(list, 0).findViewById(R.id.tv_del));
		ok();
		assertNull(Backend.find("leases", "dev_model", model + "N"));
		rows = screen(list);
		assertTrue(rows.contains(model) && !rows.contains(model + "N"));
	}

	@Test
	public void reviewsOwner() {
		String other = otherUser(newPhone()), model = "PJ" + newPhone().substring(7);
		lease(other, model);
		MainActivity main = login();
		RentListActivity list = open(main, R.id.rl_rent, RentListActivity.class);
		pickCity(list, "郑州");
		click(row(list.findViewById(R.id.xrecyclerview), model + "\n"));
		RentInfoActivity info = next(list, RentInfoActivity.class);
		click(info, R.id.tv_call);
		assertTrue(screen(dialog()).contains("是否确认拨打\n13912345678"));
		UserCenterActivity owner = open(info, R.id.ll_user, UserCenterActivity.class);
		click(owner, R.id.tv_comment);
		View comments = owner.findViewById(R.id.xrecyclerview);
		click(comments.findViewById(R.id.tv_comment));
		CommentUserActivity review = next(owner, CommentUserActivity.class);
		click(review, R.id.tv_submit);
		assertEquals("请输入评价内容！", toast());
		click(withText(review.findViewById(R.id.ll_type), "付款及时"));
		((RatingBar) review.findViewById(R.id.rb_comment)).setRating(4);
		click(review, R.id.tv_submit);
		assertEquals("提交成功!", toast());
		assertTrue(review.isFinishing());

		click(owner, R.id.tv_comment);
		String shown = screen(comments);
		assertTrue(shown, shown.contains("付款及时") && shown.contains("全部评价\n1"));
	}
}
