/*
 * Drives the consume tab of the main screen. The card code 33330001 is consumed directly through
 * ProtocolManager. The test then checks that the day's consumed total and the card row's count
 * each rise by that one use, that the date dialog switches days, and that the card row opens its
 * records and then the order detail. Finally it checks that a sport tab filters the list and that
 * footer taps page in 5 more rows, including after a reload. Helpers read rows through the
 * adapter, skipping the pull header at position 0 and the footer at the end.
 */
package com.valredex.venue.fragment;

import static com.valredex.venue.TestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.activity.ConsumeActivity;
import com.valredex.venue.activity.ConsumeDetailActivity;
import com.valredex.venue.activity.MainActivity;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;

import it.sephiroth.android.library.widget.HListView;

import java.time.LocalDate;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import venue.server.VenueServer;

// code of the seed consumed here: 33330001 (member card 月卡, 199)
@RunWith(RobolectricTestRunner.class)
public class ConsumeCountTest {
	MainActivity main;

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	// list row i (after the pull header), or null
	static View row(ListView lv, int i) {
		// Example: with 52 adapter entries (header, 50 rows, footer), i = 49 maps to position 50
		// and i = 50 returns null.
		return i + 1 < lv.getAdapter().getCount() - 1 ? lv.getAdapter().getView(i + 1, null, lv) : null;
	}

	/**
	 * Index of the first row whose type reads 月卡, or -1 when none is listed.
	 */
	int cardRow(ListView lv) {
		for (int i = 0; row(lv, i) != null; i++)
			if (text(row(lv, i), R.id.consume_type).equals("月卡"))
				return i;
		return -1;
	}

	double money(int id) {
		String s = text(main, id);
		// Takes everything after the ￥ sign; "已销售：￥0.0" parses to 0.0.
		return Double.parseDouble(s.substring(s.indexOf('￥') + 1));
	}

	void pickDay(int y, int m, int d) {
		// clr_msg opens the date dialog; m is zero-based, as DatePicker expects.
		main.findViewById(R.id.clr_msg).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.np_date)).updateDate(y, m, d);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void consumedCodeIsCountedAndOpensItsOrder() {
		VenueServer.ensureStarted();
		SettingUtil.getInstance(RuntimeEnvironment.getApplication()).saveVenueID("1");
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rl_consume).performClick();
		ListView lv = (ListView) main.findViewById(R.id.consume_list);
		// The list loads over HTTP, so the wait covers both the adapter and the card row.
		await(() -> lv.getAdapter() != null && cardRow(lv) >= 0);
		assertEquals(main.getString(R.string.string13), text(main, R.id.clr_msg));
		double consumed = money(R.id.already_consume);
		// The counts before consuming, to compare after one use.
		String before = text(row(lv, cardRow(lv)), R.id.consume_consume);

		boolean[] done = { false };
		ProtocolManager.getInstance(main).postJson("http://venue-api.example/BaseFunction/Consume",
				JsonUtil.postCheckInfo("33330001", "1", 0), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// The wait ends only on a reply containing the quoted "100".
						done[0] = t.contains("\"100\"");
					}
				});
		await(() -> done[0]);

		// A day on which the seed has no sales, which also shows that the label turns into a
		// month-day form.
		pickDay(2020, 0, 1);
		await(() -> text(main, R.id.already_saled).equals("已销售：￥0.0"));
		assertEquals("01-01", text(main, R.id.clr_msg));
		assertEquals(0, money(R.id.already_consume), 0);
		LocalDate today = LocalDate.now();
		pickDay(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		await(() -> money(R.id.already_consume) > 0);
		assertEquals(main.getString(R.string.string13), text(main, R.id.clr_msg));
		// The expected total is rounded down to one decimal. Example: 100.25 + 199 = 299.25, times
		// 10 gives 2992.5, floored to 2992, so 299.2.
		assertEquals(Math.floor((consumed + 199) * 10) / 10, money(R.id.already_consume), 0.001);
		// A label like "已消费3" gives n = 3.
		int n = Integer.parseInt(before.replace("已消费", ""));
		assertEquals("已消费" + (n + 1), text(row(lv, cardRow(lv)), R.id.consume_consume));

		// The header sits at position 0, so row i is clicked at i + 1.
		lv.performItemClick(null, cardRow(lv) + 1, 0);
		Intent records = shadowOf(main).getNextStartedActivity();
		// The records screen receives today's date as an ISO string.
		assertEquals(today.toString(), records.getStringExtra("Date"));
		Activity con = Robolectric.buildActivity(ConsumeActivity.class, records).setup().get();
		ListView cl = (ListView) con.findViewById(R.id.con_list);
		await(() -> cl.getAdapter() != null && row(cl, 0) != null);
		assertEquals("月卡", text(con, R.id.con_type_type));
		assertEquals("已消费：" + (n + 1), text(con, R.id.con_consume_num));
		int i = 0;
		while (!text(row(cl, i), R.id.con_consume_code).equals("33330001"))
			i++;
		cl.performItemClick(null, i + 1, 0);
		await(() -> shadowOf(con).peekNextStartedActivity() != null);
		Activity detail = Robolectric.buildActivity(ConsumeDetailActivity.class,
				shadowOf(con).getNextStartedActivity()).setup().get();
		assertEquals("33330001", text(detail, R.id.consume_consumecode));
		assertEquals("刘洋", text(detail, R.id.consume_booker));
		View item = ((ViewGroup) detail.findViewById(R.id.order_list_container)).getChildAt(0);
		assertEquals("月卡", text(item, R.id.order_time));
		assertEquals("X1", text(item, R.id.order_num));

		HListView tabs = (HListView) main.findViewById(R.id.venue_sports);
		tabs.performItemClick(null, 4, 4);
		await(() -> text(row(lv, 0), R.id.consume_sport).equals(main.getString(R.string.string11)));
		for (i = 0; row(lv, i) != null; i++)
			assertEquals(main.getString(R.string.string11), text(row(lv, i), R.id.consume_sport));
		// Exactly 50 rows, one full page, after the sport filter.
		assertEquals(50, i);
		// a short page locks paging; the next full page opens it again
		for (int k = 0; k < 2; k++) {
			if (k > 0) {
				pickDay(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
				// 52 entries is a first page of 50 rows plus header and footer.
				await(() -> lv.getAdapter().getCount() == 52);
			}
			// Position 51 is the footer after 50 rows; tapping it asks for the next page, which
			// brings the rows to 55 (57 entries).
			lv.getAdapter().getView(51, null, lv).performClick();
			await(() -> lv.getAdapter().getCount() == 57);
		}
	}
}
