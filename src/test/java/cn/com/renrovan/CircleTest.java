/*
 * Robolectric tests for the 发现 tab of MainActivity: browsing the 机友圈 list by tag and city, the
 * news and activity tabs, publishing a post with photos, and reading, commenting on, liking and
 * deleting posts. Each test seeds the fake Backend as another user through call(...) or post(...),
 * drives the UI through AppTest helpers, then checks both the screen text and the records that
 * Backend.find returns. discovery() has to run before the 机友圈 list is touched, because it accepts
 * the first-visit tips dialog and returns that list. shown() finds whichever page of the main
 * frame is visible. Two tests swap a Backend handler or the HTTP proxy properties and restore them
 * in finally blocks.
 */
package cn.com.renrovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import backend.Backend;
import cn.com.renrovan.activity.ArticleInfoActivity;
import cn.com.renrovan.activity.BigImageActivity;
import cn.com.renrovan.activity.CommentInfoActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.PublishArticlesActivity;
import cn.com.renrovan.activity.WebViewActivity;
import cn.com.renrovan.activity.adapter.PhotoAdapter;
import cn.com.renrovan.activity.master.TabListActivity;
import cn.com.renrovan.activity.oil.SelectCityActivity;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 发现: the 机友圈 circle, its posts, comments and likes, news and activities. */
public class CircleTest extends AppTest {

	/** Another member's post (tag 11 工地现场-土方 unless given), written where lat/lon say; returns its record. */
	private static JsonObject post(String session, String title, String... more) {
		// Default fields of a createFxJiyouquan call: 9 pairs, so 18 entries. A key repeated in
		// more, such as tag_id or lat, appears twice; browsesCircleByTagAndCity shows the later
		// value taking effect in Backend.
		String[] kv = {"usersession", session, "title", title, "content", title + "的内容", "tag_id", "11", "litpic", "",
				"lat", "30.5057", "lon", "114.3977", "address", "光谷广场"};
		// Grows the defaults to hold the overrides, which are copied in right after them. For
		// example, 18 defaults plus the 8 entries passed for the Changsha post give 26, still in
		// key,value pairs as long as more has even length.
		String[] all = Arrays.copyOf(kv, kv.length + more.length);
		System.arraycopy(more, 0, all, kv.length, more.length);
		call("createFxJiyouquan", all);
		// The record is found by title, so titles must be unique in a run; callers add a suffix
		// from a fresh phone number for that.
		return Backend.find("jyq", "title", title);
	}

	/** The 发现 tab, its first-visit tips accepted. */
	private static View discovery(MainActivity main) {
		click(main, R.id.ll_discovery);
		// The first visit to 发现 shows a tips dialog; agreeing stores the string true under
		// isFriendHasTip.
		assertTrue(screen(dialog()).contains(main.getString(R.string.fridend_tips)));
		click(dialog().findViewById(R.id.tv_agree));
		assertEquals("true", SpUtil.get("isFriendHasTip"));
		// The list is looked up inside the visible page rather than the whole activity, so a view
		// with the same id on a hidden page is not returned.
		return shown(main).findViewById(R.id.xrecyclerview);
	}

	/** The page the main screen shows now (tab or overlay). */
	private static View shown(MainActivity main) {
		ViewGroup frame = main.findViewById(R.id.frameLayout);
		// i has no upper bound: if no child is shown, getChildAt eventually returns null and the
		// test fails with a NullPointerException.
		for (int i = 0; ; i++) if (frame.getChildAt(i).isShown()) return frame.getChildAt(i);
	}

	@Test
	public void browsesCircleByTagAndCity() {
		// n keeps both titles unique. The check on row 0 expects the author to appear by the
		// masked number of phone, so other is tied to that phone.
		String phone = newPhone(), other = otherUser(phone), n = newPhone();
		post(other, "武汉土方" + n);
		post(other, "长沙晒机" + n, "tag_id", "31", "lat", "28.1962", "lon", "112.977", "address", "五一大道");
		MainActivity main = launch();
		View list = discovery(main);
		assertTrue(screen(list).contains("[机友杂谈-晒机]长沙晒机" + n));
		assertTrue(screen(list).contains("[工地现场-土方]武汉土方" + n));
		// The phone is masked as its first three digits, four asterisks, then everything from
		// index 8 on; 13812345678 becomes 138****5678.
		assertTrue(screen(row(list, 0)).contains(phone.substring(0, 3) + "****" + phone.substring(8)));

		click(main, R.id.ll_type);
		pick(1 + 2);
		// The chosen entry is the 工地现场 group, so only the Wuhan 土方 post stays in the list.
		assertEquals("工地现场", text(main, R.id.tv_type));
		assertTrue(screen(list).contains("武汉土方" + n));
		assertFalse(screen(list).contains("长沙晒机" + n));

		click(main, R.id.ll_add);
		Intent city = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectCityActivity.class.getName(), city.getComponent().getClassName());
		// Delivers SelectCityActivity's result as if city 2, 长沙, had been chosen. The list reloads
		// asynchronously, which is why the test waits with idleUntil instead of checking at once.
		shadowOf(main).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("city_id", "2").putExtra("city_name", "长沙"));
		idleUntil(() -> !screen(list).contains("武汉土方" + n));
		assertEquals("长沙", text(main, R.id.tv_add));
		click(main, R.id.ll_type);
		// After the city change, the type filter is set again, this time to the group holding tag
		// 31, so the Changsha 晒机 post shows.
		pick(3 + 2);
		assertTrue(screen(list).contains("长沙晒机" + n));
	}

	@Test
	public void readsNewsAndActivities() {
		MainActivity main = launch();
		View list = discovery(main);
		// The centre tab switches the same list to news and the right tab to activities. A row
		// click opens WebViewActivity with the page URL in the extra named type.
		click(main, R.id.tv_centertab);
		assertTrue(screen(list).contains("[行业]挖掘机开工率连续三月回升"));
		assertTrue(screen(list).contains("[政策]非道路移动机械排放新规实施"));
		click(row(list, 0));
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://ts.news.example/news/3.html", web.getStringExtra("type"));

		click(main, R.id.tv_righttab);
		assertTrue(screen(list).contains("晒机有礼"));
		click(row(list, 0));
		assertEquals("http://app.example/huodong/2.html", shadowOf(main).getNextStartedActivity().getStringExtra("type"));

		click(main, R.id.ll_home);
		// The news page opens as an overlay in the main frame, and tv_back hides it again.
		click(main, R.id.ll_news);
		View news = shown(main);
		assertTrue(screen(news).contains("夏季挖掘机保养要点"));
		click(news.findViewById(R.id.tv_back));
		assertFalse(news.isShown());
	}

	@Test
	public void newsShowsItsEmptyViewWhenTheFeedCannotBeReached() {
		MainActivity main = launch();
		// Routes HTTP through a local proxy at port 9 only while the click starts the feed
		// request. The properties are cleared in finally so later tests connect normally.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			click(main, R.id.ll_news);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		View news = shown(main);
		// On failure, the refresh spinner must stop and the empty view must show.
		assertFalse(((SwipeRefreshLayout) news.findViewById(R.id.swiperefresh)).isRefreshing());
		assertEquals(View.VISIBLE, news.findViewById(R.id.ll_emptyview).getVisibility());
	}

	@Test
	public void publishesArticleWithPhotos() throws Exception {
		// Eleven device images, one more than the ten-photo limit, so the overflow toast can be
		// triggered.
		deviceImages(11);
		MainActivity main = login();
		discovery(main);
		PublishArticlesActivity pub = open(main, R.id.tv_tipoff, PublishArticlesActivity.class);
		// Submit checks in this order: tag, content, title, location, photos. Each following step
		// fills just the missing field to reach the next message.
		click(pub, R.id.tv_submit);
		assertEquals("请选择标签！", toast());
		// The first child of the first child of ll_type opens the tag picker.
		click(((ViewGroup) ((ViewGroup) pub.findViewById(R.id.ll_type)).getChildAt(0)).getChildAt(0));
		pick(1);
		assertEquals("发布类型: [工地现场-拆迁]", text(pub, R.id.tv_des));
		click(pub, R.id.tv_submit);
		assertEquals("填写内容不能为空！", toast());
		type(pub, R.id.et_content, "今天的工地");
		click(pub, R.id.tv_submit);
		assertEquals("标题不能为空！", toast());
		// 21 characters are typed; the field keeps 20 and shows the limit toast.
		type(pub, R.id.et_title, "一二三四五六七八九十一二三四五六七八九十多");
		assertEquals("超出字数限制！", toast());
		assertEquals(20, text(pub, R.id.et_title).length());
		click(pub, R.id.tv_submit);
		assertEquals("位置不能为空！", toast());
		// Backing out with input entered asks for confirmation; accepting it finishes the
		// activity.
		pub.onBackPressed();
		assertTrue(screen(dialog()).contains("是否取消发布?"));
		ok();
		assertTrue(pub.isFinishing());

		// With a location fix from locate(null), the reopened screen fills tv_location by itself.
		locate(null);
		pub = open(main, R.id.tv_tipoff, PublishArticlesActivity.class);
		assertEquals("湖北省武汉市洪山区珞喻路", text(pub, R.id.tv_location));
		click(((ViewGroup) ((ViewGroup) pub.findViewById(R.id.ll_type)).getChildAt(0)).getChildAt(0));
		pick(0);
		type(pub, R.id.et_content, "两台挖机同时开工");
		String title = "开工" + newPhone().substring(3);
		type(pub, R.id.et_title, title);
		click(pub, R.id.tv_submit);
		assertEquals("请选择照片！", toast());

		LinearLayout imgs = pub.findViewById(R.id.ll_imgs);
		click(imgs.getChildAt(0));
		HistoryActivity picker = next(pub, HistoryActivity.class);
		View grid = picker.findViewById(R.id.gridview);
		assertEquals(11, rows(grid));
		PhotoAdapter photos = (PhotoAdapter) adapter(grid);
		// Binding row 1 starts its thumbnail load; the wait ends once the bitmap is in the memory
		// cache.
		row(grid, 1);
		idleUntil(() -> ImageCache.getBitmapFromMemCache(photos.getItem(1)) != null);
		// a cell recycled for photo 1 while photo 0 still loads into it
		ImageCache.clearAll(Arrays.asList(photos.getItem(0)));
		// With photo 0 evicted, its load runs again into this cell, and the cell is then rebound
		// to photo 1 while that load is still pending.
		View recycled = photos.getView(0, null, (ViewGroup) grid);
		photos.getView(1, recycled, (ViewGroup) grid);
		idleUntil(() -> ImageCache.getBitmapFromMemCache(photos.getItem(0)) != null);
		// Once the late load for photo 0 finishes, the cell must still show photo 1's bitmap.
		assertEquals(ImageCache.getBitmapFromMemCache(photos.getItem(1)), ((BitmapDrawable) ((ImageView) recycled.findViewById(R.id.im)).getDrawable()).getBitmap());
		// Clicking all eleven selects ten; the eleventh is refused with a toast.
		for (int i = 0; i < 11; i++) row(grid, i).performClick();
		assertEquals("最多只能选择10张照片!", toast());
		// Clicking a selected cell deselects it: ten minus eight leaves two photos, which ll_imgs
		// shows as three children, one more than the photos.
		for (int i = 0; i < 8; i++) row(grid, i).performClick();
		click(picker, R.id.tv_next);
		resume(pub);
		assertEquals(3, imgs.getChildCount());

		click(imgs.getChildAt(0));
		// The viewer is started from a parcel-copied intent, as another process would receive it.
		// The deletion seen after resume therefore cannot come from changing the original extras.
		BigImageActivity big = start(BigImageActivity.class, parceled(shadowOf(pub).getNextStartedActivity()));
		assertEquals("1/2", text(big, R.id.tv_index));
		click(big, R.id.tv_del);
		assertEquals("1/1", text(big, R.id.tv_index));
		resume(pub);
		assertEquals(2, imgs.getChildCount());

		click(pub, R.id.tv_submit);
		idleUntil(() -> "发布成功！".equals(toast()));
		assertTrue(pub.isFinishing());
		JsonObject post = Backend.find("jyq", "title", title);
		assertEquals("11", Backend.s(post, "tag_id"));
		assertEquals("湖北省武汉市洪山区珞喻路", Backend.s(post, "address"));
		// litpic is a prefix and a number joined by #. For the two photos sent the number is 1,
		// and the CDN must serve the prefix followed by 0.png.
		String[] litpic = Backend.s(post, "litpic").split("#");
		assertEquals("1", litpic[1]);
		assertTrue(served("http://cdn.example/" + litpic[0] + "0.png"));
	}

	@Test
	public void publishesNothingWhenPhotosOrUploadTokenFail() throws Exception {
		MainActivity main = login();
		discovery(main);
		locate(null);
		// getUpToken throws only while the publish screen opens; api returns the previous handler,
		// which finally puts back.
		Backend.Handler token = Backend.api("getUpToken", r -> { throw new IOException("upload token service down"); });
		PublishArticlesActivity pub;
		try {
			pub = open(main, R.id.tv_tipoff, PublishArticlesActivity.class);
		} finally {
			Backend.api("getUpToken", token);
		}
		// The token failure shows 服务器错误, but the screen stays open for editing.
		assertEquals("服务器错误", toast());
		click(((ViewGroup) ((ViewGroup) pub.findViewById(R.id.ll_type)).getChildAt(0)).getChildAt(0));
		pick(0);
		type(pub, R.id.et_content, "挖机进场");
		String title = "进场" + newPhone().substring(3);
		type(pub, R.id.et_title, title);

		// MediaStore queries now throw SecurityException. The picker must show a toast and close
		// its progress dialog rather than crash.
		provider(MediaStore.AUTHORITY, (uri, columns, where) -> { throw new SecurityException("Permission Denial"); });
		LinearLayout imgs = pub.findViewById(R.id.ll_imgs);
		click(imgs.getChildAt(0));
		HistoryActivity picker = next(pub, HistoryActivity.class);
		assertEquals("获取照片失败", toast());
		assertFalse(dialog().isShowing());
		click(picker, R.id.tv_back);
		// With one readable image, the picker works again.
		deviceImages(1);
		click(imgs.getChildAt(0));
		picker = next(pub, HistoryActivity.class);
		row(picker.findViewById(R.id.gridview), 0).performClick();
		click(picker, R.id.tv_next);
		resume(pub);

		click(pub, R.id.tv_submit);
		// Submit fails at the image upload step: no post is created and submit stays clickable for
		// a retry.
		assertEquals("图片上传失败,请重新发布！", toast());
		assertNull(Backend.find("jyq", "title", title));
		assertTrue(pub.findViewById(R.id.tv_submit).isClickable());
		pub.onBackPressed();
		ok();
		// Leaving after the failure must also empty the image list of the upload helper kept in
		// AppCache.
		assertTrue(pub.isFinishing() && AppCache.getAppStore().mUpImageHelper.getImages().isEmpty());
	}

	/** The intent as another process gets it (extras copied, as Android parcels them). */
	private static Intent parceled(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// Rewinds the parcel so that createFromParcel reads from the start and not from the end of
		// what was written.
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	@Test
	public void readsArticleLoggedOut() {
		String other = otherUser(newPhone()), title = "看机" + newPhone().substring(3);
		// litpic circle#2 gives the post two images, the second at circle1.png, as the viewer
		// checks below.
		JsonObject p = post(other, title, "litpic", "circle#2");
		call("createFxJiyouquanComment", "usersession", otherUser(newPhone()), "jyq_id", Backend.s(p, "id"), "content", "好机器");
		MainActivity main = launch();
		click(row(discovery(main), 0));
		ArticleInfoActivity art = next(main, ArticleInfoActivity.class);
		String shown = screen(art);
		assertTrue(shown.contains("[工地现场-土方]" + title));
		assertTrue(shown.contains("全部评论  (1)"));
		assertTrue(shown.contains("好机器"));
		assertEquals(View.VISIBLE, art.findViewById(R.id.tv_share).getVisibility());
		click(art, R.id.tv_share);
		assertTrue(screen(dialog()).contains("分享到"));
		dialog().dismiss();
		// Opening the article counted one view in show_num.
		assertEquals("1", Backend.s(p, "show_num"));

		// Child 1 of ll_main is the second image. The viewer opens at 2/2 and hides tv_del here,
		// unlike when opened from the publish screen.
		click(((ViewGroup) art.findViewById(R.id.ll_main)).getChildAt(1));
		BigImageActivity big = next(art, BigImageActivity.class);
		assertEquals("2/2", text(big, R.id.tv_index));
		assertEquals("http://cdn.example/circle1.png", big.getIntent().getStringArrayListExtra("imagelist").get(1));
		assertEquals(View.GONE, big.findViewById(R.id.tv_del).getVisibility());

		type(art, R.id.et_content, "想买");
		click(art, R.id.tv_send);
		// Sending while logged out opens LoginActivity instead of posting.
		next(art, LoginActivity.class);
	}

	/** Logs in and opens the newest post from the 机友圈 list. */
	private static ArticleInfoActivity article() {
		MainActivity main = login();
		// Row 0 is the newest post, so callers create their post just before calling this.
		click(row(discovery(main), 0));
		return next(main, ArticleInfoActivity.class);
	}

	@Test
	public void commentsAndLikesArticle() {
		JsonObject p = post(otherUser(newPhone()), "求助" + newPhone().substring(3));
		ArticleInfoActivity art = article();
		click(art, R.id.tv_send);
		assertEquals("请输入评论内容！", toast());
		type(art, R.id.et_content, "先查液压泵");
		click(art, R.id.tv_send);
		assertEquals("评论成功!", toast());
		assertTrue(screen(art).contains("先查液压泵"));
		assertEquals("1", Backend.s(p, "comment_count"));

		// tv_up toggles: the first click likes (text " 1", praise 1) and the second unlikes back
		// to 0.
		click(art, R.id.tv_up);
		assertEquals("操作成功!", toast());
		assertEquals(" 1", text(art, R.id.tv_up));
		assertEquals("1", Backend.s(p, "praise"));
		click(art, R.id.tv_up);
		assertEquals(" 0", text(art, R.id.tv_up));
		assertEquals("0", Backend.s(p, "praise"));
	}

	@Test
	public void repliesToCommentAndLikesIt() {
		String other = otherUser(newPhone());
		JsonObject p = post(other, "故障" + newPhone().substring(3));
		call("createFxJiyouquanComment", "usersession", other, "jyq_id", Backend.s(p, "id"), "content", "多半是电磁阀");
		ArticleInfoActivity art = article();
		// Row 1 of the article's list holds the seeded comment.
		click(row(art.findViewById(R.id.xrecyclerview), 1).findViewById(R.id.tv_comment));
		CommentInfoActivity info = next(art, CommentInfoActivity.class);
		assertTrue(screen(info).contains("多半是电磁阀"));
		click(info, R.id.tv_send);
		assertEquals("请输入回复内容！", toast());
		type(info, R.id.et_content, "换了就好了");
		click(info, R.id.tv_send);
		assertEquals("回复成功!", toast());
		View reply = row(info.findViewById(R.id.xrecyclerview), 1);
		assertTrue(screen(reply).contains("换了就好了"));

		click(reply.findViewById(R.id.tv_up));
		assertEquals("操作成功!", toast());
		JsonObject comment = Backend.find("jyq_comments", "content", "多半是电磁阀");
		// The reply is stored in jyq_comments with comment_id set to the parent's id. The like
		// lands on the reply, and the parent counts one reply.
		assertEquals("1", Backend.s(Backend.find("jyq_comments", "comment_id", Backend.s(comment, "id")), "praise"));
		assertEquals("1", Backend.s(comment, "reply_count"));
		// The top tv_up likes the parent comment itself.
		click(info, R.id.tv_up);
		assertEquals("1", Backend.s(comment, "praise"));
	}

	@Test
	public void likesCommentsOnARecycledRow() {
		String other = otherUser(newPhone());
		JsonObject p = post(other, "油耗" + newPhone().substring(3));
		for (String c : new String[]{"换滤芯", "查喷油嘴"})
			call("createFxJiyouquanComment", "usersession", other, "jyq_id", Backend.s(p, "id"), "content", c);
		RecyclerView list = article().findViewById(R.id.recyclerview);
		RecyclerView.Adapter a = list.getAdapter();
		// one row liking the first comment, then recycled for the second
		RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(1));
		// Binding one holder to positions 1 and then 2 checks that each like click acts on the
		// comment currently bound and that its count starts fresh; both comments end with praise
		// 1.
		for (int i = 1; i <= 2; i++) {
			a.bindViewHolder(h, i);
			click(h.itemView.findViewById(R.id.tv_up));
			assertEquals(" 1", text(h.itemView, R.id.tv_up));
		}
		assertEquals("1", Backend.s(Backend.find("jyq_comments", "content", "换滤芯"), "praise"));
		assertEquals("1", Backend.s(Backend.find("jyq_comments", "content", "查喷油嘴"), "praise"));
	}

	@Test
	public void managesMyPostsAndComments() {
		String n = newPhone().substring(3);
		JsonObject theirs = post(otherUser(newPhone()), "别人的帖" + n);
		MainActivity main = login();
		// The logged-in session lets the test post and comment as the current user.
		String me = SpUtil.get("session");
		JsonObject mine = post(me, "我的帖" + n);
		call("createFxJiyouquanComment", "usersession", me, "jyq_id", Backend.s(theirs, "id"), "content", "我的评论" + n);
		click(main, R.id.ll_mine);
		TabListActivity tabs = open(main, R.id.rl_cricle, TabListActivity.class);
		View list = tabs.findViewById(R.id.xrecyclerview);
		assertTrue(screen(list).contains("[工地现场-土方]我的帖" + n));
		click(row(list, 0).findViewById(R.id.tv_del));
		assertTrue(screen(dialog()).contains("确认删除？"));
		ok();
		assertEquals("操作成功!", toast());
		// Waits for the delayed list refresh before checking that the post is gone.
		later(1000);
		assertFalse(screen(list).contains("我的帖" + n));
		assertNull(Backend.find("jyq", "id", Backend.s(mine, "id")));

		// The second tab lists my comments together with the posts they belong to.
		click(((ViewGroup) tabs.findViewById(R.id.ll_tabs)).getChildAt(1));
		assertTrue(screen(list).contains("[工地现场-土方]别人的帖" + n));
		assertTrue(screen(list).contains("我的评论" + n));
		click(row(list, 0).findViewById(R.id.tv_del));
		ok();
		assertEquals("操作成功!", toast());
		later(1000);
		assertFalse(screen(list).contains("我的评论" + n));
		// Deleting the comment brings the post's comment_count back to 0.
		assertEquals("0", Backend.s(theirs, "comment_count"));
	}
}
