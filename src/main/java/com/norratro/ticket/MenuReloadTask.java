/*
 * Posted by MenuLoadListener for result 1. It shows the SNS menu again in the menu's activity, at
 * the controller's current menu URL.
 */
package com.norratro.ticket;

final class MenuReloadTask implements Runnable {
	final MenuLoadListener owner;

	MenuReloadTask(MenuLoadListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.owner.showSns(owner.owner.activity, owner.owner.menuController.getMenuUrl());
	}
}
