package com.ixtenix.funnetworks.ui;

import android.app.Activity;

import com.ixtenix.talkingfriends.event.EventBus;

/**
 * The video gallery as the engine's soft view: the gallery page in the full-screen soft view
 * layer. A gallery that opens outside the app (a redirect) leaves no view here, so it is closed
 * again at once and the engine runs on.
 */
public class VideoSharingGalleryView extends SoftVideoSharingGalleryView {

	private final Activity main;

	public VideoSharingGalleryView(Activity main) {
		super(main, null, EventBus.getInstance());
		this.main = main;
	}

	@Override
	public boolean show() {
		// Fetched on every show, because the layer is made on first use and raised each time.
		setContainer(SoftViewHandler.getContainer(main));
		boolean shown = super.show();
		// A successful show that put no child in the layer went outside the app. hide() lets the
		// handler resume the engine, and true is still returned.
		if (shown && SoftViewHandler.getContainer(main).getChildCount() == 0) {
			hide();
		}
		return shown;
	}

	@Override
	protected void hideImpl() {
		hide();
	}

	@Override
	protected void hideInternal() {
		super.hideInternal();
		// Runs after the gallery's own cleanup, so the engine resumes only once the view is gone.
		SoftViewHandler.softViewHidden(main, this);
	}
}
