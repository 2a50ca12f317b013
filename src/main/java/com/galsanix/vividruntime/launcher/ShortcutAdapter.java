/*
 * Adapter for the LauncherShortcut list. Each row shows a ShortcutItem's title at text size 20,
 * its subtitle and its icon bitmap. It reuses a recycled row when one is given and inflates the
 * shortcut item layout otherwise.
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

public final class ShortcutAdapter extends ArrayAdapter {
	// memb.
	final LauncherShortcut activity;
	private ArrayList items;

    // ctor.
	public ShortcutAdapter(LauncherShortcut activity, final Context context, 
            final int id,
            final ArrayList items) {
		super(context, id, items);
		this.activity = activity;
		this.items = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = 
					(LayoutInflater)activity.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			// This layout is fixed; the resource id given to the constructor goes only to
			// ArrayAdapter.
			view = inflater.inflate(LauncherLayouts.shortcutItem, null);
		}
		
		final ShortcutItem item = (ShortcutItem)items.get(position);
		// A null entry leaves the row untouched, so a recycled view keeps its earlier content.
		if (item != null) {
			TextView title = (TextView)view.findViewById(Ids.shortcutTitle);
			TextView subtitle = (TextView)
					view.findViewById(Ids.shortcutSubtitle);
			ImageView icon = (ImageView)view.findViewById(Ids.shortcutIcon);
			title.setTextSize(20);
			title.setText(item.title);
			subtitle.setText(item.subtitle);
			icon.setImageBitmap(item.icon);
		}
		return view;
	}
}
