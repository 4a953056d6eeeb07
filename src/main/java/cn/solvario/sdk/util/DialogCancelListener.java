/*
 * On cancel of the query's dialog, shows a failure message chosen by status (an alert for 1 or 4,
 * a toast for 2 or 3), then calls execute on the query.
 */
package cn.solvario.sdk.util;

import android.content.DialogInterface;

import cn.solvario.ui.Dialogs;

class DialogCancelListener implements DialogInterface.OnCancelListener {
	final ActionList query;

	DialogCancelListener(ActionList query) {
		this.query = query;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (1 == query.status) {
			Dialogs.showAlert(
					query.context,
					"对不起，查询余额失败，请先确认您选择的地区以及运营商信息是否正确，以及请确认您的卡是否已欠费或已失效，如需帮助请联系客服!");
		} else if (2 == query.status) {
			ToastUtil.showToast(query.context, "对不起，话费支付失败！请确认您的网络是否正常后再尝试，如需帮助请联系客服!");
		} else if (3 == query.status) {
			ToastUtil.showToast(query.context, "对不起，网络连接失败，请确认您的网络是否正常后再尝试，如需帮助请联系客服!");
		} else if (query.status == 4) {
			Dialogs.showAlert(
					query.context,
					"对不起，查询余额失败，请先确认您选择的地区以及运营商信息是否正确，以及请确认您的卡是否已欠费或已失效，如需帮助请联系客服!");
		}
		// Reached for every status, including those that show no message.
		query.execute();
	}
}
