package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.ufa.R;

import app.adapters.ContributionPendingAdapter;
import app.ui.ContributeRecipeFragment;

/**
 * The contribution screen: the form for the table the caller names (extra table_name) and, below
 * it, the contributions kept on the device until they are sent.
 */
public class ContributionActivity extends HomeDrawerActivity {

	/** Set when the contribution's photo reached the cloud storage. */
	public static boolean isMediaUploaded;
	/** Set while the form holds a recipe name. */
	public static boolean hasUnsavedInput;

	private ContributeRecipeFragment contributeFragment;
	private ListView pendingList;
	private int pendingRequestType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribution);
		drawerToggleEnabled = false;
		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		isMediaUploaded = false;
		hasUnsavedInput = false;
		pendingList = (ListView) findViewById(R.id.pending_list);
		switchView(getIntent().getStringExtra("table_name"), getIntent().getStringExtra("detail_view_type"));
	}

	/** Shows a new, empty form for the table and the contributions kept on the device. */
	public void switchView(String tableName, String viewType) {
		contributeFragment = new ContributeRecipeFragment();
		Bundle args = new Bundle();
		args.putString("tableName", tableName);
		contributeFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.contribution_container, contributeFragment)
				.commitAllowingStateLoss();
		hasUnsavedInput = false;
		showPendingContributions();
	}

	public void showPendingContributions() {
		pendingList.setAdapter(new ContributionPendingAdapter(this));
	}

	/** 4: the next permission result belongs to the form. */
	public void setPendingRequestType(int type) {
		pendingRequestType = type;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (pendingRequestType == 4) {
			pendingRequestType = 0;
			contributeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void removeIngredient(int position) {
		contributeFragment.removeIngredient(position);
	}

	public void removePreparationStep(int position) {
		contributeFragment.removePreparationStep(position);
	}
}
