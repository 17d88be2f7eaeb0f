/*
 * Callback for three stages of a review sync: start, completion, failure.
 */
package listener;

public interface ReviewSyncListener {
	void onSyncStarted();

	void onSyncCompleted();

	void onSyncFailed();
}
