package com.ralbetec.payment.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one drag at a time: the dragged view follows the finger while the drag layer hands on the
 * touch events, and on lifting the first drop target that accepts the point takes the drop.
 */
public class DragController {
	public static final int DRAG_ACTION_MOVE = 0;
	private List<DropTarget> dropTargets = new ArrayList<DropTarget>();
	private boolean dragging;
	private View dragView;
	private DragSource dragSource;
	private Object dragInfo;

	public DragController(Context context) {
	}

	public void addDropTarget(DropTarget target) {
		dropTargets.add(target);
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		if (!source.allowDrag()) {
			return;
		}
		this.dragView = v;
		this.dragSource = source;
		this.dragInfo = dragInfo;
		dragging = true;
	}

	/**
	 * The layer takes the touch events from its children while a drag runs.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveTo(dragView, x, y);
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			drop(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			dragSource.onDropCompleted(null, false);
			break;
		}
		return true;
	}

	private void drop(int x, int y) {
		for (DropTarget target : dropTargets) {
			if (target.acceptDrop(dragSource, x, y, dragView, dragInfo)) {
				target.onDrop(dragSource, x, y, dragView, dragInfo);
				dragSource.onDropCompleted((View) target, true);
				return;
			}
		}
		dragSource.onDropCompleted(null, false);
	}

	/**
	 * Centres the view on the point.
	 */
	static void moveTo(View view, int x, int y) {
		view.setX(x - view.getWidth() / 2f);
		view.setY(y - view.getHeight() / 2f);
	}
}
