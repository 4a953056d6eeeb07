/*
 * Handles every touch on the floating icon's container. It copies screen coordinates into
 * FloatingIconView's static fields and drags the window on each move. On release it either opens
 * PersonalcenterActivity for a tap or moves the window once more. It always returns true,
 * consuming the whole gesture.
 */
package cn.solvario.ui;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.PersonalcenterActivity;

final class FloatingTouchListener implements View.OnTouchListener {
	final Context context;

	FloatingTouchListener(Context context) {
		this.context = context;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		FloatingIconView.rawX = event.getRawX();
		FloatingIconView.rawY = (event.getRawY() - 0.0f);
		if (FloatingIconView.firstTouch) {
			FloatingIconView.startX = FloatingIconView.rawX;
			FloatingIconView.startY = FloatingIconView.rawY;
			FloatingIconView.firstTouch = false;
		}
		// Actions 0, 1 and 2 are DOWN, UP and MOVE.
		switch (event.getAction()) {
			case 0:
				FloatingIconView.downX = event.getX();
				FloatingIconView.downY = event.getY();
				break;
			case 1:
				FloatingIconView.firstTouch = true;
				// 移动不足 10 像素且已登录时视为点击，打开个人中心
				if (((Math.abs(FloatingIconView.rawX - FloatingIconView.startX) >= 10.0F) ||
						(Math.abs(FloatingIconView.rawY - FloatingIconView.startY) >= 10.0F)) ||
						(CmgeAppService.account == null) || (!CmgeAppService.loggedIn)) {
					FloatingIconView.updatePosition();
				} else {
					Intent intent = new Intent(context,
							PersonalcenterActivity.class);
					// FLAG_ACTIVITY_NEW_TASK, which is needed because context need not be an
					// Activity.
					intent.addFlags(268435456);
					context.startActivity(intent);
				}
				break;
			case 2:
				FloatingIconView.updatePosition();
				// After the first move the offset is zeroed, so later moves put the window's
				// corner at the raw touch point itself.
				FloatingIconView.downX = 0.0F;
				FloatingIconView.downY = 0.0F;
				break;
			default:
				break;
		}
		return true;
	}
}
