/*
 * Click listener for the call action. If CmgeAppService.config already holds a non-blank phone
 * number, it opens a tel: URI through owner.activity. Otherwise it starts a RequestTask with
 * action 1, which fetches the config first.
 */
package cn.solvario.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.StringUtil;

class CallClickListener implements View.OnClickListener {

	final BaseMainLayout owner;

	CallClickListener(BaseMainLayout param) {
		owner = param;
	}
	@Override
	public void onClick(View view) {
		if(CmgeAppService.config!=null&&!StringUtil.isEmpty(CmgeAppService.config.phone.trim())){			
			try {
				// ACTION_VIEW with a tel: URI shows the number in the dialer without dialing. A
				// failed launch is only printed.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+ CmgeAppService.config.phone.trim()));
				owner.activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		new RequestTask(owner,1).execute();
	}

}
