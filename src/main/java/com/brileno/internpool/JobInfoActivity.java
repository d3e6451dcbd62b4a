/*
 * Shows one job posting. onCreate binds the detail views, reads the job id from the launching
 * intent and starts loadJobTask on a background thread behind a progress dialog. The load, image,
 * apply and favorite work lives in Runnable objects, and results come back through three Handlers;
 * all of them are built with this activity, so they can reach its view fields and its shared state
 * such as jobJson, tagList, bitmap and messageText. onClick routes taps to dialing, favoriting,
 * applying, opening the company page and the share board, and onActivityResult forwards results to
 * the share SDK.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class JobInfoActivity extends Activity implements View.OnClickListener {
	
	ProgressDialog progressDialog = null; // 进度条
	boolean needReload = false; // 是否需要重新加载
	
	ArrayList<HashMap<String, Object>> tagList = new ArrayList<HashMap<String, Object>>(); // 标签数据列表
	ImageLoader imageLoader = new ImageLoader();
	Context appContext = null; // 应用全局变量
	
	private TextView statusText; // 分享
	private Button backButton=null;
	Button callButton=null;
	ImageView favoriteIcon=null;
	ImageView applyIcon=null;
	TextView jobNameText=null;
	TextView salaryText=null;
	TextView cityText=null;
	TextView educationText=null;
	TextView experienceText=null;
	TextView numberText=null;
	ImageView avatarImage=null;
	ImageView thumbImage=null;
	TextView companyNameText=null;
	TextView addressText=null;
	TextView dateText=null;
	TextView contentText=null;
	TextView requirementText=null;
	RelativeLayout companyLayout=null;
	
	ApiClient apiClient = null; // API请求客户端
	NetworkHelper networkHelper = null;
	PreferenceStore prefs;
	
	String responseText = "";
	String messageText = ""; // 消息提示文本
	int jobId = 0; // 职位ID
	JSONObject jobJson = null; // 职位JSON对象
	/**
	 * Held so that onDestroy can recycle it once the screen goes away.
	 */
	Bitmap bitmap = null;
	private XCFlowLayout tagLayout; // 标签流式布局
	
	/**
	 * 处理线程返回结果的Handler
	 */
	Handler dataHandler = new JobInfoDataHandler(this);
	
	/**
	 * 头像载入结果Handler
	 */
	Handler imageHandler = new JobInfoImageHandler(this);
	
	/**
	 * 申请结果Handler
	 */
	Handler applyHandler = new JobInfoApplyHandler(this);
	
	/**
	 * 加载数据线程
	 */
	private Runnable loadJobTask = new JobInfoLoadTask(this);
	
	/**
	 * 收藏职位线程
	 */
	private Runnable favoriteTask = new JobInfoFavoriteTask(this);
	
	Runnable imageTask = new JobInfoImageTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_info);
		
		appContext = getApplicationContext();
		PushAgent.getInstance(appContext).onAppStart();
		// Shown first and left cancelable, so the user can back out of it while loadJobTask runs.
		showProgressDialog(R.string.reading); 
		
		statusText=(TextView)findViewById(R.id.share);
		Button shareButton=(Button) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(this);
		backButton=(Button) findViewById(R.id.top_menu_back);
		backButton.setOnClickListener(this);
		callButton=(Button) findViewById(R.id.tel_btn);
		favoriteIcon=(ImageView) findViewById(R.id.favoriteIcon);
		applyIcon=(ImageView) findViewById(R.id.appliyIcon);
		callButton.setOnClickListener(this);
		favoriteIcon.setOnClickListener(this);
		applyIcon.setOnClickListener(this);
		jobNameText=(TextView) findViewById(R.id.jobNameText);
		salaryText=(TextView) findViewById(R.id.salaryText);
		cityText=(TextView) findViewById(R.id.cityText);
		educationText=(TextView) findViewById(R.id.educationText);
		experienceText=(TextView) findViewById(R.id.experienceText);
		numberText=(TextView) findViewById(R.id.numberText);
		avatarImage=(ImageView) findViewById(R.id.avatarImage);
		thumbImage=(ImageView) findViewById(R.id.thumbImage);
		companyNameText=(TextView) findViewById(R.id.companyNameText);
		addressText=(TextView) findViewById(R.id.addressText);
		dateText=(TextView) findViewById(R.id.dateText);
		contentText=(TextView) findViewById(R.id.contentText);
		requirementText=(TextView) findViewById(R.id.requirementText);
		
		companyLayout=(RelativeLayout) findViewById(R.id.companyLayout);
		companyLayout.setOnClickListener(this);

		tagLayout = (XCFlowLayout) findViewById(R.id.tag_layout);

		RelativeLayout parent = (RelativeLayout) findViewById(R.id.job_info_parent);
		parent.setOnTouchListener(new JobInfoTouchListener(this));
		
		apiClient = new ApiClient();
		networkHelper = new NetworkHelper();
		prefs = new PreferenceStore(getApplicationContext());
		// job_id must arrive as a String extra holding a decimal integer, or Integer.parseInt
		// throws NumberFormatException; this includes the null that getStringExtra returns when
		// the extra has another type. Without the extra, no load thread starts.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("job_id")) {
			jobId = Integer.parseInt(getIntent().getStringExtra("job_id"));
			// Loading runs on a plain thread so the UI stays responsive; the views are filled in
			// later from the Handler side.
			new Thread(loadJobTask).start();
		}
		
	}

	/**
	 * AddTags
	 */
	final void addTags() {
		// Builds one white 12sp TextView for each entry in tagList and appends it to tagLayout.
		// Margins are converted from dp to pixels with the display density: a density of 2.0 gives
		// a 36px left margin and a 20px bottom margin.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// A single params object is shared by every tag view added below.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.MarginLayoutParams.WRAP_CONTENT,
				ViewGroup.MarginLayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (18 * density);
		lp.rightMargin = 0;
		lp.topMargin = 0;
		lp.bottomMargin = (int) (10 * density);
		// tagList must already be filled, and each map needs "title", "id" and "is_delete" keys,
		// or toString/equals throws. tagLayout is not cleared first, so a second call appends the
		// same tags again.
		int totalTag = tagList.size();
		for (int i = 0; i < totalTag; i++) {
			TextView tagView = new TextView(JobInfoActivity.this);
			tagView.setText(tagList.get(i).get("title").toString());
			tagView.setTag(tagList.get(i).get("id").toString());
			tagView.setTextColor(Color.WHITE);
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			// The value is compared with the String "1", so a deleted tag gets the disabled
			// background only if the value was stored as a String.
			if (tagList.get(i).get("is_delete").equals("1")) {
				tagView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tag_btn_disabled));
			} else {
				tagView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tag_btn));
			}
			tagLayout.addView(tagView, lp);

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish runs on key down, before super, so back closes the screen at once whatever super
		// does with the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_menu_back://返回

			finish();
			break;
		case R.id.tel_btn://拨打电话
			// Dials directly with ACTION_CALL, using the number stored as callButton's tag; this
			// needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + callButton.getTag()));
			startActivity(intent);
			break;
		case R.id.favoriteIcon://收藏职位
			// Each tap starts a separate thread running the same favoriteTask instance.
			new Thread(favoriteTask).start();
			break;
		case R.id.appliyIcon:

			// When USER_INFO_AUDIT is stored as "99", the user gets the personinfonoapply toast
			// and is sent to AddUserInfoActivity. Any other value, or no stored value, leads to
			// the confirmation dialog.
			if(prefs.contains("USER_INFO_AUDIT")&&prefs.getString("USER_INFO_AUDIT").equals("99")){
				Toast.makeText(appContext, getString(R.string.personinfonoapply), Toast.LENGTH_SHORT).show();
				Intent intent_pr = new Intent(appContext,AddUserInfoActivity.class);
				startActivity(intent_pr);
			}else{
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.applypost)).setMessage("您确定要申请此岗位吗？")
						.setPositiveButton(R.string.yes, new JobInfoApplyConfirmListener(this))
						.setNegativeButton(R.string.no, new JobInfoApplyCancelListener(this));
				builder.create().show();
			}
			break;
		case R.id.companyLayout:
			 Intent intent_company = new Intent(JobInfoActivity.this, CompanyInfoActivity.class);
			 // The company id is read from the layout's tag, so the tag must be set before this
			 // tap; a null tag makes toString throw.
			 String companyID = companyLayout.getTag().toString();
			 intent_company.putExtra("company_info_id",companyID);
			 startActivity(intent_company);
			
			break;
			case R.id.shareButton:
				// Opens the share board limited to five platforms; the board callback handles the
				// platform the user picks.
				new ShareAction(this).setDisplayList(SHARE_MEDIA.SINA,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE).setShareboardclickCallback(new JobInfoShareBoardListener(this)).open();
				break;
			default:
				
				break;
		}
	}
	/**
	 * Receives share outcomes; like the Handlers, it is constructed with this activity.
	 */
	UMShareListener shareListener = new JobInfoShareListener(this);

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(appContext);	
		// While needReload is true, every resume shows the dialog again and reruns the same
		// loadJobTask on a new thread; the flag is not reset here.
		if (needReload) {// 需要重新加载时执行操作
			showProgressDialog(R.string.reading);
			new Thread(loadJobTask).start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(appContext);	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap's pixel memory; nothing may draw that bitmap afterwards.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
	
	/**
	 * Keeps one ProgressDialog per activity and only swaps its message on later calls. The back
	 * key can cancel it, but a touch outside cannot.
	 */
	private void showProgressDialog(int messageId) {
		if (progressDialog != null) {
			progressDialog.setMessage(getString(messageId));
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(messageId));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	/**
	 * true shows the share_text string in the status view, and false clears it.
	 */
	private void setStatusText(boolean ifShare) {
		if (ifShare) {
			statusText.setText(R.string.share_text);
		} else {
			statusText.setText("");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on to the share SDK so that a share started from this screen receives its
		// result.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
