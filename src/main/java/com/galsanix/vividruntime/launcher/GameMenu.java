/*
 * Builds the game menu screen and its options menu for GameMenuActivity. It also holds the launch
 * arguments until the activity clears them. Choices from the icon or the options menu go back to
 * the activity's launch helpers. The back key closes the activity only after a down and then an
 * up.
 */
package com.galsanix.vividruntime.launcher;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The game menu's content: the icon starts the game, the title is shown under it, and the options
 * menu starts the game, opens the market or signs in. Back closes the menu.
 */
public final class GameMenu {
	static final int MENU_START = 0;
	static final int MENU_MARKET = 1;
	static final int MENU_LOGIN = 2;

	final GameMenuActivity activity;
	/** the launch arguments still to be delivered to the game */
	private String[] arguments;
	private boolean backPressed = false;

	GameMenu(GameMenuActivity activity) {
		this.activity = activity;
		// This can be null when the intent carries no "arguments" extra.
		this.arguments = activity.getIntent().getStringArrayExtra("arguments");
	}

	/**
	 * The item ids also serve as the sort order, so Start always comes first.
	 */
	static void createOptionsMenu(Menu menu, boolean showMarket, boolean showLogin) {
		menu.add(Menu.NONE, MENU_START, MENU_START, LauncherStrings.menu_start);
		if (showMarket) {
			menu.add(Menu.NONE, MENU_MARKET, MENU_MARKET, LauncherStrings.menu_market);
		}
		if (showLogin) {
			menu.add(Menu.NONE, MENU_LOGIN, MENU_LOGIN, LauncherStrings.menu_login);
		}
	}

	String[] getArguments() {
		return arguments;
	}

	void clearArguments() {
		arguments = null;
	}

	void init(GameMenuActivity menuActivity, String appId, String memberId, String title, String token,
			boolean checkExtension) {
		menuActivity.setTitle(title);
		View icon = menuActivity.findViewById(Ids.game_icon);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.startGame();
			}
		});
		// The title label is added to the icon's parent, so that parent has to be a ViewGroup.
		TextView titleView = new TextView(menuActivity);
		titleView.setText(title);
		((ViewGroup) icon.getParent()).addView(titleView);
	}

	void onBackKeyDown(KeyEvent event) {
		backPressed = true;
	}

	void onBackKeyUp(KeyEvent event) {
		// A key-up without an earlier key-down on this menu is ignored.
		if (backPressed) {
			backPressed = false;
			activity.finish();
		}
	}

	void onMenuItemSelected(GameMenuActivity menuActivity, MenuItem item, String appTitle) {
		switch (item.getItemId()) {
		case MENU_START:
			GameMenuActivity.launchDirectRuntime(menuActivity, menuActivity.appId);
			break;
		case MENU_MARKET:
			GameMenuActivity.launchDirectMarket(menuActivity, menuActivity.appId);
			break;
		case MENU_LOGIN:
			GameMenuActivity.launchDirectMarketLogin(menuActivity);
			break;
		}
	}
}
