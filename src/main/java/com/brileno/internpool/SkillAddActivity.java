/*
 * Collects a skill title, a grade and a thumbnail image, and submits them. Tapping the thumbnail
 * opens an ImagePickerDialog, whose camera, gallery and cancel rows route back into onClick. A
 * returned image's path goes into imagePath, and uploadTask runs on a worker thread. The save
 * button checks the title, then skillId, then the grade, in that order, and only then starts
 * saveTask behind a progress dialog. onCreate empties the ADD_SKILL_FLUSH preference, which
 * SkillActivity checks on restart to decide whether to reload.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brileno.internpool.image.ImageLoader;
import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.third_party.ImagePickerDialog;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

import org.json.JSONObject;

public class SkillAddActivity extends Activity implements View.OnClickListener{
	Context appContext;
	PreferenceStore prefs;
	ProgressDialog progressDialog = null;
	EditText titleInput;
	EditText gradeInput;
	ImageView thumbView;
	ImageLoader imageLoader = new ImageLoader();
	ApiClient apiClient = null;
	private NetworkHelper networkChecker = null;
	String draftName = "";
	String draftDescription = "";
	/**
	 * Starts empty. Saving is refused with the must-upload-thumb toast until this holds a value.
	 */
	String skillId = "";
	private ImagePickerDialog imagePicker;
	String imagePath = "";
    /**
     * The two request codes tell camera results apart from gallery results in onActivityResult.
     */
    private int cameraRequestCode = 9000;
    private int galleryRequestCode = 8000;
    JSONObject resultJson = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skill_add);
		appContext = this.getApplicationContext();
		PushAgent.getInstance(appContext).onAppStart();
		apiClient = new ApiClient();
		networkChecker = new NetworkHelper();
		prefs = new PreferenceStore(this.getApplicationContext());
		// Emptying the flag here means SkillActivity reloads on restart only if the flag is set
		// again after this screen opens.
		if(prefs.contains("ADD_SKILL_FLUSH") && !prefs.getString("ADD_SKILL_FLUSH").equals("")){
			prefs.putString("ADD_SKILL_FLUSH", "");
		}
		
		((Button) this.findViewById(R.id.title_button_return)).setOnClickListener(this);
		((Button) this.findViewById(R.id.btn_skill_modify)).setOnClickListener(this);
		// The title field uses the edit_search_text view id.
		titleInput = (EditText) findViewById(R.id.edit_search_text);
		gradeInput = (EditText) findViewById(R.id.edit_skill_grade);
		thumbView = (ImageView) this.findViewById(R.id.img_upc);
		thumbView.setOnClickListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_button_return:
			    this.finish();
			    break;
			case R.id.btn_skill_modify:
				// The title is checked first, then the thumbnail (skillId), then the grade, so
				// only the first missing item is reported.
				if(titleInput.getText() != null && titleInput.getText().length() <= 0){
					Toast.makeText(appContext, R.string.message_input_skill_title, Toast.LENGTH_SHORT).show();
				}else{
					if(skillId.equals("")){
						Toast.makeText(appContext, R.string.message_must_upload_thumb, Toast.LENGTH_SHORT).show();
					}else{
						if(gradeInput.getText() != null && gradeInput.getText().length() <= 0){
							Toast.makeText(appContext, R.string.message_input_skill_grade, Toast.LENGTH_SHORT).show();
						}else{
							showProgress(R.string.message_submitting_data);
							new Thread(saveTask).start();
						}
					}
				}
				break;
			case R.id.img_upc:
				imagePicker = new ImagePickerDialog(this, this);
				imagePicker.show(thumbView, this);
				break;
			case R.id.tv_opencamera:
				// The camera needs mounted external storage, because the photo is written to
				// camera.jpg in the storage root. The picker is dismissed whether or not the
				// camera starts.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		    		//下面这句指定调用相机拍照后的照片存储的路径  
			        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg")));  
			        this.startActivityForResult(intent, cameraRequestCode);
		    	}else{
		    		Toast.makeText(appContext, R.string.message_not_find_memory_card, Toast.LENGTH_SHORT).show();
		    	}
				if (imagePicker != null) {
					imagePicker.dismiss();
				}
				break;
			case R.id.tv_opengallery:
				// Any image type is accepted. The result arrives in onActivityResult under
				// galleryRequestCode.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
				startActivityForResult(intent, galleryRequestCode);
				if (imagePicker != null) {
					imagePicker.dismiss();
				}
				break;
			case R.id.tv_cancel:
				if (imagePicker != null) {
					imagePicker.dismiss();
				}
				break;
			}
	}
	
    Handler saveHandler = new SkillSaveHandler(this);
    private Runnable saveTask = new SaveTask(this);
    
    Handler uploadHandler = new UploadHandler(this);
    private Runnable uploadTask = new UploadTask(this);
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and any other request code, are ignored.
        if (requestCode == cameraRequestCode && resultCode == Activity.RESULT_OK) {
        	// This path must match the file passed as EXTRA_OUTPUT. The camera result intent is
        	// not read, because the photo is already in that file.
        	imagePath = Environment.getExternalStorageDirectory()+"/camera.jpg";
        	new Thread(uploadTask).start();
        	
        } else if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK) {
        	Uri selectedImage = data.getData();
        	// Turns the content Uri into a local file path for the upload.
        	imagePath = networkChecker.getPathFromUri(selectedImage, this);
        	// An empty path means no local file was found for the chosen image: nothing is uploaded.
        	if(imagePath.equals("")){
        		Toast.makeText(appContext, getString(R.string.message_not_find_image), Toast.LENGTH_SHORT).show();
        		return;
        	}
        	new Thread(uploadTask).start();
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
	 * Same reusable dialog logic as in SkillActivity: one dialog instance, cancelable by back but
	 * not by an outside touch.
	 */
	private void showProgress(int resId) {
		if (progressDialog != null) {
			progressDialog.setMessage(getString(resId));
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage(getString(resId));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
}
