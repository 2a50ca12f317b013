/*
 * Game actions that menus and web views hand off: launching games, opening store pages, handling
 * links and setting menu visibility.
 */
package com.norratro.ticket;

public interface TicketActionListener {
	public void setMenuVisible(boolean enable);
	public void launchDirectRuntime(String gameId, String[] args);
	public void launchByGameId(String gameId);
	public void openStorePage(String gameId);
	public void launchGame();
	public void handleLink(String gameId);
}
