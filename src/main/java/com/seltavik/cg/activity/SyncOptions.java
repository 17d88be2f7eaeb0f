package com.seltavik.cg.activity;

import cloud.CloudPurchaseHelper;

/**
 * What the review sync works on.
 */
public class SyncOptions {

	/** The signed-in user, whose reviews are synced. */
	public static String getDefault() {
		return CloudPurchaseHelper.getUserId();
	}
}
