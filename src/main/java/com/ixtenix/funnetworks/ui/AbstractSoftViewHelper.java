package com.ixtenix.funnetworks.ui;

import android.app.Dialog;

/**
 * A "soft view": an overlay shown over the engine, in the activity or in a host dialog. The public
 * methods keep the shown state and call the subclass's *Internal methods only when the state
 * changes, so a second show or hide does nothing.
 */
public abstract class AbstractSoftViewHelper {

	/**
	 * Set before showInternal and cleared before hideInternal, so a show or hide called from
	 * inside them returns at once.
	 */
	private boolean shown;
	private Dialog dialog;

	protected abstract void showInternal();

	protected abstract void hideInternal();

	protected abstract void cancelInternal();

	protected abstract boolean canShowInternal();

	protected abstract boolean onBackPressedInternal();

	/** Shows the view unless it is shown already or can't be shown; true when it is shown. */
	public boolean show() {
		if (shown) {
			return true;
		}
		if (!canShowInternal()) {
			return false;
		}
		shown = true;
		showInternal();
		return true;
	}

	public void hide() {
		if (!shown) {
			return;
		}
		shown = false;
		hideInternal();
	}

	/** Hides the view as the user's cancel. */
	public void cancel() {
		if (!shown) {
			return;
		}
		// Runs while the view is still shown, before hideInternal.
		cancelInternal();
		hide();
	}

	/**
	 * Ignores the shown state, so it can be true while the view is shown.
	 */
	public boolean canShow() {
		return canShowInternal();
	}

	public boolean isShown() {
		return shown;
	}

	/** True when the shown view used the back press. */
	public boolean onBackPressed() {
		// A back press while hidden is never used.
		return shown && onBackPressedInternal();
	}

	/** The dialog that hosts the view, or null when it sits in the activity. */
	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
