/*
 * Collects a 1–5 star rating and a written evaluation for the job interview named by the
 * job_interview_id extra. When that extra is present, onCreate shows a progress dialog and runs
 * loadTask on a new thread. Tapping star n sets rating to n and highlights stars 1 through n. Save
 * requires non-empty text, then runs submitTask on a new thread. While firstLoad is true, onResume
 * may start loadTask again. The four handlers and tasks are all built with this activity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class AddUserEvaluateActivity extends Activity implements View.OnClickListener {

	PreferenceStore prefs;
	
	/**
	 * While true, onResume can start loadTask again whenever no progress dialog is showing.
	 */
	boolean firstLoad                            = true;
	
	ProgressDialog progressDialog                = null;
	
	ImageLoader imageLoader                      = new ImageLoader();  // 图片加载
	
	Context context                              = null;
	
	// 五个面试评分图标
	ImageView star1                              = null;
	ImageView star2                              = null;
	ImageView star3                              = null;
	ImageView star4                              = null;
	ImageView star5                              = null;
	
	ApiClient apiClient=null;
	private NetworkHelper helper=null;
	
	String jobInterviewText="";
	String evaluateText="";
	/**
	 * Stays 0 when no job_interview_id extra is passed, and onResume treats 0 as having nothing to
	 * load.
	 */
	int jobInterviewId=0;
	
	JSONObject response = null; 
	
	private Button backButton;
	
	EditText contentEdit=null;
	
	/**
	 * Starts at 1, so saving without tapping a star sends a rating of 1.
	 */
	int rating=1;
	Handler loadHandler   = new EvaluateInterviewHandler(this);
	Handler submitHandler = new EvaluateSubmitHandler(this);
	private Runnable loadTask = new EvaluateLoadTask(this);
	private Runnable submitTask = new EvaluateSubmitTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_evaluate);
		
		context=this.getApplicationContext();
		PushAgent.getInstance(context).onAppStart();
		
		backButton = (Button)findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		star1=(ImageView)findViewById(R.id.add_user_evaluate_rating_1);
		star2=(ImageView)findViewById(R.id.add_user_evaluate_rating_2);
		star3=(ImageView)findViewById(R.id.add_user_evaluate_rating_3);
		star4=(ImageView)findViewById(R.id.add_user_evaluate_rating_4);
		star5=(ImageView)findViewById(R.id.add_user_evaluate_rating_5);
		
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);
		
		Button saveButton         = (Button)findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		
		contentEdit = (EditText)findViewById(R.id.add_user_evaluate_rating_edit);
		
		apiClient=new ApiClient();
		helper=new NetworkHelper();
		
		prefs=new PreferenceStore(this.getApplicationContext());
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("job_interview_id")) {
				// Integer.parseInt throws NumberFormatException for a null or non-numeric extra,
				// before any dialog is shown.
				jobInterviewId = Integer.parseInt(getIntent().getStringExtra("job_interview_id"));
				showProgress(R.string.message_loading);
				new Thread(loadTask).start();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button: this.finish();
							 	   					 break;
			// Each star case sets rating to its number and highlights stars 1 to n, leaving the
			// rest normal. For example, star 3 gives rating 3, stars 1–3 highlighted, and stars
			// 4–5 normal.
			case R.id.add_user_evaluate_rating_1: 	rating = 1;
							 						star1.setImageResource(R.drawable.ic_star_highlight);
							 						star2.setImageResource(R.drawable.ic_star_normal);
							 						star3.setImageResource(R.drawable.ic_star_normal);
							 						star4.setImageResource(R.drawable.ic_star_normal);
							 						star5.setImageResource(R.drawable.ic_star_normal);
							 						break;
			case R.id.add_user_evaluate_rating_2: 	rating = 2;
													star1.setImageResource(R.drawable.ic_star_highlight);
			 										star2.setImageResource(R.drawable.ic_star_highlight);
			 										star3.setImageResource(R.drawable.ic_star_normal);
			 										star4.setImageResource(R.drawable.ic_star_normal);
			 										star5.setImageResource(R.drawable.ic_star_normal);
			 										break;
			case R.id.add_user_evaluate_rating_3: 	rating = 3;
													star1.setImageResource(R.drawable.ic_star_highlight);
			 										star2.setImageResource(R.drawable.ic_star_highlight);
			 										star3.setImageResource(R.drawable.ic_star_highlight);
			 										star4.setImageResource(R.drawable.ic_star_normal);
			 										star5.setImageResource(R.drawable.ic_star_normal);
			 										break;
			case R.id.add_user_evaluate_rating_4: 	rating = 4;
													star1.setImageResource(R.drawable.ic_star_highlight);
			 										star2.setImageResource(R.drawable.ic_star_highlight);
			 										star3.setImageResource(R.drawable.ic_star_highlight);
			 										star4.setImageResource(R.drawable.ic_star_highlight);
			 										star5.setImageResource(R.drawable.ic_star_normal);
			 										break;
			case R.id.add_user_evaluate_rating_5: 	rating = 5;
													star1.setImageResource(R.drawable.ic_star_highlight);
			 										star2.setImageResource(R.drawable.ic_star_highlight);
			 										star3.setImageResource(R.drawable.ic_star_highlight);
			 										star4.setImageResource(R.drawable.ic_star_highlight);
			 										star5.setImageResource(R.drawable.ic_star_highlight);
			 										break;
			// A null or empty text shows the input request toast, and nothing is submitted.
			case R.id.save_button: if (contentEdit.getText()==null || (contentEdit.getText()!=null && contentEdit.getText().length()<=0)){
														Toast.makeText(context, getString(R.string.message_input_request), Toast.LENGTH_SHORT).show();
													} else {
													// The dialog message is message_logining, the same
													// resource used on the practice form's save.
													showProgress(R.string.message_logining);
													new Thread(submitTask).start();
													}
													break;
			default: break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		// While firstLoad is true, a resume with no load running (the dialog is down) starts
		// loadTask again; without the job_interview_id extra there is nothing to load.
		if (firstLoad && jobInterviewId != 0 && !progressDialog.isShowing()) {
			showProgress(R.string.message_loading);
			new Thread(loadTask).start();
		}
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
	
	/**
	 * 显示进度对话框
	 * @param resourceId 进度对话框消息字符串资源ID 
	 */
	private void showProgress(int resourceId) {
		// One dialog is reused and only its message changes. Back can cancel it, but a touch
		// outside cannot.
		if (progressDialog!=null) {
			progressDialog.setMessage(getString(resourceId));
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(resourceId));  // 进度信息
			progressDialog.setCanceledOnTouchOutside(false);  // 不在对话框之外点击关闭对话框
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
