/*
 * An empty implementation of ContributionTracker that adds no behaviour or state.
 */
package tracking;

public class ContributionTrackerImpl implements ContributionTracker {
}
