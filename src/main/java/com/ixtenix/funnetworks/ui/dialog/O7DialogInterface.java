package com.ixtenix.funnetworks.ui.dialog;

import android.view.View;

/**
 * The content of a house dialog: the host shows getDialogView() and tells the content when the
 * dialog is cancelled or dismissed.
 */
public interface O7DialogInterface {
	/**
	 * The view the host puts in its dialog; cancel and dismiss report how it closed.
	 */
	View getDialogView();

	void cancel();

	void dismiss();
}
