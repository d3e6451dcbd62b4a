/*
 * Form for creating or editing a school activity with a title, content and a date picked on a
 * DatePickerWheel. With id, title, content or activity_time extras the matching fields are
 * prefilled and activityId is set; without a valid activity_time the date defaults to today.
 * Saving checks the two text fields, shows a progress dialog and runs saveRunnable on a new
 * thread. saveHandler and saveRunnable are both built with this activity.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.third_party.wheel.DateFormatUtil;
import com.brileno.internpool.third_party.wheel.DateWheelAdapter;
import com.brileno.internpool.third_party.wheel.DatePickerWheel;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SchoolActivityAddActivity extends Activity implements
		View.OnClickListener {

	// 应用程序Context
	Context appContext;
	PreferenceStore prefsStore;

	EditText titleEdit;
	EditText contentEdit;

	// 加载进度
	ProgressDialog progressDialog = null;

	// 活动时间
	DatePickerWheel datePicker;
	/**
	 * Pattern used to parse the incoming activity_time into the calendar.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	// API
	ApiClient apiClient = null;
	private NetworkHelper networkChecker = null;
	
	/**
	 * activityTime and activityTitle start empty and nothing here sets them. activityId stays
	 * empty unless the intent carries "id".
	 */
	String activityTime = "";
	String activityTitle = "";
	String activityId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_activity);

		appContext = getApplicationContext();

		PushAgent.getInstance(appContext).onAppStart();

		apiClient = new ApiClient();
		networkChecker = new NetworkHelper();
		
		prefsStore = new PreferenceStore(getApplicationContext());

		// Resetting here means the list screen reloads on its next restart only if the flag is set
		// non-empty again after this point.
		if (prefsStore.contains("ADD_SCHOOL_ACTIVITY_FLUSH")
				&& (!prefsStore.getString(
						"ADD_SCHOOL_ACTIVITY_FLUSH").equals(""))) {

			prefsStore.putString(
					"ADD_SCHOOL_ACTIVITY_FLUSH", "");
		}

		Button backButton = (Button) findViewById(R.id.title_bar_button_back);
		backButton.setOnClickListener(this);

		TextView closeTextView = (TextView) findViewById(R.id.action_button_close);
		closeTextView.setOnClickListener(this);

		Button registerButton = (Button) findViewById(R.id.register_button);
		registerButton.setOnClickListener(this);
		
		titleEdit = (EditText) findViewById(R.id.title_edit);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // Today's date as a yyyy-MM-dd string, replaced below when an activity_time extra is
        // present.
        String dateValue = simpleDateFormat.format(curDate);
        
        if( this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("activity_time") ) {
        	
        	dateValue = this.getIntent().getStringExtra("activity_time");
        	
        }

		// 日期选择容器
		LinearLayout dateLayout = (LinearLayout) findViewById(R.id.reservedate);
		// 加载时间布局
		View wheelView = LayoutInflater.from(this).inflate(
				R.layout.wheel_item, null);
		DateWheelAdapter adapter = new DateWheelAdapter(
				this);

		datePicker = new DatePickerWheel(
				wheelView, false);
		datePicker.screenHeight = adapter.getHeight();

		Calendar calendar = Calendar.getInstance();
		// The string is parsed only if it passes the isDate check. Otherwise the calendar keeps
		// the current time, so the picker starts on today.
		if (DateFormatUtil.isDate(dateValue, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(dateValue));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, for example March gives 2, and the value is passed to
		// initDatePicker as is.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		
		datePicker.initDatePicker(year, month, day);

		dateLayout.addView(wheelView);

		// 获取编辑数据ID
		if (this.getIntent().getExtras() != null
				&& this.getIntent().getExtras()
						.containsKey("id")) {

			activityId = this.getIntent()
					.getStringExtra("id");

		}
		// 获取标题
		if (this.getIntent().getExtras() != null
				&& this.getIntent().getExtras()
						.containsKey("title")) {

			titleEdit.setText( this.getIntent()
					.getStringExtra("title"));

		}
		// 获取内容
		if (this.getIntent().getExtras() != null
				&& this.getIntent().getExtras()
						.containsKey("content")) {

			contentEdit.setText( this.getIntent()
					.getStringExtra("content"));

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.title_bar_button_back:
		case R.id.action_button_close: {
			finish();
		}
			break;
		case R.id.register_button: {
			
			// Only an empty title or empty content stops the save; each shows its own toast, title
			// first.
			if( titleEdit.getText() != null && titleEdit.getText().length() <= 0 ) {
				
				Toast.makeText(appContext, R.string.error_intern_note_required, Toast.LENGTH_SHORT).show();
				
			}else
			if( contentEdit.getText() != null && contentEdit.getText().length() <= 0 ) {
				
				Toast.makeText(appContext, R.string.error_intern_date_required, Toast.LENGTH_SHORT).show();
				
			} else {
			
            	// The dialog is shown before the save thread starts, so it covers the request.
            	showProgressDialog(R.string.login_progress);
            	new Thread(saveRunnable).start();
			}
			
		}
			break;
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

			progressDialog = new ProgressDialog(SchoolActivityAddActivity.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(message));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);

			progressDialog.show();
		}
	}

	// -------------------------
	//requestSave
	// -------------------------
	Handler saveHandler = new SaveHandler(this);

	/**
	 * Started from the save button only after both text fields are non-empty.
	 */
	private Runnable saveRunnable = new SaveRunnable(this);
}
