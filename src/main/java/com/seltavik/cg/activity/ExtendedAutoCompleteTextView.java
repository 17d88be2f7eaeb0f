package com.seltavik.cg.activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * A text field whose suggestions drop down even while it is empty (on focus).
 */
public class ExtendedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	public ExtendedAutoCompleteTextView(Context context) {
		super(context);
	}

	public ExtendedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean enoughToFilter() {
		return true;
	}
}
