/*
 * Untitled dialog owned by an EngineHelper activity that offers Cancel, which just dismisses, or
 * Settings, which asks the owner to open the app settings and then dismisses. Showing it pauses
 * the engine and every dismissal resumes it, each guarded by a flag read when the event fires, so
 * the setters can change behaviour after construction.
 */
package com.ixtenix.engine.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;

public class O7PermissionExplanationDialog extends Dialog {

    private boolean pauseEngineOnShow = true;
    private boolean resumeEngineOnDismiss = true;

    public O7PermissionExplanationDialog(EngineHelper engineHelper) {
        super(engineHelper, android.R.style.Theme_Material_Light_Dialog);
        // Kept so the listeners and the Settings button can cast the owner back to EngineHelper.
        setOwnerActivity(engineHelper);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not dismiss, but Back still cancels and so reaches the dismiss
        // listener.
        setCanceledOnTouchOutside(false);
        setup();
    }

    public void setup() {
        setContentView(R.layout.permission_explanation_dialog);

        View negativeButton = findViewById(R.id.o7_permission_cancel_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View positiveButton = findViewById(R.id.o7_permission_settings_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EngineHelper)getOwnerActivity()).openAppSettings();
                // openAppSettings runs first; the dismiss that follows resumes the engine unless
                // resumeEngineOnDismiss was cleared.
                dismiss();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (resumeEngineOnDismiss) {
                    ((EngineHelper)getOwnerActivity()).resume();
                }
            }
        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Pauses the engine while the dialog covers it; paired with the resume in the
                // dismiss listener.
                if (pauseEngineOnShow) {
                    ((EngineHelper)getOwnerActivity()).pause();
                }
            }
        });
    }

    public boolean isPauseEngineOnShow() {
        return pauseEngineOnShow;
    }

    public void setPauseEngineOnShow(boolean pauseEngineOnShow) {
        this.pauseEngineOnShow = pauseEngineOnShow;
    }

    public boolean isResumeEngineOnDismiss() {
        return resumeEngineOnDismiss;
    }

    public void setResumeEngineOnDismiss(boolean resumeEngineOnDismiss) {
        this.resumeEngineOnDismiss = resumeEngineOnDismiss;
    }
}
