/*
 * Shows the areas stored in the local database as a list indexed by first letter, with a side
 * letter bar for jumping between sections. onCreate builds the helpers and then calls initViews.
 * initViews opens the database, queries the areas, and wraps the cursor in an AlphabetIndexer on
 * the "first_letter" column that the list adapter shares. Scroll, letter-change and item-click
 * handling live in separate listener objects that are handed this activity. The cursor and
 * database stay open for the activity's whole life and are released in onDestroy.
 */
package com.brileno.internpool;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brileno.internpool.db.DbHelper;
import com.brileno.internpool.net.ApiClient;
import com.brileno.internpool.third_party.abc_group.LetterCursorAdapter;
import com.brileno.internpool.third_party.abc_group.LetterView;
import com.brileno.internpool.util.NetworkHelper;
import com.brileno.internpool.util.PreferenceStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SchoolAreaActivity extends Activity implements View.OnClickListener{ 
	/**
	 * Section letters for the AlphabetIndexer, in section order with "#" as the final section. The
	 * indexer expects the cursor to be sorted on the indexed column, so lookups rely on queryAreas
	 * returning rows in that order.
	 */
	String indexLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	
	AlphabetIndexer letterIndexer;
	private LetterCursorAdapter areaAdapter;
	
	private Context context;
	ListView listView;
	TextView emptyView;
	LetterView letterView;
	
	View headerView;
	TextView headerTitle;
	
	Toast toast;
	TextView toastText;
	
	/** 网络处理类 */
	private ApiClient        netClient  = null;
	/** 系统信息操作类*/
	private NetworkHelper    appInfo    = null;
	
	private DbHelper dbHelper = null;
	private Cursor cursor = null;
	private PreferenceStore schoolStore;
	
	/**
	 * These listeners are built during construction, before onCreate has found any views. They get
	 * this activity so they can reach its fields once events arrive.
	 */
	private AbsListView.OnScrollListener scrollListener = new SchoolAreaScrollListener(this);
	private LetterView.OnLetterChangedListener letterListener = new SchoolAreaLetterListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new SchoolAreaItemClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_area);
		
		// The application context, not the activity, is passed to push, preferences, the database
		// helper and analytics.
		context = this.getApplicationContext();
		PushAgent.getInstance(context).onAppStart();
		netClient = new ApiClient();
		appInfo = new NetworkHelper();
		schoolStore = new PreferenceStore(context);
		dbHelper = new DbHelper(context);
		
		((Button)this.findViewById(R.id.title_left_button)).setOnClickListener(this);
		
		initToast();
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a single centered short toast from a custom layout. toastText is that layout's
	 * message view, so a caller changes its text and reshows the same Toast.
	 */
	private void initToast(){
		toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
    	View v = LayoutInflater.from(this).inflate(R.layout.toast_layout, null);
    	toast.setView(v);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toastText = (TextView)v.findViewById(R.id.toast_message);
	}
	
	private void initViews(){
		headerView = findViewById(R.id.list_header_layout);
		headerTitle = (TextView)findViewById(R.id.cur_letter);
		
		//设置列表
		emptyView = (TextView)findViewById(R.id.empty_text_view);
		emptyView.setVisibility(View.GONE);
		listView = (ListView)findViewById(R.id.area_list_view);
		
		// If opening the database or querying throws, the stack trace is printed and the list
		// keeps no adapter. The letter bar and list listeners below are still attached.
		try {
			dbHelper.open();
			cursor = dbHelper.queryAreas();
			
			// getColumnIndex returns -1 when the cursor has no "first_letter" column.
			letterIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("first_letter"),indexLetters); 
			areaAdapter = new LetterCursorAdapter(cursor, this, letterIndexer); 
			listView.setAdapter(areaAdapter); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		letterView = (LetterView)findViewById(R.id.letter_view);
		letterView.setOnLetterChangedListener(letterListener);
		
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	protected void onDestroy() {
		// The cursor is null if initViews failed before the query. The isClosed check avoids
		// closing it twice. The cursor is closed before its database.
		if(cursor != null && !cursor.isClosed()) cursor.close();
		if(dbHelper.isOpen()) dbHelper.close();
		super.onDestroy();
	}
	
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
