package r2;

/**
 * Outcome of SyncCrossAppFirebaseService.
 */
public interface CrossAppSyncListener {
	void onSyncCompleted();

	void onSyncFailed();
}
