/*
 * Reports whether the view can currently be pulled down or up.
 */
package com.norvotro.pullrefresh.view;

public interface Pullable {
	boolean canPullDown();
	boolean canPullUp();
}
