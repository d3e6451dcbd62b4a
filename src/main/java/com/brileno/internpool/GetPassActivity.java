/*
 * Lets the user reset a password by phone. One button requests a verification code and starts a
 * per-second countdown; another submits the phone, code and new password. Both requests run on new
 * threads through runnables built with this activity, and separate handlers take the results. The
 * countdown Timer is cancelled when the activity is destroyed, and back leads to the login screen.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;

public class GetPassActivity extends Activity implements OnClickListener {
	
	private Context appContext;
	
    ProgressDialog progressDialog = null;
    Button sendCodeButton = null;
    private Button submitButton = null;
    private Button backButton = null;
	EditText phoneEdit = null;
	EditText codeEdit = null;
	EditText passwordEdit = null;
	
	ApiClient apiClient = null;

	String phoneNumber = "";
	String verifyCode = "";
	
	/**
	 * Seconds shown on the send-code button when the countdown starts; formatted into
	 * colText_sendcode.
	 */
	int countdownSeconds = 60;
	/**
	 * Created on first use and shared by later countdowns; cancelled and cleared in onDestroy.
	 */
	Timer countdownTimer = null;

	Handler handler = new GetPassHandler(this);
	Handler resultHandler = new GetPassResultHandler(this);
	private Runnable sendCodeRunnable = new SendCodeRunnable(this);
	private Runnable submitRunnable = new SubmitRunnable(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.pageloginpass);
        
        appContext = this.getApplicationContext();
        PushAgent.getInstance(appContext).onAppStart();
		
		submitButton = (Button) this.findViewById(R.id.submitButton);
        backButton = (Button) this.findViewById(R.id.btn_back);
        sendCodeButton = (Button) this.findViewById(R.id.sendCodeButton);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        
        phoneEdit = (EditText) this.findViewById(R.id.loginName);
        codeEdit = (EditText) this.findViewById(R.id.loginCode);
        passwordEdit = (EditText) this.findViewById(R.id.loginPass);
        
       apiClient = new ApiClient();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back opens the login screen before this one finishes, the same as the back button.
    	if (keyCode == KeyEvent.KEYCODE_BACK ) {
			startActivity(new Intent(this,LoginActivity.class));
            finish();
    	}
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.btn_back:
			startActivity(new Intent(this,LoginActivity.class));
            finish();
			break;
		case R.id.sendCodeButton:
			// An empty phone number focuses its field and shows a toast, and nothing is sent.
			if (phoneEdit.getText()==null || phoneEdit.getText().length()<=0) {
				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				phoneEdit.requestFocus();
				Toast.makeText(this, getString(R.string.msgLoginNameNull), Toast.LENGTH_SHORT).show();
				return;
			}
			// The button is disabled and shows the starting count before the request, so it can't
			// be pressed again meanwhile. The first CountdownTask run comes one second later and
			// then repeats every second.
			sendCodeButton.setSelected(true);
			sendCodeButton.setEnabled(false);
			sendCodeButton.setText(getString(R.string.colText_sendcode, countdownSeconds));
			if(countdownTimer == null) {
				countdownTimer = new Timer();
			}
			countdownTimer.schedule(new CountdownTask(this), 1000, 1000);
			
			new Thread(sendCodeRunnable).start();
			break;
		case R.id.submitButton:
			// Fields are checked in the order phone, code, password. The first empty one gets
			// focus and its own toast, and nothing is sent.
			if (phoneEdit.getText()==null || phoneEdit.getText().length()<=0) {
				phoneEdit.setFocusable(true);
				phoneEdit.setFocusableInTouchMode(true);
				phoneEdit.requestFocus();
				Toast.makeText(this, getString(R.string.msgLoginNameNull), Toast.LENGTH_SHORT).show();
				return;
			} else if (codeEdit.getText()==null || codeEdit.getText().length()<=0) {
				codeEdit.setFocusable(true);
				codeEdit.setFocusableInTouchMode(true);
				codeEdit.requestFocus();
				Toast.makeText(this, getString(R.string.msgCodeNull), Toast.LENGTH_SHORT).show();
				return;
			} else if (passwordEdit.getText()==null || passwordEdit.getText().length()<=0) {
				passwordEdit.setFocusable(true);
				passwordEdit.setFocusableInTouchMode(true);
				passwordEdit.requestFocus();
				Toast.makeText(this, getString(R.string.msgPassword), Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The progress dialog is shown before the submit thread starts.
				showProgress(R.string.msgLoading);
				new Thread(submitRunnable).start();
			}
	    	break;
	    default:
			break;
    	}
	}
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Cancelling stops pending countdown runs. The Timer is then discarded, so a new one is
    	// made if needed.
    	if(countdownTimer != null){
    		countdownTimer.cancel();
    		countdownTimer = null;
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
	 * Reuses one progress dialog and changes only its message. The first call creates it with the
	 * light holo theme; an outside touch can't cancel it, but the back key can.
	 */
	private void showProgress(int msgId) {
		if(progressDialog != null){
			progressDialog.setMessage(getString(msgId));
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(msgId));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
