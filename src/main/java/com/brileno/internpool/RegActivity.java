/*
 * Drives a two-step phone registration screen: step one takes a phone number and a verification
 * code, and step two takes a password and an agreement checkbox. All clicks go through one onClick
 * switch. Sending a code disables the button, schedules a one-second countdown task on a shared
 * Timer and runs sendCodeRunnable on a new thread. Registering checks every field, shows a
 * progress dialog and runs registerRunnable on a new thread. The watchers, handlers and runnables
 * are built with this activity, so its package-private fields (edit texts, countdownSeconds,
 * countdownTimer) are reachable from them.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;

public class RegActivity extends Activity implements View.OnClickListener {

	/**
	 * Application context, passed to the push and analytics agents so those calls are not tied to
	 * this activity instance.
	 */
	private Context appContext;
	// 加载动画进度条
	ProgressDialog progressDialog = null;

	// STEP
	RelativeLayout stepOneLayout = null;
	/**
	 * Step one and step two are swapped by visibility when the next button passes its checks.
	 */
	RelativeLayout stepTwoLayout = null;

	// LOGIN BUTTON
	private Button nextButton = null;
	private Button registerButton = null;

	// SEND CODE Button
	Button sendCodeButton = null;

	// TITLE BUTTON
	private ImageView stepOneImage = null;
	/**
	 * Step two's title image is made visible and step three's is hidden in onCreate; neither gets
	 * a click listener, only stepOneImage does.
	 */
	private ImageView stepTwoImage = null;
	private ImageView stepThreeImage = null;

	// AGREEMENT
	private CheckBox agreeCheckBox = null;

	// USERNAME FORM
	EditText phoneEdit = null;
	EditText codeEdit = null;
	EditText passwordEdit = null;

	// REMOVE ICON
	Button clearPhoneButton;
	Button clearCodeButton;

	// API
	ApiClient apiClient = null;

	// PREFS
	PreferenceStore prefsStore = null;

	/**
	 * Both start empty and nothing in this class assigns them.
	 */
	String phoneNumber = "";
	String verifyCode = "";
	/**
	 * Shown on the send button through the count_down_seconds format string when a code is
	 * requested.
	 */
	int countdownSeconds = 60;
	/**
	 * Created on the first send-code click, reused by later clicks, and cancelled and set to null
	 * in onDestroy.
	 */
	Timer countdownTimer = null;
	
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always toasts because currentTime - 0 is far over 1000.
	 */
	private long lastBackTime;
	
	/**
	 * Stays empty unless the launching intent carries preActivityName. The value "SwitchUsername"
	 * gives the back key its default behaviour, and the value is forwarded to LoginActivity.
	 */
	private String preActivityName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);

		appContext = getApplicationContext();

		PushAgent.getInstance(appContext).onAppStart();

		// 第一步
		stepOneLayout = (RelativeLayout) findViewById(R.id.main_step_one);
		// 第二步
		stepTwoLayout = (RelativeLayout) findViewById(R.id.main_step_two);

		// 发送验证码按钮
		sendCodeButton = (Button) findViewById(R.id.sendcode_button);
		// 下一步按钮
		nextButton = (Button) findViewById(R.id.next_button);
		// 注册按钮
		registerButton = (Button) findViewById(R.id.register_button);

		// 第一步顶部
		stepOneImage = (ImageView) findViewById(R.id.reg_title_button_step_one);
		// 第二步顶部
		stepTwoImage = (ImageView) findViewById(R.id.reg_title_button_step_two);
		// 第三步顶部
		stepThreeImage = (ImageView) findViewById(R.id.reg_title_button_step_three);

		// 清除电话
		clearPhoneButton = (Button) findViewById(R.id.clear_phone_button);
		clearCodeButton = (Button) findViewById(R.id.clear_code_button);

		sendCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		stepOneImage.setOnClickListener(this);
		clearPhoneButton.setOnClickListener(this);
		clearCodeButton.setOnClickListener(this);

		stepTwoImage.setVisibility(View.VISIBLE);
		stepThreeImage.setVisibility(View.GONE);

		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		codeEdit = (EditText) findViewById(R.id.code_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);

		// Only the phone and password fields get watchers; codeEdit is checked only when a button
		// is pressed.
		phoneEdit.addTextChangedListener(phoneWatcher);
		passwordEdit.addTextChangedListener(passwordWatcher);

		// 协议
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		TextView introduceTextView = (TextView) findViewById(R.id.register_introduce);
		introduceTextView.setOnClickListener(this);

		apiClient = new ApiClient();

		prefsStore = new PreferenceStore(getApplicationContext());
		
		// getExtras() returns null when the intent has no extras, so it is tested before
		// containsKey.
		if(this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("preActivityName") ) {
			preActivityName = this.getIntent().getStringExtra("preActivityName");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnVal = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			// Any name other than SwitchUsername, including the empty default, takes the
			// double-press exit path.
			if( preActivityName.equals("") || (! preActivityName.equals("SwitchUsername")) ) {
				long currentTime = System.currentTimeMillis();
				// Example: a press at 5000 ms with lastBackTime 0 gives a gap of 5000, so it
				// toasts and stores 5000. A press at 5600 ms gives a gap of 600, which is within a
				// second, so the app exits. A press at 6200 ms instead would toast again.
				if ((currentTime - lastBackTime) > 1000) {
					
					Toast.makeText(RegActivity.this, getString(R.string.key_exit_tips), Toast.LENGTH_SHORT).show();
					
					lastBackTime = currentTime;
					// Returning true consumes the key, so the first press does not finish the
					// activity.
					returnVal = true;
				}else{
					// The static JobActivity reference is finished if set, then System.exit ends
					// the whole process.
					if( JobActivity.currentActivity != null ) {
						JobActivity.currentActivity.finish();
					}
					System.exit(0);
				}
			}else{
				// When opened from SwitchUsername, default back handling closes only this screen.
				returnVal = super.onKeyDown(keyCode, event);
			}

			break;

		default:

			returnVal = super.onKeyDown(keyCode, event);

			break;
		}
		return returnVal;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.register_introduce: {

			Intent intent = new Intent(RegActivity.this, ProtocolActivity.class);
			startActivity(intent);

		}
			break;
		case R.id.sendcode_button: {

			// Only emptiness is checked; the number's format is not validated here.
			if (phoneEdit.getText() != null && phoneEdit.getText().length() > 0) {

				// Selecting and disabling the button blocks repeat taps while the countdown label
				// is shown.
				sendCodeButton.setSelected(true);
				sendCodeButton.setEnabled(false);

				sendCodeButton
						.setText(getString(R.string.count_down_seconds, countdownSeconds));

				if (countdownTimer == null) {
					// 实例化Timer类
					countdownTimer = new Timer();
				}

				// 延迟1秒，每隔1秒执行一次
				countdownTimer.schedule(new RegCountdownTask(RegActivity.this), 1000, 1000);

				// The send-code work runs on its own thread so the UI thread is not blocked.
				new Thread(sendCodeRunnable).start();

			} else {

				// Making the field focusable and requesting focus moves the cursor to the empty
				// field before the toast.
				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				phoneEdit.requestFocus();

				Toast.makeText(RegActivity.this, getString(R.string.error_field_required),
						Toast.LENGTH_SHORT).show();
			}

		}
			break;
		case R.id.next_button: {
			// Next only checks that phone and code are non-empty; the code is not checked against
			// anything here.
			if (phoneEdit.getText() != null && phoneEdit.getText().length() > 0) {

				if (codeEdit.getText() != null && codeEdit.getText().length() > 0) {
					
					stepOneLayout.setVisibility(View.GONE);
					stepTwoLayout.setVisibility(View.VISIBLE);
					
				} else {

					codeEdit.setFocusable(true);
					codeEdit.setFocusableInTouchMode(true);
					codeEdit.requestFocus();

					Toast.makeText(RegActivity.this, getString(R.string.error_code_required),
							Toast.LENGTH_SHORT).show();
				}

			} else {

				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				phoneEdit.requestFocus();

				Toast.makeText(RegActivity.this, getString(R.string.error_field_required),
						Toast.LENGTH_SHORT).show();
			}

		}
			break;

		case R.id.register_button: {

			// Checks run in order: agreement, phone, code, password. The first failure shows its
			// toast and stops.
			if( ! agreeCheckBox.isChecked() ) {
			
				Toast.makeText(RegActivity.this, getString(R.string.error_register_agreement_required),
						Toast.LENGTH_SHORT).show();
				
			} else {
				
				if (phoneEdit.getText() != null && phoneEdit.getText().length() > 0) {

					if (codeEdit.getText() != null && codeEdit.getText().length() > 0) {
						
						if (passwordEdit.getText() != null && passwordEdit.getText().length() > 0) {
	
							// The dialog is shown before the thread starts, so it is up while
							// registerRunnable runs.
							showProgressDialog(R.string.login_progress);
	
							new Thread(registerRunnable).start();
	
						} else {
	
							passwordEdit.setFocusable(true);
							passwordEdit.setFocusableInTouchMode(true);
							passwordEdit.requestFocus();
	
							Toast.makeText(RegActivity.this,
									getString(R.string.error_password_required), Toast.LENGTH_SHORT)
									.show();
						}
						
						
					} else {

						codeEdit.setFocusable(true);
						codeEdit.setFocusableInTouchMode(true);
						codeEdit.requestFocus();

						Toast.makeText(RegActivity.this, getString(R.string.error_code_required),
								Toast.LENGTH_SHORT).show();
					}

				} else {

					phoneEdit.setFocusable(true);
					phoneEdit.setFocusableInTouchMode(true);
					phoneEdit.requestFocus();

					Toast.makeText(RegActivity.this, getString(R.string.error_field_required),
							Toast.LENGTH_SHORT).show();
				}
			}
			
		}
			break;
		case R.id.reg_title_button_step_one: {

			// Goes back to login, forwarding preActivityName, and finishes so this screen does not
			// stay on the back stack.
			Intent intent = new Intent(RegActivity.this, LoginActivity.class);
			
			intent.putExtra("preActivityName", preActivityName);
			
			startActivity(intent);
			
			finish();
			
		}
			break;

		case R.id.clear_phone_button: {

			phoneEdit.setText("");

		}
			break;

		case R.id.clear_code_button: {

			passwordEdit.setText("");

		}
			break;

		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling discards all scheduled countdown tasks, so no ticks run after destroy.
		if( countdownTimer != null ) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		
		if (apiClient != null) {
			apiClient = null;
		}
		if (prefsStore != null) {
			prefsStore = null;
		}
	}

	// Note that none of the lifecycle methods are abstract. This enables you to
	// solely override the methods
	// for the events you're interested in. Note that you should always call a
	// method's super first.
	@Override
	public void onResume() {
		super.onResume();

		// Analytics resume and pause are paired with the lifecycle calls, using the application
		// context.
		MobclickAgent.onResume(appContext);
	}

	@Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(appContext);
    }
	
	// --------------------------------------------------------
	// USERNAME FORM - VALIDATE
	// --------------------------------------------------------

	// PASSWORD WATCHER
	private TextWatcher passwordWatcher = new PasswordTextWatcher(this);

	// 验证电话号码
	private TextWatcher phoneWatcher = new PhoneTextWatcher(this);

	// -------------------------------------------------------
	// PROGRESS BAR
	// -------------------------------------------------------
	/**
	 * 显示进度条对话框
	 * 
	 * @param message
	 */
	private void showProgressDialog(int message) {

		// The dialog is built once and reused. Back can cancel it, but touching outside cannot.
		if (progressDialog != null) {

			progressDialog.setMessage(getString(message));
			progressDialog.show();

		} else {

			progressDialog = new ProgressDialog(RegActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(message));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);

			progressDialog.show();
		}
	}

	/**
	 * The send-code handler and runnable are also field initializers, each given this activity.
	 */
	Handler sendCodeHandler = new RegSendCodeHandler(this);

	// 线程
	private Runnable sendCodeRunnable = new RegSendCodeRunnable(this);

	// -------------------------
	// REGISTER requestRegister
	// -------------------------
	Handler registerHandler = new RegisterHandler(this);

	/**
	 * The register runnable is started by the register button only after all four checks pass.
	 */
	private Runnable registerRunnable = new RegisterRunnable(this);

}
