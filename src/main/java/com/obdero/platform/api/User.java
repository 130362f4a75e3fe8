/*
 * Five account callbacks that take no arguments; only onExit returns a value, an int.
 */
package com.obdero.platform.api;

/**
 * A module that serves the "User" actions (Login, Logout, SwitchAccount, Exit, UCenter).
 */
public interface User {
	void onLogin();

	void onLogout();

	void onSwitchAccount();

	int onExit();

	void onUserCenter();
}
