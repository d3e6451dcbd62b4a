/*
 * Changes the user's password. onClick requires both fields to be non-empty. submitTask then sends
 * the stored USER_ID with the old and new passwords on a worker thread and posts a code to
 * handler. Code 1 toasts the server message and closes the screen, -1 toasts the message and
 * stays, and an empty reply or an exception gives 0, a network warning.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class ChangePassActivity extends Activity implements OnClickListener {
	Context appContext;//
	PreferenceStore prefs;//preference存储类
	ProgressDialog progressDialog = null;//加载条
	private Button backButton = null;
	private Button submitButton = null;
	EditText oldPassEdit = null;//旧密码
	EditText newPassEdit = null;//新密码
	ApiClient apiClient = null;//请求api类	
	
	String stringValue1 = "";//临时变量暂存
	String stringValue2 = "";// 临时变量暂存
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepass);
		appContext = this.getApplicationContext();
		//友盟
		PushAgent.getInstance(appContext).onAppStart();
		backButton = (Button)findViewById(R.id.head_back);
		submitButton = (Button)findViewById(R.id.btn_submit);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		oldPassEdit = (EditText)findViewById(R.id.changepass_oldpass);//旧密码
		newPassEdit = (EditText)findViewById(R.id.changepass_newpass);//新密码
		apiClient = new ApiClient();
		prefs = new PreferenceStore(this.getApplicationContext());
	}
	//返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.head_back://返回
			finish();
			break;
		case R.id.btn_submit://提交修改
			// Only the first empty field gets focus and its warning; the second field is not
			// checked until the first is filled.
			if(oldPassEdit.getText()==null || oldPassEdit.getText().length() <= 0){//空验证
				oldPassEdit.setFocusable(true);
				oldPassEdit.setFocusableInTouchMode(true);
				oldPassEdit.requestFocus();
				Toast.makeText(this, getString(R.string.warning_no_user_pass), 
						Toast.LENGTH_SHORT).show();
			}else if(newPassEdit.getText()==null || newPassEdit.getText().length() <= 0){
				newPassEdit.setFocusable(true);
				newPassEdit.setFocusableInTouchMode(true);
				newPassEdit.requestFocus();
				Toast.makeText(this, getString(R.string.warning_no_new_pass), 
						Toast.LENGTH_SHORT).show();
			}else{				
				showProgressDialog(R.string.commit_message);//显示加载条
				new Thread(submitTask).start();
			}			
			break;
		}
	}
	
	/**
	 * submitTask fills msg.obj with getString, which throws rather than returning null, so codes 1
	 * and -1 from it always carry a message; a missing "msg" ends up as code 0.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch(msg.what){
			case 1: //成功
				if(msg.obj != null){
					Toast.makeText(appContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case -1: //发生错误
				if(msg.obj != null){
					Toast.makeText(appContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 0: //网络连接错误
				Toast.makeText(appContext, R.string.warning_network_application, 
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Reads both EditTexts from the worker thread; their text was verified non-empty in onClick
	 * before the thread started.
	 */
	private Runnable submitTask = new Runnable() {
		@Override
		public void run() {
			try {
				JSONObject jsonObject = apiClient.changePassword(appContext, 
						prefs.getString("USER_ID"), 
						oldPassEdit.getText().toString(), 
						newPassEdit.getText().toString());
				if(jsonObject == null || jsonObject.length() <= 0){ 
					handler.sendEmptyMessage(0);// 网络异常
					return;
				}
				Message message = new Message();
				// Only res "1" counts as success; any other value is a refusal showing the
				// server's message.
				if (jsonObject.getString("res").equals("1")){
					message.what = 1; //修改成功
					message.obj = jsonObject.getString("msg");
					handler.sendMessage(message);
				} else {
					message.what = -1; //修改失败
					message.obj = jsonObject.getString("msg");
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(0);// 网络异常
				e.printStackTrace();
			}
		}
	};
	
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
	 * Reuses one dialog and only swaps its message. Back can cancel it, but a touch outside
	 * cannot.
	 */
	private void showProgressDialog(int message) {
		if(progressDialog != null){
			progressDialog.setMessage(getString(message));
			progressDialog.show();
		}else{
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(message));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();			
		}		
	}
	
}
