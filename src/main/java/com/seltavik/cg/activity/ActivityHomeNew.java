package com.seltavik.cg.activity;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.seltavik.cg.ufa.R;

import databinding.ActivityHomeNewBinding;

/**
 * The home screen.
 */
public class ActivityHomeNew extends HomeDrawerActivity {

	private ActivityHomeNewBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_home_new);
	}
}
