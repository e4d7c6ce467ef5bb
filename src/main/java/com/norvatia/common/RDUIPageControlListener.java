/*
 * Receives the new page index when RDUIPageControl changes page with notify set.
 */
package com.norvatia.common;

public interface RDUIPageControlListener {

	void onPageChange(int curpage);

}
