/*
 * Operations a swipe-back activity exposes: access to its layout, finishing by swipe, and enabling
 * or disabling swipe.
 */
package com.velberix.swipebacklayout.lib.app;

import com.velberix.swipebacklayout.lib.SwipeBackLayout;

public interface SwipeBackActivityBase {
	
	SwipeBackLayout getSwipeBackLayout();

	void scrollToFinishActivity();

	void setSwipeBackEnable(boolean enable);
}
