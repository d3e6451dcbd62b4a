/*
 * Robolectric tests of shared pieces that need no server: the area query in DbHelper, the
 * letter-header list adapter, strict date checks, the date wheel and the flow layout of tags. Each
 * test builds its own objects from the application context and checks their output directly.
 */
package com.brileno.internpool;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ListView;

import com.brileno.internpool.db.DbHelper;
import com.brileno.internpool.third_party.abc_group.LetterCursorAdapter;
import com.brileno.internpool.third_party.wheel.DateFormatUtil;
import com.brileno.internpool.third_party.wheel.DatePickerWheel;

@RunWith(RobolectricTestRunner.class)
public class SharedUiTest {
	Context ctx = RuntimeEnvironment.getApplication();

	/** The shipped areas plus one name without a letter (empty first_letter). */
	private Cursor areasWithOther(DbHelper db) {
		db.open();
		// Adds id 99 with an empty first_letter, making 35 rows; DbHelper's open() must come
		// first.
		db.getWritableDatabase().execSQL("INSERT INTO area (id, name, first_letter) VALUES (?, ?, ?)", new Object[] { 99, "其他", "" });
		return db.queryAreas();
	}

	@Test
	public void areasSortedByLetterWithHashLast() {
		DbHelper db = new DbHelper(ctx);
		Cursor c = areasWithOther(db);
		assertEquals(35, c.getCount());
		String previous = "";
		while (c.moveToNext()) {
			String letter = c.getString(c.getColumnIndex("first_letter"));
			// The row with no letter must come last and be labelled "#". Every other row has one
			// capital letter, in non-decreasing order.
			if (c.isLast()) {
				assertEquals("#", letter);
				assertEquals(99, c.getInt(c.getColumnIndex("_id")));
			} else {
				assertTrue(letter.matches("[A-Z]") && letter.compareTo(previous) >= 0);
			}
			if (c.getInt(c.getColumnIndex("_id")) == 3) assertEquals("北京", c.getString(c.getColumnIndex("name")));
			previous = letter;
		}
		c.close();
		db.close();
		assertFalse(db.isOpen());
	}

	@Test
	public void letterHeadersOnlyAtSectionStarts() {
		DbHelper db = new DbHelper(ctx);
		Cursor c = areasWithOther(db);
		// The index alphabet ends with "#", matching the label the query gives rows without a
		// letter.
		AlphabetIndexer indexer = new AlphabetIndexer(c, c.getColumnIndex("first_letter"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
		LetterCursorAdapter adapter = new LetterCursorAdapter(c, ctx, indexer);
		ListView parent = new ListView(ctx);
		String previous = "";
		int headers = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, parent);
			c.moveToPosition(i);
			String letter = c.getString(c.getColumnIndex("first_letter"));
			boolean shown = item.findViewById(R.id.letter_item_header).getVisibility() == View.VISIBLE;
			// A header shows exactly when a row's letter differs from the row before it; the row's
			// letter is the failure message.
			assertEquals(letter, !letter.equals(previous), shown);
			if (shown) headers++;
			previous = letter;
		}
		// 16 headers means 16 distinct letters in the sorted list, "#" included.
		assertEquals(16, headers);
		db.close();
	}

	@Test
	public void dateFormatIsStrict() {
		assertTrue(DateFormatUtil.isDate("2016-02-29", "yyyy-MM-dd"));
		// 2015 is not a leap year, so 29 February must be refused rather than rolled over to
		// March.
		assertFalse(DateFormatUtil.isDate("2015-02-29", "yyyy-MM-dd"));
		assertFalse(DateFormatUtil.isDate("2016-13-01", "yyyy-MM-dd"));
		assertFalse(DateFormatUtil.isDate("2016-01-01x", "yyyy-MM-dd"));
		assertFalse(DateFormatUtil.isDate("", "yyyy-MM-dd"));
	}

	@Test
	public void datePickerTakesZeroBasedMonth() {
		View view = LayoutInflater.from(ctx).inflate(R.layout.wheel_item, null);
		DatePickerWheel wheel = new DatePickerWheel(view, false);
		// Months are zero-based here: 1 gives "02", and 11 gives "12" below.
		wheel.initDatePicker(2016, 1, 29);
		assertEquals("2016-02-29", wheel.getDate());
		wheel.initDatePicker(2016, 11, 5);
		assertEquals("2016-12-05", wheel.getDate());
	}

	@Test
	public void flowLayoutRowsAndClicks() {
		XCFlowLayout flow = new XCFlowLayout(ctx, null);
		for (int i = 0; i < 5; i++) {
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 40);
			lp.leftMargin = 10;
			flow.addView(new View(ctx), lp);
		}
		final List<View> clicked = new ArrayList<View>();
		flow.setOnItemClickListener(new XCFlowLayout.OnItemClickListener() {
			public void onItemClick(View view) {
				clicked.add(view);
			}
		});
		// Each child needs 100 plus a left margin of 10, which is 110. Two children fill 220 of
		// the 300, and a third would need 330, so the rows hold 2, 2 and 1 children, and 3 rows of
		// 40 give 120.
		flow.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 300, flow.getMeasuredHeight());
		assertEquals(120, flow.getMeasuredHeight());
		assertEquals(3, flow.allViews.size());
		assertEquals(2, flow.allViews.get(1).size());
		assertEquals(1, flow.allViews.get(2).size());
		View third = flow.getChildAt(2);
		assertSame(third, flow.allViews.get(1).get(0));
		// The third child opens row 1, so its left edge is just its margin of 10 and its top is
		// one row height, 40.
		assertEquals(10, third.getLeft());
		assertEquals(40, third.getTop());
		third.performClick();
		assertEquals(1, clicked.size());
		assertSame(third, clicked.get(0));
	}
}
