package com.ralbetec.payment.widget;

import android.view.View;

/**
 * A view that can be dragged and is told where its drop ended.
 */
public interface DragSource {

	/*
	 * set current drag controller
	 * @param dragController drag controller
	 */
    void setDragController(DragController dragController);

    /*
     * trigger when drop complete
     * @param target target view
     * @param success drop success or not
     */
    void onDropCompleted(View target, boolean success);

    /**
     * Returning false should stop a drag from starting on this source.
     */
    boolean allowDrag();
}
