package com.ixtenix.funnetworks.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.Window;

import com.ixtenix.funnetworks.R;
import com.ixtenix.funnetworks.ui.dialog.ImmersiveDialog;
import com.ixtenix.funnetworks.ui.dialog.RateThisAppView;
import com.ixtenix.funnetworks.util.Util;

/**
 * Hosts the rate dialog: RateThisAppView in an ImmersiveDialog. It can be shown when the grid gave
 * the store link (rateAppUrl). Every way the dialog goes away (close, store, comment sent, back)
 * ends in the view's dismiss bookkeeping and closes the soft view.
 */
public class RateThisAppSoftView extends AbstractSoftViewHelper {

	private final Activity main;
	private RateThisAppView rateView;

	public RateThisAppSoftView(Activity main) {
		this.main = main;
	}

	@Override
	protected boolean canShowInternal() {
		// Only whether a rateAppUrl exists matters here; its value is not read.
		return Util.getGridSharedPreferences(main).getString("rateAppUrl", null) != null;
	}

	@Override
	protected void showInternal() {
		ImmersiveDialog dialog = new ImmersiveDialog(main);
		dialog.setOwnerActivity(main);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rateView = (RateThisAppView) LayoutInflater.from(main).inflate(R.layout.rate_this_app, null);
		dialog.setContentView(rateView);
		rateView.init(dialog, main.getString(R.string.rate_market_message));
		// Every dismissal passes here. When hide started the dismiss, shown is already false, so
		// the hide below returns at once.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				rateView.dismiss();
				// Cleared before hide, so hideInternal does not dismiss the dialog a second time.
				setDialog(null);
				hide();
			}
		});
		setDialog(dialog);
		dialog.show();
	}

	@Override
	protected void hideInternal() {
		// Null once the dialog was dismissed by itself.
		if (getDialog() != null) {
			getDialog().dismiss();
		}
		SoftViewHandler.softViewHidden(main, this);
	}

	@Override
	protected void cancelInternal() {
		// Runs before hide dismisses the dialog, so the view's cancel comes before its dismiss.
		rateView.cancel();
	}

	@Override
	protected boolean onBackPressedInternal() {
		cancel();
		return true;
	}
}
