/*
 * Callback fired after a touch release snaps the view to a page.
 */
package com.norvatia.common;

public interface RDUIScrollViewListener {
	public void onPageChange(int pageindex);
}
