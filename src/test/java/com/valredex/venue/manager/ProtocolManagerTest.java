/*
 * Robolectric tests of ProtocolManager against VenueServer. One test shows an image with the
 * loading icon first, then checks that the image comes from the memory cache and later from the
 * file cache, and that cleanBitmap and cleanCache remove it; it also checks that a config's
 * loading and failure bitmaps are used. The other logs in, then follows the server's cookies from
 * the manager's store into PreferencesCookieStore and out again. setUp releases the singleton, so
 * each test starts from a new manager.
 */
package com.valredex.venue.manager;

import static com.valredex.venue.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.valredex.venue.util.JsonUtil;

import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.PreferencesCookieStore;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import venue.server.VenueServer;

// Images and cookies through ProtocolManager
@RunWith(RobolectricTestRunner.class)
public class ProtocolManagerTest {
	/**
	 * The served image is 64 pixels wide, while the loading icon is 48, and the tests tell the two
	 * apart by that width.
	 */
	private static final String IMG = "http://api.venue.example/img/venue.png";
	private Application app;

	@Before
	public void setUp() {
		VenueServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		ProtocolManager.getInstance(app).release();
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static void showAndWait(ProtocolManager pm, ImageView view) throws InterruptedException {
		pm.disPlay(view, IMG);
		await(() -> shown(view).getWidth() == 64);
	}

	@Test
	public void showsCachesAndDropsImages() throws Exception {
		ProtocolManager pm = ProtocolManager.getInstance(app);
		// Emptied first, so that no file left by an earlier run can skip the loading icon.
		pm.cleanCache();
		ImageView view = new ImageView(app);
		pm.disPlay(view, IMG);
		assertEquals(48, shown(view).getWidth()); // the loading icon
		await(() -> shown(view).getWidth() == 64);
		// The view holds the very Bitmap object kept in the memory cache.
		assertSame(shown(view), pm.getBitMap(IMG));

		pm.release(); // a new manager starts with an empty memory cache and finds the file
		pm = ProtocolManager.getInstance(app);
		assertEquals(64, pm.getBitMap(IMG).getWidth());
		showAndWait(pm, view);
		pm.cleanBitmap(IMG);
		// After cleanBitmap, getBitMap finds the image neither in memory nor on file.
		assertNull(pm.getBitMap(IMG));
		showAndWait(pm, view);
		pm.cleanCache();
		assertNull(pm.getBitMap(IMG));

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		config.setLoadfailBitmap(Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
		// The missing url fails, so the 2x2 loading bitmap gives way to the 3x3 failure bitmap.
		pm.loadImage(view, "http://api.venue.example/img/missing.png", config);
		assertSame(config.getLoadingBitmap(), shown(view));
		await(() -> shown(view) == config.getLoadfailBitmap());
	}

	@Test
	public void keepsServerCookies() throws Exception {
		ProtocolManager pm = ProtocolManager.getInstance(app);
		// A one-slot array lets the anonymous callback store its result, since captured locals
		// must be effectively final.
		String[] reply = new String[1];
		pm.postJson("http://venue-api.example/BaseFunction/Login", JsonUtil.login("13800138000", "venue123"),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						reply[0] = t;
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						reply[0] = "failed " + errorNo + " " + strMsg;
					}
				});
		await(() -> reply[0] != null);
		// On failure, the assertion message is the reply itself, holding the error number and
		// message.
		assertTrue(reply[0], reply[0].contains("\"100\""));
		List<Cookie> cookies = pm.getCookieStore().getCookies();
		assertFalse(cookies.isEmpty());

		// addCookie copies the manager's cookies into PreferencesCookieStore, where a new store
		// reads the same name and value back; clearCookie then empties it.
		pm.addCookie();
		List<Cookie> kept = new PreferencesCookieStore(app).getCookies();
		assertEquals(cookies.get(0).getName(), kept.get(0).getName());
		assertEquals(cookies.get(0).getValue(), kept.get(0).getValue());
		pm.clearCookie();
		assertTrue(new PreferencesCookieStore(app).getCookies().isEmpty());
		pm.synCookies();
	}
}
