/*
 * Callbacks for a dialog's confirm button, which receives the dialog, and for onChannel.
 */
package rentebex.listeners;

import rentebex.activitys.AlertDialog;

/**
 * 弹窗按钮回调
 */
public interface DialogListener {

	void onSure(AlertDialog dialog);

	void onChannel();
}
