/*
 * Callback that hands one yes-or-no outcome to its caller.
 */
package listener;

public interface BooleanResultListener {
	void onResult(boolean result);
}
