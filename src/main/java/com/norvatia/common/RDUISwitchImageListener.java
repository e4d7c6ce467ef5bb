package com.norvatia.common;

/**
 * Gets the new state after a click on an RDUISwitchImageView.
 */
public interface RDUISwitchImageListener {

	void onSwitch(int state);

}
