/*
 * A one-method callback that hands back an integer result once consent handling finishes.
 */
package r2;

public interface ConsentCallback {
	void onConsentDone(int result);
}
