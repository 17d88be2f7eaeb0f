package callbacks;

/**
 * Receives an image read as JPEG bytes.
 */
public interface ImageBytesCallback {
	void onBytes(byte[] bytes);
}
