/*
 * Shows a protocol text screen. onCreate shows a loading dialog and starts fetchTask on a new
 * thread, and messageHandler is built with this activity too. protocolUrl, protocolBody,
 * protocolData and protocolText are package-visible, so both helper classes can reach them.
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
import android.widget.TextView;

import com.brileno.internpool.net.ApiClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class ProtocolActivity extends Activity implements View.OnClickListener {
	// 上下文
	Context appContext = null;

	// 本地变量准备
	ProgressDialog progressDialog = null;

	// Http执行获取参数
	String protocolUrl = "";
	// 回调结果正文
	String protocolBody = "";
	// 回调数据
	JSONObject protocolData = null;

	// 协议正文显示
	TextView protocolText;

	// 网络请求类
	ApiClient httpClient = null;

	/*
	 * -----------------------------------------------
	 * 
	 * @Override Methods
	 * 
	 * ------------------------------------------------
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置主视图
		setContentView(R.layout.activity_protocol);

		appContext = getApplicationContext();

		PushAgent.getInstance(appContext).onAppStart();

		// 显示加载框
		showProgress(R.string.text_members_load);

		// 头部操作
		((Button) findViewById(R.id.bt_header_back)).setOnClickListener(this);

		protocolText = (TextView) findViewById(R.id.tv_protocol_body);

		// 其他参数
		httpClient = new ApiClient();

		// 开始协议读取
		new Thread(fetchTask).start();
	}

	/*
	 * 处理返回KEY（按键）
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_header_back:
			finish();
			break;

		default:
			break;
		}

	}

	/*
	 * ---------------------------------------------------------* 处理器
	 * ----------------------------------------------------
	 */

	// 结果返回显示
	Handler messageHandler = new ProtocolMessageHandler(this);

	// 获取协议正文
	private Runnable fetchTask = new ProtocolFetchTask(this);

	/*
	 * -----------------------------------------------
	 * 
	 * @Override Pause Methods
	 * 
	 * ------------------------------------------------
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

	// 展示加载过程
	private void showProgress(int messageInt) {
		if (progressDialog != null) {
			progressDialog.setMessage(getString(messageInt));
			progressDialog.show();
		} else {
			// 创建ProgressDialog对象
			progressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);

			// 设置提示信息
			progressDialog.setMessage(getString(messageInt));

			// 点击外部不取消
			progressDialog.setCanceledOnTouchOutside(false);

			// 可以按退回按键取消
			progressDialog.setCancelable(true);

			progressDialog.show();
		}
	}
}
