/*
 * Settings screen with a back button, change-password, protocol and logout rows, a push toggle and
 * a version label. The toggle's starting state comes from the "GLOBAL_PUSH" preference, and
 * SettingPushCheckListener handles its changes. Logout first shows a confirmation dialog whose
 * buttons use separate listener objects. uiHandler and logoutTask are created with this activity
 * during construction.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SettingActivity extends Activity implements View.OnClickListener{
	private Button backButton;
	private TextView versionText;
	private ToggleButton pushToggle;
	
	PreferenceStore settingsStore;
	
	/**上下文*/
	Context context = null;
	
	/**缓存的信息*/
	String lastMessage = "";
	String lastValue = "";
	/** 网络处理类 */
	ApiClient       netClient  = null;
	/** 系统信息操作类*/
	private NetworkHelper   appInfo    = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		context = this.getApplicationContext();
		PushAgent.getInstance(context).onAppStart();
		
		backButton = (Button)this.findViewById(R.id.title_left_button);
		backButton.setOnClickListener(this);
		//绑定button监听器
		((RelativeLayout)this.findViewById(R.id.change_pass_layout)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.about_layout)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.about_protocol)).setOnClickListener(this);
		((RelativeLayout)this.findViewById(R.id.logout_layout)).setOnClickListener(this);
		pushToggle = (ToggleButton)this.findViewById(R.id.recv_push_message_button);
		// The listener is attached before the setChecked calls below. Restoring the saved state
		// can therefore invoke it whenever that state differs from the toggle's current one.
		pushToggle.setOnCheckedChangeListener(new SettingPushCheckListener(this));
		
		versionText = (TextView)this.findViewById(R.id.current_version_text_view);
		
		netClient = new ApiClient();
		appInfo = new NetworkHelper();
		settingsStore = new PreferenceStore(getApplicationContext());
		
		// Push stays on unless the stored value is exactly "0". A missing key, "1" or any other
		// value leaves the toggle checked.
		if(settingsStore.contains("GLOBAL_PUSH"))
			if(settingsStore.getString("GLOBAL_PUSH").equals("0"))
				pushToggle.setChecked(false);
			else
				pushToggle.setChecked(true);
		else
			pushToggle.setChecked(true);
		
		// The label is the version_code string, a space, then the version name from NetworkHelper.
		versionText.setText(getString(R.string.version_code) + " " + appInfo.getVersionName(context));
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent keyEvent){
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onClick(View v) {
		// A click on a registered view with no case here, such as the about row, does nothing.
		switch(v.getId()){
		// Logout happens only through the dialog. The positive and negative buttons use separate
		// listeners, each given this activity.
		case R.id.logout_layout://注销账号
			//确认注销账号
			new AlertDialog.Builder(this)    
		       .setTitle(getString(R.string.logout_account)) 
		       .setMessage("您确定要退出登录？")
		       .setPositiveButton(R.string.logout_sure, new LogoutPositiveListener(this))
		       .setNegativeButton(R.string.logout_cancel, new LogoutNegativeListener(this))
		       .show();
			break;
		case R.id.change_pass_layout:
			//更换密码
			startActivity(new Intent(SettingActivity.this,ChangePassActivity.class));
			break;
		case R.id.title_left_button://返回按钮
			this.finish();
			break;
		case R.id.about_protocol:
			startActivity(new Intent(SettingActivity.this,ProtocolActivity.class));
			break;
		}
	}
	
	/**
	 * Created during construction, like logoutTask, and handed this activity.
	 */
	Handler uiHandler = new SettingUiHandler(this);
	
	Runnable logoutTask = new SettingLogoutTask(this);
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Analytics session tracking is paired with the onPause call below.
	    MobclickAgent.onResume(context);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(context);
	}
}
