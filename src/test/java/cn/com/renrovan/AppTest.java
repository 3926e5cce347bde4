package cn.com.renrovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.lang.reflect.Field;

import backend.Backend;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import cn.com.renrovan.activity.FlashActivity;
import cn.com.renrovan.activity.LoginActivity;
import cn.com.renrovan.activity.MainActivity;
import cn.com.renrovan.base.util.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the backend stand-in: starts screens the way the app does,
 * follows the screens they start, clicks, types and waits until the app and the server are quiet.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
	private static final List<ActivityController<?>> started = new ArrayList<>();
	private static int phones;
	private static AtomicInteger working;

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void fresh() throws Exception {
		AppCache.cache.clear();
		AppCache.getAppStore().oldUrl = "";
		AppCache.getAppStore().local = "";
		// Work handed to the app's pool or to RxJava's worker threads is counted until it is done.
		final AtomicInteger count = working = new AtomicInteger();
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
		Field pool = DTApplication.class.getDeclaredField("pool");
		pool.setAccessible(true);
		pool.set(DTApplication.getInstance(), new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()) {
			@Override
			public void execute(Runnable command) {
				count.incrementAndGet();
				super.execute(command);
			}

			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				count.decrementAndGet();
			}
		});
	}

	@After
	public void close() {
		for (ActivityController<?> c : started) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		started.clear();
		idle();
	}

	/** A phone number no other test of this run has used: every test gets its own member. */
	protected static String newPhone() {
		return String.format("139%04d%04d", (int) (System.nanoTime() / 1000000 % 10000), ++phones);
	}

	/** Lets the app's threads and the server finish, running the main looper until all are quiet. */
	protected static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (int quiet = 0, i = 0; quiet < 4 && i < 2000; i++) {
			main.idle();
			boolean busy = working.get() > 0 || Backend.BUSY.get() > 0 || !main.isIdle();
			quiet = busy ? 0 : quiet + 1;
			sleep(busy ? 5 : 15);
		}
	}

	/** Moves the app's clock on (delays, countdowns), then waits until quiet. */
	protected static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		idle();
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
		c.setup();
		idle();
		return c.get();
	}

	/** Starts the screen that {@code from} asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	/** The app from its launcher to the main screen, the welcome guide already seen. */
	protected static MainActivity launch() {
		SpUtil.push("isFirst", "true");
		FlashActivity flash = start(FlashActivity.class);
		later(3000);
		return next(flash, MainActivity.class);
	}

	/** Logs in on the login screen with a new phone number; returns the main screen afterwards. */
	protected static MainActivity login() {
		return login(newPhone());
	}

	protected static MainActivity login(String phone) {
		MainActivity main = launch();
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_phone, phone);
		click(login, R.id.tv_getcode);
		type(login, R.id.et_code, Backend.smsCode(phone));
		click(login, R.id.tv_login);
		return main;
	}

	/** Another user, on another phone: calls the server directly; returns the reply's data. */
	protected static JSONObject call(String api, String... keysAndValues) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		try {
			return new JSONObject(Backend.call(api, params)).getJSONObject("data");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs another user in on another phone; returns its usersession. */
	protected static String otherUser(String phone) {
		call("getcode", "phone", phone);
		return call("smscodelogin", "phone", phone, "smscode", Backend.smsCode(phone)).optString("token");
	}

	/** Brings a started screen back to the front (onPause, onResume), as when the screen it started closes. */
	protected static void resume(Activity a) {
		for (ActivityController<?> c : started) {
			if (c.get() == a) {
				c.pause().resume();
			}
		}
		idle();
	}

	/** Idles until the condition holds, for work outside the app's pool (uploads, plain threads). */
	protected static void idleUntil(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
		}
		org.junit.Assert.assertTrue(done.getAsBoolean());
	}

	/** True when the image CDN serves the URL (an upload has arrived). */
	protected static boolean served(String url) {
		try {
			return ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode() == 200;
		} catch (java.io.IOException e) {
			return false;
		}
	}

	/** Puts n photos (PNG files) in the device's media store, where the photo picker looks; returns their paths. */
	protected static List<String> deviceImages(int n) throws java.io.IOException {
		final List<String> paths = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File f = new File(DTApplication.getAppContext().getCacheDir(), "photo" + i + ".png");
			java.nio.file.Files.copy(new File("stubs/backend/cdn/station.png").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			paths.add(f.getPath());
		}
		provider(android.provider.MediaStore.AUTHORITY, (u, p) -> {
			android.database.MatrixCursor c = new android.database.MatrixCursor(p);
			for (String path : paths) c.addRow(new Object[]{path});
			return c;
		});
		return paths;
	}

	/** Registers a content provider of the device (media, contacts) that answers queries (uri, columns) with the given rows. */
	protected static void provider(String authority, java.util.function.BiFunction<android.net.Uri, String[], android.database.Cursor> rows) {
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, new android.content.ContentProvider() {
			public boolean onCreate() { return true; }
			public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return rows.apply(u, p); }
			public String getType(android.net.Uri u) { return null; }
			public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
			public int delete(android.net.Uri u, String s, String[] a) { return 0; }
			public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
		});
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
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The row of a list (the child of its AdapterView) that shows the text. */
	protected static View listRow(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		org.junit.Assert.assertFalse("no row shows " + text, found.isEmpty());
		View v = found.get(0);
		while (!(v.getParent() instanceof android.widget.AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts a user sees on a view tree, one per line. */
	protected static String screen(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (!v.isShown()) {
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

	/** Draws the screen into target/&lt;name&gt;.png (needs native graphics). */
	protected static File png(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
