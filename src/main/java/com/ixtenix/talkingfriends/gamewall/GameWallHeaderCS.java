/*
 * Custom game wall header that resizes its views to the current screen. The constructor lets the
 * superclass set up the header and then runs setScaledSizes. That method looks up the header,
 * close button and title in rootView and gives each a pixel size scaled from a 960x1440 base
 * design by calculateScaledSize. It also wires the close button to the callback's onClose.
 */
package com.ixtenix.talkingfriends.gamewall;

import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;
import com.bee7.gamewall.views.AutoResizeSingleLineTextView;
import com.bee7.gamewall.views.Bee7ImageView;
import com.bee7.gamewall.views.CustomGameWallHeader;
import com.ixtenix.talkingfriends.R;

public class GameWallHeaderCS extends CustomGameWallHeader {

    private static final String TAG = GameWallHeaderCS.class.getName();

    public GameWallHeaderCS(Context context, GamewallHeaderCallbackInterface gamewallHeaderCallbackInterface) {
        super(context, gamewallHeaderCallbackInterface);
        init();
    }

    private void init() {
        setScaledSizes();
    }

    private void setScaledSizes() {
        // Expects rootView to already hold the header layout when the constructor calls init after
        // super.
        RelativeLayout gamewallHeader = (RelativeLayout) rootView.findViewById(R.id.gamewall_header);
        RelativeLayout.LayoutParams gamewallHeaderLayoutParams = (RelativeLayout.LayoutParams) gamewallHeader.getLayoutParams();
        // 135 base pixels. On a 1080x1920 screen this becomes 1080*135/960 = 151 after truncation.
        gamewallHeaderLayoutParams.height = calculateScaledSize(135);
        gamewallHeader.setLayoutParams(gamewallHeaderLayoutParams);

        Bee7ImageView gamewallHeaderButtonClose = (Bee7ImageView) rootView.findViewById(R.id.gamewallHeaderButtonClose);
        RelativeLayout.LayoutParams gamewallHeaderButtonCloseLayoutParams = (RelativeLayout.LayoutParams) gamewallHeaderButtonClose.getLayoutParams();
        gamewallHeaderButtonCloseLayoutParams.height = calculateScaledSize(100);
        gamewallHeaderButtonCloseLayoutParams.width = calculateScaledSize(101);
        gamewallHeaderButtonCloseLayoutParams.rightMargin = calculateScaledSize(20);
        gamewallHeaderButtonCloseLayoutParams.topMargin = calculateScaledSize(20);

        gamewallHeaderButtonClose.setLayoutParams(gamewallHeaderButtonCloseLayoutParams);
        // Closing is left entirely to the callback passed to the constructor.
        gamewallHeaderButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gamewallHeaderCallbackInterface.onClose();
            }
        });

        AutoResizeSingleLineTextView title = (AutoResizeSingleLineTextView) rootView.findViewById(R.id.gamewallHeaderTitleView);
        // COMPLEX_UNIT_PX is used because the scaled value is already in pixels. With sp units it
        // would be scaled again by the font density.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, calculateScaledSize( 74));
        title.setPadding(0, calculateScaledSize( 20), 0, 0);
    }


    // Scales a size given for a 960x1440 base layout to the current display
    private int calculateScaledSize(double size) {
        int base_y = 1440;
        int base_x = 960;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        Display d = wm.getDefaultDisplay();
        int size_x = d.getWidth();

        int size_y = d.getHeight();

        float ratio = (float)size_x/(float)size_y;

        // Screens wider than 2:3 scale by height and narrower ones by width, so the smaller scale
        // factor wins and the layout fits in both directions. For example, 1536x2048 has a ratio
        // of 0.75, and 135 becomes 2048*135/1440 = 192.
        if (ratio > 0.666666667f) {
            return ((int) (size_y * size / base_y));
        } else {
            return ((int) (size_x * size / base_x));
        }
    }

}
