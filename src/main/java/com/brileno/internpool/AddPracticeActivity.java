/*
 * Lets the user enter an internship record (company, job title, content, start and end dates from
 * two wheel pickers) and pick a thumbnail image from the gallery or camera. onCreate pre-fills
 * every field and both pickers from intent extras when they are present, and otherwise starts both
 * pickers at today. Save checks the fields in order, shows a progress dialog and runs submitTask
 * on a new thread. A successful image result sets imagePath and runs uploadTask on a new thread.
 * Both runnables and both handlers are built with this activity.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.third_party.ImagePickerDialog;
import com.brileno.internpool.third_party.wheel.DateFormatUtil;
import com.brileno.internpool.third_party.wheel.DatePickerWheel;
import com.brileno.internpool.third_party.wheel.DateWheelAdapter;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AddPracticeActivity extends Activity implements View.OnClickListener {

	Context context;
	PreferenceStore prefs;
	
	ProgressDialog progressDialog=null;
	
	EditText companyNameEdit;
	EditText jobNameEdit;
	EditText contentEdit;
	
	ImageView thumbImage;
	
	ImageLoader imageLoader                      = new ImageLoader();  // 图片加载
	/**
	 * Used to parse the picker defaults; its pattern matches the strings built in onCreate,
	 * including the ones completed with "-01".
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Filled from the pickers only when Save has passed the company and job checks; both stay ""
	 * until then.
	 */
	String startDate="";
	String endDate="";
	ApiClient apiClient=null;
	private NetworkHelper pathResolver=null;
	String startDateText="";
	String endDateText="";
	String title="";
	
	private DatePickerWheel startDatePicker;
	private DatePickerWheel endDatePicker;
	
	String imagePath="";
	String practiceId="";
	
	private ImagePickerDialog photoSourcePopup;
	
	/**
	 * Tells camera results from gallery results in onActivityResult, so the two codes must stay
	 * different.
	 */
	private int cameraRequestCode=9000;
	private int galleryRequestCode=8000;
	JSONObject response = null; 
	
	Handler uploadHandler  = new PracticeUploadHandler(this);
	private Runnable submitTask = new PracticeSubmitTask(this);
	Handler submitHandler  = new PracticeSubmitHandler(this);
	private Runnable uploadTask = new PracticeUploadTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_practice);
		
		context=this.getApplicationContext();
		PushAgent.getInstance(context).onAppStart();
		
		apiClient=new ApiClient();
		pathResolver=new NetworkHelper();
		
		prefs=new PreferenceStore(this.getApplicationContext());
		// 清除刷新标记
		if (prefs.contains("ADD_PRACTICE_FLUSH")) {
			// The refresh flag is cleared only when it holds a non-empty value, so an already
			// empty flag is not written again.
			if (!prefs.getString("ADD_PRACTICE_FLUSH").equals("")) {
				prefs.putString("ADD_PRACTICE_FLUSH","");
			}
		}
		
		Button backButton = (Button)findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		TextView cancelText = (TextView)findViewById(R.id.add_practice_cancel_text);
		cancelText.setOnClickListener(this);
		Button saveButton         = (Button)findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		
		companyNameEdit = (EditText)findViewById(R.id.add_practice_company_name_edit);
		jobNameEdit = (EditText)findViewById(R.id.add_practice_job_name_edit);
		contentEdit = (EditText)findViewById(R.id.add_practice_content_edit);
		
		// 图标
		thumbImage = (ImageView)findViewById(R.id.add_practice_thumb_image);
		thumbImage.setOnClickListener(this);
		
		// 起止时间选择器
		// 设置起始时间默认为当前时间
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
		// With no start_time or end_time extra, both pickers start at today's date.
		Date date = new Date(System.currentTimeMillis());
			
		String startTimeDefault = timeFormat.format(date);
		String endTimeDefault = timeFormat.format(date);
		
		if (getIntent().getExtras()!=null) {
			// start_time is expected as a year and month; appending "-01" turns a yyyy-MM value
			// into the first day of that month. A missing or malformed value fails the isDate test
			// below, and the picker keeps today.
			if (getIntent().getExtras().containsKey("start_time"))
				startTimeDefault = getIntent().getStringExtra("start_time")+"-01";
		}
		
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("end_time"))
				endTimeDefault = getIntent().getStringExtra("end_time")+"-01";
		}
		
		// 起终时间选择
		LinearLayout startPickerFrame = (LinearLayout)findViewById(R.id.add_practice_start_time_picker_frame);
		LayoutInflater inflater = LayoutInflater.from(this);
		View startTimeView = inflater.inflate(R.layout.popup_date_picker_wheel, null);
		
		DateWheelAdapter startWheelAdapter = new DateWheelAdapter(this);
        // The picker is bound to its own inflated wheel layout and only becomes visible once that
        // view is added to the frame.
        startDatePicker = new DatePickerWheel(startTimeView, false);
        startDatePicker.screenHeight = startWheelAdapter.getHeight();
        
        // 以起始时间初始化
        Calendar calendar = Calendar.getInstance();
        // The calendar already holds the current time, and only a valid date string replaces it. A
        // ParseException is printed and also leaves the calendar at now.
        if (DateFormatUtil.isDate(startTimeDefault, "yyyy-MM-dd") == true) {  // 如果日期字符串有效
        	try {
        		calendar.setTime(dateFormat.parse(startTimeDefault));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } 
         
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed to initDatePicker unchanged.
        int month = calendar.get(Calendar.MONTH );
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        startDatePicker.initDatePicker(year, month, day);

        startPickerFrame.addView(startTimeView);
        
		LinearLayout endPickerFrame = (LinearLayout)findViewById(R.id.add_practice_end_time_picker_frame);
		// Asks the end frame's parent not to intercept touch events. Only the end frame gets this
		// call; the start frame does not.
		endPickerFrame.getParent().requestDisallowInterceptTouchEvent(true);
		View endTimeView = inflater.inflate(R.layout.popup_date_picker_wheel, null);
		
		DateWheelAdapter endWheelAdapter = new DateWheelAdapter(this);
        endDatePicker = new DatePickerWheel(endTimeView, false);
        endDatePicker.screenHeight = endWheelAdapter.getHeight();
        
        // 以结束时间初始化
        Calendar calendar2 = Calendar.getInstance();
        // Same fallback as for the start picker: an invalid end string leaves the current time.
        if (DateFormatUtil.isDate(endTimeDefault, "yyyy-MM-dd") == true) {  // 如果日期字符串有效
        	try {
        		calendar2.setTime(dateFormat.parse(endTimeDefault));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } 
         
        int year2 = calendar2.get(Calendar.YEAR);
        int month2 = calendar2.get(Calendar.MONTH );
        int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
        endDatePicker.initDatePicker(year2, month2, day2);

        endPickerFrame.addView(endTimeView);
		
		// 读取实习ID
		if (getIntent().getExtras()!=null) {
			// practiceId stays "" when no id extra is passed.
			if (getIntent().getExtras().containsKey("id"))
				practiceId = getIntent().getStringExtra("id");
		}
		
		// 显示实习图标
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("path_thumb")) {
				// R.drawable.ic_logo_default is given as the default image for the thumbnail.
				imageLoader.displayImage(thumbImage, getIntent().getStringExtra("path_thumb"), R.drawable.ic_logo_default);
			}
		}
		
		// 显示公司名称
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("company_name"))
				companyNameEdit.setText(getIntent().getStringExtra("company_name"));
		}
		
		// 显示职位名称
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("job_name"))
				jobNameEdit.setText(getIntent().getStringExtra("job_name"));
		}
		
		// 显示实习内容
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("content"))
				contentEdit.setText(getIntent().getStringExtra("content"));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only delegates, so the back key keeps the platform behaviour of finishing the activity.
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button: this.finish();
												break;
			// 取消按钮，关闭当前界面，回到上一个界面
			case R.id.add_practice_cancel_text: this.finish();
												break;
			// 保存按钮
			case R.id.save_button: if (companyNameEdit.getText()!=null && companyNameEdit.getText().length()<=0){
													Toast.makeText(context, R.string.message_input_company, Toast.LENGTH_SHORT).show();
												} else if (jobNameEdit.getText()!=null && jobNameEdit.getText().length()<=0){
													Toast.makeText(context, R.string.message_input_job, Toast.LENGTH_SHORT).show();
						                        } else {
													startDate = startDatePicker.getDate();
													endDate = endDatePicker.getDate();
													
													// The dates are compared as the "yyyy-MM-dd" strings
													// returned by getDate(); an end not after the start is
													// refused.
													if (startDate.compareTo(endDate) >= 0) {
														Toast.makeText(context, R.string.message_error_time, Toast.LENGTH_SHORT).show();
													} else if (contentEdit.getText()!=null && contentEdit.getText().length()<=0) {
														Toast.makeText(context, R.string.message_input_content, Toast.LENGTH_SHORT).show();
													} else {
														// The dialog is shown before the thread starts, on
														// the UI thread.
														showProgress(R.string.message_logining);
														
														new Thread(submitTask).start();
													}
							                    }
												break;
			// 实习图标
			case R.id.add_practice_thumb_image: photoSourcePopup = new ImagePickerDialog(this, this);				
												photoSourcePopup.showPopup(thumbImage, this);
												break;
			// 从相册选择
			case R.id.image_source_popup_photo_source_gallery: startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), galleryRequestCode);
																if (photoSourcePopup!=null) {
																	photoSourcePopup.dismiss();
																}
																break;
			// 拍摄
			case R.id.image_source_popup_photo_source_capture: if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
																	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
																	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));
																	startActivityForResult(intent, cameraRequestCode);
																} else {
																	Toast.makeText(context, R.string.message_check_sdcard, Toast.LENGTH_SHORT).show();
																}
																if (photoSourcePopup!=null) {
																	photoSourcePopup.dismiss();
																}
																break;
			// 取消
			case R.id.image_source_popup_photo_source_cancel: if (photoSourcePopup!=null) {
																photoSourcePopup.dismiss();
															} 
															  break;
			default: break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result's data Intent is ignored; the image is always read from the fixed
		// camera.jpg path.
		if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {    // 如果是启动相机拍摄并成功获取图片
			imagePath = Environment.getExternalStorageDirectory() + "/camera.jpg";
			
			// 上传图像
			new Thread(uploadTask).start();
		} else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
			// A RESULT_OK gallery result is expected to carry the picked image URI in data.
			Uri imageUri = data.getData();
			// A URI that cannot be resolved gives an empty path and a toast, and no upload.
			imagePath = pathResolver.getPathFromUri(imageUri, this);
			if (imagePath.equals("")) Toast.makeText(context, getString(R.string.message_activity_not_found), Toast.LENGTH_SHORT).show();
			
			// 上传图像
			if (!imagePath.equals("")) new Thread(uploadTask).start();
		} 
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
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session calls in onResume and onPause are kept as a pair.
		MobclickAgent.onResume(context);
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}
}
