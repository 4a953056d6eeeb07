/*
 * Wraps one remote call. The constructor copies the request's data and a type into a RechargeInfo
 * and creates a RemoteHandler tied to this object. send runs a ConnectionChecker and, if it
 * passes, has RemoteClient call the request URL with that handler.
 */
package cn.solvario.sdk;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import cn.solvario.sdk.remote.ConnectionChecker;
import cn.solvario.sdk.remote.RemoteClient;
import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.network.RechargeInfo;

class RemoteCall{
	Activity activity;
	private ApiResponse request;
	private Handler handler;
	RechargeInfo info;
	
	public RemoteCall(Activity activity, ApiResponse request, int type) {
		handler = new RemoteHandler(this);
		this.activity = activity;
		this.request = request;
		
		info = new RechargeInfo();
		info.type = type;
		// request must be non-null, since its data is read here.
		info.data = request.data;
	}
	
	public void send() {
		ConnectionChecker checker = new ConnectionChecker(activity, null);
		if(checker.check()) {
			try {
				RemoteClient client = new RemoteClient();
				client.call(request.url, activity, handler);
			} catch(Exception e) {
				// Shows the toast only when starting the call throws.
				Toast.makeText(activity, "fail to call remote server", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
}
