package callbacks;

/**
 * Result of a file upload to the cloud storage.
 */
public interface UploadCallback {
	void onSuccess();

	void onFailure(Exception e);

	void onProgress(int progress);
}
