/*
 * Reports either a count through onResult or the absence of one through onNoResult.
 */
package r2;

public interface PlaceCountListener {
	void onResult(int count);

	void onNoResult();
}
