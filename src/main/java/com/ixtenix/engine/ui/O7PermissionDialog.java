/*
 * Untitled dialog owned by an EngineHelper activity whose OK button calls a registered
 * RequestPermissionsCallback and then dismisses. Showing it pauses the engine and any dismissal
 * resumes it, each step guarded by a flag read at that moment, so the setters can change behaviour
 * after construction.
 */
package com.ixtenix.engine.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;

public class O7PermissionDialog extends Dialog {

    /**
     * Must be set before OK is clicked, since the click calls it directly.
     */
    private RequestPermissionsCallback requestPermissionsCallback;
    private boolean pauseEngineOnShow = true;
    private boolean resumeEngineOnDismiss = true;

    public O7PermissionDialog(EngineHelper engineHelper) {
        super(engineHelper, android.R.style.Theme_Material_Light_Dialog);
        // Stored so the listeners can cast the owner back to EngineHelper to pause and resume it.
        setOwnerActivity(engineHelper);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are ignored; Back can still cancel, which also dismisses and so
        // resumes the engine.
        setCanceledOnTouchOutside(false);
        setup();
    }

    public void setup() {
        setContentView(R.layout.permission_dialog);

        View positiveButton = findViewById(R.id.o7_permission_ok_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, and dismiss fires the dismiss listener that
                // resumes the engine.
                requestPermissionsCallback.requestPermissions();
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
                if (pauseEngineOnShow) {
                    ((EngineHelper)getOwnerActivity()).pause();
                }
            }
        });
    }

    public void setRequestPermissionsCallback(RequestPermissionsCallback requestPermissionsCallback) {
        this.requestPermissionsCallback = requestPermissionsCallback;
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

    public interface RequestPermissionsCallback {
        void requestPermissions();
    }

}
