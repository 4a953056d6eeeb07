/*
 * Runs the login screen for a caller that is notified through a Handler. start stores that Handler
 * and a message code in static fields, so all instances share them and a later start call replaces
 * them. onCreate pushes the account view onto a view stack, and showView and popView move through
 * that stack. onClick checks input and network by button id before starting a login or register
 * task. onPostLogin turns a successful response plus CmgeAppService.account into the callback,
 * possibly detouring through the phone-binding screen first, while back on the root view ends the
 * screen with statusCode -2.
 */
package cn.solvario.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import cn.solvario.sdk.network.ApiResponse;
import cn.solvario.sdk.util.LogUtil;
import cn.solvario.sdk.util.NetworkUtil;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.AccountRecoverView;
import cn.solvario.ui.LoginFormView;
import cn.solvario.ui.LoginView;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Views shown so far; the top is on screen and the bottom is the account view pushed in
	 * onCreate.
	 */
	private Stack viewStack=new Stack();
    /**
     * Pops only while more than one view remains, so the root view is never removed. Returns the
     * newly shown view, or null when already at the root, which onBackPressed treats as leaving
     * the screen.
     */
    private View popView(){
     	View view=null;
    	if(viewStack.size()>1){
        	View preView=(View)viewStack.pop();
    		preView.clearFocus();
    		view=(View)viewStack.peek();
    		setContentView(view);
    		view.requestFocus();
    	}
    	return view;
    }
	
	
	
	/**
	 * Static so start can set it before any instance exists; sendResult and sendCancel post to it.
	 */
	private static Handler callbackHandler;
	private Handler uiHandler;
	private static int messageWhat;

	/**
	 * 用户登录模块
	 */
	private LoginFormView loginFormView;
	LoginView accountSelectView;
	AccountRecoverView serverListView;
	private LoginCallbackInfo callbackInfo;
	public LoginState bindInfo;

	
	/**
	 * 打开登录界面，结果通过handler回调
	 */
	public static void start(Context context, Handler handler, int what) {
		callbackHandler = handler;
		messageWhat = what;
		
		Intent intent = new Intent();
		// Needed because context may not be an Activity, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, LoginActivity.class);
		
		context.startActivity(intent);
	}
	
	/**
	 * 处理登录请求的返回
	 * @param result
	 */
	void onPostLogin(ApiResponse result){
		LogUtil.log("onPostLogin ------------------result -> " + result);
		// Proceeds only on code 0 with a cached account; any other response leaves the screen open
		// and sends nothing.
		if (callbackHandler != null && result != null && result.code == 0 && CmgeAppService.account != null) {
			callbackInfo = new LoginCallbackInfo();
			callbackInfo.statusCode = 0;
			callbackInfo.desc = result.message;
			callbackInfo.userName = CmgeAppService.account.userName;
			callbackInfo.timestamp = CmgeAppService.account.timestamp;
			callbackInfo.userId = CmgeAppService.account.userId;
			callbackInfo.sign = CmgeAppService.account.sign;
			LogUtil.log("has run send message-------------");
			// A null result here, from empty or malformed data, skips the reminder and sends the
			// callback straight away.
			bindInfo=parseBindInfo(result.data);
			if(bindInfo!=null){
				LogUtil.log("openOrCloseBind-->" + bindInfo.toString());
				callbackInfo.amounts = bindInfo.token == null ? null : bindInfo.token.trim();
				// loginType is a day count turned into milliseconds: the default 7 gives 7 *
				// 86,400,000 = 604,800,000 ms. The 24L keeps the product in long arithmetic so a
				// large day count does not overflow int.
				long dayGap=bindInfo.loginType * 24L * 60 * 60 * 1000;
				
				String str=CmgeAppService.account.phone;
				// The reminder is considered only for accounts with no phone on record.
				if(str==null||str.equals("")){
				//登录绑定提示打开
				if(bindInfo.retryCount==1 && isBindReminderDue(this,CmgeAppService.account.userId+"", dayGap)){
					//绑定手机的跳转界面
					Intent intent = new Intent(this, BindMobilePhoneActivity.class);
					intent.putExtra("type", 1);//切换tab
					intent.putExtra("day", bindInfo.loginType);//设置day
					// Records the reminder time before leaving, so isBindReminderDue stays false
					// until another dayGap has passed.
					ToastUtil.setLastTime(this, CmgeAppService.account.userId + "");
					// Returns without finishing; onActivityResult sends the callbackInfo already
					// built here and finishes once the binding screen closes.
					startActivityForResult(intent, 1000);
    	    	   return;
				}
	    	   }
			}
			sendResult();
			finish();
		}
	}
	
	/**
	 * 验证时间间隔,在间隔时间大 返回true
	 * 返回true，提示打开绑定框；否则不打开
	 * @param conext 上下文
	 * @param userId 用户id
	 * @param gapTime 间隔时间
	 */
	private boolean isBindReminderDue(Context conext,String userId,long gapTime){
		long day=ToastUtil.getLastTime(conext, userId);
		long currentTime=System.currentTimeMillis();
		LogUtil.log("currentTime"+currentTime);
		LogUtil.log("day"+day);
		LogUtil.log("gapTime"+gapTime);
		LogUtil.log("result" + (currentTime-day-gapTime));
		// Strictly greater: with a stored time of 1,000 and gapTime 604,800,000, a current time of
		// 604,801,000 gives gap 604,800,000 and false, while one millisecond later gives true.
		long gap=currentTime-day;
		if(gap>gapTime){
			return true;
		}else{
			return false;
		}
	}
	
	final void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Case 108 uses this to choose between building the recovery view and fetching the
	 * configuration.
	 */
	private boolean hasBaseData() {
		return CmgeAppService.config != null && CmgeAppService.config.phone != null && CmgeAppService.config.qq != null
				&& CmgeAppService.config.recoverKey != null && CmgeAppService.config.recoverSecret != null;
	}

	/**
	 * 发送登录结果
	 */
	private void sendResult() {
		// Falls back to a cancel message when no successful login built callbackInfo, so a caller
		// with a handler hears back either way.
		if (callbackInfo != null && callbackHandler != null) {
			Message msg = Message.obtain();
			msg.obj = callbackInfo;
			// The caller's own code from start, so its handler can tell this message apart.
			msg.what = messageWhat;
			LogUtil.log("lbi---->" + callbackInfo.toString());
			callbackHandler.sendMessage(msg);
		} else {
			sendCancel();
		}
	}
	/**
	 * 用户关闭登录
	 */
	private void sendCancel() {
		LogUtil.log("close login-------------");
		if (callbackHandler != null) {
			// A local that shadows the field, so a cancel never overwrites a prepared
			// callbackInfo.
			LoginCallbackInfo callbackInfo = new LoginCallbackInfo();
			callbackInfo.statusCode = -2;
			callbackInfo.desc = "用户关闭登录界面";

			Message msg = Message.obtain();
			msg.obj = callbackInfo;
			msg.what = messageWhat;
			callbackHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 解析绑定提示设置
	 */
	public LoginState parseBindInfo(String buff){
		JSONObject jsonObject;
		LoginState bindInfo=null;
		try {
			// Null or empty input returns null without parsing.
			if(buff!=null && !"".equals(buff)){
			jsonObject = new JSONObject(buff);
			bindInfo=new LoginState(this);
			// Absent keys get defaults (0, 0, seven days, null token); a present value of the
			// wrong type throws JSONException and the whole result becomes null.
			bindInfo.resultCode=jsonObject.isNull("a")?0:jsonObject.getInt("a");//结果码
			bindInfo.retryCount=jsonObject.isNull("b")?0:jsonObject.getInt("b");// 是否开启绑定提示
			bindInfo.loginType=jsonObject.isNull("c")?7:jsonObject.getInt("c");// 隔几天提示
			bindInfo.token=jsonObject.isNull("d")?null:jsonObject.getString("d");;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bindInfo;
	}
	/**
	 * 显示的view加入栈，并实际显示view
	 * @param view
	 */
	public void showView(View view){
		// Focus is cleared on the old top before pushing so it moves to the new view.
		if(viewStack.size()>0){
			View preView=(View)viewStack.peek();
			preView.clearFocus();
		}
		viewStack.push(view);
		setContentView(view);
		view.requestFocus();
		int size=viewStack.size();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log("resultCode--->"+resultCode);
		// Runs for any request and result code, including a cancelled binding; the callback
		// prepared in onPostLogin is sent unchanged.
		sendResult();
		finish();
	}


	@Override
    public void onBackPressed() {
		// Each press shows the previous view; only at the root does back send a cancel and finish.
		if(popView()==null){
			 sendCancel();
	         finish();
		}
    }
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		// Checks run in order (network, account rules, all-digit name, password rules), and the
		// first failure shows its message and stops.
		case 5: // 用户提交注册
			
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
				return;
			}
			
			String regUsername = loginFormView.getUsername();
			String regPassword = loginFormView.getPassword();
			
			Pair<Boolean, String> res = ToastUtil.validateAccount(regUsername);
			if (!res.first) {
				showToast(res.second);
				return;
			}
			
			// Trimmed first, so " 123 " is refused just like "123".
			if (regUsername.trim().matches("^[0-9]+$")) {
				showToast("帐号不能为纯数字");
				return;
			}
			
			
			res = ToastUtil.validatePassword(regPassword);
			if (!res.first) {
				showToast(res.second);
				return;
			}

			new RegisterTask2(this, this, regUsername, regPassword).execute();
			break;
		// Both ids go through onBackPressed, so they pop the stack or cancel at the root.
		case 15:
			onBackPressed();
			break;
		case 6:
			onBackPressed();
			break;
		case 101://切换帐号
			String u=accountSelectView.getAccount();//选择的帐号
			String p=accountSelectView.getPassword();//用户输入的密码
			// With no cached account and a typed name the button registers through RegisterTask2;
			// otherwise it opens a fresh LoginFormView.
			if(CmgeAppService.account==null && u!=null&&u.length()>0){
				Pair<Boolean, String> res3 = ToastUtil.validateAccount(u);
				if (!res3.first) {
					showToast(res3.second);
					return;
				}
				 if(u.trim().matches("^[0-9]+$")){
					showToast("帐号不能为纯数字");
					return;
				}
				if(p != null && p.length() != 0){
					res3 = ToastUtil.validatePassword(p);
					if (!res3.first) {
						showToast(res3.second);
						return;
					}
					 // Network is checked only after input passes; without a network only a toast
					 // appears.
					 if(!NetworkUtil.isNetworkAvailable(this)) {
		 					ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
		 				} else {
		 					new RegisterTask2(this, this, u, p).execute();
		 				}
				}else{
					showToast("请输入密码");
					return;
				}
			}else{
				// A new form is built on each click, so earlier typed values are not kept; its
				// submit and back clicks come back to this onClick.
				loginFormView=new LoginFormView(this);
				loginFormView.setSubmitListener(this);
		        loginFormView.setBackListener(this);
		        showView(loginFormView);
			}
			break;
		case 108://找回密码
			// When recovery data is missing, PostLoginCheckTask is started instead, and no view is
			// pushed on this click.
			if(hasBaseData()) {
				LogUtil.log("基础数据不为空》》》》》》》》》");
				serverListView=new AccountRecoverView(this, CmgeAppService.config.recoverKey, CmgeAppService.config.recoverSecret);
				serverListView.setClickHandler(this);
				showView(serverListView);
			} else {
				LogUtil.log("基础数据为空");
				//尝试加载配置数据
				if (!NetworkUtil.isNetworkAvailable(this)) {
					ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
				} else {
					new PostLoginCheckTask(this, this).execute();
				}
			}
			break;
		case 103://一键注册
			// u and p were declared in case 101; all cases share one scope, so they are reused
			// here but must be assigned again.
			u=accountSelectView.getAccount();//选择的帐号
			p=accountSelectView.getPassword();//用户输入的密码
			if(!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
				return;
			}
			// An empty account goes straight to QuickLoginTask with no input checks; a typed one
			// is validated, without the all-digit check used elsewhere.
			if(u!=null && u.length()>0){
			Pair<Boolean, String> res3 = ToastUtil.validateAccount(u);
			if (!res3.first) {
				showToast(res3.second);
				return;
			}
			if(p != null && p.length() != 0){
				res3 = ToastUtil.validatePassword(p);
				if (!res3.first) {
					showToast(res3.second);
					return;
				}
				new RegisterTask2(this, this, u, p).execute();
			}else{
				showToast("请输入密码");
				return;
			}
			}else{
				new QuickLoginTask(this, this).execute();
			}
			break;
		case 105://游戏账号登录
			// Order of checks: empty account, account rules, empty password, password rules,
			// network. Only then does RegisterTask, not RegisterTask2, run.
			u = accountSelectView.getAccount();
			p = accountSelectView.getPassword();
			
			if (u == null || u.length() == 0) {
				showToast("请输入帐号");
				return;
			}
			
			Pair<Boolean, String> res3 = ToastUtil.validateAccount(u);
			if (!res3.first) {
				showToast(res3.second);
				return;
			}					
			if(p == null || p.length() == 0){
				showToast("请输入密码");
				return;
			}
			res3 = ToastUtil.validatePassword(p);
			if (!res3.first) {
				showToast(res3.second);
				return;
			}

			if(!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
				return;
			}
			
			new RegisterTask(this, this, u, p).execute();
			break;
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHandler = new Handler();
		
		//加载差异化的UI模块
		accountSelectView=null;
		
		// The true flag marks a cached account, whose name and stored password are prefilled.
		if (CmgeAppService.account == null) {
			accountSelectView=new LoginView(this, false);
		} else {
			accountSelectView=new LoginView(this, true);
			accountSelectView.setAccount(CmgeAppService.account.userName);
			accountSelectView.setPassword(CmgeAppService.account.password);
		}
		/**设置事件监听*/
		accountSelectView.setTrialListener(this);// 体验注册
		accountSelectView.setPasswordListener(this);// 找回密码
		accountSelectView.setGameListener(this);// 帐号登录
		accountSelectView.setRegisterListener(this);// 一键注册
		/**显示view*/
		showView(accountSelectView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.log("LoginActivity onDestroy");
	}
	
}
