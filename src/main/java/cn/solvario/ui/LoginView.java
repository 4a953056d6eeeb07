/*
 * A login or registration screen built inside BaseMainLayout's panel, holding account and password
 * fields, a column of side buttons and a bottom row around the game button. Every button goes
 * through one onClick switch on view IDs. The switch forwards to listeners the host sets and may
 * end the wait dialog. The constructor shows a WaitDialog at once and posts a timeout task: 2000
 * ms in login mode, 3000 ms otherwise. Both pending tasks are removed when the view detaches.
 */
package cn.solvario.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LoginView extends BaseMainLayout implements View.OnClickListener, View.OnFocusChangeListener{
	
	private EditText accountInput;
	private Button registerButton;
	/**
	 * Package-visible so the timeout tasks can hand these buttons to onClick as if they were
	 * tapped.
	 */
	Button trialButton;
	Button gameButton;
	private OnClickListener registerListener;
	private OnClickListener trialListener;
	private OnClickListener gameListener;
	private OnClickListener passwordListener;
	private EditText passwordInput;
	boolean loginMode;
	/**
	 * Shadows BaseMainLayout.activity and holds the same Activity, but it is only set after the
	 * base constructor has finished.
	 */
	Activity activity;
	public WaitDialog progressDialog;
	/**
	 * Created by a field initializer, which runs after the base constructor and before buildUi
	 * posts to it. It is bound to the looper of the thread that builds this view.
	 */
	private Handler mHandler = new Handler();

	private Runnable mRegisterTimeout = new RegisterTimeoutTask(this);
	private Runnable mLoginTimeout = new LoginTimeoutTask(this);
	
	
	/**
	 * super builds the frame and contentLayout, then activity is stored, then buildUi runs.
	 * buildUi reads this.activity, so calling it before the assignment would pass null to every
	 * widget.
	 */
	public LoginView(Activity activity, boolean isLoginView) {
		super(activity);
		this.loginMode = isLoginView;
		this.activity=activity;
		buildUi();
	}

	@Override
	public void onClick(View v) {
		// The IDs are set in buildUi: 101 register, 103 trial, 105 game, 108 password button, 110
		// dismisses the wait dialog. A null listener is skipped, and any other ID, such as the two
		// inputs, does nothing.
		switch (v.getId()) {
		case 108:
			if (this.passwordListener != null) 
			{
				this.passwordListener.onClick(v);
			}
			break;		
		case 101:
			if (this.registerListener != null) 
			{
				this.registerListener.onClick(v);
			}
			break;
		case 103:
			if (this.trialListener != null) 
			{
				this.trialListener.onClick(v);
			}
			// A trial tap, whether real or replayed by RegisterTimeoutTask, also calls
			// finishWaiting while the wait dialog is showing.
			if(progressDialog!=null && progressDialog.isShowing())
			{
			System.out.println(" 按下");
				progressDialog.finishWaiting();
			}
			break;
		case 105:
			if (this.gameListener != null) 
			{
				this.gameListener.onClick(v);
			}
			if(progressDialog!=null && progressDialog.isShowing())
			{
				progressDialog.finishWaiting();
			}
		
			break;
		case 110:
			dismissProgress();
			break;
	}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id=v.getId();

	}

	
	/**
	 * Adds two rows to contentLayout. pwdLayout holds the input column next to middleLayout's
	 * buttons, and lLayout centres the game button. loginMode then decides where the register
	 * button goes and which timeout is posted.
	 */
	private void buildUi()
	{
		LinearLayout middleLayout = new LinearLayout(activity);
		middleLayout.setOrientation(LinearLayout.VERTICAL);
		middleLayout.setPadding(dpToPx(10), 0, dpToPx(10), 0);
		//账号密码布局
		LinearLayout wLayout=new LinearLayout(activity);
		wLayout.setOrientation(LinearLayout.VERTICAL);
		//注册按钮
		registerButton = new Button(activity);
		registerButton.setId(101);
		// Both mode branches below set this background again with the file order swapped, and the
		// later call is the one that stays.
		registerButton.setBackgroundDrawable(loadStateDrawable("zhuce.png", "zhuce1.png"));
		accountInput = new EditText(activity);
		accountInput.setTextColor(Color.WHITE);
		accountInput.setHint("帐号/手机号");
		accountInput.setSingleLine();
		accountInput.setId(100);
		accountInput.setBackgroundDrawable(loadDrawable(
				"wenbk.png"));
		LayoutParams accountParam=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		accountParam.bottomMargin=dpToPx(5);
		wLayout.addView(accountInput,accountParam);
		LinearLayout pwdLayout=new LinearLayout(activity);
		pwdLayout.setOrientation(LinearLayout.HORIZONTAL);
		pwdLayout.setGravity(Gravity.CENTER_VERTICAL);
		pwdLayout.setPadding(0, dpToPx(15), 0,dpToPx(0));
		contentLayout.addView(pwdLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		passwordInput = new EditText(activity);
		passwordInput.setSingleLine(true);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setTextColor(Color.WHITE);
		passwordInput.setId(102);
		passwordInput.setHint("请输入密码");
		passwordInput.setBackgroundDrawable(loadDrawable(
				"wenbk.png"));
		accountInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);
		trialButton = new Button(activity);
		trialButton.setId(103);
		trialButton.setBackgroundDrawable(loadStateDrawable("tiyan1.png", "tiyan.png"));
		LayoutParams passwordParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		wLayout.addView(passwordInput,passwordParams);
		LayoutParams wlayoutParams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With weight 1 in a horizontal row, the input column takes whatever width middleLayout's
		// buttons leave.
		wlayoutParams.weight=1;
		wlayoutParams.leftMargin=dpToPx(8);
		pwdLayout.addView(wLayout, wlayoutParams);
		pwdLayout.addView(middleLayout);
		LinearLayout lLayout=new LinearLayout(activity);
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		lLayout.setPadding(0, dpToPx(10), 0, 0);
		lLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		gameButton = new Button(activity);
		gameButton.setId(105);
		gameButton.setBackgroundDrawable(loadStateDrawable("game1.png", "game.png"));
		contentLayout.addView(lLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lLayout.addView(gameButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		registerButton.setOnClickListener(this);
		trialButton.setOnClickListener(this);
		gameButton.setOnClickListener(this);
		//判断是登陆还是注册
		if(!loginMode)
		{	
			//游客登陆
			middleLayout.addView(trialButton);
			registerButton.setBackgroundDrawable(loadStateDrawable("zhuce1.png", "zhuce.png"));	//注册
			LayoutParams glayoutparams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			glayoutparams.leftMargin=dpToPx(10);
			lLayout.addView(registerButton,glayoutparams);

			// The dialog shows at once, and the 3000 ms register timeout only acts if the dialog
			// is still up when it fires.
			progressDialog= new WaitDialog(this, activity);
			
			progressDialog.show();
			mHandler.postDelayed(mRegisterTimeout, 3000);
			
		}else
		{
			//修改密码
			Button passwordButton=new Button(activity);
			passwordButton.setId(108);
			passwordButton.setBackgroundDrawable(loadStateDrawable("mima1.png", "mima.png"));
			passwordButton.setOnClickListener(this);
			registerButton.setBackgroundDrawable(loadStateDrawable("zhuce1.png", "zhuce.png"));
			middleLayout.addView(registerButton);
			LayoutParams playoutparams=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			playoutparams.topMargin=dpToPx(10);
			middleLayout.addView(passwordButton,playoutparams);
			//登陆
			gameButton.setBackgroundDrawable(loadStateDrawable("dlu1.png", "dlu.png"));
			
			progressDialog= new WaitDialog(this, activity);
			
			progressDialog.show();
			// Login mode uses the shorter 2000 ms delay, after which LoginTimeoutTask may replay a
			// game-button tap.
			mHandler.postDelayed(mLoginTimeout, 2000);
		}
		accountInput.clearFocus();
		passwordInput.clearFocus();
	}
	
	public String getAccount() {
		return this.accountInput.getText().toString();
	}


	public void setRegisterListener(OnClickListener registerListener)
	{
		this.registerListener = registerListener;
	}
	
	public String getPassword() {
		return this.passwordInput.getText().toString();
	}

	public void setTrialListener(OnClickListener trialListener)
	{
		this.trialListener = trialListener;
	}
	

	
	public void setAccount(String account)
	{
		this.accountInput.setText(account);
	}
	
	public void dismissProgress()
	{
		// Does nothing when the dialog was never created or is already hidden.
		if(progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
		
	}
	public void setGameListener(OnClickListener gameListener)
	{
		this.gameListener = gameListener;
	}
	public void setPassword(String password) {
		passwordInput.setText(password);
	}
	public void setPasswordListener(OnClickListener onClickListener)
	{
		this.passwordListener = onClickListener;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Only one of the two tasks was posted, and removing the other has no effect. Removing
		// them stops a pending timeout from calling onClick on a detached view.
		mHandler.removeCallbacks(mRegisterTimeout);
		mHandler.removeCallbacks(mLoginTimeout);
	}
}
