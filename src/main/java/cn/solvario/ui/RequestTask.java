/*
 * Fetches the SDK config in the background and then finishes the user action picked by an action
 * code: 1 calls the phone number, 2 opens detailUrl, 3 opens extraUrl. The constructor shows a
 * progress dialog, so the task must be created on the UI thread. doInBackground calls fetchData,
 * and onPostExecute passes the result to handleResult. A usable response is stored with
 * CmgeAppService.applyConfig before the chosen action reads CmgeAppService.config.
 */
package cn.solvario.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import cn.solvario.sdk.CmgeAppService;
import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.ApiClient;
import cn.solvario.sdk.util.StringUtil;

class RequestTask extends AsyncTask<Void,Void,ApiResponse> 
{
	private Dialog progressDialog;

	private int action;
	
	/**
	 * Set to true by CancelListener when the dialog is cancelled; handleResult then drops the
	 * result entirely.
	 */
	boolean cancelled = false;
	
	final BaseMainLayout owner;
	
	public RequestTask(BaseMainLayout param,int style) {
		owner = param;
		action = style;
		String message  = "";
		progressDialog = Dialogs.showMessage(owner.activity,message,true);
		cancelled = false;
		progressDialog.setOnCancelListener(new CancelListener(this,owner));
	}
	
	protected ApiResponse fetchData(Void... arg0) {	
		return ApiClient.getInstance(owner.activity).fetchConfig();
	}
	protected void handleResult(ApiResponse result){
		if(cancelled) return;
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		// A null response, a nonzero code or blank data ends the task here, after the dialog is
		// dismissed and without any message to the user.
		if(result == null || result.code !=0 || result.data == null || "".equals(result.data.trim()))
			return ;
		
		CmgeAppService.applyConfig(result.data);
		
		switch(action){
			case 1://拨电话
				if(CmgeAppService.config==null||StringUtil.isEmpty(CmgeAppService.config.phone)) return;
				try {
					// ACTION_CALL dials right away, unlike the ACTION_VIEW used by
					// CallClickListener. An exception such as a SecurityException without call
					// permission is only printed.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CmgeAppService.config.phone.trim()));
					owner.activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				if(CmgeAppService.config==null||StringUtil.isEmpty(CmgeAppService.config.detailUrl)){
					owner.showToast(null);
					return;
				}
				try {				
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CmgeAppService.config.detailUrl.trim()));
					owner.activity.startActivity(intent);
				} catch (Exception e) {
					owner.showToast(null);
				}
				break;
			// Same pattern as case 2 but for extraUrl. An unknown action code matches no case, so
			// nothing happens after the config is applied.
			case 3:
				if(CmgeAppService.config==null||StringUtil.isEmpty(CmgeAppService.config.extraUrl)){
					owner.showToast(null);
					return;
				}
				try {	
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CmgeAppService.config.extraUrl.trim()));
					owner.activity.startActivity(intent);
				} catch (Exception e) {
					owner.showToast(null);
				}
		}
	}
	
	@Override
	protected ApiResponse doInBackground(Void... arg0) {
		return fetchData(arg0);
	}
	
	@Override
	protected void onPostExecute(ApiResponse result) {
		handleResult(result);
	}
}
