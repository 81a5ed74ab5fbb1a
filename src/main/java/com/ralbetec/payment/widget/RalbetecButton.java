/*
 * A Button subclass that adds no behaviour; its two constructors cover creation from code and from
 * XML layouts.
 */
package com.ralbetec.payment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The library's button.
 */
public class RalbetecButton extends Button {

	public RalbetecButton(Context context) {
		super(context);
	}

	public RalbetecButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
