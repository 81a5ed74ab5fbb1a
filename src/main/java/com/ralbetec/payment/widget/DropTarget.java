package com.ralbetec.payment.widget;

import android.view.View;

/**
 * A view that can take a drop. The coordinates are those of the drag layer that handed the touch
 * events to the controller.
 */
public interface DropTarget {

	/**
	 * True when the point is on this target and it takes the drop there.
	 */
	boolean acceptDrop(DragSource source, int x, int y, View dragView, Object dragInfo);

	void onDrop(DragSource source, int x, int y, View dragView, Object dragInfo);
}
