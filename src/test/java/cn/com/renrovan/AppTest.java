package cn.com.renrovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.Backend;
import cn.com.renrovan.activity.FlashActivity;
import cn.com.renrovan.activity.HistoryActivity;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.activity.master.ServerAdressActivity;
import cn.com.renrovan.base.service.MainService;
import cn.com.renrovan.base.util.SpUtil;
import cn.com.renrovan.view.WheelView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in: starts screens the way the app does,
 * follows the screens they start, clicks, types and waits until the app and the server are quiet.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
	/**
	 * All controllers started in the current test. close() tears them down.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * This counts up for the whole JVM, so numbers from newPhone never repeat within a run.
	 */
	private static int phones;
	/**
	 * A new counter is created for each test, and idle() reads the current one.
	 */
	private static AtomicInteger working;

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void fresh() throws Exception {
		// This clears the app state cached by earlier tests.
		AppCache.cache.clear();
		AppCache.getAppStore().oldUrl = "";
		AppCache.getAppStore().local = "";
		// The hooks and the pool count into this test's counter only. Work left from earlier tests
		// counts into their own counters.
		final AtomicInteger count = working = new AtomicInteger();
		// Every scheduled Rx action counts as work until it returns. The finally clause covers
		// actions that throw.
		RxJavaHooks.setOnScheduleAction(new Func1<Action0, Action0>() {
			@Override
			public Action0 call(final Action0 action) {
				count.incrementAndGet();
				return new Action0() {
					@Override
					public void call() {
						try {
							action.call();
						} finally {
							count.decrementAndGet();
						}
					}
				};
			}
		});
		// The app's private pool is swapped by reflection so its tasks are counted too.
		Field pool = DTApplication.class.getDeclaredField("pool");
		pool.setAccessible(true);
		// A SynchronousQueue with no thread limit hands each task a thread at once; tasks never
		// wait in a queue.
		pool.set(DTApplication.getInstance(), new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable command) {
				// The count goes up before the task is handed over, so it cannot read zero before
				// the task starts.
				count.incrementAndGet();
				super.execute(command);
			}

			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				// afterExecute also runs when the task throws, which keeps the count balanced.
				count.decrementAndGet();
			}
		});
	}

	@After
	public void close() {
		for (ActivityController<?> c : started) {
			// Screens the test already destroyed are skipped, since destroying twice is not
			// allowed.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		started.clear();
		// Work started by the teardown finishes here, before the next test begins.
		idle();
	}

	/** A phone number no other test of this run has used: every test gets its own member. */
	protected static String newPhone() {
		// This is "139", the last four digits of the millisecond clock, and a four-digit counter.
		// At clock ...1234 ms, the third call gives 13912340003.
		return String.format("139%04d%04d", (int) (System.nanoTime() / 1000000 % 10000), ++phones);
	}

	/** Lets the app's threads and the server finish, running the main looper until all are quiet. */
	protected static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Four quiet rounds in a row end the wait. After 2000 rounds it returns without failing.
		for (int quiet = 0, i = 0; quiet < 4 && i < 2000; i++) {
			main.idle();
			boolean busy = working.get() > 0 || Backend.BUSY.get() > 0 || !main.isIdle();
			quiet = busy ? 0 : quiet + 1;
			sleep(busy ? 5 : 15);
		}
	}

	/** Moves the app's clock on (delays, countdowns), then waits until quiet. */
	protected static void later(long millis) {
		// This runs the main looper's delayed tasks that fall due within the given time.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		idle();
	}

	/** Runs the steps with the app's server out of reach (a network failure); returns what they return. */
	protected static <T> T offline(Supplier<T> steps) {
		String host = System.getProperty("api.host");
		// The API points at local port 9 so requests fail. api.host must already be set, because
		// System.setProperty rejects a null value on restore.
		System.setProperty("api.host", "127.0.0.1:9");
		try {
			return steps.get();
		} finally {
			System.setProperty("api.host", host);
		}
	}

	protected static void offline(Runnable steps) {
		offline(() -> {
			steps.run();
			return null;
		});
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(DTApplication.getAppContext(), cls));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		started.add(c);
		// setup runs the screen through create, start and resume until it is visible.
		c.setup();
		idle();
		return c.get();
	}

	/** Starts the screen that {@code from} asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		// The started screen must be exactly the expected class, not a subclass.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	/** Taps the view and follows to the screen it starts. */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
		click(from, id);
		return next(from, expected);
	}

	/** The app from its launcher to the main screen, the welcome guide already seen. */
	protected static MainActivity launch() {
		SpUtil.push("isFirst", "true");
		FlashActivity flash = start(FlashActivity.class);
		// This runs whatever the splash screen schedules within 3 s.
		later(3000);
		return next(flash, MainActivity.class);
	}

	/** Logs in on the login screen with a new phone number; returns the main screen afterwards. */
	protected static MainActivity login() {
		return login(newPhone());
	}

	protected static MainActivity login(String phone) {
		MainActivity main = launch();
		// The login screen is started directly. The main screen returned is the one launched
		// before it.
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, phone);
		click(login, R.id.tv_getcode);
		// The code comes from the server's records, not an SMS.
		type(login, R.id.et_code, Backend.smsCode(phone));
		click(login, R.id.tv_login);
		return main;
	}

	/** Another user, on another phone: calls the server directly; returns the reply's data. */
	protected static JSONObject call(String api, String... keysAndValues) {
		Map<String, String> params = new HashMap<>();
		// Arguments are read as key-value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		try {
			// The reply must carry a "data" object, or the JSONException is rethrown unchecked.
			return new JSONObject(Backend.call(api, params)).getJSONObject("data");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs another user in on another phone; returns its usersession. */
	protected static String otherUser(String phone) {
		call("getcode", "phone", phone);
		// This is "" when the reply has no token.
		return call("smscodelogin", "phone", phone, "smscode", Backend.smsCode(phone)).optString("token");
	}

	/** Brings a started screen back to the front (onPause, onResume), as when the screen it started closes. */
	protected static void resume(Activity a) {
		for (ActivityController<?> c : started) {
			if (c.get() == a) {
				// pause then resume, in that order, as when returning to a screen.
				c.pause().resume();
			}
		}
		idle();
	}

	/** Idles until the condition holds, for work outside the app's pool (uploads, plain threads). */
	protected static void idleUntil(BooleanSupplier done) {
		// This idles at most 100 times, then fails the test if the condition still does not hold.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs the background location service with the device at "lat,lon" (null: the map stand-in's first place). */
	protected static void locate(String latLon) {
		if (latLon != null) {
			// null leaves the property unset. The finally clause clears it so later services do
			// not see it.
			System.setProperty("amap.location", latLon);
		}
		try {
			Robolectric.buildService(MainService.class).create();
			idle();
		} finally {
			System.clearProperty("amap.location");
		}
	}

	/** Picks on the form (its ll_add) the service address used before, 湖北省武汉市洪山区珞喻路. */
	protected static void address(Activity form) {
		// Saved before the address screen opens, so this entry is row 0 of its list.
		SpUtil.addHistoryAdress("湖北省武汉市洪山区珞喻路#114.3977,30.5057");
		((ListView) open(form, R.id.ll_add, ServerAdressActivity.class).findViewById(R.id.listview)).performItemClick(null, 0, 0);
		resume(form);
	}

	/** True when the image CDN serves the URL (an upload has arrived). */
	protected static boolean served(String url) {
		try {
			// Only a 200 response counts. Redirects and errors return false.
			return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	/** Puts n photos (PNG files) in the device's media store, where the photo picker looks. */
	protected static void deviceImages(int n) throws IOException {
		final List<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File f = new File(DTApplication.getAppContext().getCacheDir(), "photo" + i + ".png");
			// All n photos are copies of the same PNG. REPLACE_EXISTING lets a test call this
			// again.
			Files.copy(new File("stubs/backend/cdn/station.png").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			paths.add(f.getPath());
		}
		// Each row holds one value, so the query must ask for exactly one column, or MatrixCursor
		// rejects the row.
		provider(MediaStore.AUTHORITY, (uri, columns, where) -> {
			MatrixCursor c = new MatrixCursor(columns);
			for (String path : paths) c.addRow(new Object[]{path});
			return c;
		});
	}

	/** Picks the first photo in the photo picker the form opened last and hands the pick back to the form. */
	protected static void pickPhoto(Activity form) {
		HistoryActivity picker = next(form, HistoryActivity.class);
		View photos = picker.findViewById(R.id.gridview);
		// The picker fills its grid in the background, so this waits for rows.
		idleUntil(() -> rows(photos) > 0);
		click(row(photos, 0));
		// This delivers the picker's result code and data to the form's onActivityResult, as
		// finishing the picker would.
		shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The rows a content provider of the device answers to a query. */
	protected interface Rows {
		Cursor query(Uri uri, String[] columns, String where);
	}

	/** Registers a content provider of the device (media, contacts, SMS) that answers queries with the given rows. */
	protected static void provider(String authority, Rows rows) {
		ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
			// Only query matters. The other methods return neutral values.
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows.query(u, p, s); }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	/** Confirms the latest dialog: a wheel's 确定 or a question's yes. */
	protected static void ok() {
		// Wheel dialogs have tv_ok. Otherwise the question dialog's yes button is used.
		View ok = dialog().findViewById(R.id.tv_ok);
		click(ok != null ? ok : dialog().findViewById(R.id.loginoffyes));
	}

	/** Taps row i of the first wheel of the latest wheel dialog (a wheel has two blank rows above, a menu none), then confirms. */
	protected static void pick(int i) {
		Dialog d = dialog();
		WheelView wheel = (WheelView) ((ViewGroup) d.findViewById(R.id.ll_content)).getChildAt(0);
		// i counts the blank rows, so a wheel's first real item is i = 2.
		wheel.mAdapter.getView(i, null, wheel).performClick();
		idle();
		// A menu has no 确定, so the tap alone picks.
		if (d.findViewById(R.id.tv_ok) != null) {
			click(d.findViewById(R.id.tv_ok));
		}
	}

	/** Picks platform i on the latest share sheet; returns what was shared last. */
	protected static Platform.ShareParams share(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		idle();
		// This fails unless the pick actually shared something.
		return ShareSDK.SHARED.get(ShareSDK.SHARED.size() - 1);
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View v) {
		assertNotNull(v);
		v.performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The adapter of a ListView or GridView, without the header and footer rows an XListView adds. */
	protected static Adapter adapter(View list) {
		Adapter a = ((AdapterView<?>) list).getAdapter();
		// XListView wraps its adapter because of the header and footer, so the wrapped adapter is
		// returned instead.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static RecyclerView recycler(View list) {
		return list.findViewById(R.id.recyclerview);
	}

	/** The number of rows of a list: a ListView, a GridView or an XRecyclerView. */
	protected static int rows(View list) {
		// For a RecyclerView, this counts only the rows laid out now, not all the adapter's items.
		return list instanceof AdapterView ? adapter(list).getCount() : recycler(list).getChildCount();
	}

	/** Row i of a list, as its adapter binds it. */
	protected static View row(View list, int i) {
		// With no recycled view, the adapter binds a fresh row. Clicks on it reach the row's own
		// listeners, not the list's item listener.
		return list instanceof AdapterView ? adapter(list).getView(i, null, (ViewGroup) list) : recycler(list).getChildAt(i);
	}

	/** The first row of a list that shows the text. */
	protected static View row(View list, String text) {
		for (int i = 0; i < rows(list); i++) {
			View row = row(list, i);
			// This matches on contains, so a partial text also finds the row.
			if (screen(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The view under root that shows exactly the text. */
	protected static View withText(View root, String text) {
		// Depth-first, in child order: the first exact match wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = withText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the visible views of a tree, one per line. */
	protected static String screen(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// A view that is not visible hides its whole subtree, children included.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	protected static String screen(Activity a) {
		return screen(a.getWindow().getDecorView());
	}

	protected static String screen(Dialog d) {
		return screen(d.getWindow().getDecorView());
	}

	/** Draws the screen's content (without the status-bar tint) into target/&lt;name&gt;.png (needs native graphics). */
	protected static File png(Activity a, String name) throws Exception {
		View v = a.findViewById(android.R.id.content);
		// The view must be laid out. createBitmap throws when the width or height is 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The target directory must already exist.
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
