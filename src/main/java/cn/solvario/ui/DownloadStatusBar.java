/*
 * Horizontal row with a state icon followed by a status text. The constructor creates these views
 * and stores them in the given GameInfoView's stateIcon, statusText and tempParams fields, so
 * other code can update them. It must run before anything reads those fields.
 */
package cn.solvario.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvario.sdk.util.DrawableLoader;

class DownloadStatusBar extends LinearLayout {
	final GameInfoView gameInfoView;

	public DownloadStatusBar(GameInfoView gameinfoview, Context context) {
		super(context);
		gameInfoView = gameinfoview;
		gameinfoview.stateIcon = new ImageView(context);
		gameinfoview.stateIcon.setBackgroundDrawable(DrawableLoader.loadDrawable(
				gameinfoview.context,"solvario_res/download_icon.png"));
		gameinfoview.statusText = new TextView(context);
		// Gravity 17 is CENTER. Text is 20sp, and colour -1 is opaque white.
		gameinfoview.statusText.setGravity(17);
		gameinfoview.statusText.setTextSize(20F);
		gameinfoview.statusText.setTextColor(-1);
		// Orientation 0 is HORIZONTAL, and gravity 16 is CENTER_VERTICAL.
		setOrientation(0);
		setGravity(16);
		gameinfoview.tempParams = new android.widget.LinearLayout.LayoutParams(-2, -2);
		addView(gameinfoview.stateIcon);
		addView(gameinfoview.statusText, gameinfoview.tempParams);
	}
}
