/*
 * Launches the app's MainActivity under Robolectric against WeiboServer and plays the host's role.
 * It starts each screen the app asks for and reports external storage as mounted. When the
 * lightwb.user system property names a user, it also completes the sign-in page as a browser
 * would. follow and settle pump the main looper between steps, so background results land before
 * the next screen is inspected. The first stable screen's visible text is printed, and its drawing
 * is written to target/start-screen.png.
 */
package org.pribenia.lightwb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import weibostub.WeiboServer;

/**
 * The start, not part of the default test run: Robolectric, the host, runs the launcher activity,
 * MainActivity, against the stand-in servers, and does only the host's part (starting the screens
 * the app asks for, mounted external storage, and the sign-in page's browser when -Dlightwb.user=NAME is given). It prints
 * what the first screen shows and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		WeiboServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = follow(Robolectric.buildActivity(MainActivity.class).setup().get());
		String user = System.getProperty("lightwb.user");
		if (user != null && screen instanceof SinaLoginActivity) {
			// the browser's part: fill in the sign-in page and hand its redirect to the WebView
			HttpURLConnection form = (HttpURLConnection) new URL(
					"https://api.weibo.com/oauth2/authorize").openConnection();
			form.setInstanceFollowRedirects(false);
			form.setDoOutput(true);
			form.getOutputStream().write(("redirect_uri=" + URLEncoder.encode(SinaLoginActivity.REDIRECT_URI, "UTF-8")
					+ "&screen_name=" + URLEncoder.encode(user, "UTF-8")).getBytes("UTF-8"));
			String redirect = form.getHeaderField("Location");
			WebView webView = ((SinaLoginActivity) screen).webView;
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
			screen = follow(screen);
		}
		settle();
		System.out.println("First screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		View root = screen.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size. settle runs first so pending
		// main-looper work has been applied, and native graphics mode makes the draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start-screen.png");
	}

	/** Lets the app's background work finish, then starts each screen the current one asked for. */
	@SuppressWarnings("unchecked")
	private static Activity follow(Activity screen) throws Exception {
		// Each round settles for about a second, and a newly started screen resets the count. A
		// screen that is not finishing is returned after more than twenty quiet rounds. A
		// finishing screen that starts nothing is returned anyway once the 200 rounds run out.
		for (int i = 0; i < 200; i++) {
			settle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				// The started intent's component names the class, which is then built, created and
				// made visible as the host would do.
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				screen = Robolectric.buildActivity(type, next).setup().visible().get();
				i = 0;
			} else if (!screen.isFinishing() && i > 20) {
				return screen;
			}
		}
		return screen;
	}

	private static void settle() throws InterruptedException {
		// Twenty idle-and-sleep passes, about a second, give background threads time to post their
		// results to the main looper.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so only text a user could see is printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
