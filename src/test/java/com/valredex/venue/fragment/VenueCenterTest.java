/*
 * Robolectric tests of the venue-centre screen of MainActivity, run against VenueServer: the
 * message list's paging, refresh and clearing, the feedback form's length limit and sending, the
 * contact and logout rows, and the update download. setUp saves a user, password and venue into
 * SettingUtil before MainActivity is built, then clicks rl_venuecenter so that the centre's rows
 * exist for every test. open() clicks a row, checks which activity it started and builds that
 * activity from the same intent, so the new screen sees exactly what main sent. rows() and await()
 * let each check wait for the list's background loading to finish.
 */
package com.valredex.venue.fragment;

import static com.valredex.venue.TestUtil.await;
import static com.valredex.venue.TestUtil.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.activity.FeedBackActivity;
import com.valredex.venue.activity.LoginActivity;
import com.valredex.venue.activity.MainActivity;
import com.valredex.venue.activity.MessageActivity;
import com.valredex.venue.activity.SplashActivity;
import com.valredex.venue.config.ConfigManager;
import com.valredex.venue.util.SettingUtil;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import venue.server.VenueServer;

@RunWith(RobolectricTestRunner.class)
public class VenueCenterTest {
	Application app;
	SettingUtil setting;
	MainActivity main;

	@Before
	public void setUp() {
		VenueServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		setting = SettingUtil.getInstance(app);
		// Saved before setupActivity so the activity reads them as it is created; the venue name
		// is the text checked on R.id.count.
		setting.saveUserName("13800138000");
		setting.saveLoginPwd("venue123");
		setting.saveVenueID("1");
		setting.saveVenueName("星河体育馆");
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rl_venuecenter).performClick();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Draining the main looper runs the work posted by the dialog's click, so the assertions
		// see its result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends Activity> T open(int row, Class<T> cls) {
		main.findViewById(row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Fails early with a readable class-name mismatch when the row starts some other screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Counts data rows only: an adapter of 22 items with one header and one footer gives 20.
		// With no adapter yet it gives -1, so an await for 0 rows cannot pass before the list is
		// filled.
		return a == null ? -1 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void messagesPageThenClearForGood() {
		MessageActivity msgs = open(R.id.center_msg, MessageActivity.class);
		ListView list = (ListView) msgs.findViewById(R.id.msg_list);
		// The first page holds 20 messages.
		await(() -> rows(list) == 20);
		// The first data row sits right after the headers, so the header count is its adapter
		// position.
		View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("场馆通知 1", ((TextView) first.findViewById(R.id.msg_title)).getText().toString());
		// The last adapter position is the footer, whose load_more_tv shows the load-more state.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		TextView tips = (TextView) footer.findViewById(R.id.load_more_tv);
		footer.performClick();
		// The second page brings the total to 25, and the footer then shows the end-of-list text.
		await(() -> rows(list) == 25);
		assertEquals(msgs.getString(R.string.p2refresh_end_load_more), tips.getText().toString());
		// the end once more asks for no further page
		footer.performClick();
		assertEquals(msgs.getString(R.string.p2refresh_end_load_more), tips.getText().toString());
		assertEquals(View.GONE, footer.findViewById(R.id.loading_progressbar).getVisibility());
		// a pull shows the first page again, and the rest loads again at the end
		drag(list, 100, 10, 100, 400);
		await(() -> rows(list) == 20);
		// After the refresh only the first page is loaded, so the footer offers click-to-load-more
		// again.
		assertEquals(msgs.getString(R.string.p2refresh_end_click_load_more), tips.getText().toString());
		footer.performClick();
		await(() -> rows(list) == 25);
		assertEquals(msgs.getString(R.string.p2refresh_end_load_more), tips.getText().toString());
		// cleared on a second screen: a pull here empties the list, and the end asks no further page
		MessageActivity other = open(R.id.center_msg, MessageActivity.class);
		ListView otherList = (ListView) other.findViewById(R.id.msg_list);
		await(() -> rows(otherList) == 20);
		other.findViewById(R.id.clr_msg).performClick();
		// The clear is confirmed through the dialog's sure button.
		tapInDialog(R.id.sure);
		await(() -> rows(otherList) == 0);
		TextView none = (TextView) msgs.findViewById(R.id.no_msg);
		drag(list, 100, 10, 100, 400);
		// The first screen learns of the clearing only through this pull; it then shows the no_msg
		// text and holds no rows.
		await(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(msgs.getString(R.string.string32), none.getText().toString());
		assertEquals(0, rows(list));
		footer.performClick();
		await(() -> tips.getText().toString().equals(msgs.getString(R.string.p2refresh_end_load_more)));
		assertEquals(View.GONE, footer.findViewById(R.id.loading_progressbar).getVisibility());
	}

	@Test
	public void feedbackCountsRefusesEmptyAndSends() {
		FeedBackActivity feedback = open(R.id.center_feedback, FeedBackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.message_suggest);
		TextView left = (TextView) feedback.findViewById(R.id.numbers);
		View submit = feedback.findViewById(R.id.clr_msg);
		submit.performClick();
		// An empty submit only shows string37 and leaves the screen open.
		assertEquals(feedback.getString(R.string.string37), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		text.setText("0123456789".repeat(20));
		text.setSelection(200);
		text.getText().append("x");
		// 200 characters already fill the field, so the appended x is refused: the limit is 200
		// and the counter shows 0 left.
		assertEquals(200, text.length());
		assertEquals("0", left.getText().toString());
		text.setText("场馆灯光需要检修谢谢");
		// 10 characters leave 200 - 10 = 190.
		assertEquals("190", left.getText().toString());
		// Two seconds of main-looper time pass after the first click before the button is expected
		// to be enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(submit.isEnabled());
		submit.performClick();
		// A successful send closes the screen, and string38 is the last toast.
		await(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.string38), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void centreDialsAndLogoutLeadsToLogin() {
		assertEquals("星河体育馆", text(R.id.count));
		// The version line is string21 followed by "1.1".
		assertEquals(main.getString(R.string.string21) + "1.1", text(R.id.ver));
		main.findViewById(R.id.center_contact).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The contact row opens the dialer with string26 as the number; it does not place a call.
		assertEquals("tel:" + main.getString(R.string.string26), dial.getDataString());

		main.findViewById(R.id.center_count).performClick();
		tapInDialog(R.id.cancel);
		// Cancelling the logout dialog keeps main open.
		assertFalse(main.isFinishing());
		main.findViewById(R.id.count).performClick();
		tapInDialog(R.id.sure);
		// Both center_count and count raise the logout dialog; confirming it finishes main and
		// starts LoginActivity.
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// With the permission granted and the guide marked as seen for this version code, the
		// splash screen is expected to finish into LoginActivity after the logout.
		setting.saveShowedUserGuideState(ConfigManager.getVersionCode(app));
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		await(() -> splash.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		main.findViewById(R.id.center_version).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The update notice names the newer version 1.2 through string45.
		assertEquals(main.getString(R.string.string45, "1.2"), shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// A one-slot array lets the lambda store the intent it polled, since locals used in
		// lambdas must be effectively final.
		await(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent opens the APK by MIME type and needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((install[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		File apk = new File(install[0].getData().getPath());
		assertEquals("venue-1.2.apk", apk.getName());
		try (ZipFile zip = new ZipFile(apk)) {
			// The downloaded file is a zip whose version.txt proves that the 1.2 package arrived
			// whole.
			assertEquals("venue app 1.2\n", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), "UTF-8"));
		}
		// The update notice is dismissed once the install starts.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
