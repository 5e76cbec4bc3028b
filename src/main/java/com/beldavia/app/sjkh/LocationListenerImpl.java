/*
 * Implements c with no members of its own; the constructor keeps nothing.
 */
package com.beldavia.app.sjkh;

/**
 * Listener registered with the location client (the client is never started in account opening).
 */
class LocationListenerImpl implements com.baidu.location.c {

	LocationListenerImpl(MainActivity activity) {
	}
}
