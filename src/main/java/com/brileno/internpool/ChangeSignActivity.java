/*
 * Edits the user's signature and resume text. Both fields are prefilled from USER_USER_SIGN and
 * USER_USER_RESUME, and the stored photo is shown. submitTask sends both texts on a worker thread,
 * keeps the reply's message in resultMessage and posts a code to handler. Only on success does
 * handler save the texts back to preferences and close the screen through a dialog. Tapping the
 * photo opens AddUserImageActivity, and onRestart reloads the image when USER_PATH_FLUSH signals a
 * change.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class ChangeSignActivity extends Activity implements OnClickListener {
	Context appContext;
	PreferenceStore prefs;
	ProgressDialog progressDialog = null;
	private ImageView thumbView;
	EditText signEdit, resumeEdit;
	private ImageLoader imageLoader = new ImageLoader();
	ApiClient apiClient = null;
	private NetworkHelper networkHelper = null;
	
	/**
	 * Written by the worker before it posts 1 or -1 and read afterwards on the UI thread;
	 * optString leaves "" when the reply has no "msg".
	 */
	String resultMessage = "";
	String stringValue2 = "";		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changesign);
		appContext = this.getApplicationContext();	
		PushAgent.getInstance(appContext).onAppStart();
		apiClient = new ApiClient();
		networkHelper = new NetworkHelper();
		prefs = new PreferenceStore(appContext);
		//返回
		Button backButton = (Button)findViewById(R.id.head_back);
		backButton.setOnClickListener(this);
		//返回
		TextView cancelView = (TextView)findViewById(R.id.changesign_head_cancel); 
		cancelView.setOnClickListener(this);
		//提交签名
		Button submitButton = (Button)findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		//用户头像
		thumbView = (ImageView)findViewById(R.id.user_thumb);
		signEdit = (EditText)findViewById(R.id.changesign_sign);
		resumeEdit = (EditText)findViewById(R.id.changesign_resume);
		// The tag records the displayed path so onRestart can skip reloading an unchanged image.
		thumbView.setOnClickListener(this);
		if(prefs.contains("USER_PATH_THUMB") && !prefs.getString("USER_PATH_THUMB").equals("")){
			thumbView.setTag(prefs.getString("USER_PATH_THUMB"));
			imageLoader.displayImage(thumbView, prefs.getString("USER_PATH_THUMB"), R.drawable.image_loading);					
		}
		if(prefs.contains("USER_USER_SIGN") && !prefs.getString("USER_USER_SIGN").equals(""))
			signEdit.setText(prefs.getString("USER_USER_SIGN"));
		if(prefs.contains("USER_USER_RESUME") && !prefs.getString("USER_USER_RESUME").equals(""))
			resumeEdit.setText(prefs.getString("USER_USER_RESUME"));		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.head_back:
			finish();
			break;
		case R.id.changesign_head_cancel:
			finish();
			break;
		case R.id.user_thumb:
			startActivity(new Intent(appContext, AddUserImageActivity.class));
			break;			
		// No field is validated; empty text is sent as is and null text as "".
		case R.id.btn_submit:
			showProgressDialog(R.string.commit_message);
			new Thread(submitTask).start();
			break;
		}
	}
	
	
	/**
	 * Reads the server message from resultMessage, which submitTask sets before posting codes 1 and
	 * -1.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch(msg.what){
			// On success the screen closes only after the dialog's OK is pressed; a screen the
			// user has already left shows no dialog.
			case 1: //修改成功
				// The stored copies are taken from the fields as they are when the reply arrives.
				prefs.putString("USER_USER_SIGN", signEdit.getText().toString());
				prefs.putString("USER_USER_RESUME", resumeEdit.getText().toString());
				AlertDialog dialog = new AlertDialog.Builder(ChangeSignActivity.this).setTitle(R.string.info_changed_sign)
				.setMessage(resultMessage)
		        	.setPositiveButton(R.string.msgbox_btn_ok, new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int whichButton) {
		        			finish();
		        		}
					}).create();
					if(!isFinishing()) dialog.show();					
				break;
			case -1: // 修改失败
				Toast.makeText(appContext, resultMessage, 
						Toast.LENGTH_SHORT).show();
				break;
			case 0: //网络连接错误
				// Code 0 covers both an empty reply and any exception in submitTask, including a
				// reply without "res".
				Toast.makeText(appContext, R.string.warning_no_data_to_load, 
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private Runnable submitTask = new Runnable() {
		@Override
		public void run() {
			try { 
				JSONObject jsonResult = apiClient.changeSign(appContext, 
						prefs.getString("USER_ID"), 
						signEdit.getText() == null ? "" : signEdit.getText().toString(), 
						resumeEdit.getText() == null ? "" : resumeEdit.getText().toString()); 
				if (jsonResult == null || jsonResult.length() <= 0) {
					handler.sendEmptyMessage(0);// 网络异常
					return;
				}
				resultMessage = jsonResult.optString("msg");
				// Only res "1" counts as success; any other value toasts resultMessage and keeps
				// the screen open.
				if (jsonResult.getString("res").equals("1")) {
					handler.sendEmptyMessage(1);// 修改成功
				} else{
					handler.sendEmptyMessage(-1);
				}
			} catch (Exception e) { 
				handler.sendEmptyMessage(0);// 网络异常
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * A non-empty USER_PATH_FLUSH is reset first, so the reload runs once per change, and only
	 * when the stored path differs from the tag.
	 */
	@Override
	protected void onRestart() {
		// 头像更新后刷新显示
		if(prefs.contains("USER_PATH_FLUSH") && !prefs.getString("USER_PATH_FLUSH").equals("")){
			prefs.putString("USER_PATH_FLUSH", "");
			if(prefs.contains("USER_PATH_THUMB") && !prefs.getString("USER_PATH_THUMB").equals("")){
				if(!prefs.getString("USER_PATH_THUMB").equals(thumbView.getTag())){
					thumbView.setTag(prefs.getString("USER_PATH_THUMB"));
					imageLoader.displayImage(thumbView, prefs.getString("USER_PATH_THUMB"), R.drawable.image_loading);
				}
			}						
		}
		super.onRestart();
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
