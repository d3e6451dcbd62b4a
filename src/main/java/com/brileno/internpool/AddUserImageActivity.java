/*
 * Lets the user replace their avatar. The screen first shows the stored image from the USER_PATH
 * preference. Picking from the gallery or the camera goes through the Crop library: the pick or
 * capture result is cropped to a square into user_image.jpg in the cache directory. A successful
 * crop is shown, its path is stored in imagePath, and uploadTask runs on a new thread. The
 * "action" extra is stored in a field when present.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.third_party.ImageSourcePopup;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

import org.json.JSONObject;

public class AddUserImageActivity extends Activity implements View.OnClickListener {

	Context context;
	PreferenceStore prefs;
	
	private ImageSourcePopup photoSourcePopup;
	
	private ImageLoader                          imageLoader      = new ImageLoader();  // 图片加载
	private ImageView avatarView;
	private Button pickButton;
	
	ApiClient apiClient = null;
	private NetworkHelper helper = null;
	
	String pendingId 				="";
	String pendingName 				="";
	
	/**
	 * Stays "" when the intent carries no action extra.
	 */
	String action="";
	
	JSONObject response = null;
	String imagePath="";
	
	Handler uploadHandler  = new AvatarUploadHandler(this);
	private Runnable uploadTask = new AvatarUploadTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user_image);
		
		context=this.getApplicationContext();
		PushAgent.getInstance(context).onAppStart();
		
		apiClient = new ApiClient();
		helper=new NetworkHelper();
		prefs=new PreferenceStore(this.getApplicationContext());
		
		// 返回按钮
		Button backButton = (Button)findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		
		// 头像
		avatarView            = (ImageView)findViewById(R.id.add_user_image_avatar_image);
		pickButton            = (Button)findViewById(R.id.add_user_image_avatar_select_button);
    	pickButton.setOnClickListener(this);
		
    	// The stored avatar is shown only when USER_PATH exists and is non-empty; otherwise the
    	// layout's own image remains.
    	if (prefs.contains("USER_PATH") && !prefs.getString("USER_PATH").equals(""))
    		imageLoader.displayImage(avatarView, prefs.getString("USER_PATH"),R.drawable.ic_avatar_default);
		
		// 读取传入的操作类型
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().containsKey("action")) {
				action = getIntent().getStringExtra("action");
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
			// A new popup is created on each tap. Its gallery, capture and cancel buttons are
			// handled by the image_source_popup cases below.
			case R.id.add_user_image_avatar_select_button: photoSourcePopup = new ImageSourcePopup(this, this);				
															photoSourcePopup.showPopup(pickButton, this);
															break;
			// 从相册选择
			case R.id.image_source_popup_photo_source_gallery: if (avatarView!=null){
																	avatarView.setImageDrawable(null);
																	Crop.pickImage(this);
																	if (photoSourcePopup!=null) {
																		photoSourcePopup.dismiss();
																	}
															}
															break;
			// 拍摄
			case R.id.image_source_popup_photo_source_capture: if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
																	avatarView.setImageDrawable(null);
																	Crop.captureImage(this);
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
		// Camera results are read back from camera.jpg at the external storage root and cropped.
		// REQUEST_PICK carries a picked image URI in data. REQUEST_CROP is the crop result and is
		// handled for any resultCode, so errors reach handleCropResult too.
		if (requestCode == Crop.REQUEST_CAMERA && resultCode == RESULT_OK) {  // 如果是启动相机拍摄并成功获取图片
			// Both crop paths write to the same cache file, so each crop overwrites the previous
			// one.
			Uri destination = Uri.fromFile(new File(getCacheDir(), "user_image.jpg"));
			 Crop.of(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/camera.jpg")), destination)
			 	.asSquare()
			 	.start(this);
		} else if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			startCrop(data.getData());
		} else if (requestCode == Crop.REQUEST_CROP) {
			handleCropResult(resultCode, data);
		}
	}
	
	/**
	 * Crops the picked image to a square into user_image.jpg in the cache directory. The result
	 * returns with Crop.REQUEST_CROP.
	 */
	private void startCrop(Uri source) {
		Uri destination = Uri.fromFile(new File(getCacheDir(), "user_image.jpg"));
 	    Crop.of(source, destination)
 		   .asSquare()
 		   .start(this);
	}
	   
	/**
	 * RESULT_OK shows the cropped image and uploads it from its file path. RESULT_ERROR toasts the
	 * library's error message. Any other code, such as a cancelled crop, does nothing, so the
	 * avatar cleared before picking stays blank.
	 */
	private void handleCropResult(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) {         
			avatarView.setImageURI(Crop.getOutput(result));
			imagePath = Crop.getOutput(result).getPath();
			
			// 上传图像
			new Thread(uploadTask).start();
		} else if (resultCode == Crop.RESULT_ERROR) {
		    Toast.makeText(context, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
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
