/*
 * Runs the personal center, a stack of views rooted at UserCenterView that opens only with a
 * logged-in account. onCreate starts a background load of user info, and tapping a list item loads
 * one game on the same executor behind a loading dialog. onClick dispatches by view id to in-app
 * views pushed with showView, to BindMobilePhoneActivity with a type extra, or to a GameActionTask
 * with a per-action code when CmgeAppService.config lacks the needed value. popView and the back
 * key walk the stack back and finish at the root, and the shown view is refreshed on pops and on
 * resume.
 */
package cn.solvario.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.solvario.sdk.network.GameInfo;
import cn.solvario.sdk.util.LogUtil;
import cn.solvario.sdk.util.NetworkUtil;
import cn.solvario.sdk.util.StringUtil;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.sdk.download.DownloadExecutor;
import cn.solvario.ui.ChangePasswordView;
import cn.solvario.ui.ContactPanel;
import cn.solvario.ui.GameInfoView;
import cn.solvario.ui.LoadingDialog2;
import cn.solvario.ui.UserCenterView;
import cn.solvario.ui.WebPageView;

import dalvik.system.VMRuntime;

import java.util.Stack;

public class PersonalcenterActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View currentView;
	private UserCenterView listView;
	ChangePasswordView passwordView;
	GameInfoView panelView;
	Handler handler = new GameInfoHandler(this);
	GameInfo selectedItem;
	
	/**
	 * 加载动画
	 */
	Dialog progressDialog;
	
	/**
	 * Views on screen; currentView mirrors the top.
	 */
	private Stack viewStack=new Stack();
    /**
     * At the root this finishes the activity and returns null. When a GameInfoView leaves,
     * panelView is emptied and set to null, which relies on panelView being set whenever a
     * GameInfoView is on the stack.
     */
    final View popView(){
     	View view=null;
    	if(viewStack.size()>1){
        	View preView=(View)viewStack.pop();
    		preView.clearFocus();
    		if(preView instanceof GameInfoView){
    			panelView.removeAllViews();
    			panelView=null;
    			((GameInfoView)preView).refreshGallery();
    		}
    		// The view shown again is refreshed so that changes made while it was covered are
    		// redrawn.
    		view=(View)viewStack.peek();
    		view .invalidate();
    		setContentView(view);
    		view.requestFocus();
    		currentView = view;
    		refreshCurrentView();
    	}else{
    		finish();
    	}
    	return view;
    }
	
    /**
     * 显示错误提示，消息为空时显示默认提示
     * @param msg
     */
	void showError(String msg){
		// Null or empty gives the default message; the catch blocks below pass null.
		if(msg == null || "".equals(msg)) {
			msg = "网站正在升级中，敬请关注...";
		}
		Toast.makeText(this, msg, 2000).show();
	}
    
	/**
	 * Only two view kinds react: a GameInfoView refreshes its state and a UserCenterView redraws
	 * its game list adapter.
	 */
	private void refreshCurrentView() {
		if(currentView != null){
			if(currentView instanceof GameInfoView){
				((GameInfoView)currentView).refreshState();
			}
			if(currentView instanceof UserCenterView){
				BaseAdapter adapter = ((UserCenterView)currentView).panel.getGameAdapter();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Called from onCreate with the current configuration and from onConfigurationChanged, so the
	 * user info block is hidden in landscape and shown otherwise.
	 */
	public void applyOrientation(Configuration newConfig){
		if(listView != null){
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				LogUtil.log("Configuration横屏");
				listView.userInfoView.setVisibility(View.GONE);
				
			}else{
				listView.userInfoView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void showView(View view){
	if(viewStack.size()>0){
		View preView=(View)viewStack.peek();
		preView.clearFocus();
	}
	viewStack.push(view);
	setContentView(view);
	currentView = view;
	view.requestFocus();
	int size=viewStack.size();
	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case 1: // 修改密码
			if(CmgeAppService.account == null){
				ToastUtil.showToast(this, "请先登录游戏");
			}else{
			passwordView = new ChangePasswordView(this);
			passwordView.setClickListener(this);
			this.showView(passwordView);
		}
			break;
		case 15:
			popView();
			break;
		case 16: // 取消修改密码操作
			popView();
			break;
		case 17://开始修改密码
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
				return;
			}
			String password = passwordView.newPasswordField.getText().toString();
			String password1 = passwordView.passwordField.getText().toString();
			// Equality is checked before emptiness, so two empty fields get the same-password
			// message rather than "请输入密码".
			if(password1.equals(password)){
				ToastUtil.showToast(this, "新密码不能与旧密码相同");
				return;
			}
			if(password == null || password.length() == 0){
				ToastUtil.showToast(this, "请输入密码");
				return;
			}
			Pair<Boolean, String> res1 = ToastUtil.validatePassword(password);
			// Only the new password is handed to ChangePasswordTask.
			if (res1.first) {
				new ChangePasswordTask(this, this,password).execute();
				break;
			}else{
				ToastUtil.showToast(this, "密码不能少于6位且不能含中文");
			break;
			}
		case 2: // 修改账号帐号登录
			if(CmgeAppService.account==null){
				ToastUtil.showToast(this, "请先登录游戏");
			}else{
				
				// The three phone buttons open the same activity and differ only in the type
				// extra: 3 here, 2 for binding, 4 for changing the bound phone.
				Intent intent = new Intent(this, BindMobilePhoneActivity.class);
				intent.putExtra("type", 3);
				this.startActivity(intent);
			}
			break;
		case 3: // 绑定手机
			if(CmgeAppService.account==null){
				ToastUtil.showToast(this, "请先登录游戏");
			}else{
				
				Intent intent = new Intent(this, BindMobilePhoneActivity.class);
				intent.putExtra("type", 2);
				this.startActivity(intent);
		  }
			break;
		case 4: // 修改绑定手机
			if(CmgeAppService.account==null){
				ToastUtil.showToast(this, "请先登录游戏");
			}else{
			
				Intent intent = new Intent(this, BindMobilePhoneActivity.class);
				intent.putExtra("type", 4);
				this.startActivity(intent);
		}
			break;
		case 5: // 联系客服
			//读取不到缓存信息，自动重新获取
			if(CmgeAppService.config == null || 
					StringUtil.isEmpty(CmgeAppService.config.phone) || StringUtil.isEmpty(CmgeAppService.config.qq)){
				// A missing config or empty phone or QQ starts GameActionTask with code 5 instead
				// of showing the panel.
				new GameActionTask(this, 5).execute();
			}else{
				try {
					ContactPanel contactPanel = new ContactPanel(this);
					contactPanel.setClickListener(this);
					this.showView(contactPanel);
				} catch (Exception e) {
					this.showError("请检查你的网络配置！");
				}
					
			}
			
			break;
		case 7: // 游戏更新
			if (CmgeAppService.config == null || 
					StringUtil.isEmpty(CmgeAppService.config.updateUrl)) {
				// The update, route and notice buttons share one pattern: fetch with codes 1, 2 or
				// 3 when the URL is missing, else push a WebPageView on the trimmed URL.
				new GameActionTask(this, 1).execute();
			} else {
				try {
					 WebPageView webView = new WebPageView(this, CmgeAppService.config.updateUrl.trim());
					 webView.setClickListener(this);
					 this.showView(webView);
				} catch(Exception e) {
					this.showError(null);
				}
			}
			
			break;
		case 8: // 游戏路线
			if (CmgeAppService.config == null || 
					StringUtil.isEmpty(CmgeAppService.config.hostlineUrl)) {
				new GameActionTask(this, 2).execute();
			} else {
				try {
					 WebPageView webView = new WebPageView(this, CmgeAppService.config.hostlineUrl.trim());
					 webView.setClickListener(this);
					 this.showView(webView);
				} catch(Exception e) {
					this.showError(null);
				}
			}
			break;
		case 9: // 游戏公告
			if (CmgeAppService.config == null || 
					StringUtil.isEmpty(CmgeAppService.config.noticeUrl)) {
				new GameActionTask(this, 3).execute();
			} else {
				try {
					System.out.println("22");
					 WebPageView webView = new WebPageView(this, CmgeAppService.config.noticeUrl.trim());
					 webView.setClickListener(this);
					 this.showView(webView);
				} catch(Exception e) {
					this.showError(null);
				}
			}
			
			break;
		case 18: // 取消联系客服
			popView();
			break;

		case 19: // 游戏官网
			if (CmgeAppService.config == null || StringUtil.isEmpty(CmgeAppService.config.websiteUrl)) {
				new GameActionTask(this, 4).execute();
			} else {
				try {
					// Opens outside the app; a failure such as no app handling the link is caught
					// and shows the default message.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CmgeAppService.config.websiteUrl.trim()));
					startActivity(intent);
				} catch(Exception e) {
					this.showError(null);
				}
			}
			
			break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		applyOrientation(newConfig);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes when recreated from saved state or when no account is logged in, so the view
		// stack is never rebuilt after a restore.
		if (savedInstanceState != null || CmgeAppService.account == null) {
			finish();
			return;
		}
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f); //调整理想堆内存
		// User info loads on DownloadExecutor rather than the main thread.
		DownloadExecutor.getInstance().execute(new LoadUserInfoRunnable(this));
		
		
		
		listView = new UserCenterView(this,1);
		this.showView(listView);
		listView.panel.setGameItemClickListener(this);
		listView.setClickListener(this);
		
		Configuration config = getResources().getConfiguration();
		applyOrientation(config);
	}
	@Override
	protected void onDestroy() {
		LogUtil.log("PersonalcenterActivity  onDestroy-->");
		super.onDestroy();
		currentView = null;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// The tapped item is stored in selectedItem before the network check and before the
		// runnable is queued.
		selectedItem = (GameInfo)parent.getAdapter().getItem(pos);
		if (this.selectedItem != null) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
			} else {
				progressDialog = new LoadingDialog2(this);
				progressDialog.show();
				DownloadExecutor.getInstance().execute(new LoadSingleGameRunnable(this));
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed here; popView itself finishes the activity at the root.
			popView();
			result = true;
			break;
		default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onRestart() {
		super.onRestart();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// 判断界面自动刷新
		this.refreshCurrentView();
		// onResume also runs on return from BindMobilePhoneActivity or the browser, so the user
		// info is redrawn then.
		if(listView != null){
			listView.refreshUserInfo();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
}
