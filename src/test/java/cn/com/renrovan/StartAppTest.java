package cn.com.renrovan;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import cn.com.renrovan.activity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command: the app from its launcher to the main screen, against the backend
 * stand-in; prints what the screen shows and saves it as target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {
	@Test
	public void startsToMainScreen() throws Exception {
		// The assertion needs only 上门加油. The printed text and the saved image are for whoever
		// reads the run.
		MainActivity main = launch();
		String shown = screen(main);
		System.out.println("Main screen:\n" + shown + "Saved " + png(main, "main-screen"));
		assertTrue(shown.contains("上门加油"));
	}
}
