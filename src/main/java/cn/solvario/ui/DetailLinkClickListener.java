/*
 * Opens CmgeAppService.config.detailUrl in a viewer when one is set. Otherwise it starts a
 * RequestTask with action 2 to fetch the config first. A failed launch shows the owner's toast
 * with a null message.
 */
package cn.solvario.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.util.StringUtil;

class DetailLinkClickListener implements View.OnClickListener {

	final BaseMainLayout owner;

	DetailLinkClickListener(BaseMainLayout param) {
		owner = param;
	}
	@Override
	public void onClick(View view) {
		if(CmgeAppService.config!=null&&!StringUtil.isEmpty(CmgeAppService.config.detailUrl)){			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CmgeAppService.config.detailUrl.trim()));
				owner.activity.startActivity(intent);
			} catch (Exception e) {
				owner.showToast(null);
			}
			return;
		}
		new RequestTask(owner,2).execute();
	}

}
