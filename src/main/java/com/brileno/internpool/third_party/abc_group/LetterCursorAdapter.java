/*
 * Binds each cursor row's "name" and "first_letter" columns into a letter_list_item view. The
 * letter header is shown only on the row where the indexer's section changes, so each letter
 * appears once above its group. The indexer must section the same cursor in the same row order, or
 * headers land on the wrong rows.
 */
package com.brileno.internpool.third_party.abc_group;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.brileno.internpool.R;

/**
 * Lists the rows' "name", with a letter header (the row's "first_letter") above the first row of
 * each section of the indexer.
 */
public class LetterCursorAdapter extends CursorAdapter {
	private AlphabetIndexer indexer;

	public LetterCursorAdapter(Cursor cursor, Context context, AlphabetIndexer indexer) {
		super(context, cursor, 0);
		this.indexer = indexer;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.letter_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int position = cursor.getPosition();
		TextView header = (TextView) view.findViewById(R.id.letter_item_header);
		header.setText(cursor.getString(cursor.getColumnIndex("first_letter")));
		((TextView) view.findViewById(R.id.letter_item_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
		// A row starts a section when it is row 0 or when the indexer places it in a different
		// section from the row above. For example, if "Adam" and "Amy" share a section and "Ben"
		// is in the next one, rows 0, 1 and 2 give headers shown, hidden and shown.
		boolean first = position == 0 || indexer.getSectionForPosition(position) != indexer.getSectionForPosition(position - 1);
		// Visibility is set on every bind because CursorAdapter reuses item views. GONE, rather
		// than INVISIBLE, lets hidden headers take no space.
		header.setVisibility(first ? View.VISIBLE : View.GONE);
	}
}
