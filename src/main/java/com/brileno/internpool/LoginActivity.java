/*
 * Signs a user in. onCreate wires the buttons, attaches the two text watchers to the username and
 * password fields, and stores in preActivityName which screen sent the user here. A login tap
 * checks both fields and the network, then shows a progress dialog and runs loginTask on a
 * background thread that reports through loginHandler; both are built with this activity. Register
 * and forgot-password replace this screen. Depending on preActivityName, the back key either asks
 * for a second press to quit the app or behaves normally.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class LoginActivity extends Activity implements View.OnClickListener {
	
	ProgressDialog progressDialog = null; // 进度条
	
	private ImageView registerIcon = null; // 注册图标按钮
	private ImageView usernameClearIcon = null; // 用户名清空图标
	private ImageView hidePasswordIcon = null; // 隐藏密码图标
	private ImageView showPasswordIcon = null; // 显示密码图标
	private Button loginButton = null; // 登录按钮
	private TextView forgotPasswordText = null; // 忘记密码按钮
	Button clearUsernameButton,clearPasswordButton;
	EditText usernameEdit = null; // 用户名输入框
	EditText passwordEdit = null; // 密码输入框
	Context appContext; // 应用全局变量
	ApiClient apiClient = null; // API接口对象
	PreferenceStore prefs;
	private NetworkHelper networkHelper = null;
	
	String usernameValue = ""; // 表单值
	String passwordValue = "";
	String preActivityName = ""; // 前一个Activity
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so the first press always
	 * counts as a first press.
	 */
	private long lastBackTime;
	
	/**
	 * 用户名监听事件
	 */
	private TextWatcher usernameWatcher = new LoginUsernameWatcher(this);
	
	/**
	 * 密码监听事件
	 */
	private TextWatcher passwordWatcher = new LoginPasswordWatcher(this);
	
	/**
	 * 处理登录接口结果Handler
	 */
	Handler loginHandler = new LoginResultHandler(this);
	
	/**
	 * 登录任务线程
	 */
	private Runnable loginTask = new LoginTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		appContext = getApplicationContext();
		PushAgent.getInstance(appContext).onAppStart();
		
		// 定义控件及事件
		registerIcon = (ImageView) findViewById(R.id.registerIcon);
		usernameClearIcon = (ImageView) findViewById(R.id.usernameClearIcon);
		loginButton = (Button) findViewById(R.id.loginButton);
		forgotPasswordText = (TextView) findViewById(R.id.forgotPasswordText);
		hidePasswordIcon = (ImageView) findViewById(R.id.hidePasswordIcon);
		showPasswordIcon = (ImageView) findViewById(R.id.showPasswordIcon);
		
		clearUsernameButton = (Button) findViewById(R.id.clearUsernameButton);
		clearPasswordButton = (Button) findViewById(R.id.clearPasswordButton);
		
		registerIcon.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgotPasswordText.setOnClickListener(this);
		clearUsernameButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
		
		// The show-password icon starts visible and the hide icon starts gone.
		hidePasswordIcon.setVisibility(View.GONE);
		showPasswordIcon.setVisibility(View.VISIBLE);
		usernameEdit = (EditText) findViewById(R.id.usernameEdit);
		passwordEdit = (EditText) findViewById(R.id.passwordEdit);
		usernameEdit.addTextChangedListener(usernameWatcher);
		passwordEdit.addTextChangedListener(passwordWatcher);
		apiClient = new ApiClient();
		networkHelper = new NetworkHelper();
		prefs= new PreferenceStore(appContext);
		// preActivityName stays "" unless the caller passes it; it decides how the back key
		// behaves and is passed on to RegActivity.
		if(getIntent().getExtras() !=null&&getIntent().getExtras().containsKey("preActivityName")){
			preActivityName = getIntent().getStringExtra("preActivityName");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerIcon:
			// Registering replaces this screen: preActivityName is handed on and this activity
			// finishes.
			Intent intent = new Intent(this,RegActivity.class);
			intent.putExtra("preActivityName",preActivityName);
			startActivity(intent);
			finish();
			break;
		case R.id.clearUsernameButton:
			usernameEdit.setText("");
			break;
		case R.id.clearPasswordButton:
			passwordEdit.setText("");
			break;
		case R.id.loginButton:
			// The checks run in the order username, password, network. The first failure focuses
			// the field or shows a toast and returns, so no dialog or thread starts.
			if(usernameEdit.getText()==null||usernameEdit.getText().length()<=0){
				usernameEdit.setFocusable(true);
				usernameEdit.setFocusableInTouchMode(true);
				usernameEdit.requestFocus();
				Toast.makeText(LoginActivity.this,getString(R.string.login_hint),Toast.LENGTH_SHORT).show();
				return;
			}
			if(passwordEdit.getText()==null||passwordEdit.getText().length()<=0){
				passwordEdit.setFocusable(true);
				passwordEdit.setFocusableInTouchMode(true);
				passwordEdit.requestFocus();
				Toast.makeText(LoginActivity.this,getString(R.string.pwd_hint),Toast.LENGTH_SHORT).show();
				return;
			}
			if(!networkHelper.isNetworkAvailable(appContext)){
				Toast.makeText(LoginActivity.this,getString(R.string.network_not_connected),Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog appears before the thread starts, and every tap that passes the checks
			// starts a new login thread.
			showProgressDialog(R.string.dialog_login_msg);
			new Thread(loginTask).start();
			break;
		case R.id.forgotPasswordText:
			Intent intent1 = new Intent(this, GetPassActivity.class);
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The condition reduces to preActivityName not being "SwitchUsername"; only then must back
		// be pressed twice within one second to quit. When the user came from the switch-user
		// flow, back goes to super as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK&&(preActivityName.equals("")||!preActivityName.equals("SwitchUsername"))) {
			long currentTime = System.currentTimeMillis(); 
	        // For example, presses at t and t+800 ms quit, because 800 is not over 1000; a press
	        // at t+1500 shows the toast again and restarts the window.
	        if ((currentTime - lastBackTime) > 1000) { 
	        	Toast.makeText(this, getString(R.string.press_again_exit),Toast.LENGTH_SHORT).show();
	        	lastBackTime=currentTime;  
	        	return true;  
	        } else {
	        	// The job list screen is finished through its static reference before the process
	        	// is ended with System.exit(0).
	        	if(JobActivity.currentActivity!=null){
					JobActivity.currentActivity.finish();
				}
	        	System.exit(0);  
	        }
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// Reached only if System.exit returns, which it normally does not.
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps its window from leaking past the
		// activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The helper references are dropped along with the activity.
		if (apiClient != null) {
			apiClient = null;
		}
		if (networkHelper != null) {
			networkHelper = null;
		}
		if (prefs != null) {
			prefs = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(appContext);	

	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(appContext);	
	}

	
	/**
	 * Keeps one dialog per activity and replaces its message on later calls; the back key can
	 * cancel it, but a touch outside cannot.
	 */
	private void showProgressDialog(int messageId) {
		if (progressDialog != null) {
			progressDialog.setMessage(getString(messageId));
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(messageId));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
