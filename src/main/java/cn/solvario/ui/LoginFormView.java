/*
 * Builds, inside the contentLayout it inherits from BaseMainLayout, a column with the account and
 * password fields and a row with the submit and back buttons below it. buildForm runs in the
 * constructor, so every field is set as soon as the object exists. The view itself checks nothing:
 * getUsername and getPassword return the typed text, and the two buttons stay without a click
 * action until the activity passes listeners to setSubmitListener and setBackListener.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 注册: the registration form on the login screen's background. The submit button has id 5 and the
 * back button id 6; both go to the listeners the activity sets.
 */
public class LoginFormView extends BaseMainLayout {

	private EditText usernameInput;
	private EditText passwordInput;
	private Button submitButton;
	private Button backButton;

	public LoginFormView(Activity activity) {
		super(activity);
		buildForm();
	}

	private void buildForm() {
		LinearLayout fields = new LinearLayout(activity);
		fields.setOrientation(LinearLayout.VERTICAL);
		// 8 dp on the sides and 15 dp above the fields; no bottom padding, since the button row
		// below adds its own top gap.
		fields.setPadding(dpToPx(8), dpToPx(15), dpToPx(8), 0);
		usernameInput = new EditText(activity);
		usernameInput.setSingleLine();
		usernameInput.setTextColor(Color.WHITE);
		usernameInput.setHint("请输入帐号(4-20位字母或数字)");
		usernameInput.setBackgroundDrawable(loadDrawable("wenbk.png"));
		LayoutParams userParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		userParams.bottomMargin = dpToPx(5);
		fields.addView(usernameInput, userParams);
		passwordInput = new EditText(activity);
		passwordInput.setSingleLine();
		passwordInput.setTextColor(Color.WHITE);
		passwordInput.setHint("请输入密码(6-20位)");
		// The password variation only masks the text when it is combined with TYPE_CLASS_TEXT.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setBackgroundDrawable(loadDrawable("wenbk.png"));
		fields.addView(passwordInput, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.addView(fields, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER_HORIZONTAL);
		buttons.setPadding(0, dpToPx(10), 0, 0);
		submitButton = new Button(activity);
		submitButton.setId(5);
		submitButton.setBackgroundDrawable(loadStateDrawable("zhuce1.png", "zhuce.png"));
		buttons.addView(submitButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backButton = new Button(activity);
		backButton.setId(6);
		backButton.setBackgroundDrawable(loadStateDrawable("quxiao1.png", "quxiao.png"));
		LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Gives a 10 dp gap between the submit and back buttons.
		backParams.leftMargin = dpToPx(10);
		buttons.addView(backButton, backParams);
		contentLayout.addView(buttons, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** The typed name, trimmed; empty when nothing was typed. */
	public String getUsername() {
		// Surrounding spaces are dropped, so "  abc " gives "abc" and input made only of spaces
		// gives an empty string.
		return usernameInput.getText().toString().trim();
	}

	public String getPassword() {
		// Returned as typed, spaces included, unlike getUsername.
		return passwordInput.getText().toString();
	}

	public void setSubmitListener(OnClickListener listener) {
		// Replaces any listener set before; only the latest one receives the click.
		submitButton.setOnClickListener(listener);
	}

	public void setBackListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}
}
