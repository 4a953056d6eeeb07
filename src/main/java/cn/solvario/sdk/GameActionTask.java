/*
 * Fetches the remote config off the UI thread, then turns it into one screen chosen by actionType.
 * The config is first applied to the shared static CmgeAppService.config. Types 1 to 3 open a
 * WebPageView for the update, hostline or notice URL, and type 4 opens the website URL in an
 * external viewer. Type 5 shows a ContactPanel, but only when a phone number is configured. A
 * missing URL, or an exception while building or opening the view, goes to activity.showError;
 * type 1 is the exception and only prints its stack trace. A failed or blank config, or any other
 * actionType, closes the dialog and shows nothing.
 */
package cn.solvario.sdk;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.StringUtil;
import cn.solvario.ui.ContactPanel;
import cn.solvario.ui.Dialogs;
import cn.solvario.ui.WebPageView;

class GameActionTask extends AsyncTask {

	/**
	 * Written by GameActionCancelListener on the UI thread and read in handleActionResult, which
	 * also runs on the UI thread.
	 */
	boolean cancelled = false;

	final PersonalcenterActivity activity;

	private Dialog waitDialog;

	private int actionType;

	public GameActionTask(PersonalcenterActivity a, int action) {
		super();
		this.activity = a;
		this.actionType = action;
		waitDialog = Dialogs.showMessage(activity, "", true);
		cancelled = false;
		waitDialog.setOnCancelListener(new GameActionCancelListener(this, a));
	}

	protected ApiResponse fetchInBackground(Void... params) {
		ApiClient client = ApiClient.getInstance(activity.getApplicationContext());
		ApiResponse result = client.fetchConfig();
		return result;
	}

	protected void handleActionResult(ApiResponse config) {
		// Once cancelled, the result is dropped entirely and the config is not applied; the dialog
		// is already closed by the cancel itself.
		if (!cancelled) {
			if (waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			// The data must be non-null and contain more than whitespace, so a code-0 reply with
			// data "  " is treated as a failure and shows nothing.
			if (config != null && config.code == 0 && config.data != null && "".equals(config.data.trim()) == false) {
				// This must run before the switch, since every case reads the freshly applied
				// CmgeAppService.config.
				CmgeAppService.applyConfig(config.data);
				switch (actionType) {
				case 1:
					if (CmgeAppService.config != null && StringUtil.isEmpty(CmgeAppService.config.updateUrl) == false) {
						try {
							WebPageView web = new WebPageView(activity, CmgeAppService.config.updateUrl.trim());
							web.setClickListener(activity);
							activity.showView(web);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						activity.showError(null);
					}
					break;
				case 2: {
					if (CmgeAppService.config != null && StringUtil.isEmpty(CmgeAppService.config.hostlineUrl) == false) {
						try {
							WebPageView web = new WebPageView(activity, CmgeAppService.config.hostlineUrl.trim());
							web.setClickListener(activity);
							activity.showView(web);
						} catch (Exception e) {
							activity.showError(null);
						}
					} else {
						activity.showError(null);
					}
					break;
				}
				case 3: {
					if (CmgeAppService.config != null && StringUtil.isEmpty(CmgeAppService.config.noticeUrl) == false) {
						try {
							WebPageView web = new WebPageView(activity, CmgeAppService.config.noticeUrl.trim());
							web.setClickListener(activity);
							activity.showView(web);
						} catch (Exception e) {
							activity.showError(null);
						}
					} else {
						activity.showError(null);
					}
					break;
				}
				case 4: {
					if (CmgeAppService.config != null && StringUtil.isEmpty(CmgeAppService.config.websiteUrl) == false) {
						try {
							// ACTION_VIEW hands the trimmed URL to another app; if no app can
							// handle it, startActivity throws and the catch reports the error.
							final Intent v = new Intent(Intent.ACTION_VIEW, Uri
									.parse(CmgeAppService.config.websiteUrl.trim()));
							activity.startActivity(v);
						} catch (Exception e) {
							activity.showError(null);
						}
					} else {
						activity.showError(null);
					}
					break;
				}
				case 5: {
					// The phone field only gates the panel; the ContactPanel is built from the
					// activity alone.
					if (CmgeAppService.config != null && StringUtil.isEmpty(CmgeAppService.config.phone) == false) {
						try {
							ContactPanel panel = new ContactPanel(activity);
							panel.setClickListener(activity);
							activity.showView(panel);
						} catch (Exception e) {
							activity.showError("请检查网络配置！");
						}
					} else {
						activity.showError("请检查网络配置！");
					}
					break;
				}
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleActionResult((ApiResponse) result);
	}

}
