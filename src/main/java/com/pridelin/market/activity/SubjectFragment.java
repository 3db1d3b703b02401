/*
 * Shows the subject page: subject banners looked up by string keys, an eight-slot spread row and a
 * four-slot bottom row of apps, with taps opening subject or app screens. onCreate reads the
 * screen width and builds the image loader, and onCreateView finds every view and wires its
 * clicks. onResume then shows the network failure layout, binds category data cached in the
 * application's lookup map, or starts CategoryDataTask. bindSubjectInfo binds the banners, then
 * fills each app row from the same cache or starts RecommendListTask and HotListTask. The three
 * handlers write subjectInfo, spreadList and bottomSpreadList, which onClick reads to pick a
 * target.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridelin.bitmapfun.util.ImageFetcher;
import com.pridelin.bitmapfun.util.RecyclingImageView;
import com.pridelin.market.MyApplication;
import com.pridelin.market.R;
import com.pridelin.market.control.AsyncImageLoader;
import com.pridelin.market.control.DebugLog;
import com.pridelin.market.model.AppInfo;
import com.pridelin.market.model.AppListResult;
import com.pridelin.market.model.SubjectInfo;
import com.pridelin.market.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * 专题
 */
public class SubjectFragment extends Fragment implements View.OnClickListener {
	/**
	 * Category entries keyed by strings such as "11" or "9", set by SubjectInfoHandler or by a
	 * cache hit in onResume. While it is null, most subject-tile taps call reloadData instead of
	 * navigating.
	 */
	Map<String, SubjectInfo> subjectInfo;
	AsyncImageLoader imageLoader;
	/**
	 * Display width in pixels, read once in onCreate(). pickImageUrl compares it against exact values,
	 * not ranges.
	 */
	int screenWidth;
	/**
	 * Both onResume and reloadData assign a new task here, so it holds only the most recently
	 * started category task.
	 */
	CategoryDataTask categoryDataTask;
	Context context;
	MyApplication app;
	String subjectDataUrl = "http://setup.market.example/app_download/catedata.json";
	LinearLayout subjectInfoLayout;
	LinearLayout suggestLoadingLayout;
	TextView suggestNullText;
	ImageFetcher imageCache;

	RecyclingImageView appSubjectTop;
	RecyclingImageView editorFavourite;
	RecyclingImageView choiceGame;
	RecyclingImageView choiceTheme;
	RecyclingImageView appSubject;
	RecyclingImageView spreadImage1;
	RecyclingImageView spreadImage2;
	RecyclingImageView spreadImage3;
	RecyclingImageView spreadImage4;
	RecyclingImageView spreadImage5;
	RecyclingImageView spreadImage6;
	RecyclingImageView spreadImage7;
	RecyclingImageView spreadImage8;

	TextView spreadText1;
	TextView spreadText2;
	TextView spreadText3;
	TextView spreadText4;
	TextView spreadText5;
	TextView spreadText6;
	TextView spreadText7;
	TextView spreadText8;

	RecyclingImageView brandApp;
	RecyclingImageView brandGame;
	RecyclingImageView spreadAppLeft;
	RecyclingImageView spreadAppRight;
	RecyclingImageView spreadSubjectBottom;

	RecyclingImageView bottomSpreadImage1;
	RecyclingImageView bottomSpreadImage2;
	RecyclingImageView bottomSpreadImage3;
	RecyclingImageView bottomSpreadImage4;

	TextView bottomSpreadText1;
	TextView bottomSpreadText2;
	TextView bottomSpreadText3;
	TextView bottomSpreadText4;

	final Handler mainHandler = new Handler();
	/**
	 * Each handler is created during construction and binds to that thread's Looper, so the
	 * fragment must be constructed on a thread that has one. subjectInfoHandler also queues the
	 * delayed retry posted by RetryClickListener.
	 */
	Handler subjectInfoHandler = new SubjectInfoHandler(this);
	Handler spreadHandler = new SpreadHandler(this);
	Handler bottomSpreadHandler = new BottomSpreadHandler(this);
	LinearLayout networkFailLayout;
	Button networkButton;
	/**
	 * Both stay null until SpreadHandler, BottomSpreadHandler or a cache hit in
	 * bindSubjectInfo assigns them. The matching click cases ignore taps while they are null.
	 */
	ArrayList spreadList, bottomSpreadList;
	/**
	 * Created in bindSubjectInfo only on a cache miss; a later bind that misses again replaces the
	 * reference with a new task.
	 */
	RecommendListTask spreadTask;
	HotListTask bottomSpreadTask; 
    
	/**
	 * Maps a data type to its key in the application's lookup map: 0 gives SUBJECT, 1 gives SPREAD
	 * and 2 gives BOTTOM_SPREAD, while any other type returns an empty string.
	 */
	String typeKey(int type){
		String key = "";
		if(0 == type){
			key = "SUBJECT";
		} else if(1 == type ){
			key = "SPREAD";
		} else if (2 == type){
			key = "BOTTOM_SPREAD";
		}
		return key;
	}
	
	/**
	 * Chooses between imageUrl and bigImageUrl by exact screen width. Widths 540 and 720 prefer
	 * bigImageUrl, and every other width, listed or not, prefers imageUrl; each falls back to the
	 * other field when the preferred one is null or empty. For example, at width 720 with an empty
	 * bigImageUrl and a set imageUrl, imageUrl is returned, and at width 480 with both set,
	 * imageUrl also wins. Returns null when both are empty, and the argument itself must be
	 * non-null because its fields are read directly.
	 */
	private String pickImageUrl(SubjectInfo subjectInfo) {
		String image = null;
		if (screenWidth == 240) {
			if (TextUtils.isEmpty(subjectInfo.imageUrl)) {
				if (!TextUtils.isEmpty(subjectInfo.bigImageUrl)) {
					image = subjectInfo.bigImageUrl;
				}
			} else {
				image = subjectInfo.imageUrl;
			}
		} else if (screenWidth == 320) {
			if (TextUtils.isEmpty(subjectInfo.imageUrl)) {
				if (!TextUtils.isEmpty(subjectInfo.bigImageUrl)) {
					image = subjectInfo.bigImageUrl;
				}
			} else {
				image = subjectInfo.imageUrl;
			}
		} else if (screenWidth == 480) {
			if (TextUtils.isEmpty(subjectInfo.imageUrl)) {
				if (!TextUtils.isEmpty(subjectInfo.bigImageUrl)) {
					image = subjectInfo.bigImageUrl;
				}
			} else {
				image = subjectInfo.imageUrl;
			}
		} else if (screenWidth == 640) {
			if (TextUtils.isEmpty(subjectInfo.imageUrl)) {
				if (!TextUtils.isEmpty(subjectInfo.bigImageUrl)) {
					image = subjectInfo.bigImageUrl;
				}
			} else {
				image = subjectInfo.imageUrl;
			}
		} else if (screenWidth == 540) {
			if (TextUtils.isEmpty(subjectInfo.bigImageUrl)) {
				if (!TextUtils.isEmpty(subjectInfo.imageUrl)) {
					image = subjectInfo.imageUrl;
				}
			} else {
				image = subjectInfo.bigImageUrl;
			}
		} else if (screenWidth == 720) {
			if (TextUtils.isEmpty(subjectInfo.bigImageUrl)) {
				if (!TextUtils.isEmpty(subjectInfo.imageUrl)) {
					image = subjectInfo.imageUrl;
				}
			} else {
				image = subjectInfo.bigImageUrl;
			}
		} else {
			if (TextUtils.isEmpty(subjectInfo.imageUrl)) {
				if (!TextUtils.isEmpty(subjectInfo.bigImageUrl)) {
					image = subjectInfo.bigImageUrl;
				}
			} else {
				image = subjectInfo.imageUrl;
			}
		}
		return image;
	}
	
	/**
	 * Asks imageLoader for the drawable and hands it an ImageFadeCallback bound to the same view
	 * and isModel flag. A non-null return is shown at once. On null, a placeholder fills the view:
	 * bg_gray_choice when isModel is true, as for the banners in bindSubjectInfo, and ic_default
	 * otherwise, as for the app rows.
	 */
	private void loadImage(String url,
			final RecyclingImageView image,boolean isModel) {
		Drawable drawable = imageLoader.loadDrawable(url,
				new ImageFadeCallback(this,image,isModel), true);
		if (drawable != null) {
			image.setImageDrawable(drawable);
		} else {
			if(isModel){
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_gray_choice));
				}else{
				image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default));
				}
		}
	}

	/**
	 * Binds the banners under keys 11, 14, 15 and 13, then fills the spread and bottom rows. The
	 * map must hold all four keys, since pickImageUrl reads fields of each entry. Both callers,
	 * onResume and SubjectInfoHandler, store the map in subjectInfo and reveal subjectInfoLayout
	 * before calling.
	 */
	void bindSubjectInfo(Map map) {
		SubjectInfo appSubjectTopInfo = (SubjectInfo) map.get("11");
		String appSubjectTopUrl = null;
		appSubjectTopUrl = pickImageUrl(appSubjectTopInfo);
		// Without a usable URL no image is requested, and a flat gray background marks the slot
		// instead.
		if (TextUtils.isEmpty(appSubjectTopUrl)) {
			appSubjectTop.setBackgroundColor(Color.parseColor("#666666"));
		} else {
			loadImage(appSubjectTopUrl, appSubjectTop,true);
		}
		SubjectInfo spreadAppLeftInfo = (SubjectInfo) map.get("14");
		String spreadAppLeftUrl = pickImageUrl(spreadAppLeftInfo);
		if (TextUtils.isEmpty(spreadAppLeftUrl)) {
			spreadAppLeft.setBackgroundColor(Color.parseColor("#666666"));
		} else {
			loadImage(spreadAppLeftUrl, spreadAppLeft,true);
		}
		SubjectInfo spreadAppRightInfo = (SubjectInfo) map.get("15");
		String spreadAppRightUrl = pickImageUrl(spreadAppRightInfo);
		if (TextUtils.isEmpty(spreadAppRightUrl)) {
			spreadAppRight.setBackgroundColor(Color.parseColor("#666666"));
		} else {
			loadImage(spreadAppRightUrl, spreadAppRight,true);
		}
		SubjectInfo spreadSubjectBottomInfo = (SubjectInfo) map.get("13");
		String spreadSubjectBottomUrl = pickImageUrl(spreadSubjectBottomInfo);
		if (TextUtils.isEmpty(spreadSubjectBottomUrl)) {
			spreadSubjectBottom.setBackgroundColor(Color.parseColor("#666666"));
		} else {
			loadImage(spreadSubjectBottomUrl, spreadSubjectBottom,true);
		}
		
		// A cache hit binds at once and reveals the content. On a miss, SpreadHandler binds the
		// rows once RecommendListTask delivers them.
		AppListResult spreadApps = (AppListResult) app.getLookupMap().get(typeKey(1));
		if (spreadApps == null) {
				spreadTask = new RecommendListTask(this);
				// On Honeycomb and later, plain execute() runs AsyncTasks one at a time. The
				// thread pool executor lets this task run alongside others, such as the bottom-row
				// task started just below, instead of queuing behind them.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					spreadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					spreadTask.execute();
				}
			
		} else {
			subjectInfoLayout.setVisibility(View.VISIBLE);
			suggestLoadingLayout.setVisibility(View.GONE);
			ArrayList appInfos = spreadApps.apps;
			spreadList = appInfos;
			bindSpreadList(appInfos);
		}

		// Same cache-or-fetch choice for the bottom row under key BOTTOM_SPREAD; on a miss,
		// BottomSpreadHandler binds the row when the list arrives.
		AppListResult spreadBottomApps = (AppListResult) app.getLookupMap().get(typeKey(2));
		if (spreadBottomApps == null) {
			bottomSpreadTask = new HotListTask(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				bottomSpreadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				bottomSpreadTask.execute();
			}

		} else {
			subjectInfoLayout.setVisibility(View.VISIBLE);
			suggestLoadingLayout.setVisibility(View.GONE);
			ArrayList appInfos = spreadBottomApps.apps;
			bottomSpreadList = appInfos;
			bindBottomSpreadList(appInfos);
		}
	}

	/**
	 * Fills the eight spread slots in order, from index 0 to slot 1 through index 7 to slot 8,
	 * each with the app's icon and name. Needs at least eight entries, since ArrayList.get throws
	 * IndexOutOfBoundsException on a shorter list, and entries past index 7 are ignored. onClick
	 * reads spreadList with the same index for each slot, so the two must stay in step.
	 */
	void bindSpreadList(ArrayList appInfos) {

		loadImage(((AppInfo) appInfos.get(0)).imageUrl, spreadImage1,false);
		spreadText1.setText(((AppInfo) appInfos.get(0)).name);
		loadImage(((AppInfo) appInfos.get(1)).imageUrl, spreadImage2,false);
		spreadText2.setText(((AppInfo) appInfos.get(1)).name);
		loadImage(((AppInfo) appInfos.get(2)).imageUrl, spreadImage3, false);
		spreadText3.setText(((AppInfo) appInfos.get(2)).name);
		loadImage(((AppInfo) appInfos.get(3)).imageUrl, spreadImage4, false);
		spreadText4.setText(((AppInfo) appInfos.get(3)).name);
		loadImage(((AppInfo) appInfos.get(4)).imageUrl, spreadImage5, false);
		spreadText5.setText(((AppInfo) appInfos.get(4)).name);
		loadImage(((AppInfo) appInfos.get(5)).imageUrl, spreadImage6, false);
		spreadText6.setText(((AppInfo) appInfos.get(5)).name);
		loadImage(((AppInfo) appInfos.get(6)).imageUrl, spreadImage7, false);
		spreadText7.setText(((AppInfo) appInfos.get(6)).name);
		loadImage(((AppInfo) appInfos.get(7)).imageUrl, spreadImage8, false);
		spreadText8.setText(((AppInfo) appInfos.get(7)).name);
	}
	
	/**
	 * Same pattern for the four bottom slots: needs at least four entries, and index i goes to
	 * slot i+1, matching the indexes onClick uses.
	 */
	void bindBottomSpreadList(ArrayList appInfos) {
		
		loadImage(((AppInfo) appInfos.get(0)).imageUrl, bottomSpreadImage1, false);
		bottomSpreadText1.setText(((AppInfo) appInfos.get(0)).name);
		loadImage(((AppInfo) appInfos.get(1)).imageUrl, bottomSpreadImage2, false);
		bottomSpreadText2.setText(((AppInfo) appInfos.get(1)).name);
		loadImage(((AppInfo) appInfos.get(2)).imageUrl, bottomSpreadImage3, false);
		bottomSpreadText3.setText(((AppInfo) appInfos.get(2)).name);
		loadImage(((AppInfo) appInfos.get(3)).imageUrl, bottomSpreadImage4, false);
		bottomSpreadText4.setText(((AppInfo) appInfos.get(3)).name);
	}

	/**
	 * Inflates without attaching, because the fragment manager adds the returned view to container
	 * itself, then caches every view that the binding and click code use.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_subject, container, false);
		this.subjectInfoLayout = (LinearLayout) view.findViewById(R.id.subjec_info);
		this.suggestLoadingLayout = (LinearLayout) view.findViewById(R.id.suggest_loading);
		this.suggestNullText = (TextView) view.findViewById(R.id.suggest_null);
		this.appSubjectTop = (RecyclingImageView) view.findViewById(R.id.app_subject_top);
		this.editorFavourite = (RecyclingImageView) view.findViewById(R.id.editor_favourite);
		this.choiceGame = (RecyclingImageView) view.findViewById(R.id.choice_game);
		this.choiceTheme = (RecyclingImageView) view.findViewById(R.id.choice_theme);
		this.appSubject = (RecyclingImageView) view.findViewById(R.id.app_subject);
		this.spreadImage1 = (RecyclingImageView) view.findViewById(R.id.spread_image_1);
		this.spreadImage2 = (RecyclingImageView) view.findViewById(R.id.spread_image_2);
		this.spreadImage3 = (RecyclingImageView) view.findViewById(R.id.spread_image_3);
		this.spreadImage4 = (RecyclingImageView) view.findViewById(R.id.spread_image_4);
		this.spreadImage5 = (RecyclingImageView) view.findViewById(R.id.spread_image_5);
		this.spreadImage6 = (RecyclingImageView) view.findViewById(R.id.spread_image_6);
		this.spreadImage7 = (RecyclingImageView) view.findViewById(R.id.spread_image_7);
		this.spreadImage8 = (RecyclingImageView) view.findViewById(R.id.spread_image_8);

		this.spreadText1 = (TextView) view.findViewById(R.id.spread_text_1);
		this.spreadText2 = (TextView) view.findViewById(R.id.spread_text_2);
		this.spreadText3 = (TextView) view.findViewById(R.id.spread_text_3);
		this.spreadText4 = (TextView) view.findViewById(R.id.spread_text_4);
		this.spreadText5 = (TextView) view.findViewById(R.id.spread_text_5);
		this.spreadText6 = (TextView) view.findViewById(R.id.spread_text_6);
		this.spreadText7 = (TextView) view.findViewById(R.id.spread_text_7);
		this.spreadText8 = (TextView) view.findViewById(R.id.spread_text_8);

		this.brandApp = (RecyclingImageView) view.findViewById(R.id.brand_app);
		this.brandGame = (RecyclingImageView) view.findViewById(R.id.brand_game);
		this.spreadAppLeft = (RecyclingImageView) view.findViewById(R.id.spread_app_left);
		this.spreadAppRight = (RecyclingImageView) view.findViewById(R.id.spread_app_right);
		this.spreadSubjectBottom = (RecyclingImageView) view.findViewById(R.id.spread_subject_bottom);
		this.bottomSpreadImage1 = (RecyclingImageView) view.findViewById(R.id.bottom_spread_image1);
		this.bottomSpreadImage2 = (RecyclingImageView) view.findViewById(R.id.bottom_spread_image2);
		this.bottomSpreadImage3 = (RecyclingImageView) view.findViewById(R.id.bottom_spread_image3);
		this.bottomSpreadImage4 = (RecyclingImageView) view.findViewById(R.id.bottom_spread_image4);
		
		this.bottomSpreadText1 = (TextView) view.findViewById(R.id.bottom_spread_text1);
		this.bottomSpreadText2 = (TextView) view.findViewById(R.id.bottom_spread_text2);
		this.bottomSpreadText3 = (TextView) view.findViewById(R.id.bottom_spread_text3);
		this.bottomSpreadText4 = (TextView) view.findViewById(R.id.bottom_spread_text4);
		
		// Must run after every findViewById above, because it calls setOnClickListener on each of
		// those fields; the network views found below are not wired by it.
		this.setOnClickListener();
		this.networkFailLayout = (LinearLayout) view.findViewById(R.id.network_fail_layout);
		this.networkButton = (Button) view.findViewById(R.id.network_btn);
		// The retry button gets its own listener, because onClick has no case for its id.
		this.networkButton.setOnClickListener(new RetryClickListener(this));
		return view;
	}

	/**
	 * Starts a fresh CategoryDataTask without checking the lookup-map cache or changing any
	 * visibility, unlike onResume. onClick calls it when a subject tile is tapped before
	 * subjectInfo is set.
	 */
	public void reloadData() {
		Log.e("tag", "tree this is 重新获取数据");
		categoryDataTask = new CategoryDataTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			categoryDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			categoryDataTask.execute();
		}
	}

	/**
	 * Runs before onCreateView and onResume, so context, app, imageLoader and screenWidth are
	 * ready before any binding or click handling uses them. screenWidth is read only here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this.getActivity();
		this.app = MyApplication.getInstance();
		imageLoader = new AsyncImageLoader(getActivity());
		screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		imageCache = ImageFetcher.create(context);
	}

	/**
	 * Routes taps on every banner, spread slot and bottom slot, image and text alike, to onClick,
	 * which has a case for each of these ids.
	 */
	private void setOnClickListener() {
		this.appSubjectTop.setOnClickListener(this);
		this.editorFavourite.setOnClickListener(this);
		this.choiceGame.setOnClickListener(this);
		this.choiceTheme.setOnClickListener(this);
		this.appSubject.setOnClickListener(this);
		this.spreadImage1.setOnClickListener(this);
		this.spreadImage2.setOnClickListener(this);
		this.spreadImage3.setOnClickListener(this);
		this.spreadImage4.setOnClickListener(this);
		this.spreadImage5.setOnClickListener(this);
		this.spreadImage6.setOnClickListener(this);
		this.spreadImage7.setOnClickListener(this);
		this.spreadImage8.setOnClickListener(this);
		
		this.spreadText1.setOnClickListener(this);
		this.spreadText2.setOnClickListener(this);
		this.spreadText3.setOnClickListener(this);
		this.spreadText4.setOnClickListener(this);
		this.spreadText5.setOnClickListener(this);
		this.spreadText6.setOnClickListener(this);
		this.spreadText7.setOnClickListener(this);
		this.spreadText8.setOnClickListener(this);
		
		this.brandApp.setOnClickListener(this);
		this.brandGame.setOnClickListener(this);
		this.spreadAppLeft.setOnClickListener(this);
		this.spreadAppRight.setOnClickListener(this);
		this.spreadSubjectBottom.setOnClickListener(this);
		this.bottomSpreadImage1.setOnClickListener(this);
		this.bottomSpreadImage2.setOnClickListener(this);
		this.bottomSpreadImage3.setOnClickListener(this);
		this.bottomSpreadImage4.setOnClickListener(this);
		this.bottomSpreadText1.setOnClickListener(this);
		this.bottomSpreadText2.setOnClickListener(this);
		this.bottomSpreadText3.setOnClickListener(this);
		this.bottomSpreadText4.setOnClickListener(this);
	}

	/**
	 * Dispatches on the view id. A subject tile looks up its key in subjectInfo: an empty parentId
	 * with total 1 opens AppSubjectDetail, an empty parentId with any other total opens
	 * AppSubjectItem with the key and title, and a non-empty parentId opens AppSubjectChildItem.
	 * For example, editor_favourite with entry "9" whose parentId is "" and total is 3 opens
	 * AppSubjectItem. Spread and bottom slots open AppDetailActivity for the app at the slot's
	 * index.
	 */
	@Override
	public void onClick(View v) {
		DebugLog.verbose("tag", "tree this is onClick in AppSubject:"
				+ v.getId() + "subjectInfo==null:" + (subjectInfo == null));
		switch (v.getId()) {
		case R.id.app_subject_top:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("11");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "11",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "11",
							subjectInfo.title);
				}
			} else {
				// A tap that comes before category data exists starts a reload in place of
				// navigation.
				reloadData();
			}
			break;
		case R.id.editor_favourite:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("9");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "9",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "9",
							subjectInfo.title);
				}
			} else {
				reloadData();
			}
			break;
		case R.id.choice_game:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("10");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "10",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "10",
							subjectInfo.title);
				}
			} else {
				reloadData();
			}
			break;
		case R.id.choice_theme:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("7");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "7",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "7",
							subjectInfo.title);
				}
			} else {
				reloadData();
			}
			break;
		case R.id.app_subject:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("8");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "8",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "8",
							subjectInfo.title);
				}
			} else {
				reloadData();
			}
			break;
		case R.id.spread_image_1:
		case R.id.spread_text_1:
			// spreadList is set by SpreadHandler or from the cache, so these taps do nothing until
			// the row is bound.
			if (spreadList != null) {
				DebugLog.error("tag", "tree option refresh:"+((AppInfo)spreadList.get(0)).refresh);
				AppDetailActivity.start(context, ((AppInfo) spreadList.get(0)));
			}
			break;
		case R.id.spread_image_2:
		case R.id.spread_text_2:
			if (spreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) spreadList.get(1)));
			}
			break;
		case R.id.spread_image_3:
		case R.id.spread_text_3:
			if (spreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) spreadList.get(2)));
			}
			break;
		case R.id.spread_image_4:
		case R.id.spread_text_4:
			if (spreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) spreadList.get(3)));
			}
			break;
		case R.id.spread_image_5:
		case R.id.spread_text_5:
			if (spreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) spreadList.get(4)));
			}
			break;
		case R.id.spread_image_6:
		case R.id.spread_text_6:
			if (spreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) spreadList.get(5)));
			}
			break;
		case R.id.spread_image_7:
		case R.id.spread_text_7:
			if (spreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) spreadList.get(6)));
			}
			break;
		case R.id.spread_image_8:
		case R.id.spread_text_8:
			if (spreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) spreadList.get(7)));
			}
			break;
		// Unlike the other subject tiles, brand_app and brand_game have no reload branch, so a tap
		// while subjectInfo is null does nothing.
		case R.id.brand_app:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("5");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "5",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "5",
							subjectInfo.title);
				}
			}
			break;
		case R.id.brand_game:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("6");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "6",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "6",
							subjectInfo.title);
				}
			}
			break;
		case R.id.spread_app_left:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("14");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "14",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "14",
							subjectInfo.title);
				}
			} else {
				reloadData();
			}
			break;
		case R.id.spread_app_right:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("15");
				if (subjectInfo.parentId.equals("")) {
					DebugLog.error("35hwm", "spreadAppRight.total="
							+ subjectInfo.total);
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "15",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "15",
							subjectInfo.title);
				}
			} else {
				reloadData();
			}
			break;
		case R.id.spread_subject_bottom:
			if (subjectInfo != null) {
				SubjectInfo subjectInfo = (SubjectInfo) this.subjectInfo
						.get("13");
				if (subjectInfo.parentId.equals("")) {
					if (subjectInfo.total == 1) {
						AppSubjectDetail.start(context, subjectInfo);
					} else {
						AppSubjectItem.start(context, subjectInfo, "13",
								subjectInfo.title);
					}
				} else {
					AppSubjectChildItem.start(context, subjectInfo, "13",
							subjectInfo.title);
				}
			} else {
				reloadData();
			}
			break;
		// Same rule as the top spread row, with bottomSpreadList set by BottomSpreadHandler or the cache.
		case R.id.bottom_spread_image1:
		case R.id.bottom_spread_text1:
			if (bottomSpreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) bottomSpreadList.get(0)));
			}
			break;
		case R.id.bottom_spread_image2:
		case R.id.bottom_spread_text2:
			if (bottomSpreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) bottomSpreadList.get(1)));
			}
			break;
		case R.id.bottom_spread_image3:
		case R.id.bottom_spread_text3:
			if (bottomSpreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) bottomSpreadList.get(2)));
			}
			break;
		case R.id.bottom_spread_image4:
		case R.id.bottom_spread_text4:
			if (bottomSpreadList != null) {
				AppDetailActivity.start(context, ((AppInfo) bottomSpreadList.get(3)));
			}
			break;
		}

	}

	/**
	 * Runs on every resume, so a cache hit rebinds the whole page each time, and while the cache
	 * stays empty each resume starts another CategoryDataTask.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// A network type of 0 swaps the loading layout for networkFailLayout, and nothing is
		// loaded on this pass.
		if (NetworkUtils.getNetworkType(context) == 0){
			this.suggestLoadingLayout.setVisibility(View.GONE);
			this.networkFailLayout.setVisibility(View.VISIBLE);
		}else{
			// Category data cached under key SUBJECT is bound at once, and the cached result's
			// categories map becomes subjectInfo.
			AppListResult subjectApps = (AppListResult) app.getLookupMap().get(typeKey(0));
			if (subjectApps == null) {
					categoryDataTask = new CategoryDataTask(this);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						categoryDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						categoryDataTask.execute();
					}
				
			}else{
					subjectInfoLayout.setVisibility(View.VISIBLE);
					suggestLoadingLayout.setVisibility(View.GONE);
					Map subjectAppInfo = subjectApps.categories;
					subjectInfo = subjectAppInfo;
					bindSubjectInfo(subjectAppInfo);
			}
		}	
	}
}
