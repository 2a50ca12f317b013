/*
 * Builds the shortcut picker: each registered game is read from RuntimeRegistry by index, wrapped
 * as a ShortcutItem, sorted, and shown in a ListView. The item clicked supplies the result intent
 * before the activity finishes.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Home screen shortcut picker: lists the registered games by title; the one picked is returned
 * as the shortcut.
 */
public class LauncherShortcut extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList items = new ArrayList();
		int count = RuntimeRegistry.getGameCount(this);
		for (int i = 0; i < count; i++) {
			GameInfo info = RuntimeRegistry.getGameInfo(this, i);
			items.add(new ShortcutItem(this, info.appId, info.title, info.developer));
		}
		// The order is whatever ShortcutItem's compareTo gives; Collections.sort needs that to be
		// consistent across items.
		Collections.sort(items);

		ListView list = new ListView(this);
		list.setAdapter(new ShortcutAdapter(this, this, LauncherLayouts.shortcutItem, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// The position indexes the same sorted list the adapter was given, so it picks the
				// row shown.
				setResult(RESULT_OK, ((ShortcutItem) items.get(position)).createIntent());
				finish();
			}
		});
		setContentView(list);
	}
}
