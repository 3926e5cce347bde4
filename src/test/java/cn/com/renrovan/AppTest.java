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

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.Backend;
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
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final List<ActivityController<?>> started = new ArrayList<>();
	private static int phones;

	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	@Before
	public void fresh() {
		AppCache.cache.clear();
		AppCache.getAppStore().oldUrl = "";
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
		ThreadPoolExecutor pool = (ThreadPoolExecutor) DTApplication.getInstance().getPool();
		for (int quiet = 0, i = 0; quiet < 4 && i < 2000; i++) {
			main.idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || Backend.BUSY.get() > 0 || !main.isIdle();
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
