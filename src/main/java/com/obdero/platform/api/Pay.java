/*
 * A single callback through which a module receives each purchase Request.
 */
package com.obdero.platform.api;

/**
 * A module that serves the "Pay" action.
 */
public interface Pay {
	void onBuy(Request req);
}
