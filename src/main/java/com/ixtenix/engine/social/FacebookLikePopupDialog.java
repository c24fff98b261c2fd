/*
 * Builds a full-screen popup that hosts a Facebook LikeView for the page whose id is the
 * facebook_like_object_id string resource, alongside styled text and a close button. The
 * constructor applies the theme and window flags and calls setup, which checks both required
 * string resources, inflates facebook_like_popup and inserts the LikeView into the wrapper layout.
 * The nested RelativeLayout subclass reports each touch release inside it to the engine as
 * LikeButtonPressed, and every dismissal of the dialog sends _NativeDialogCancelled.
 */
package com.ixtenix.engine.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;

import org.springframework.util.Assert;

public class FacebookLikePopupDialog extends Dialog {

    private final Activity mActivity;
    
    public FacebookLikePopupDialog(final Activity activity) {
        super(activity, R.style.O7DialogTheme);
        mActivity = activity;
        // Taps outside the popup do not close it, leaving the close button or a back press to
        // dismiss it.
        super.setCanceledOnTouchOutside(false);
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setup();
    }
    
    public void setup() {
        
        final String facebookLikeObjectId = getContext().getResources().getString(R.string.facebook_like_object_id);
        // Spring's Assert.hasText throws IllegalArgumentException when the resource is null, empty
        // or only whitespace, so the dialog cannot be built without it.
        Assert.hasText(facebookLikeObjectId, "facebook_like_object_id has to be set if you want to use FacebookLikePopupDialog!");
        
        final String likePopupText = getContext().getResources().getString(R.string.facebook_like_popup_text);
        Assert.hasText(likePopupText, "facebook_like_popup_text has to be set if you want to use FacebookLikePopupDialog!");
        
        // Inflate popup layout, each app must have it
        setContentView(R.layout.facebook_like_popup);
        
        // Create the typeface and set it to the text view.
        final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Expressway-Bold.ttf");
        // The inflated layout must contain facebookLikePopupText, buttonClose and a
        // FacebookClickInterceptRelativeLayout with id facebookLikeButtonWrapper2 for the lookups
        // and casts below to work.
        final TextView facebookLikePopupText = ((TextView) findViewById(R.id.facebookLikePopupText));
        facebookLikePopupText.setTypeface(typeface);

        // Create like view and add it to the FacebookLike popup dialog.
        final LikeView likeView = new LikeView(mActivity);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        likeView.setLayoutParams(layoutParams);
        likeView.setObjectIdAndType(facebookLikeObjectId, LikeView.ObjectType.PAGE);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.BOTTOM);
        likeView.setForegroundColor(0xFF000000);

        final FacebookClickInterceptRelativeLayout likeButtonWrapper = (FacebookClickInterceptRelativeLayout) findViewById(R.id.facebookLikeButtonWrapper2);
        likeButtonWrapper.addView(likeView);

        final View closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(final View v) {
                dismiss();
            }
        });
        
        // Runs on every dismissal, so the engine gets the cancelled message even after the user
        // liked the page.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(final DialogInterface dialog) {
                EngineHelper.sendMessage("_NativeDialogCancelled","");
            }
        });

    }

    
    public static class FacebookClickInterceptRelativeLayout extends RelativeLayout {

        public FacebookClickInterceptRelativeLayout(Context context) {
            super(context);
        }

        public FacebookClickInterceptRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FacebookClickInterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Any finger release inside the wrapper counts, whether or not it lands on the
            // LikeView or the like goes through.
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                EngineHelper.sendMessageFB("LikeButtonPressed","true");
                break;
            default:
                break;
            }

            // Passing the event on lets the LikeView still handle the tap.
            return super.dispatchTouchEvent(ev);
        }

    }

}
