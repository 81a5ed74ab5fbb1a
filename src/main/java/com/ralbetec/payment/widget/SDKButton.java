/*
 * Puts a round image button inside a full-screen drag layer that acts as both the drag layer and
 * the drop target for its own DragController. The flag mLongClickStartsDrag decides which gesture
 * drags the button: a long press, or a plain touch-down. When long press drags, a click opens a
 * dialog with two entries. Clicks on those entries come back to onClick and are matched by view
 * id, and the user entry starts the PayPal LoginActivity.
 */
package com.ralbetec.payment.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralbetec.payment.R;
import com.ralbetec.payment.commons.Util;
import com.paypal.android.sdk.payments.LoginActivity;

public class SDKButton extends DragLayer implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {
	
	/**
	 * Set to this same view in init, so passing it to the controller passes this layer.
	 */
	private DragLayer mDragLayer;
	
	private ImageButton button;
	private Context context;
	private TransitionDrawable td;
	
	/**
	 * True means a long click drags and a plain click opens the popup; false means a touch-down
	 * starts the drag at once.
	 */
	private boolean mLongClickStartsDrag = true;
	
	public SDKButton(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public SDKButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		// One dimension resource gives both width and height, so the button is square.
		ViewGroup.LayoutParams buttonParams = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.com_ralbetec_sdk_button_size), (int) getResources().getDimension(R.dimen.com_ralbetec_sdk_button_size));
		
		// The layer registers itself as a drop target of its own controller, so drags from the
		// button drop back onto this layer.
		mDragController = new DragController(context);
        mDragLayer = this;
        mDragLayer.setDragController(mDragController);
        mDragController.addDropTarget(mDragLayer);
        
        button = new ImageButton(context);
        button.setLayoutParams(buttonParams);
        button.setBackgroundResource(R.drawable.com_ralbetec_circular);
        button.setImageResource(R.drawable.ic_launcher);
        int padding = Util.convertDPToPixels(context, 4);
        button.setPadding(padding, padding, padding, padding);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        // This object handles all three listeners, and mLongClickStartsDrag decides which of them
        // acts.
        button.setOnClickListener(this);
        button.setOnTouchListener(this);
        button.setOnLongClickListener(this);
        addView(button);
	}
	
	/**
	 * The view is passed as both the dragged view and its drag info, with a move action; always
	 * returns true so the gesture counts as handled.
	 */
	public boolean startDrag(View v) {
        Object dragInfo = v;
        mDragController.startDrag (v, mDragLayer, dragInfo, DragController.DRAG_ACTION_MOVE);

        return true;
    }
	
	@Override
	public boolean onTouch(View touchedView, MotionEvent motionEvent) {
		// Returning false lets the touch go on to the click and long-click listeners.
		if (mLongClickStartsDrag) {
            return false;
        } else {
            boolean handledHere = false;

            final int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                handledHere = startDrag(touchedView);
            }
            return handledHere;
        }
	}

	@Override
	public void onClick(View view) {
		// The floating button gets no id in init, so its clicks fall to the last branch, while the
		// two dialog entries match their ids.
		int id = view.getId();
		if (id == R.id.com_ralbetec_btn_user) {
			Intent intent = new Intent(this.context, LoginActivity.class);
			this.context.startActivity(intent);
		} else if (id == R.id.com_ralbetec_btn_payment) {
			
		} else {
			if (mLongClickStartsDrag) {
				// show popup
				showPopup();
	        }
		}
	}

	private void showPopup() {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.com_ralbetec_main_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		LinearLayout btnUser = (LinearLayout) layout.findViewById(R.id.com_ralbetec_btn_user);
		LinearLayout btnPayment = (LinearLayout) layout.findViewById(R.id.com_ralbetec_btn_payment);
		// Clicks on the dialog entries come back to onClick on this same object.
		btnUser.setOnClickListener(this);
		btnPayment.setOnClickListener(this);
		builder.show();
	}

	@Override
	public boolean onLongClick(View view) {
		if (mLongClickStartsDrag) {
	        // We need to check if the view is in touch mode in order to enable the drag
	        if (!view.isInTouchMode()) {
	            // Outside touch mode the drag is refused and false is returned, so the long click
	            // is not consumed.
	            Toast.makeText(context,
	                    "isInTouchMode returned false. Try touching the view again.",
	                    Toast.LENGTH_SHORT).show();
	            return false;
	        }
	        return startDrag(view);
	    }
		
		// With touch-down dragging, a long click does nothing.
		return false;
	}

}
