/*
 * Android screen that walks the user through binding, verifying, rebinding or changing a mobile
 * phone number. onCreate picks the first page from the "type" extra. Pages are pushed onto
 * pageStack by showPage and popped by goBack, which the back key and the back buttons call.
 * onClick dispatches by view id: each network step validates input with checkPhone or checkCode,
 * requires connectivity, shows progressDialog and starts a PhoneRequestTask. parseResponse turns a
 * JSON reply into a VerifyInfo, whose code checkCode later compares against the entered code.
 */
package cn.solvario.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.Stack;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import cn.solvario.sdk.util.LogUtil;
import cn.solvario.sdk.util.NetworkUtil;
import cn.solvario.sdk.util.StringUtil;
import cn.solvario.sdk.util.ToastUtil;
import cn.solvario.ui.BindPhoneTipView;
import cn.solvario.ui.BindPhoneView;
import cn.solvario.ui.BindingPhoneBaseView;
import cn.solvario.ui.BindingPhoneView;
import cn.solvario.ui.Dialogs;
import cn.solvario.ui.PhoneVerifyView;
import cn.solvario.ui.UnbindPhoneView;

public class BindMobilePhoneActivity extends Activity implements View.OnClickListener {
	private PhoneVerifyView phonePage;
	BindingPhoneView rebindPage;

	private BindPhoneTipView firstPage;

	private BindPhoneView codePage;

	private UnbindPhoneView changePage;
	/**
	 * Top of pageStack; some click cases act on it directly instead of a specific page field.
	 */
	BindingPhoneBaseView currentPage;
	Dialog progressDialog;
	/**
	 * Last verification state; goBack resets its code and count whenever a page is popped.
	 */
	VerifyInfo verifyInfo;
	public TranslateAnimation slideOutLeft;
	public TranslateAnimation slideInRight;
	public TranslateAnimation slideOutRight;
	public TranslateAnimation slideInLeft;
	/**
	 * Phone number captured when a code is submitted from the bind, rebind or change page.
	 */
	String phoneNumber;
	/**
	 * Pages in navigation order; the top entry is the one shown.
	 */
	Stack pageStack = new Stack();
	private boolean showBack = false;

	Handler handler = new ActivityHandler(this);

	/**
	 * Returns null for a null or empty string or for malformed JSON. Field "a" becomes the trimmed
	 * code, and "b" and "c" become type and count; a missing or null field yields null for the
	 * code and 0 for the numbers.
	 */
	VerifyInfo parseResponse(String paramString) {
		try {
			if ((paramString != null) && (!"".equals(paramString))) {
				JSONObject localJSONObject = new JSONObject(paramString);
				VerifyInfo info = new VerifyInfo(this);
				info.code = (localJSONObject.isNull("a") ? null : localJSONObject.getString("a").trim());
				info.type = (localJSONObject.isNull("b") ? 0 : localJSONObject.getInt("b"));
				info.count = (localJSONObject.isNull("c") ? 0 : localJSONObject.getInt("c"));
				return info;
			}
		} catch (JSONException e) {
			// a malformed response yields no verify info
		}
		return null;
	}

	/**
	 * Empty input always fails with a toast. A non-empty input passes unchecked when verifyInfo is
	 * null, its code is empty or skipCheck is set.
	 */
	private boolean checkCode(Editable paramEditable) {
		if (TextUtils.isEmpty(paramEditable)) {
			ToastUtil.showToast(this, "验证码不能为空");
			return false;
		}
		if ((this.verifyInfo != null) && (!StringUtil.isEmpty(this.verifyInfo.code)) && (!this.verifyInfo.skipCheck)) {
			// Only the entered text is trimmed, so with code "1234" the input " 1234 " passes.
			if (!this.verifyInfo.code.equals(paramEditable.toString().trim())) {
				ToastUtil.showToast(this, "输入的验证码不正确");
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * With one page or none on the stack, the activity finishes and null is returned. Otherwise
	 * the top page is popped and the previous one is shown again.
	 */
	private View goBack() {
		BindingPhoneBaseView localBindingPhoneBaseView = null;
		if (this.pageStack.size() > 1) {
			((View) this.pageStack.pop()).clearFocus();
			this.currentPage = ((BindingPhoneBaseView) this.pageStack.peek());
			setContentView(this.currentPage);
			this.currentPage.requestFocus();
			// Returning to a page restores the code-request button and clears the stored code, so
			// an old code cannot be submitted from the page shown again.
			if (this.verifyInfo != null) {
				this.verifyInfo.count = 0;
				this.verifyInfo.code = "";
				this.currentPage.setButtonEnabled(true);
				this.currentPage.setButtonText("获取验证码");
			}
			localBindingPhoneBaseView = this.currentPage;
		} else {
			finish();
		}
		return localBindingPhoneBaseView;
	}

	/**
	 * matches() needs the whole input to fit, so it must be a 1 followed by exactly ten digits:
	 * "12345678901" passes, while a 10- or 12-digit number fails.
	 */
	private boolean checkPhone(Editable paramEditable) {
		if (TextUtils.isEmpty(paramEditable)) {
			ToastUtil.showToast(this, "请输入手机号");
			return false;
		}
		if (Pattern.compile("^1\\d{10}").matcher(paramEditable).matches()) {
			return true;
		}
		ToastUtil.showToast(this, "手机号码格式不正确");
		return false;
	}

	/**
	 * Safe to call when no dialog was created or the dialog is already hidden.
	 */
	final void dismissDialog() {
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * Type 1 is Animation.RELATIVE_TO_SELF, so the values are fractions of the view's own width.
	 * slideOutLeft moves from 0 to -1 width over 300 ms, and fillAfter keeps each view at its end
	 * position.
	 */
	public void initAnimations() {
		this.slideOutLeft = new TranslateAnimation(1, 0.0F, 1, -1.0F, 1, 0.0F, 1, 0.0F);
		this.slideOutLeft.setDuration(300L);
		this.slideOutLeft.setFillAfter(true);
		this.slideOutLeft.setInterpolator(new LinearInterpolator());
		this.slideInRight = new TranslateAnimation(1, 1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);
		this.slideInRight.setDuration(300L);
		this.slideInRight.setFillAfter(true);
		this.slideInRight.setInterpolator(new LinearInterpolator());
		this.slideOutRight = new TranslateAnimation(1, 0.0F, 1, 1.0F, 1, 0.0F, 1, 0.0F);
		this.slideOutRight.setDuration(300L);
		this.slideOutRight.setFillAfter(true);
		this.slideOutRight.setInterpolator(new LinearInterpolator());
		this.slideInLeft = new TranslateAnimation(1, -1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);
		this.slideInLeft.setDuration(300L);
		this.slideInLeft.setFillAfter(true);
		this.slideInLeft.setInterpolator(new LinearInterpolator());
	}

	/**
	 * Focus moves from the previous top page to the new one before it becomes the content view.
	 */
	protected void showPage(BindingPhoneBaseView paramBindingPhoneBaseView) {
		if (this.pageStack.size() > 0) {
			((View) this.pageStack.peek()).clearFocus();
		}
		this.pageStack.push(paramBindingPhoneBaseView);
		this.currentPage = paramBindingPhoneBaseView;
		setContentView(paramBindingPhoneBaseView);
		paramBindingPhoneBaseView.requestFocus();
		this.pageStack.size();
	}

	/**
	 * Request steps share one order: validate input, stop with a toast when offline, show the
	 * progress dialog, then start a PhoneRequestTask. The get-code steps also disable the button
	 * and attach a cancel listener to the dialog.
	 */
	public void onClick(View view) {
		int i = view.getId();
		Editable editable;
		switch (i) {
		// Ids 15 and 50002 both act as back buttons.
		case 15:
			goBack();
			break;
		// The tip page's proceed button opens a new bind page on top of it.
		case 10001:
			codePage = new BindPhoneView(this);
			codePage.setClickHandler(this);
			showPage(codePage);
			break;
		// Shows the account's user name as a long toast, then closes the screen.
		case 10002:
			ToastUtil.showToastLong(this, "" + CmgeAppService.account.userName);
			finish();
			break;
		// Get-code on the bind page: the phone number must pass checkPhone before the request is
		// sent.
		case 20001:
			editable = codePage.phoneInput.getText();
			if (checkPhone(editable)) {
				if (!NetworkUtil.isNetworkAvailable(this)) {
					ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
					break;
				}
				codePage.setButtonEnabled(false);
				progressDialog = Dialogs.showMessage(this, "", true);
				progressDialog.setOnCancelListener(new CancelHandlerOne(this));
				new PhoneRequestTask(this, 3, "1", editable.toString(), (byte) 16, 1).start();
			}
			break;
		// Submit-code on the bind page; the phone number is stored in phoneNumber before the
		// request starts.
		case 20002:
			editable = codePage.codeInput.getText();
			if (checkCode(editable)) {
				if (!NetworkUtil.isNetworkAvailable(this)) {
					ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
					break;
				}
				phoneNumber = codePage.phoneInput.getText().toString();
				progressDialog = Dialogs.showMessage(this, "", true);
				new PhoneRequestTask(this, 1, phoneNumber, editable.toString().trim(), (byte) 17, 2).start();
			}
			break;
		// Get-code on the verify page uses phonePage's number without checkPhone and disables
		// whichever page is current.
		case 30001:
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
				break;
			}
			currentPage.setButtonEnabled(false);
			progressDialog = Dialogs.showMessage(this, "", true);
			progressDialog.setOnCancelListener(new CancelHandlerTwo(this));
			new PhoneRequestTask(this, 3, "2", phonePage.phoneInput.getText().toString(), (byte) 16, 1).start();
			LogUtil.log("phone" + phonePage.phoneInput.getText());
			break;
		// Submit-code on the verify page; unlike the bind and rebind cases, it leaves phoneNumber
		// unchanged.
		case 30002:
			editable = phonePage.codeInput.getText();
			if (checkCode(editable)) {
				if (!NetworkUtil.isNetworkAvailable(this)) {
					ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
					break;
				}
				progressDialog = Dialogs.showMessage(this, "", true);
				new PhoneRequestTask(this, 3, phonePage.phoneInput.getText().toString(), editable.toString(), (byte) 18, 3).start();
			}
			break;
		// The rebind page repeats the bind page's get-code step with its own input and cancel
		// handler.
		case 40001:
			editable = rebindPage.phoneInput.getText();
			if (checkPhone(editable)) {
				if (!NetworkUtil.isNetworkAvailable(this)) {
					ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
					break;
				}
				rebindPage.setButtonEnabled(false);
				progressDialog = Dialogs.showMessage(this, "", true);
				progressDialog.setOnCancelListener(new CancelHandlerThree(this));
				new PhoneRequestTask(this, 3, "1", editable.toString(), (byte) 16, 1).start();
			}
			break;
		case 40002:
			editable = rebindPage.codeInput.getText();
			if (checkCode(editable)) {
				if (!NetworkUtil.isNetworkAvailable(this)) {
					ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
					break;
				}
				phoneNumber = rebindPage.phoneInput.getText().toString();
				progressDialog = Dialogs.showMessage(this, "", true);
				new PhoneRequestTask(this, 2, phoneNumber, editable.toString().trim(), (byte) 18, 2).start();
			}
			break;
		// Here the network is checked before the code, so an offline user sees no code-validation
		// toast.
		case 50001:
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
				break;
			}
			if (checkCode(changePage.codeEdit.getText())) {
				phoneNumber = changePage.phoneEdit.getText().toString();
				progressDialog = Dialogs.showMessage(this, "", true);
				new PhoneRequestTask(this, 3, phoneNumber, changePage.codeEdit.getText().toString(), (byte) 26, 50001).start();
			}
			break;
		case 50002:
			goBack();
			break;
		// Get-code on the change page reads the number from phoneEdit, without checkPhone.
		case 50003:
			if (!NetworkUtil.isNetworkAvailable(this)) {
				ToastUtil.showToast(this, "网络连接失败，请检查网络设置");
				break;
			}
			currentPage.setButtonEnabled(false);
			progressDialog = Dialogs.showMessage(this, "", true);
			progressDialog.setOnCancelListener(new CancelHandlerFour(this));
			new PhoneRequestTask(this, 3, "2", changePage.phoneEdit.getText().toString(), (byte) 16, 1).start();
			LogUtil.log("phone" + changePage.phoneEdit.getText());
			break;
		default:
			break;
		}
	}

	/**
	 * A "type" of 0, which is also the default when the extra is missing, closes the screen at
	 * once. Types 1 to 4 pick the first page, and any other value shows no page.
	 */
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.showBack = false;
		initAnimations();
		int i = getIntent().getIntExtra("type", 0);
		// The "day" extra, default 7, is only logged.
		LogUtil.log("day" + getIntent().getIntExtra("day", 7));
		if (i == 0) {
			finish();
		} else {
			// Only the tip page sets showBack, and it returns early.
			if (i == 1) {
				firstPage = new BindPhoneTipView(this);
				firstPage.setClickHandler(this);
				showPage(firstPage);
				this.showBack = true;
				return;
			}
			if (i == 2) {
				this.phonePage = new PhoneVerifyView(this);
				this.phonePage.setClickHandler(this);
				showPage(this.phonePage);
			} else if (i == 3) {
				this.codePage = new BindPhoneView(this);
				this.codePage.setClickHandler(this);
				showPage(this.codePage);
			} else if (i == 4) {
				this.changePage = new UnbindPhoneView(this);
				this.changePage.setClickHandler(this);
				// The change page is filled with the account's user id and phone before it is
				// shown.
				this.changePage.setBindInfo(CmgeAppService.account.userId, CmgeAppService.account.phone);
				showPage(this.changePage);
			}

		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Key code 4 is KeyEvent.KEYCODE_BACK; consuming it makes back pop one page instead of leaving
	 * the screen.
	 */
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		if (paramInt == 4) {
			goBack();
			return true;
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}
}
