package tracking;

/**
 * Tracks the contribution form.
 */
public interface ContributionTracker {
}
