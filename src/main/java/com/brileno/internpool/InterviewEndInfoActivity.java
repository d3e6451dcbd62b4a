/*
 * Shows the details of one finished interview, identified by the "job_interview_id" string extra.
 * onCreate shows the progress dialog, parses the id and starts loadTask on a background thread;
 * results go to statusHandler. onResume starts the load again only while an id is known and the
 * dialog is not showing.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class InterviewEndInfoActivity extends Activity implements View.OnClickListener {
	
	/**
	 * @描述：是否需要进行重新加载
	 */
	boolean needReload = true;
	
	ProgressDialog progressDialog = null;
	
	ImageLoader imageLoader = new ImageLoader();
	Context appContext = null;
	ApiClient httpApi = null;
	private NetworkHelper networkHelper = null;
	PreferenceStore sessionPrefs;
	private Button closeButton;
	
	String status = "";
	String message = "";
	/**
	 * Stays 0 when the intent has no id extra, and then neither onCreate nor onResume starts a
	 * load.
	 */
	int interviewId = 0;
	
	JSONObject lastResult = null;
	
	/**
	 * @功能描述：获取加载列表操作异常捕获处理器
	 */
	Handler statusHandler = new InterviewHandler(this);
	
	/**
	 * @功能描述：获取加载列表操作任务
	 */
	private Runnable loadTask = new InterviewLoader(this);
	
	/**
	 * @功能描述：onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_interview_end_info);
		
		appContext = this.getApplicationContext();
		PushAgent.getInstance(appContext).onAppStart();
		
		showProgress(R.string.msg_default_progress);
		
		// 读取界面元素
		closeButton = (Button)findViewById(R.id.btn_reurn);
		closeButton.setOnClickListener(this);
		
		httpApi = new ApiClient();
		networkHelper = new NetworkHelper();
		sessionPrefs = new PreferenceStore(getApplicationContext());
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.containsKey("job_interview_id"))
			{
				// The extra must be a decimal integer string, or parseInt throws
				// NumberFormatException here in onCreate.
				interviewId = Integer.parseInt(getIntent().getStringExtra("job_interview_id"));
				
				// 进行加载
				new Thread(loadTask).start();
			}
		}
	}
	
	/**
	 * @功能描述：onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @功能描述：onClick
	 */
	@Override
	public void onClick(View v) {					
		switch (v.getId()) {
		case R.id.btn_reurn:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * @功能描述：onResume
	 */
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(appContext);
        // again only while no load runs (the dialog is down), and only for an interview id
        if (needReload && interviewId != 0 && !progressDialog.isShowing())
        {
            // On the first resume after onCreate, the dialog from onCreate is still up, so the
            // load started there is not run twice. Without an id, onCreate still shows the dialog,
            // and the id check skips the reload.
            showProgress(R.string.msg_default_progress);
            new Thread(loadTask).start();
        }
	}
	
	/**
	 * @功能描述：onPause
	 */
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(appContext);
	}
	
	/**
	 * @功能描述：显示进度条
	 * @param messageId
	 */
	private void showProgress(int messageId)
	{
		if (progressDialog != null)
		{
			progressDialog.setMessage(getString(messageId));
			progressDialog.show();
		}
		else
		{
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(messageId));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
