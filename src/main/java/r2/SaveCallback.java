package r2;

/**
 * Progress of a contribution's save (SaveContributionToFirebaseService).
 */
public interface SaveCallback {
	void onStart();

	void onComplete();

	void onFailure();
}
