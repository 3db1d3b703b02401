/*
 * Category fragment that inflates ten category tiles, routes all their clicks to itself, and opens
 * a category list screen from onClick. Indexes 0 to 7 open ClassifyMainACtivity, and 8 and 9 open
 * ClassifyGameAndWallPaperActivity, each with the category index and its Chinese title.
 */
package com.pridelin.market.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pridelin.market.R;

/**
 * 应用分类Fragment
 * 
 * 
 */
public class ClassifyFragment extends Fragment implements View.OnClickListener {
	/**
	 * The hosting activity, captured at the end of onCreateView and used by onClick to start
	 * screens.
	 */
	Context context;

	RelativeLayout systemManageButton;
	RelativeLayout musicButton;
	RelativeLayout pictureButton;
	RelativeLayout netButton;
	RelativeLayout socialButton;
	RelativeLayout lifeButton;
	RelativeLayout mapButton;
	RelativeLayout readerButton;
	RelativeLayout gameButton;
	RelativeLayout liveWallpaperButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.app_classify, container, false);

		systemManageButton = (RelativeLayout) view
				.findViewById(R.id.systemanager);
		musicButton = (RelativeLayout) view.findViewById(R.id.musicplay);
		pictureButton = (RelativeLayout) view.findViewById(R.id.picture);
		netButton = (RelativeLayout) view.findViewById(R.id.net);
		socialButton = (RelativeLayout) view.findViewById(R.id.social);
		lifeButton = (RelativeLayout) view.findViewById(R.id.life);
		mapButton = (RelativeLayout) view.findViewById(R.id.map);
		readerButton = (RelativeLayout) view.findViewById(R.id.reader);
		gameButton = (RelativeLayout) view.findViewById(R.id.game);
		liveWallpaperButton = (RelativeLayout) view
				.findViewById(R.id.livewallpaper);

		systemManageButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		pictureButton.setOnClickListener(this);
		netButton.setOnClickListener(this);
		socialButton.setOnClickListener(this);

		lifeButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		readerButton.setOnClickListener(this);
		gameButton.setOnClickListener(this);
		liveWallpaperButton.setOnClickListener(this);
		// Set after the listeners are attached, but clicks are handled on the UI thread only after
		// onCreateView returns, so it is ready for onClick.
		context = getActivity();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Each view id maps to a fixed index and title; ids without a case are ignored.
		switch (view.getId()) {
		case R.id.systemanager:
			ClassifyMainACtivity.start(context, 0, "系统管理");
			break;
		case R.id.musicplay:
			ClassifyMainACtivity.start(context, 1, "媒体播放");
			break;
		case R.id.picture:
			ClassifyMainACtivity.start(context, 2, "图形图像");
			break;
		case R.id.net:
			ClassifyMainACtivity.start(context, 3, "网络工具");
			break;
		case R.id.social:
			ClassifyMainACtivity.start(context, 4, "通讯管理");
			break;
		case R.id.life:
			ClassifyMainACtivity.start(context, 5, "生活工具");
			break;
		case R.id.map:
			ClassifyMainACtivity.start(context, 6, "地图导航");
			break;
		case R.id.reader:
			ClassifyMainACtivity.start(context, 7, "阅读工具");
			break;
		case R.id.game:
			// Games and live wallpapers use a different screen from the other eight categories.
			ClassifyGameAndWallPaperActivity.start(context, 8, "游戏");
			break;
		case R.id.livewallpaper:
			ClassifyGameAndWallPaperActivity.start(context, 9, "动态壁纸");
			break;

		}

	}

}
