/*
 * Drives the booking-search tab, choosing the hourly, ticket, member-card or coupon area through
 * the title popup. For the hourly grid, each cell's state is read from its background resource,
 * and a horizontal drag is checked to move the hour header too. Closing and reopening slots and
 * saving them is checked through the day's count after the reload. The list areas check each row's
 * name and sold count for the picked day. The coupon list pages in from its footer and reloads on
 * a pull, and every list ends with a pull the server refuses for venue 2.
 */
package com.valredex.venue.fragment;

import static com.valredex.venue.TestUtil.await;
import static com.valredex.venue.TestUtil.drag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valredex.venue.R;
import com.valredex.venue.activity.MainActivity;
import com.valredex.venue.util.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import venue.server.VenueServer;

@RunWith(RobolectricTestRunner.class)
public class ConsumeSearchTest {
	/**
	 * Cell states are told apart by the drawable resource their backgrounds were made from.
	 */
	static final int FREE = R.drawable.yuding_bg_white, BOOKED = R.drawable.yuding_bg_blue,
			CLOSED = R.drawable.yuding_bg_juhong, NO_PRICE = R.drawable.yuding_bg_gray;
	MainActivity main;
	ViewGroup area;

	// the booking-search tab, switched through the title's popup to area pos (seed: hourly, ticket, member card, coupon)
	private void open(int pos) {
		VenueServer.ensureStarted();
		SettingUtil.getInstance(RuntimeEnvironment.getApplication()).saveVenueID("1");
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.rl_booksearch).performClick();
		ViewGroup box = (ViewGroup) main.findViewById(R.id.search_container);
		await(() -> box.getChildCount() > 0);
		// Position 0 is the area shown first, so no popup is used.
		if (pos > 0) {
			main.findViewById(R.id.title_text).performClick();
			ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.area_list);
			areas.performItemClick(null, pos, pos);
			shadowOf(Looper.getMainLooper()).idle();
		}
		area = (ViewGroup) box.getChildAt(0);
	}

	// a label of the hour header or the field column
	private String label(int scroll, int i) {
		// The scroll view's first child holds the labels; each label cell's first child is its
		// TextView.
		ViewGroup box = (ViewGroup) ((ViewGroup) area.findViewById(scroll)).getChildAt(0);
		return ((TextView) ((ViewGroup) box.getChildAt(i)).getChildAt(0)).getText().toString();
	}

	private View cell(int row, int col) {
		// Rows are fields and columns are hours: row = field - 1 and column = hour - 8, so cell(1,
		// 6) is field 2 at 14:00.
		ViewGroup grid = (ViewGroup) ((ViewGroup) area.findViewById(R.id.scroll_content)).getChildAt(0);
		return ((ViewGroup) ((ViewGroup) grid.getChildAt(row)).getChildAt(col)).getChildAt(0);
	}

	private int bg(int row, int col) {
		return shadowOf(cell(row, col).getBackground()).getCreatedFromResId();
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// the date strip's items (HListView: scroller, row, items)
	private View day(int id, int i) {
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) area.findViewById(id)).getChildAt(0)).getChildAt(0)).getChildAt(i);
	}

	@Test
	public void hourlyGridShowsDaysAndSavesClosedAndOpenedSlots() {
		open(0);
		ViewGroup grid = (ViewGroup) ((ViewGroup) area.findViewById(R.id.scroll_content)).getChildAt(0);
		await(() -> grid.getChildCount() > 0);
		// seed: 08:00-22:00, 11 fields, 12:00 unpriced; today field 2 booked at 10, closed at 14, field 1 booked at 19, 20
		assertEquals(11, grid.getChildCount());
		// 14 hourly columns for 08:00-22:00, while the header has 15 labels, indexed 0 to 14.
		assertEquals(14, ((ViewGroup) grid.getChildAt(1)).getChildCount());
		assertEquals("8:00 22:00", label(R.id.scroll_top, 0) + " " + label(R.id.scroll_top, 14));
		assertEquals("2号场", label(R.id.scroll_left, 1));
		assertEquals("30.0", ((TextView) cell(0, 0)).getText().toString());
		int[][] want = { { 0, 0, FREE }, { 0, 4, NO_PRICE }, { 1, 2, BOOKED }, { 1, 6, CLOSED }, { 0, 11, BOOKED } };
		for (int[] w : want)
			assertEquals(w[0] + "/" + w[1], w[2], bg(w[0], w[1]));
		// The unpriced 12:00 cell, column 4, shows no price text.
		assertEquals("", ((TextView) cell(0, 4)).getText().toString());
		// The hourly date strip has 7 days; today's count reads 139 in the seed.
		assertEquals(7, ((ViewGroup) day(R.id.time_list_hour, 0).getParent()).getChildCount());
		assertEquals("139", text(day(R.id.time_list_hour, 0), R.id.num));
		// a drag on the grid scrolls the hour header along
		View content = area.findViewById(R.id.scroll_content);
		// The finger moves 100 px left in 10 steps, so both the grid and the hour header end at
		// scrollX 100.
		drag(content, 200, 20, 100, 20);
		assertEquals(100, content.getScrollX());
		assertEquals(100, area.findViewById(R.id.scroll_top).getScrollX());

		// day +3: field 1 closed at 8; close field 1 at 9 and field 2 at 8, reopen field 1 at 8,
		// close field 11 at 9 and field 1 at 19 (column 1, row 10 and column 11, row 0)
		int before = Integer.parseInt(text(day(R.id.time_list_hour, 3), R.id.num));
		// Each tap below toggles a cell between free and closed; nothing is sent until bookButton
		// is pressed.
		day(R.id.time_list_hour, 3).performClick();
		await(() -> bg(0, 0) == CLOSED);
		cell(0, 1).performClick();
		cell(1, 0).performClick();
		cell(0, 0).performClick();
		cell(10, 1).performClick();
		cell(0, 11).performClick();
		assertEquals(CLOSED, bg(10, 1));
		assertEquals(CLOSED, bg(0, 11));
		area.findViewById(R.id.bookButton).performClick();
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// the reload after saving
		await(() -> text(day(R.id.time_list_hour, 3), R.id.num).equals("" + (before - 3)));
		assertEquals(CLOSED, bg(0, 1));
		assertEquals(CLOSED, bg(1, 0));
		assertEquals(FREE, bg(0, 0));
		assertEquals(CLOSED, bg(10, 1));
		assertEquals(CLOSED, bg(0, 11));
		area.findViewById(R.id.bookButton).performClick();
		// A second save with nothing changed is refused locally with a toast.
		assertEquals("您未占用场地，也未开放场地", ShadowToast.getTextOfLatestToast());

		// a refused reload leaves the grid as it was, and its cells still take taps
		SettingUtil.getInstance(RuntimeEnvironment.getApplication()).saveVenueID("2");
		// Venue 2 is unknown to the server, so this reload ends in a refusal toast.
		day(R.id.time_list_hour, 5).performClick();
		await(() -> "场馆不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Cell (0, 0) was free after the save and turns closed on tap.
		cell(0, 0).performClick();
		assertEquals(CLOSED, bg(0, 0));
	}

	// a pull that the server refuses (unknown venue) ends the refresh
	private void failedPullEnds(ListView list) {
		SettingUtil.getInstance(RuntimeEnvironment.getApplication()).saveVenueID("2");
		// A slow drag from y 10 to y 400 pulls the header well down and releases it, which starts
		// a refresh.
		drag(list, 100, 10, 100, 400);
		await(() -> "场馆不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The header spinner being gone shows the refused refresh still reached onRefreshComplete.
		assertEquals(View.GONE, list.findViewById(R.id.head_progressBar).getVisibility());
	}

	private int rows(ListView l) {
		// Subtracts the pull header and the footer; -1 means the list has no adapter yet.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - 2;
	}

	// row i below the pull header: name and sold count
	private String row(ListView l, int i) {
		View v = l.getAdapter().getView(i + 1, null, l);
		return text(v, R.id.search_type) + " " + text(v, R.id.search_sale);
	}

	@Test
	public void ticketAreaListsThePickedDaysOrders() {
		open(1);
		assertEquals("游泳馆", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
		ListView list = (ListView) area.findViewById(R.id.search_list);
		// The day first shown lists the morning session with 2 sold and the afternoon session with
		// 0.
		await(() -> rows(list) == 2 && row(list, 0).equals("上午场 09:00-12:00 2"));
		assertEquals("下午场 14:00-18:00 0", row(list, 1));
		day(R.id.time_list, 32).performClick(); // today + 2
		await(() -> row(list, 1).equals("下午场 14:00-18:00 1"));
		assertEquals("上午场 09:00-12:00 0", row(list, 0));
		failedPullEnds(list);
	}

	@Test
	public void memberCardAreaListsItsOrders() {
		open(2);
		ListView list = (ListView) area.findViewById(R.id.search_list);
		await(() -> rows(list) == 2);
		assertEquals("月卡 1", row(list, 0));
		assertEquals("季卡 0", row(list, 1));
		failedPullEnds(list);
	}

	@Test
	public void couponListLoadsNextPageAtTheEndAndRefreshesOnPull() {
		open(3);
		ListView list = (ListView) area.findViewById(R.id.search_list);
		// The first coupon page holds 50 rows.
		await(() -> rows(list) == 50);
		assertEquals("游泳体验券 1", row(list, 0));
		// the footer ends the list
		list.getAdapter().getView(51, null, list).performClick();
		await(() -> rows(list) == 55);
		assertEquals("通用体验券53 0", row(list, 54));
		// Pulling from the top reloads the first page, bringing the list back to 50 rows.
		drag(list, 100, 10, 100, 400);
		await(() -> rows(list) == 50);
		failedPullEnds(list);
	}
}
