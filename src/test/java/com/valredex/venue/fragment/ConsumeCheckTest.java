/*
 * Drives the main screen's check field with consumption codes and waits for either a toast or a
 * started CheckActivity. Each CheckActivity is then built from that intent to read its booker,
 * rows and total. The ticket code is consumed once, so a second check of it, an unknown code and a
 * blank code each end in a toast with no screen started.
 */
package com.valredex.venue.fragment;

import static com.valredex.venue.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.activity.CheckActivity;
import com.valredex.venue.activity.MainActivity;
import com.valredex.venue.util.SettingUtil;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import venue.server.VenueServer;

// codes of the seed used here: 11110001 (hourly, looked up only), 22220001 (ticket, consumed)
@RunWith(RobolectricTestRunner.class)
public class ConsumeCheckTest {
	MainActivity main;

	private Intent check(String code) {
		// The counts are reset so the wait in the next lines only reacts to a toast from this
		// check.
		ShadowToast.reset();
		((EditText) main.findViewById(R.id.check_custom_code)).setText(code);
		main.findViewById(R.id.num_check).performClick();
		// Either result can end the wait: a refusal toast or a started screen.
		await(() -> ShadowToast.shownToastCount() > 0 || shadowOf(main).peekNextStartedActivity() != null);
		// Returns null when the check ended in a toast only.
		return shadowOf(main).getNextStartedActivity();
	}

	private String row(CheckActivity a, int i, int id) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.check_list_container);
		// Row i is child i of the container, searched for the given text view.
		return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void codeShowsOrderAndConsumesOnce() {
		VenueServer.ensureStarted();
		SettingUtil.getInstance(RuntimeEnvironment.getApplication()).saveVenueID("1");
		main = Robolectric.setupActivity(MainActivity.class);

		Intent hourly = check("11110001");
		assertEquals("11110001", hourly.getStringExtra("CustomCode"));
		// The activity is built from the captured intent, as the main screen would launch it.
		CheckActivity a = Robolectric.buildActivity(CheckActivity.class, hourly).setup().get();
		assertEquals("张伟", ((TextView) a.findViewById(R.id.check_booker)).getText().toString());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.check_list_container)).getChildCount());
		assertEquals(LocalDate.now() + " 19:00-20:00", row(a, 0, R.id.order_time));
		assertEquals("￥50.0", row(a, 1, R.id.order_price));
		// The total in check_price is 100.0 for the two hourly rows.
		assertEquals("100.0", ((TextView) a.findViewById(R.id.check_price)).getText().toString());

		CheckActivity t = Robolectric.buildActivity(CheckActivity.class, check("22220001")).setup().get();
		assertEquals(1, ((ViewGroup) t.findViewById(R.id.check_list_container)).getChildCount());
		assertEquals(LocalDate.now() + " 上午场 09:00-12:00", row(t, 0, R.id.order_time));
		assertEquals("X2", row(t, 0, R.id.order_num));
		t.findViewById(R.id.check_con_now).performClick();
		await(() -> "消费成功".equals(ShadowToast.getTextOfLatestToast()));
		// The screen closes after a delay following the success toast, so the looper's clock is
		// moved on one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(t.isFinishing());

		// The consumed code now yields a toast naming when it was consumed, and no screen.
		assertNull(check("22220001"));
		assertTrue(ShadowToast.getTextOfLatestToast().matches("该消费码已于.*消费"));
		assertNull(check("99999999"));
		assertEquals("消费码不存在", ShadowToast.getTextOfLatestToast());
		// A single space is refused with string40.
		assertNull(check(" "));
		assertEquals(main.getString(R.string.string40), ShadowToast.getTextOfLatestToast());
	}
}
