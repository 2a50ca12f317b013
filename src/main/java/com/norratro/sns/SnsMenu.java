package com.norratro.sns;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.norratro.core.AppSettings;
import com.norratro.ticket.LoadUrlListener;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.LicenseDialog;
import com.norratro.vividruntime.gg_1553.R;

import java.net.URI;
import java.util.List;

/**
 * The SNS menu of a game: the SNS page shown in a WebView inside the game menu layout, the back key
 * and the options menu. A launch link of the app's scheme (<uri scheme>://launch/<gameId>/, as
 * AbstractTicketLauncher builds) given to openUrl goes to launchByGameId, with its "arg" query values
 * as the launch arguments.
 */
public abstract class SnsMenu {
	/** Options menu item ids. */
	static final int ITEM_UPDATE = 1;
	static final int ITEM_GAME_INIT = 2;
	static final int ITEM_LICENSES = 5;

	protected Activity snsActivity = null;
	protected WebView snsView = null;
	protected String snsMenuUrl = null;
	private boolean backPending = false;
	/** Arguments for the next game launch, set by a launch link. */
	private String[] launchArgs = null;

	public abstract void refresh();
	public abstract void handleLink(String url);
	public abstract void finishActivity();
	public abstract void launchByGameId(String gameId);
	public abstract void launchGame();
	public abstract void showGameInitMessage();
	public abstract void reloadMenu();

	/** Options menu: check for updates, set the game data up again, licences. */
	public static void populateOptionsMenu(Menu menu, boolean update, boolean gameInit) {
		if (update) {
			menu.add(0, ITEM_UPDATE, 0, R.string.ggee_sns_menu_update);
		}
		if (gameInit) {
			menu.add(0, ITEM_GAME_INIT, 0, R.string.ggee_sns_menu_game_init);
		}
		menu.add(0, ITEM_LICENSES, 0, R.string.ggee_Main_about_licenses).setIcon(R.drawable.ggee_menu_info_details);
	}

	public void onMenuItemSelected(Context context, MenuItem item, String title) {
		AppLog.debug("onMenuItemSelected:" + item.getItemId() + " " + title);
		switch (item.getItemId()) {
		case ITEM_UPDATE:
			refresh();
			break;
		case ITEM_GAME_INIT:
			showGameInitMessage();
			break;
		case ITEM_LICENSES:
			new LicenseDialog((Activity) context).show();
			break;
		default:
			break;
		}
	}

	/** Keeps the page's settings and shows the menu page at once when readyVisible. */
	public void initSns(Activity activity, String gameId, String cookieUrl, LoadUrlListener listener, String menuUrl, boolean readyVisible) {
		this.snsActivity = activity;
		this.snsMenuUrl = menuUrl;
		if (readyVisible) {
			showSns(activity, menuUrl);
		}
	}

	/** Loads url into the SNS view, adding the view to the activity's layout the first time. */
	public void showSns(Activity activity, String url) {
		AppLog.debug("showSns url:" + url);
		this.snsActivity = activity;
		if (snsView == null) {
			snsView = new WebView(activity);
			snsView.getSettings().setJavaScriptEnabled(true);
			snsView.setWebViewClient(new WebViewClient());
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			ViewGroup root = (ViewGroup) content.getChildAt(0);
			root.addView(snsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0F));
		}
		snsView.setVisibility(View.VISIBLE);
		snsView.loadUrl(url);
	}

	/** Shows a page of the SNS (relative to the menu page, or absolute); null shows the menu page. */
	public void openSns(String page) {
		if (page == null || page.length() == 0) {
			showSns(snsActivity, snsMenuUrl);
		} else {
			showSns(snsActivity, URI.create(snsMenuUrl).resolve(page).toString());
		}
	}

	/** A launch link of the app's scheme launches its game; any other URL is shown in the SNS view. */
	public void openUrl(String url) {
		AppLog.debug("openUrl:" + url);
		if (url == null) {
			return;
		}
		final Uri uri = Uri.parse(url);
		if (AppSettings.getInstance().getUriScheme().equals(uri.getScheme()) && "launch".equals(uri.getHost())
				&& !uri.getPathSegments().isEmpty()) {
			final List<String> args = uri.getQueryParameters("arg");
			launchArgs = args.isEmpty() ? null : args.toArray(new String[args.size()]);
			launchByGameId(uri.getPathSegments().get(0));
		} else {
			showSns(snsActivity, url);
		}
	}

	public String[] getArguments() {
		return launchArgs;
	}

	public void clearArguments() {
		launchArgs = null;
	}

	public String[] getLaunchArgs() {
		return getArguments();
	}

	public void clearLaunchArgs() {
		clearArguments();
	}

	public void setPaused(boolean pause) {
		if (snsView != null) {
			if (pause) {
				snsView.onPause();
			} else {
				snsView.onResume();
			}
		}
	}

	/** Back: remembered on the first key down. */
	public void onKeyDown(KeyEvent event) {
		if (event.getRepeatCount() == 0) {
			backPending = true;
		}
	}

	/** Back: the SNS page's history first, then the activity ends. */
	public void onKeyUp(KeyEvent event) {
		if (!backPending) {
			return;
		}
		backPending = false;
		if (snsView != null && snsView.canGoBack()) {
			snsView.goBack();
		} else {
			finishActivity();
		}
	}

}
