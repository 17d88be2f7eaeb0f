package listeners;

/**
 * Hears a click animation start and finish.
 */
public interface PurchaseDialogListener {
	void onStarted();

	void onFinished();
}
