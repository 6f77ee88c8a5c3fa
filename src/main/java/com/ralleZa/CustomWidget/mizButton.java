package com.ralleZa.CustomWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** The image button of the details screen's alarm and other-times buttons. */
public class mizButton extends ImageButton {
	/**
	 * The three constructors mirror ImageButton's, so the button can be built from code and from
	 * layout XML.
	 */
	public mizButton(Context context) {
		super(context);
	}

	public mizButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mizButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
