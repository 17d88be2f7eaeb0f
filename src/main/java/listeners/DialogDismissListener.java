package listeners;

import android.content.DialogInterface;

/**
 * Told when a dialog the screen opened (the image-pack download dialog) is dismissed.
 */
public interface DialogDismissListener {

	void onDismiss(DialogInterface dialog);
}
