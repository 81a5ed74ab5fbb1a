package com.ralbetec.payment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose children can be dragged and dropped inside it: it hands its touch events to the
 * drag controller, and is the drag source and a drop target of its own children.
 */
public class DragLayer extends FrameLayout implements DragSource, DropTarget {
	protected DragController mDragController;

	public DragLayer(Context context) {
		super(context);
	}

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setDragController(DragController dragController) {
		mDragController = dragController;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mDragController.onTouchEvent(ev);
	}

	@Override
	public boolean allowDrag() {
		return true;
	}

	@Override
	public void onDropCompleted(View target, boolean success) {
	}

	@Override
	public boolean acceptDrop(DragSource source, int x, int y, View dragView, Object dragInfo) {
		return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
	}

	@Override
	public void onDrop(DragSource source, int x, int y, View dragView, Object dragInfo) {
		DragController.moveTo(dragView, x, y);
	}
}
