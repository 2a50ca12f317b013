/*
 * Lists offers from an AdAggregator and hands a tapped offer to its source. onCreate reads appid,
 * cookie_url and title from the intent, builds the list, creates the aggregator and fills the list
 * once. The aggregator then calls onAdUpdated to refresh, and onDestroy unhooks and releases it.
 */
package com.norratro.adview.adwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norratro.utils.common.AppLog;
import com.norratro.vividruntime.gg_1553.R;

import java.util.ArrayList;
import java.util.List;

/**
 * アドウォール画面。AppCircleとSponsorPayのオファーを一覧表示し、選択されたオファーを提供元に受け入れさせる。
 * The app ID and cookie URL of the shown wall are static, so the providers and SessionUtil read
 * them without holding the activity.
 */
public final class AdWallActivity extends Activity implements AdUpdateListener,
		AdapterView.OnItemClickListener {
	/**
	 * Written by each onCreate and never cleared, so they keep the last wall's values after it
	 * closes.
	 */
	private static String appId = null;
	private static String cookieUrl = null;

	private AdAggregator aggregator;
	private final List items = new ArrayList();
	private AdItemAdapter adapter;

	public static String getAppId() {
		return appId;
	}

	public static String getCookieUrl() {
		return cookieUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		appId = intent.getStringExtra("appid");
		cookieUrl = intent.getStringExtra("cookie_url");
		String title = intent.getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		ListView listView = new ListView(this);
		setContentView(listView);
		adapter = new AdItemAdapter(this, R.layout.ad_item, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		aggregator = new AdAggregator(this, appId, cookieUrl);
		aggregator.setUpdateListener(this);
		onAdUpdated();
	}

	/**
	 * 広告リストを読み直して表示を更新する。
	 */
	@Override
	public final void onAdUpdated() {
		// Null after onDestroy, so a late update does nothing.
		if (aggregator == null) {
			return;
		}
		// Refilled in place because the adapter holds this same list; notifyDataSetChanged then
		// redraws the rows.
		items.clear();
		items.addAll(aggregator.getAdItemList());
		adapter.notifyDataSetChanged();
		AppLog.debug("AdWall items: " + items.size());
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes items, the adapter's own list, so it matches the tapped row.
		AdItem item = (AdItem) items.get(position);
		item.getSource().onAccept(item);
	}

	@Override
	public void onDestroy() {
		aggregator.setUpdateListener(null);
		aggregator.release();
		aggregator = null;
		super.onDestroy();
	}
}
