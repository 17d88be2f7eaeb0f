package listener;

import r2.MigrateCallback;

/**
 * Outcome of a sign-in task; the same listener also receives the data migration that follows it.
 */
public interface TaskListener extends MigrateCallback {
}
