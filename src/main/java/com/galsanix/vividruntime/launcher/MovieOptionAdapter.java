/*
 * List adapter for the movie option dialog. Each row shows the item's string and an icon chosen by
 * position: close for row 0, revert for row 1 and the movie menu drawable for row 2. A row is
 * inflated from MovieActivity's option layout only when no recycled view is given.
 */
package com.galsanix.vividruntime.launcher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class MovieOptionAdapter extends ArrayAdapter {
	// memb.
	final MovieActivity activity;
	private ArrayList items;

    // ctor
	public MovieOptionAdapter(MovieActivity activity, final Context context,
			final ArrayList items) {
		super(context, MovieActivity.optionItemLayout, items);
		this.activity = activity;
		this.items = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = 
					(LayoutInflater)activity.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(MovieActivity.optionItemLayout, null);
		}
		
		try {
			final TextView text = (TextView)view.findViewById(Ids.movieOptionText);
			final ImageView icon = (ImageView)view.findViewById(Ids.movieOptionIcon);
			// Items must be Strings; any failure while binding is ignored and the row is returned
			// as it is. Positions above 2 keep whatever icon the layout or recycled row already
			// had.
			text.setText((String)items.get(position));
			switch ( position ) {
			case 0:
				icon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				break;

			case 1:
				icon.setImageResource(android.R.drawable.ic_menu_revert);
				break;

			case 2:
				icon.setImageResource(Drawables.movieMenuIcon);
				break;
			}
		} catch (final Exception ex) {
		}
		return view;
	}
	
}
