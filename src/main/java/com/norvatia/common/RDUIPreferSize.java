package com.norvatia.common;

/**
 * A view that knows the size it was laid out to fill.
 */
public interface RDUIPreferSize {

	int getPreferWidth();

	int getPreferHeight();
}
