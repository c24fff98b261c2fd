/*
 * Lazily created singleton holding at most one loading dialog. The dialog is built from the
 * tc_dialog_loading layout and the tc_game_style_loading_t style, both looked up by name in the
 * caller's package.
 */
package com.torvidor.tcsdk;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class SdkLoadingDialog {
    /**
     * Created without synchronization in getInstance, so the instance is meant to be used from a
     * single thread.
     */
    private static SdkLoadingDialog instance;
    private Dialog mLoadingDialog;
    public static SdkLoadingDialog getInstance(){
        if (instance == null){
            instance = new SdkLoadingDialog();
        }
        return instance;
    }
    private SdkLoadingDialog(){}
    public Dialog getLoadingDialog(){
        return mLoadingDialog;
    }
    public Dialog showLoadingDialog(Context context){
       // getIdentifier returns 0 when the resource is not in the package.
       int layoutId = context.getResources().getIdentifier("tc_dialog_loading","layout", context.getPackageName() );
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // Each call makes a new dialog; a previous one still showing is dismissed first.
        dismissLoadingDialog();
        mLoadingDialog = new Dialog(context, context.getResources().getIdentifier("tc_game_style_loading_t","style",context.getPackageName() ));
        mLoadingDialog.setContentView(view);
        // Only outside touches are blocked, so the back key can still cancel the dialog.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
        return  mLoadingDialog;
    }
    public void dismissLoadingDialog(){
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            try {
                mLoadingDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
    }
    /**
     * Only drops the reference without dismissing; call dismissLoadingDialog first if the dialog
     * may still be showing.
     */
    public void clean(){
        mLoadingDialog = null;
    }
}
