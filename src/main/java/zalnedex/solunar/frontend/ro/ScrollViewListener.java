/*
 * Callback through which a scroll view reports its new and previous scroll offsets.
 */
package zalnedex.solunar.frontend.ro;

import zalnedex.solunar.frontend.ro.views.ObservableScrollView;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView,
			int x, int y, int oldx, int oldy);

}
