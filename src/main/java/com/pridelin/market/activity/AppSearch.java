/*
 * Search screen that switches among three panels: hot words, history suggestions filtered as the
 * user types, and search results. A search can start from the keyboard action, from a picked
 * history word, or from voice recognition followed by a chooser dialog. Keyboard and voice
 * searches both store the word in history, rebuild the suggestions and run SearchResultLoadTask
 * for page 1 of the URL template. A download receiver registered in onCreate refreshes result
 * rows, and onDestroy unregisters it. The back button and the Back key unwind the panels toward
 * hot words and then finish the activity.
 */
package com.pridelin.market.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelin.market.BaseActivity;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.ActionItem;
import com.pridelin.market.control.AppHelper;
import com.pridelin.market.control.AppListAdapter;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.control.QuickActionPopup;
import com.pridelin.market.control.SearchAdapter;
import com.pridelin.market.download.DownloadDatabase;
import com.pridelin.market.download.DownloadTask;
import com.pridelin.market.download.DownloadTask2;
import com.pridelin.market.util.DeviceUtils;
import com.pridelin.market.util.SearchHistoryStore;
import com.pridelin.market.zxing.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSearch extends BaseActivity implements TextWatcher,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * History words that showSearchWords last read from searchHistory; each call replaces the
	 * list.
	 */
	List wordList;
	EditText searchInput;
	ImageButton searchDelButton;
	TextView nullText,typeLabel;
	MyApplication app;
	List categories;
	LinearLayout searchLayout, searchLoadingLayout,
			loadingLayout, resultLayout, voiceSearchLayout,qrcodeButton, voiceSearchButton,backLayout;
	RelativeLayout resultTopLayout;
	ListView hotWordsList, searchWordsList, searchResultList;
	LinearLayout hotWordsLayout;
	DownloadDatabase downloadStore;
	ImageButton searchTypeImage;
	HotWordsAdapter hotWordsAdapter;
	Context context;
	SearchHistoryStore searchHistory; // 搜索历史
	SearchAdapter searchWordsAdapter = null; // 找出匹配的搜索词
	/**
	 * This class only ever clears taskMap and cacheMap, on each back navigation in onClick and
	 * onKeyDown.
	 */
	Map taskMap;
	Map cacheMap;
	AppListAdapter resultAdapter; // 搜索结果的adapter
	AppSearch$MyReciver receiver;
	/**
	 * The back button resets this to empty, but onEditorAction and onActivityResult each use a
	 * local keyword instead of this field.
	 */
	String keyword = "";
	boolean loaded = false;
	ArrayList pendingList;
	int counter = 0;
	int resultFlag, searchFlag, scrollPosition = 0;
	/**
	 * Set to 1 when a search is sent from the keyboard in onEditorAction.
	 */
	int searchSource = 0; // 标记搜索来源，1表示由搜索引入
	QuickActionPopup typePopup;
	/**
	 * Time of the last accepted editor action, used for the 3000 ms throttle in onEditorAction.
	 */
	long lastClickTime = 0;

	/**
	 * Fills the URL template. With an empty str2 it passes keyword then page, so
	 * "keyword=%s&page=%d" with "abc" and 2 gives keyword=abc&page=2. Otherwise str2 goes between
	 * keyword and page, and the template needs three placeholders in that order. str2 must be
	 * non-null, and IO or JSON failures from AppHelper.fetchAppList reach the caller.
	 */
	final ArrayList fetchSearchResults(String str, String str1, int i,
			String str2) throws java.io.IOException, org.json.JSONException {
		ArrayList list = new ArrayList();
		String url = "";
		if (str2.equals("")) {
			url = String.format(str, str1, i);
			DebugLog.error("ccc", "1.mSearchString=" + url);
		} else {
			url = String.format(str, str1, str2, i);
			DebugLog.error("ccc", "2.mSearchString=" + url);
		}
		list = AppHelper.fetchAppList(context, url);
		return list;
	}

	/**
	 * Rebuilds the suggestion adapter from the full stored history on each call, so each new
	 * filter in onTextChanged starts from all words. A null history gives an empty array.
	 */
	final void showSearchWords() {
		String temp[] = new String[0];
		wordList = searchHistory.getHistory();
		if (wordList != null) {
			temp = (String[]) wordList.toArray(new String[wordList.size()]);
		}
		searchWordsAdapter = new SearchAdapter(this,
				R.layout.search_words_list_item, temp, -1); // 显示匹配的搜索词
		searchWordsList.setAdapter(searchWordsAdapter);
	}

	public static void start(Context context) {
		Intent it = new Intent();
		it.setClass(context, AppSearch.class);
		context.startActivity(it);
	}

	/**
	 * Hides the loading footer view found in onCreate; any exception from the view is logged and
	 * swallowed.
	 */
	final void hideHotWords() {
		try {
			loadingLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			DebugLog.error("star", "remove view exception");
		}
	}

	/**
	 * Builds a new popup anchored on the tapped view each time, with the four type options in this
	 * order. Each option gets its own listener holding this activity.
	 */
	private void showTypeMenu(View v) {
		ActionItem allAction = new ActionItem();
		allAction.setTitle("全部");
		allAction.setClickListener(new AllSearchClickListener(this));
		ActionItem forumAction = new ActionItem();
		forumAction.setTitle("应用");
		forumAction.setClickListener(new SoftwareSearchClickListener(this));
		ActionItem gameAction = new ActionItem();
		gameAction.setTitle("游戏");
		gameAction.setClickListener(new GameSearchClickListener(this));
		ActionItem themeAction = new ActionItem();
		themeAction.setTitle("动态壁纸");
		themeAction.setClickListener(new ThemeSearchClickListener(this));

		typePopup = new QuickActionPopup(v);
		typePopup.setAnimStyle(1);
		typePopup.addItem(allAction);
		typePopup.addItem(forumAction);
		typePopup.addItem(gameAction);
		typePopup.addItem(themeAction);
		typePopup.showPopup();

	}

	// 开始下载，省流量模式下只有wifi可用时才加入下载队列
	void startDownload(DownloadTask downloadTask) {
		// Both queuing branches take the same steps. They mark the task queued, submit a
		// DownloadTask2 to the shared executor and register it under the task url. They then set
		// state 0 and store the task in the app info map under that url. The receiver later
		// refreshes rows by the same url.
		if (AppHelper.isWifiOnly(context)) {
			if (AppHelper.isWifiEnabled(context)) {
				downloadTask.queued = true;
				DownloadTask2 task = new DownloadTask2(this, downloadTask);
				app.getExecutor().submit(task);
				app.getListeners().put(downloadTask.url, task);
				downloadTask.state = 0;
				app.getAppInfoMap().put(downloadTask.url, downloadTask);
			} else {
				// In wifi-only mode without wifi the task is neither submitted nor recorded; only
				// the warning appears.
				showWifiWarning(downloadTask);
			}
		} else {
			downloadTask.queued = true;
			DownloadTask2 task = new DownloadTask2(this, downloadTask);
			app.getExecutor().submit(task);
			app.getListeners().put(downloadTask.url, task);
			downloadTask.state = 0;
			app.getAppInfoMap().put(downloadTask.url, downloadTask);
		}
	}

	/**
	 * 功能：发起语音识别
	 * 
	 * @param view
	 */
	void startVoiceSearch(View view) {

		// If no installed activity handles speech recognition, the user is offered a download.
		// Otherwise recognition starts with request code 22, which onActivityResult handles.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("语音识别需要用到Voice Search组件，是否开始下载");

			// 确定
			builder.setPositiveButton("下载",
					new VoiceSearchDialogListener(this));
			// 取消
			builder.setNegativeButton("取消", new CancelDialogListener(this));
			builder.show();
		} else {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

			// 选择语言的模型（免费形式的语音识别）
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			startActivityForResult(intent, 22);
		}
	}

	/**
	 * Informational dialog only; dismissing it queues nothing.
	 */
	protected void showWifiWarning(final DownloadTask task) {
		new AlertDialog.Builder(context).setTitle("温馨提示")
				.setMessage("您正在使用省流量模式，此任务只能在wifi的环境下进行下载。")
				.setPositiveButton("确定", new DismissDialogListener4(this))
				.create().show();
	}

	/**
	 * true toggles the soft keyboard (flag 2 is HIDE_NOT_ALWAYS); false hides it for the search
	 * field's window.
	 */
	public void toggleKeyboard(boolean flag) { // -------------键盘的开关状态
		if (flag) {
			((InputMethodManager) getSystemService("input_method"))
					.toggleSoftInput(0, 2);
		} else {
			((InputMethodManager) getSystemService("input_method"))
					.hideSoftInputFromWindow(this.searchInput.getWindowToken(),
							0);
		}
	}

	/**
	 * Only onTextChanged reacts to edits; the other two TextWatcher callbacks exist because the
	 * interface requires them.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Voice search runs in two stages. Recognized phrases (code 22) go to ChooseDlg, and the
		// user's pick comes back under request code 23.
		if (requestCode == 22 && resultCode == RESULT_OK) {
			// 取得语音的字符
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// ------------弹出对话框供用户选择
			ChooseDlg.start(this,
					results.toArray(new String[results.size()]), 23);

		}
		// Code 23 is handled whatever the resultCode; without data nothing happens.
		if (requestCode == 23) {
			if (data == null)
				return;
			String keyword = data.getStringExtra("voice_string");
			searchInput.setText(data.getStringExtra("voice_string"));
			// The picked phrase is saved to history before the suggestions are rebuilt, so it
			// appears among them. Unlike onEditorAction, the phrase is not lower-cased and old
			// results are not cleared first.
			searchHistory.addHistory(keyword,
					System.currentTimeMillis());
			showSearchWords();
			toggleKeyboard(false); // 关闭键盘
			String encoderKeyword = "";
			try {
				// Java always supports UTF-8, so the catch is not expected to run.
				encoderKeyword = URLEncoder.encode(keyword, "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new SearchResultLoadTask(this, true, encoderKeyword,
					"http://setup.market.example/newsearch/?keyword=%s&page=%d", "").execute(1);
		}
	}

	@Override
	public void onClick(View view) {
		// The back button checks the panels in order. With the result list or the empty-result
		// text showing, it returns to hot words. With suggestions showing, it also returns to hot
		// words. With hot words showing, it finishes the activity. Each reset branch restores hot
		// words, clears the input, resets the type label to "all" and closes the keyboard.
		switch (view.getId()) {
		case R.id.btn_back:
			if(hotWordsLayout.getVisibility()==View.GONE&&searchResultList.getVisibility()==View.VISIBLE){
				// 关闭键盘
				hotWordsLayout.setVisibility(View.VISIBLE);
				searchWordsList.setVisibility(View.GONE);
				searchResultList.setVisibility(View.GONE);
				nullText.setVisibility(View.GONE);
				resultTopLayout.setVisibility(View.GONE);
				searchInput.setText("");
				
				typeLabel.setText("全部");
				keyword = "";
				toggleKeyboard(false);
			}else if(hotWordsLayout.getVisibility()==View.GONE&&nullText.getVisibility()==View.VISIBLE){
				// 关闭键盘
				hotWordsLayout.setVisibility(View.VISIBLE);
				searchWordsList.setVisibility(View.GONE);
				searchResultList.setVisibility(View.GONE);
				nullText.setVisibility(View.GONE);
				resultTopLayout.setVisibility(View.GONE);
				searchInput.setText("");
				
				typeLabel.setText("全部");
				keyword = "";
				toggleKeyboard(false);
			}else if (searchWordsList.getVisibility() == View.VISIBLE) { // 如果显示的是匹配的搜索词
				// 关闭键盘
				hotWordsLayout.setVisibility(View.VISIBLE);
				searchWordsList.setVisibility(View.GONE);
				searchResultList.setVisibility(View.GONE);
				nullText.setVisibility(View.GONE);
				resultTopLayout.setVisibility(View.GONE);
				searchInput.setText("");
				
				typeLabel.setText("全部");
				keyword = "";
				toggleKeyboard(false);
			} else if (hotWordsLayout.getVisibility() == View.VISIBLE) {// //如果显示的是热词
				keyword = "";	
				this.finish();
			} 
			// The maps are cleared on every back tap, including the one that finishes the
			// activity.
			cacheMap.clear();
			taskMap.clear();
			break;
		case R.id.search_input_edit: // 点击输入框时隐藏热词，显示匹配的搜索词
			// Tapping the field switches from hot words to suggestions, and with an empty field it
			// reloads the full history.
			if (hotWordsLayout.getVisibility() == View.VISIBLE) {
				hotWordsLayout.setVisibility(View.GONE);
				searchWordsList.setVisibility(View.VISIBLE);// 与onTextChanged方法控制显示类似
			}
			if (TextUtils.isEmpty(searchInput.getText().toString()
					.toLowerCase())) {
				showSearchWords();
			}
			break;
		case R.id.btn_search_del:
			searchInput.setText("");
			break;
		case R.id.btn_voice_search:
			startVoiceSearch(view);
			break;
		case R.id.btn_qrcode:
			// The QR scanner replaces this screen, because the activity finishes right after
			// launching it.
			CaptureActivity.launch(context);
			this.finish();
			break;

		case R.id.search_type: // 点击分类文字，弹出应用、游戏、动态壁纸菜单
			showTypeMenu(view);
			break;
		case R.id.search_type_image: // 点击分类图案，弹出应用、游戏、动态壁纸菜单
			showTypeMenu(view);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		setContentView(R.layout.app_search);
		this.context = this;
		downloadStore = new DownloadDatabase(context);
		app = MyApplication.getInstance();
		app.pushSearch(this);
		categories = DeviceUtils.getBlacklist();
		pendingList = new ArrayList();

		// 热词view
		hotWordsLayout = (LinearLayout) findViewById(R.id.hot_words_layout);
		hotWordsList = (ListView) findViewById(R.id.hot_words_list);
		hotWordsList.setDivider(null);
		hotWordsList
				.setSelector(com.pridelin.market.R.drawable.hide_listview_yellow_selector);
		hotWordsList.addHeaderView(LayoutInflater.from(context).inflate(
				R.layout.app_search_header, null));
		hotWordsAdapter = new HotWordsAdapter(this);
		hotWordsList.setAdapter(hotWordsAdapter);
		hotWordsList.setOnItemClickListener(new HotWordClickListener(this));
		// 匹配的搜索词view
		searchWordsList = (ListView) findViewById(R.id.search_words_list);
		searchWordsList.setOnItemClickListener(new SearchWordClickListener(this));
		// 搜索结果view
		searchResultList = (ListView) findViewById(R.id.search_result_list);
		// The result list gets the loading footer here; the grayloading view looked up next is the
		// one hideHotWords hides.
		searchResultList.addFooterView(LayoutInflater.from(context).inflate(
				R.layout.grayloading, null));
		loadingLayout = (LinearLayout) findViewById(R.id.grayloading);
		searchResultList
				.setOnScrollListener(new SearchResultScrollListener(this));
		searchHistory = new SearchHistoryStore(context);
		wordList = new ArrayList();
		taskMap = new HashMap();
		cacheMap = new HashMap();
		// Starts with no items; onEditorAction checks getItems() for null before clearing.
		resultAdapter = new AppListAdapter(this, null, searchResultList);

		backLayout = (LinearLayout) findViewById(R.id.btn_back);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		voiceSearchLayout = (LinearLayout) findViewById(R.id.voice_search_layout);
		voiceSearchButton = (LinearLayout) findViewById(R.id.btn_voice_search);
		qrcodeButton=(LinearLayout)findViewById(R.id.btn_qrcode);
		resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
		searchLoadingLayout = (LinearLayout) findViewById(R.id.search_loading);
		resultTopLayout = (RelativeLayout) findViewById(R.id.search_result_top);
		nullText = (TextView) findViewById(R.id.search_null);
		searchInput = (EditText) findViewById(R.id.search_input_edit);
		searchDelButton = (ImageButton) findViewById(R.id.btn_search_del);
		// The delete button stays hidden until onTextChanged sees non-empty text.
		searchDelButton.setVisibility(View.GONE);
		searchTypeImage = (ImageButton) findViewById(R.id.search_type_image);
		typeLabel = (TextView) findViewById(R.id.search_type);
		searchTypeImage.setOnClickListener(this);
		typeLabel.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		qrcodeButton.setOnClickListener(this);
		voiceSearchButton.setOnClickListener(this);
		searchDelButton.setOnClickListener(this);
		searchInput.addTextChangedListener(this);
		searchInput.setOnEditorActionListener(this);
		searchInput.setOnClickListener(this);
		// onTextChanged calls searchWordsAdapter's filter, so the adapter has to exist before any
		// text change; this call creates it.
		showSearchWords();
		// The receiver lives between onCreate and onDestroy, so row refreshes only reach a live
		// activity.
		receiver = new AppSearch$MyReciver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.download.activities.Download");
		context.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Editor actions within 3000 ms of the last accepted one are consumed and ignored. For
		// example, after one accepted at 10000, one at 12500 (gap 2500) is dropped and one at
		// 13001 is accepted. The time updates even when actionId is not a search action.
		long currentTime = System.currentTimeMillis();
		DebugLog.error("ccc",
				"currenttime - mLastClickTime=" + (currentTime - lastClickTime));
		if (currentTime - lastClickTime > 3000) {
			lastClickTime = currentTime;
		} else {
			return true;
		}
		// IME_NULL covers the Enter key from a hardware keyboard; IME_ACTION_SEARCH covers the
		// soft keyboard's search key.
		if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH){
			searchSource = 1;
			String encoderKeyword = "";
			// This local keyword shadows the field and is lower-cased before it is stored in
			// history and sent.
			String keyword = searchInput.getText().toString().toLowerCase();
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(context, "请输入关键字!", 0).show();
			} else {
				searchHistory.addHistory(keyword,
						System.currentTimeMillis());
				showSearchWords();
				toggleKeyboard(false); // 关闭键盘
				try {
					encoderKeyword = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Old results are cleared before page 1 of the new query is requested.
				if (this.resultAdapter.getItems() != null) {
					resultAdapter.getItems().clear(); 
				}
				new SearchResultLoadTask(this, true, encoderKeyword,
						"http://setup.market.example/newsearch/?keyword=%s&page=%d", "").execute(1);
			}
		}
		// Always returns true, so the editor's default action never runs, even for an empty or
		// throttled input.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same panel unwinding as the back button in onClick, except the keyword field is left
		// alone. The Back key is always consumed here, and other keys go to the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(hotWordsLayout.getVisibility()==View.GONE&&searchResultList.getVisibility()==View.VISIBLE){
				// 关闭键盘
				hotWordsLayout.setVisibility(View.VISIBLE);
				searchWordsList.setVisibility(View.GONE);
				searchResultList.setVisibility(View.GONE);
				nullText.setVisibility(View.GONE);
				resultTopLayout.setVisibility(View.GONE);
				searchInput.setText("");
				
				typeLabel.setText("全部");
				toggleKeyboard(false);
			}else if(hotWordsLayout.getVisibility()==View.GONE&&nullText.getVisibility()==View.VISIBLE){
				// 关闭键盘
				hotWordsLayout.setVisibility(View.VISIBLE);
				searchWordsList.setVisibility(View.GONE);
				searchResultList.setVisibility(View.GONE);
				nullText.setVisibility(View.GONE);
				resultTopLayout.setVisibility(View.GONE);
				searchInput.setText("");
				
				typeLabel.setText("全部");
				toggleKeyboard(false);
			}else if (searchWordsList.getVisibility() == View.VISIBLE) { // 如果显示的是匹配的搜索词
				// 关闭键盘
				hotWordsLayout.setVisibility(View.VISIBLE);
				searchWordsList.setVisibility(View.GONE);
				searchResultList.setVisibility(View.GONE);
				nullText.setVisibility(View.GONE);
				resultTopLayout.setVisibility(View.GONE);
				searchInput.setText("");
				
				typeLabel.setText("全部");
				toggleKeyboard(false);
			} else if (hotWordsLayout.getVisibility() == View.VISIBLE) {// //如果显示的是热词
				this.finish();
			}
			cacheMap.clear();
			taskMap.clear();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	// 记住搜索结果列表的滚动位置
		@Override
		public void onPause(){
			super.onPause();
			//取出搜索结果列表的滚动位置并记住
			scrollPosition = searchResultList.getFirstVisiblePosition();
			System.out.println("onPause记住当前位置："+scrollPosition);
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Rows are refreshed first so changes made while paused show, then the scroll position
			// saved in onPause is restored.
			resultAdapter.notifyDataSetChanged();
			//设置搜索列表滚动到旧位置
			searchResultList.setSelection(scrollPosition);
			System.out.println("滚动到原来的位置："+scrollPosition);
		};

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String temp = searchInput.getText().toString();
		// Non-empty text hides the search and voice controls, shows the delete button and filters
		// the current suggestions. Empty text, as after the delete button or a back reset,
		// restores those controls and rebuilds suggestions from history.
		if (!temp.equals("") && temp != null) {
			searchLayout.setVisibility(View.INVISIBLE);
			voiceSearchLayout.setVisibility(View.GONE);
			searchDelButton.setVisibility(View.VISIBLE);
			// Filters the adapter built by the last showSearchWords call.
			searchWordsAdapter.getFilter().filter(temp);
		} else {
			searchLayout.setVisibility(View.VISIBLE);
			voiceSearchLayout.setVisibility(View.VISIBLE);
			searchDelButton.setVisibility(View.GONE);
			showSearchWords();
		}
	}

}
