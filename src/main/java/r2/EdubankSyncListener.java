/*
 * Three callbacks, one for a sync's start, its completion and its failure.
 */
package r2;

public interface EdubankSyncListener {
	void onSyncStarted();

	void onSyncCompleted();

	void onSyncFailed();
}
