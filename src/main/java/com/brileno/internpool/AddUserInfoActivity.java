/*
 * Collects a user's profile (photo, real name, sex, school, student ID, extra text and an optional
 * verification code), submits it, and lists the user's resume attachments so one can be deleted.
 * Screen state is filled from PreferenceStore keys in onCreate and refreshed in onRestart from
 * keys that other screens leave behind. Network calls run on worker threads (loadTask, submitTask,
 * deleteTask and a photo upload). Each stores the server reply in the shared jsonResult and posts
 * a code to uiHandler or dataHandler, which update the views on the UI thread. stringValue1 is
 * shared scratch: the user ID while loading, the attachment URI while deleting, and the real name
 * while submitting.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.data.UserStore;
import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddUserInfoActivity extends Activity implements OnClickListener {
	Context appContext; 
	PreferenceStore prefs;//preference存储类
	RadioButton maleRadio, femaleRadio;
	TextView auditStatus;
	EditText realNameEdit, schoolEdit, studentIdEdit, extraEdit;
	EditText verifyCodeEdit;//字符输入框
	ImageView verifyImage; //字符验证
	ListView  listView;//简历附件列表
	/**
	 * Rows bound to listAdapter; they are cleared and refilled only inside dataHandler, so only
	 * the UI thread changes them.
	 */
	ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>(); //详情feeds
	/**
	 * Rows built by loadTask on the worker thread; dataHandler code 1 copies them into listItems.
	 */
	ArrayList<HashMap<String, Object>> fetchedItems = new ArrayList<HashMap<String, Object>>(); //详情feeds
	ProgressDialog progressDialog = null;
	SimpleAdapter listAdapter;
	
	private ImageView thumbView;
	private RadioGroup sexGroup;
	private Button submitButton;//提交按钮
	RelativeLayout verifyLayout, drawerLayout;
	private RelativeLayout auditLayout;

	ApiClient apiClient = null;
	ImageLoader imageLoader = new ImageLoader();
	private NetworkHelper networkHelper = null;
	UserStore userStore = null;
	
	/**
	 * Scratch value read by several tasks; each writer sets it just before the reader that needs
	 * it runs, so the order of those steps matters.
	 */
	String stringValue1 = ""; //
	String schoolValue = ""; //
	/**
	 * Local path of a newly picked photo, taken from ADD_USER_IMAGE_PATH in onRestart. Empty means
	 * no new photo; it feeds submit validation, thumbValue and the upload in dataHandler code 6.
	 */
	String addedImagePath = "";//添加的头像路径
	String extraValue = ""; //
	String sexValue = ""; //
	/**
	 * Photo value chosen by submitTask; it is also passed along to the photo upload.
	 */
	String thumbValue = ""; //
	/**
	 * Last server reply, overwritten by whichever worker finished last; the handlers read its
	 * "res" and "msg" fields.
	 */
	JSONObject jsonResult = null;//
	/**
	 * Stays empty unless the intent carries "preActivityName"; empty makes Back open JobActivity
	 * instead of just closing.
	 */
	String preActivityName = "";
	String userAlias = "";//用户别名
	String verifyCode = "";//验证码
	/**
	 * Grows by verifyCode on each tap of the verification image and is passed to getVerifyCodeUrl,
	 * so every reload uses a longer value; for example, with verifyCode "x" the loads use "", "x",
	 * "xx".
	 */
	private String accumulatedVerifyCode = "";//验证码
	
	/**
	 * Wires views and listeners, then starts the attachment load and fills fields from stored
	 * preferences. The defaults are set first (male checked and highlighted, drawer hidden) so the
	 * stored values can override them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduserinfo);
		appContext = this.getApplicationContext();	
		PushAgent.getInstance(appContext).onAppStart();
		
		apiClient = new ApiClient();
		networkHelper = new NetworkHelper();
		prefs = new PreferenceStore(appContext);
		userStore = new UserStore(appContext);
		//返回
		TextView backView = (TextView)findViewById(R.id.userinfo_head_back);
		backView.setOnClickListener(this);
		//显示抽屉
		ImageView moreView = (ImageView)findViewById(R.id.userinfo_head_more);
		moreView.setOnClickListener(this);
		//性别选择 单选按钮
		sexGroup = (RadioGroup)findViewById(R.id.userinfo_sex_radioGroup);
		//男性选择
		maleRadio = (RadioButton)findViewById(R.id.userinfo_radioMale);
		//女性选择
		femaleRadio = (RadioButton)findViewById(R.id.userinfo_radioFemale);
		// Green marks the selected sex and grey the other, the same colour pair checkedListener
		// applies.
		maleRadio.setChecked(true); 
		maleRadio.setTextColor(Color.rgb(70, 207, 153));
		//性别选择监听
		sexGroup.setOnCheckedChangeListener(checkedListener);
		//查看协议
		TextView protocolView = (TextView)findViewById(R.id.userinfo_protocol);
		protocolView.setOnClickListener(this);
		//隐藏抽屉界面
		ImageView flushView = (ImageView)findViewById(R.id.userinfo_head_flush);
		flushView.setOnClickListener(this);
		//审核状态
		auditLayout = (RelativeLayout)findViewById(R.id.userinfo_audit_layout);
		//审核状态
		auditStatus = (TextView)findViewById(R.id.userinfo_audit_status);
		thumbView = (ImageView)findViewById(R.id.user_thumb);//圆形图片
		realNameEdit = (EditText)findViewById(R.id.userinfo_realname);//用户真实姓名
		schoolEdit = (EditText)findViewById(R.id.userinfo_school);//学校
		schoolEdit.setOnClickListener(this);
		studentIdEdit = (EditText)findViewById(R.id.userinfo_studentid);//学号
		extraEdit = (EditText)findViewById(R.id.userinfo_extra);//附加内容
		verifyCodeEdit = (EditText)findViewById(R.id.userinfo_verify_edit);//验证码
		submitButton = (Button)findViewById(R.id.btn_submit);//提交按钮
		submitButton.setOnClickListener(this);
		thumbView.setOnClickListener(this);
		//是否验证
		verifyLayout = (RelativeLayout)findViewById(R.id.userinfo_verify_layout);
		verifyImage = (ImageView)findViewById(R.id.userinfo_verify_img);//验证
		verifyImage.setOnClickListener(this);//验证监听事件
		if(prefs.contains("USER_ALIAS")) userAlias = prefs.getString("USER_ALIAS"); //别名
		if(prefs.contains("USER_VERIFY_CODE_FLUSH")) verifyCode = prefs.getString("USER_VERIFY_CODE_FLUSH");//校验字符
		// The verification row is shown only when USER_IS_VERIFY_CODE is "1"; the first image uses
		// the still-empty accumulatedVerifyCode.
		if(prefs.contains("USER_IS_VERIFY_CODE") && prefs.getString("USER_IS_VERIFY_CODE").equals("1")){
			verifyLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(verifyImage, apiClient.getVerifyCodeUrl(userAlias, prefs.getString("USER_ID"), accumulatedVerifyCode), R.drawable.verifycode);
		}else{
			verifyLayout.setVisibility(View.GONE);
		}
		drawerLayout = (RelativeLayout)findViewById(R.id.userinfo_drawer);
		// Returning true consumes every touch on the drawer, so taps do not reach the views
		// beneath it while it is shown.
		drawerLayout.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		drawerLayout.setVisibility(View.GONE);
		//显示简历文件
		listView = (ListView)findViewById(R.id.userinfo_listview);
		listView.setOnItemClickListener(itemClickListener);
		listAdapter = new AttachListAdapter(appContext, listItems, R.layout.userinfo_listitem, 
				new String[] {"title"}, 
				new int[] {R.id.userinfo_listitem_title});
		listView.setAdapter(listAdapter);
		//查看网络是否连接，加载简历
		if (!networkHelper.isNetworkAvailable(appContext)){
			dataHandler.sendEmptyMessage(4);
		}else{
			new Thread(loadTask).start();//加载简历附件
		}		
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("preActivityName")){
			preActivityName = getIntent().getStringExtra("preActivityName");
		}
		//头像显示
		if(prefs.contains("USER_PATH_THUMB") && !prefs.getString("USER_PATH_THUMB").equals("")){
			thumbView.setTag(prefs.getString("USER_PATH_THUMB"));
			imageLoader.displayImage(thumbView, prefs.getString("USER_PATH_THUMB"), R.drawable.image_loading);
		}
		//审核状态
		if(prefs.contains("USER_INFO_AUDIT") && !prefs.getString("USER_INFO_AUDIT").equals("99")){
			auditLayout.setVisibility(View.VISIBLE);
			if(prefs.getString("USER_INFO_AUDIT").equals("0")) auditStatus.setText(R.string.audit_status_0);
			if(prefs.getString("USER_INFO_AUDIT").equals("1")) auditStatus.setText(R.string.audit_status_1);
			if(prefs.getString("USER_INFO_AUDIT").equals("2")) auditStatus.setText(R.string.audit_status_2);
		}
		if(prefs.contains("USER_REAL_NAME") && !prefs.getString("USER_REAL_NAME").equals(""))
			realNameEdit.setText(prefs.getString("USER_REAL_NAME")); //真实姓名
		//性别
		if(prefs.contains("USER_SEX") && !prefs.getString("USER_SEX").equals("")){
			if(prefs.getString("USER_SEX").equals("1")){
				maleRadio.setChecked(true);
				femaleRadio.setChecked(false);
				maleRadio.setTextColor(Color.rgb(70, 207, 153));
				femaleRadio.setTextColor(Color.rgb(198, 198, 198));
			}else if(prefs.getString("USER_SEX").equals("2")){
				maleRadio.setChecked(false);
				femaleRadio.setChecked(true);
				maleRadio.setTextColor(Color.rgb(198, 198, 198));
				femaleRadio.setTextColor(Color.rgb(70, 207, 153));
			}else{
				maleRadio.setChecked(true);
				femaleRadio.setChecked(false);
				maleRadio.setTextColor(Color.rgb(70, 207, 153));
				femaleRadio.setTextColor(Color.rgb(198, 198, 198));				
			}
		}		
		if(prefs.contains("USER_SCHOOL") && !prefs.getString("USER_SCHOOL").equals("")) 
			schoolEdit.setText(prefs.getString("USER_SCHOOL"));
		if(prefs.contains("USER_STUDENT_ID") && !prefs.getString("USER_STUDENT_ID").equals("")) 
			studentIdEdit.setText(prefs.getString("USER_STUDENT_ID"));
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default Back handling still runs after JobActivity is started, because super is
		// called in every case.
		if(keyCode == KeyEvent.KEYCODE_BACK && preActivityName.equals("")){
			startActivity(new Intent(this, JobActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v){
		
		switch(v.getId()){
		case R.id.userinfo_head_back:
			if(preActivityName.equals("")){
				startActivity(new Intent(this, JobActivity.class));
				finish();
			}else{
				finish();
			}
			break;
		case R.id.userinfo_head_more:
			if(drawerLayout.getVisibility() != View.VISIBLE)
				drawerLayout.setVisibility(View.VISIBLE);				
			break;
		case R.id.userinfo_protocol:
			startActivity(new Intent(appContext, ProtocolActivity.class));
			break;
		case R.id.userinfo_head_flush:
			if(drawerLayout.getVisibility() == View.VISIBLE)
				drawerLayout.setVisibility(View.GONE);
			break;
		case R.id.userinfo_verify_img:
			// Each tap lengthens the value sent with the image request, then reloads the image.
			accumulatedVerifyCode += verifyCode;
			imageLoader.displayImage(verifyImage, apiClient.getVerifyCodeUrl(userAlias, prefs.getString("USER_ID"), accumulatedVerifyCode), R.drawable.verifycode);
			break;
		case R.id.userinfo_school:
			startActivity(new Intent(this, SchoolAreaActivity.class));
			break;
		case R.id.user_thumb:
			Intent intent = new Intent(appContext, AddUserImageActivity.class);
			intent.putExtra("action", "add_image");
			startActivity(intent);
			break;			
		case R.id.btn_submit:			
			// Checks run in order and the first failure shows its toast. The photo check fails
			// only when USER_PATH_THUMB exists but is empty and no new photo was picked; an absent
			// key passes.
			if(prefs.contains("USER_PATH_THUMB") && prefs.getString("USER_PATH_THUMB").equals("") && addedImagePath.equals("")){ 
				Toast.makeText(appContext, R.string.warning_no_picture, Toast.LENGTH_SHORT).show();				
			}else if(realNameEdit.getText()!=null && realNameEdit.getText().length() <= 0){
				Toast.makeText(appContext, R.string.warning_no_realname, Toast.LENGTH_SHORT).show();				
			}else if(schoolEdit.getText()!=null && schoolEdit.getText().length() <= 0){
				Toast.makeText(appContext, R.string.warning_no_school, Toast.LENGTH_SHORT).show();				
			}else if(studentIdEdit.getText()!=null && studentIdEdit.getText().length() <= 0){
				Toast.makeText(appContext, R.string.warning_no_studentid, Toast.LENGTH_SHORT).show();				
			}else if(extraEdit.getText()!=null && extraEdit.getText().length() <= 0){
				Toast.makeText(appContext, R.string.warning_no_extrasee, Toast.LENGTH_SHORT).show();				
			}else{
				// The dialog is shown before the thread starts; uiHandler dismisses it when any
				// result arrives.
				showProgressDialog(R.string.commit_message);
				new Thread(submitTask).start();//添加个人信息内容
			}
			break;
		}
	}	
	//单选按钮监听事件
	private OnCheckedChangeListener checkedListener = new OnCheckedChangeListener(){
		public void onCheckedChanged(RadioGroup group, int checkedId){
			switch(checkedId){
			case R.id.userinfo_radioMale:
				maleRadio.setTextColor(Color.rgb(70, 207, 153));
				femaleRadio.setTextColor(Color.rgb(198, 198, 198));
				break;
			case R.id.userinfo_radioFemale:
				maleRadio.setTextColor(Color.rgb(198, 198, 198));
				femaleRadio.setTextColor(Color.rgb(70, 207, 153));
				break;
			}
		}
	};
	
	/**
	 * Results of submitTask and of the photo upload: 1 done, -1 refused, 0 network failure.
	 */
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg){
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch(msg.what){
			case 1: //提交成功
				if(jsonResult != null){
					try {
						String message = jsonResult.getString("msg");
						Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(appContext, R.string.warning_network_error, Toast.LENGTH_SHORT).show();
					}
				}				
				break;
			case -1: // 提交失败
				if(jsonResult != null){
					try {
						// A refusal with res "2" reveals the verification row even if onCreate hid
						// it, then shows the server message.
						if(jsonResult.getString("res").equals("2")){
							verifyLayout.setVisibility(View.VISIBLE);
							imageLoader.displayImage(verifyImage, apiClient.getVerifyCodeUrl(userAlias, prefs.getString("USER_ID"), accumulatedVerifyCode), R.drawable.verifycode);							
						}
						Toast.makeText(appContext, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(appContext, R.string.warning_network_error, Toast.LENGTH_SHORT).show();
					}
				}
				break;				
			case 0: // 网络异常
				Toast.makeText(appContext, R.string.warning_network_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Runs on a worker thread. An empty name, school or extra text falls back to the stored
	 * preference, while the student ID and verification code are sent as typed, with "" for null
	 * text.
	 */
	private Runnable submitTask = new Runnable() {
		@Override
		public void run() {
			if(realNameEdit.getText() == null || realNameEdit.getText().length() <= 0)
				stringValue1 = prefs.getString("USER_REAL_NAME");
			else
				stringValue1 = realNameEdit.getText().toString();
			
			if(schoolEdit.getText() == null || schoolEdit.getText().length() <= 0)
				schoolValue = prefs.getString("USER_SCHOOL");
			else
				schoolValue = schoolEdit.getText().toString();
			
			if(extraEdit.getText() == null || extraEdit.getText().length() <= 0)
				extraValue = prefs.getString("USER_EXTRA_SEE");
			else
				extraValue = extraEdit.getText().toString();
			
			if(maleRadio.isChecked() == true) sexValue = "1";//男性
			// The female check runs second, so it wins if both are checked; if neither is,
			// sexValue keeps its previous value.
			if(femaleRadio.isChecked() == true) sexValue = "2";//女性
			
			// A new photo path is used only when the stored thumbnail exists and is empty;
			// otherwise the stored value is sent, including when the key is absent.
			if(prefs.contains("USER_PATH_THUMB") && prefs.getString("USER_PATH_THUMB").equals(""))
				thumbValue = addedImagePath;
			else
				thumbValue = prefs.getString("USER_PATH_THUMB");
			
			try { 
				jsonResult = apiClient.submitUserInfo(appContext, 
						prefs.getString("USER_ID"), 
						stringValue1, 
						schoolValue, 
						studentIdEdit.getText() == null ? "" : studentIdEdit.getText().toString(), 
						extraValue,
						sexValue,
						thumbValue,
						verifyCodeEdit.getText() == null ? "" : verifyCodeEdit.getText().toString()); 
				if (jsonResult == null || jsonResult.length() <= 0) {
					uiHandler.sendEmptyMessage(0);// 网络异常
					return;
				} else if (jsonResult.getString("res").equals("1")||jsonResult.getString("res").equals("99")) {
					uiHandler.sendEmptyMessage(1);// 完成用户信息
				} else{
					uiHandler.sendEmptyMessage(-1);
				}
			} catch (Exception e) { 
				uiHandler.sendEmptyMessage(0);// 网络异常
				e.printStackTrace();
			}
		}
	};
	//删除简历附件
	private Runnable deleteTask = new Runnable() {
		@Override
		public void run() {
			try {
				jsonResult = apiClient.deleteAttach(appContext, prefs.getString("USER_ID"), stringValue1);
				if (jsonResult == null || jsonResult.length() <= 0) {
					dataHandler.sendEmptyMessage(4);// 网络异常
					return;
				}else if (jsonResult.getString("res").equals("1")) {
					dataHandler.sendEmptyMessage(3);// 简历附件删除成功
				} else {
					dataHandler.sendEmptyMessage(2);// 简历附件删除失败
				}
			} catch (Exception e) {
				dataHandler.sendEmptyMessage(4);// 网络异常
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * stringValue1 becomes the user ID here. It must be set again before deleteTask runs, which
	 * the item-click dialog does.
	 */
	private Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			try {
				stringValue1 = prefs.getString("USER_ID");
				jsonResult = apiClient.getAttachList(appContext, stringValue1);
				if (jsonResult == null || jsonResult.length() <= 0) {
					dataHandler.sendEmptyMessage(4);// 网络异常
					return;
				}
				// res "0" posts code 3, the same code a deletion uses: rows whose URI equals
				// stringValue1 (here the user ID) are removed, then code 6 follows.
				if (jsonResult.getString("res").equals("0")) {
					dataHandler.sendEmptyMessage(3);// 暂无简历附件
				} else {
					// Rows are rebuilt in fetchedItems on the worker thread. Message 1 moves them
					// into the adapter's list on the UI thread.
					fetchedItems.clear();
					addAttach(fetchedItems, jsonResult);
					dataHandler.sendEmptyMessage(1);// 简历附件加载完成
				}
			} catch (Exception e) {
				dataHandler.sendEmptyMessage(4);// 网络异常
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Codes: 1 load finished, 2 deletion refused, 3 deletion done or no attachments, 4 network
	 * error, 6 photo refresh and upload; 5 and 7 do nothing. Every message first dismisses the
	 * progress dialog.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {			
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch (msg.what) {
			case 1: //简历加载成功
				// Replaces the adapter's rows with the fetched ones, then falls through to case
				// 2's break.
				listItems.clear();
				listItems.addAll(fetchedItems);
				listAdapter.notifyDataSetChanged();
			case 2: //简历附件删除失败
				break;
			case 3: //简历附件删除成功或暂无附件
				// A deleted attachment (its URI in stringValue1) leaves the list. Codes 3 and 6 are
				// chained by posting. Without a break, case 3 continues into case 4's break.
				for (int i = listItems.size() - 1; i >= 0; i--)
					if (listItems.get(i).get("URI").equals(stringValue1)) listItems.remove(i);
				listAdapter.notifyDataSetChanged();
				dataHandler.sendEmptyMessage(6);
			case 4: //网络异常
				break;
			case 5:
				break;
			case 6:							
				// With no new photo, code 6 only redisplays the stored thumbnail (or the
				// placeholder) and toasts the message of the reply that led here.
				if(addedImagePath.equals("")){
					if(prefs.contains("USER_PATH_THUMB")){ 
						imageLoader.displayImage(thumbView, prefs.getString("USER_PATH_THUMB"), R.drawable.image_loading);
					}else{
						thumbView.setImageResource(R.drawable.image_loading);
					}
					if(jsonResult != null){
						try {
							Toast.makeText(appContext, jsonResult.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}					
				// The photo is uploaded on a worker thread; uiHandler shows the result (-1 with the
				// server's message).
				new Thread(new Runnable() { public void run() {
				try {
					jsonResult = apiClient.uploadUserImage(appContext, 
							prefs.getString("USER_ID"), 
							addedImagePath,
							stringValue1,
							thumbValue);
					if (jsonResult == null || jsonResult.length() <= 0) {
						uiHandler.sendEmptyMessage(0);// 网络异常
						return;
					} else if (jsonResult.getString("res").equals("1")) {
						uiHandler.sendEmptyMessage(1);// 完成用户信息					
					} else{
						uiHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) { 
					uiHandler.sendEmptyMessage(0);// 网络异常
					e.printStackTrace();
				}				
				}}).start();
				// Runs at once while the upload is still in flight, so it shows the stored path,
				// not addedImagePath.
				if(prefs.contains("USER_PATH_THUMB")){ 
					imageLoader.displayImage(thumbView, prefs.getString("USER_PATH_THUMB"), R.drawable.image_loading);
				}else{
					thumbView.setImageResource(R.drawable.image_loading);
				}								
				break;
			case 7:
				break;
			}
		}
	};

	/**
	 * Asks for confirmation before deleting the tapped attachment; the negative button only closes
	 * the dialog.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> listItem = (HashMap<String, Object>) listView.getItemAtPosition(position);
			final String attachUri = (String) listItem.get("URI");
			new AlertDialog.Builder(AddUserInfoActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.user_image_delete_messgage).setPositiveButton(R.string.user_image_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int whichButton) {
					// stringValue1 must hold the URI before the thread starts, because deleteTask
					// reads it from there.
					stringValue1 = attachUri;
					showProgressDialog(R.string.delete_attach_message);
					new Thread(deleteTask).start();// 删除简历附件
				}
			}).setNegativeButton(R.string.user_image_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,	int whichButton) { 
				}
			}).show(); 
		}
	};
	
	/**
	 * Picks up results left in preferences while this screen was stopped. A non-empty
	 * USER_PATH_FLUSH is reset to "" first, so the photo refresh runs once per change. The image
	 * is reloaded only if the stored path differs from the tag.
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
			if(prefs.contains("ADD_USER_IMAGE_PATH") && !prefs.getString("ADD_USER_IMAGE_PATH").equals("")){
				addedImagePath = prefs.getString("ADD_USER_IMAGE_PATH");
			}			
		}
		// A non-empty GLOBLE_SCHOOL_NAME fills the school field and is cleared, so it applies
		// once.
		if(prefs.contains("GLOBLE_SCHOOL_NAME") && !prefs.getString("GLOBLE_SCHOOL_NAME").equals("")){
			schoolEdit.setText(prefs.getString("GLOBLE_SCHOOL_NAME").toString());
			prefs.putString("GLOBLE_SCHOOL_NAME", ""); 
		}
		super.onRestart();
	} 
	
	/**
	 * Reads "wbfjrow", an object keyed "0", "1", … up to its length minus one; for example, keys
	 * "0" and "1" give two rows. Each entry gives title (fjname), date (sctime) and URI (fjUri). A
	 * missing key or field throws, which ends the loop but keeps the rows added before it.
	 */
	private void addAttach(ArrayList<HashMap<String, Object>> listItems, JSONObject jsonObject) {
		try {if(jsonObject.has("wbfjrow")){
			JSONObject jsonObjectSub = jsonObject.getJSONObject("wbfjrow");
			if(jsonObjectSub !=null){
				for(int i=0; i<jsonObjectSub.length(); i++){
					JSONObject jsonObjectRe = jsonObjectSub.getJSONObject(String.valueOf(i));
					if(jsonObjectRe != null){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", jsonObjectRe.getString("fjname"));
						map.put("date",  jsonObjectRe.getString("sctime"));
						map.put("URI", jsonObjectRe.getString("fjUri"));						
						listItems.add(map);
					}					
				}
			}		
		}} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports the resume to the analytics agent; onPause sends the matching pause.
	 */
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
	 * Reuses one dialog per screen and only swaps its message. Back can cancel it, but a touch
	 * outside cannot.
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
