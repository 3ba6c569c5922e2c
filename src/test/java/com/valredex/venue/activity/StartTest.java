/*
 * Startup screens are driven under Robolectric against the local VenueServer, which setUp ensures
 * is running before each test. The tests cover the splash guide leading to login, auto-login from
 * saved credentials, local and server checks on the login form, main-tab switching with
 * double-back exit, the crash handler chain, and closing all open screens. App state passes
 * between screens through SettingUtil, and launched screens are seen only as intents from the
 * shadow activity.
 */
package com.valredex.venue.activity;

import static com.valredex.venue.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valredex.venue.CrashHandler;
import com.valredex.venue.R;
import com.valredex.venue.WhApplication;
import com.valredex.venue.config.ConfigManager;
import com.valredex.venue.util.SettingUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import venue.server.VenueServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	static final String USER = "13800138000", PWD = "venue123";
	Application app;
	SettingUtil setting;

	@Before
	public void setUp() {
		VenueServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		// The phone-state permission is granted before any activity is set up.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setting = SettingUtil.getInstance(app);
	}

	/**
	 * Each call removes the intent from the shadow's queue, so consecutive calls see consecutive
	 * launches; null means nothing was started.
	 */
	private Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void assertOpens(Activity activity, Class<?> cls) {
		Intent intent = next(activity);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void firstStartShowsGuideThenLogin() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertEquals("main_container", splash.getResources().getResourceEntryName(R.id.main_container));
		assertEquals("A" + ConfigManager.getVersionName(app), WhApplication.getAppVer());
		// After a first start, the stored guide marker equals the current version code.
		assertEquals(ConfigManager.getVersionCode(app), setting.isShowedUserGuide());
		TextView now = (TextView) splash.findViewById(R.id.now);
		assertEquals(View.GONE, now.getVisibility());
		((ViewPager) splash.findViewById(R.id.images_viewpager)).setCurrentItem(1, false);
		// The start button becomes visible once a page-scroll callback reports page 1.
		splash.onPageScrolled(1, 0, 0);
		assertEquals(View.VISIBLE, now.getVisibility());
		now.performClick();
		// The splash finishes asynchronously, so the looper is run until it does.
		await(() -> splash.isFinishing());
		assertOpens(splash, LoginActivity.class);
	}

	@Test
	public void nextStartLogsInBySavedCredentials() {
		// With the guide marked as seen for this version, the splash skips it; it then routes on
		// whether credentials are saved.
		setting.saveShowedUserGuideState(ConfigManager.getVersionCode(app));
		// With no saved credentials, the splash opens login.
		SplashActivity noCredentials = Robolectric.setupActivity(SplashActivity.class);
		await(() -> noCredentials.isFinishing());
		assertOpens(noCredentials, LoginActivity.class);
		setting.saveUserName(USER);
		setting.saveLoginPwd(PWD);
		// With the saved user name and password, the splash opens the main screen.
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		await(() -> splash.isFinishing());
		assertOpens(splash, MainActivity.class);
	}

	@Test
	public void loginChecksInputThenServer() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		EditText phone = (EditText) login.findViewById(R.id.register_phone);
		EditText pwd = (EditText) login.findViewById(R.id.pwd);
		// Each row holds phone, password and the label used in the failure message. The cases are
		// an empty phone, a password with non-ASCII characters, and a 5-character password.
		String[][] refused = { { "", "abcdef", "string28" }, { USER, "密码abcd", "string29" },
				{ USER, "abcde", "string30" } };
		int[] messages = { R.string.string28, R.string.string29, R.string.string30 };
		for (int i = 0; i < refused.length; i++) {
			phone.setText(refused[i][0]);
			pwd.setText(refused[i][1]);
			login.findViewById(R.id.login).performClick();
			// These refusals show their toast at once, so no await is needed.
			assertEquals(refused[i][2], login.getString(messages[i]), ShadowToast.getTextOfLatestToast());
		}
		phone.setText(USER);
		pwd.setText("wrong-password");
		login.findViewById(R.id.login).performClick();
		// A wrong password passes the local checks and is refused by the server, and no screen is
		// started.
		await(() -> ShadowToast.getTextOfLatestToast().equals("用户名或密码错误"));
		assertNull(next(login));
		pwd.setText(PWD);
		login.findViewById(R.id.login).performClick();
		await(() -> login.isFinishing());
		assertOpens(login, MainActivity.class);
		// A successful login stores venue id "1" from the server's reply.
		assertEquals("1", setting.getVenueID());

		login.findViewById(R.id.login_contact).performClick();
		Intent dial = next(login);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The contact button opens the dialer with the number from string26 and does not place a
		// call.
		assertEquals("tel:" + login.getString(R.string.string26), dial.getDataString());
	}

	@Test
	public void mainTabsSwapFragmentsAndBackTwiceExits() {
		setting.saveVenueID("1");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		int[] tabs = { R.id.rl_booksearch, R.id.rl_consume, R.id.rl_venuecenter, R.id.rl_check_code };
		String[] tags = { "bookSearch", "consume", "venuecenter", "checkfragment" };
		// The check tab's fragment is the one shown when the main screen opens.
		assertEquals("checkfragment", shownTag(main));
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(tags[i], shownTag(main));
			for (int tab : tabs) {
				// Only the selected tab's text uses tabcolor; every other tab uses edittext.
				int colour = main.getResources().getColor(tab == tabs[i] ? R.color.tabcolor : R.color.edittext);
				assertEquals(colour, ((TextView) main.findViewById(tab)).getCurrentTextColor());
			}
		}
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and shows the exit hint; the second finishes the
		// activity.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.string27), ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	private String shownTag(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.main_container).getTag();
	}

	@Test
	public void crashIsLoggedThenHandedOn() throws Exception {
		// The previous default handler is kept and restored in finally, so other tests run with
		// the usual handler.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handed = { null };
		try {
			// A recording handler is installed first, so init(app) chains to it; the assertion
			// then shows the crash was handed on unchanged.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
			CrashHandler.getInstance().init(app);
			RuntimeException crash = new RuntimeException("crash in test");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handed[0]);
			// The crash log is expected among files starting with "crash-" in the app's files
			// directory.
			File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
			assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("crash in test"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void killActivitiesClosesOpenScreens() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		FeedBackActivity feedback = Robolectric.setupActivity(FeedBackActivity.class);
		((WhApplication) app).killActivities();
		assertTrue(login.isFinishing());
		assertTrue(feedback.isFinishing());
	}
}
