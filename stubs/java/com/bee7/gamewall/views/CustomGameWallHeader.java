/*
 * Stand-in for the Bee7 SDK's CustomGameWallHeader (com.bee7.gamewall.views): the bar on top of the
 * game wall, a game can subclass it to restyle it. It inflates the layout "bee7_gamewall_header"
 * (ids gamewall_header, gamewallHeaderTitleView, gamewallHeaderButtonClose) into itself.
 */
package com.bee7.gamewall.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bee7.gamewall.interfaces.GamewallHeaderCallbackInterface;

public class CustomGameWallHeader extends RelativeLayout {

	protected View rootView;
	protected GamewallHeaderCallbackInterface gamewallHeaderCallbackInterface;

	public CustomGameWallHeader(Context context, GamewallHeaderCallbackInterface gamewallHeaderCallbackInterface) {
		super(context);
		this.gamewallHeaderCallbackInterface = gamewallHeaderCallbackInterface;
		int layout = context.getResources().getIdentifier("bee7_gamewall_header", "layout", context.getPackageName());
		rootView = LayoutInflater.from(context).inflate(layout, this, true);
	}
}
