/*
 * Single no-argument callback, onSure, for a confirm action.
 */
package com.tormeria.activity.weight.picktime.listener;

public interface WheelViewSureListener {
	void onSure();
}
