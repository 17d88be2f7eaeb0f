package r2;

/**
 * Outcome of moving a user's data from one account to another.
 */
public interface MigrateCallback {
	void onSuccess();

	void onFailure(Exception e);
}
