/*
 * Builds one of two category menus, games or themes, chosen by the static classifyType, and turns
 * a tap on a category row into a SpecialClassifyActivity launch. setClassifyType must run before
 * the view is created. onCreateView then inflates the matching layout, looks up that layout's rows
 * and registers the fragment as their click listener. onClick maps the tapped row's id to a
 * position within its group, the group's type code and a display title. The rows of the other
 * layout stay null for the fragment's life.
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

public class ClassifyFragment2 extends Fragment implements View.OnClickListener {
	
	/**
	 * Rows of the games layout; these are filled only when classifyType is 8.
	 */
	RelativeLayout netGame, sportGame, actionGame, casualGame, chessGame; //游戏项
	RelativeLayout shootGame, intellectualGame, grappleGame, adventureGame, rolePlayingGame;
	RelativeLayout flyGame, tacticsGame, operateGame, immediateGame, otherGame;
	
	/**
	 * Rows of the themes layout; these are filled only when classifyType is 9.
	 */
	RelativeLayout landscapeTheme, movieTheme, nonMainTheme, starTheme, gameTheme; //主题项
	RelativeLayout carTheme, loveTheme, sportTheme, humorTheme, animalTheme;
	RelativeLayout foodTheme, festivalTheme, classicTheme, otherTheme;
	
	/**
	 * Because this is static, the value set last is shared by every instance and is read when each
	 * one creates its view.
	 */
	static int classifyType; //8游戏分类，9主题分类
	
	/**
	 * Set in onCreateView and used by onClick to start the next screen.
	 */
	Context context;
	
	/**
	 * Call this before the fragment is shown; changing it later does not rebuild a view that was
	 * already created.
	 */
	public static void setClassifyType(int type) {
		classifyType = type;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any classifyType other than 8 or 9 leaves this null, so the fragment gets no view.
		View view = null;
		if (classifyType == 8) { //游戏分类
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			view = inflater.inflate(R.layout.app_game_classify, container, false);
			netGame = (RelativeLayout) view.findViewById(R.id.net_game);
			sportGame = (RelativeLayout) view.findViewById(R.id.sport_game);
			actionGame = (RelativeLayout) view.findViewById(R.id.action_game);
			casualGame = (RelativeLayout) view.findViewById(R.id.casual_game);
			chessGame = (RelativeLayout) view.findViewById(R.id.chess_game);
			shootGame = (RelativeLayout) view.findViewById(R.id.shoot_game);
			intellectualGame = (RelativeLayout) view.findViewById(R.id.intellectual_game);
			grappleGame = (RelativeLayout) view.findViewById(R.id.grapple_game);
			adventureGame = (RelativeLayout) view.findViewById(R.id.adventure_game);
			rolePlayingGame = (RelativeLayout) view.findViewById(R.id.role_playing_game);
			flyGame = (RelativeLayout) view.findViewById(R.id.fly_game);
			tacticsGame = (RelativeLayout) view.findViewById(R.id.tactics_game);
			operateGame = (RelativeLayout) view.findViewById(R.id.operate_game);
			immediateGame = (RelativeLayout) view.findViewById(R.id.immediate_game);
			otherGame = (RelativeLayout) view.findViewById(R.id.other_game);
			
			// Only these rows send clicks here, so in games mode onClick only ever sees the game
			// ids.
			netGame.setOnClickListener(this);
			sportGame.setOnClickListener(this);
			actionGame.setOnClickListener(this);
			casualGame.setOnClickListener(this);
			chessGame.setOnClickListener(this);
			shootGame.setOnClickListener(this);
			intellectualGame.setOnClickListener(this);
			grappleGame.setOnClickListener(this);
			adventureGame.setOnClickListener(this);
			rolePlayingGame.setOnClickListener(this);
			flyGame.setOnClickListener(this);
			tacticsGame.setOnClickListener(this);
			operateGame.setOnClickListener(this);
			immediateGame.setOnClickListener(this);
			otherGame.setOnClickListener(this);
		} else if (classifyType == 9) { //主题分类
			// The themes layout has fourteen rows, one fewer than the games layout.
			view = inflater.inflate(R.layout.app_theme_classify, container, false);
			landscapeTheme = (RelativeLayout) view.findViewById(R.id.landscape_theme);
			movieTheme = (RelativeLayout) view.findViewById(R.id.movie_theme);
			nonMainTheme = (RelativeLayout) view.findViewById(R.id.non_main_theme);
			starTheme = (RelativeLayout) view.findViewById(R.id.star_theme);
			gameTheme = (RelativeLayout) view.findViewById(R.id.game_theme);
			carTheme = (RelativeLayout) view.findViewById(R.id.car_theme);
			loveTheme = (RelativeLayout) view.findViewById(R.id.love_theme);
			sportTheme = (RelativeLayout) view.findViewById(R.id.sport_theme);
			humorTheme = (RelativeLayout) view.findViewById(R.id.humor_theme);
			animalTheme = (RelativeLayout) view.findViewById(R.id.animal_theme);
			foodTheme = (RelativeLayout) view.findViewById(R.id.food_theme);
			festivalTheme = (RelativeLayout) view.findViewById(R.id.festival_theme);
			classicTheme = (RelativeLayout) view.findViewById(R.id.classic_theme);
			otherTheme = (RelativeLayout) view.findViewById(R.id.other_theme);
			
			// Every theme row shares this one listener; onClick tells them apart by view id.
			landscapeTheme.setOnClickListener(this);
			movieTheme.setOnClickListener(this);
			nonMainTheme.setOnClickListener(this);
			starTheme.setOnClickListener(this);
			gameTheme.setOnClickListener(this);
			carTheme.setOnClickListener(this);
			loveTheme.setOnClickListener(this);
			sportTheme.setOnClickListener(this);
			humorTheme.setOnClickListener(this);
			animalTheme.setOnClickListener(this);
			foodTheme.setOnClickListener(this);
			festivalTheme.setOnClickListener(this);
			classicTheme.setOnClickListener(this);
			otherTheme.setOnClickListener(this);
		}
		// Taken from the hosting activity so onClick has a Context; it is set even when view is
		// null.
		context = getActivity();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Game rows are numbered 0 to 14 in layout order and all use type 8.
		case R.id.net_game: //网络游戏
			SpecialClassifyActivity.start(context, 0, 8, "网络游戏");
			break;
		case R.id.sport_game: //体育游戏
			SpecialClassifyActivity.start(context, 1, 8, "体育游戏");
			break;
		case R.id.action_game: //动作游戏
			SpecialClassifyActivity.start(context, 2, 8, "动作游戏");
			break;
		case R.id.casual_game: //休闲游戏
			SpecialClassifyActivity.start(context, 3, 8, "休闲游戏");
			break;
		case R.id.chess_game: //棋牌游戏
			SpecialClassifyActivity.start(context, 4, 8, "棋牌游戏");
			break;
		case R.id.shoot_game: //射击游戏
			SpecialClassifyActivity.start(context, 5, 8, "射击游戏");
			break;
		case R.id.intellectual_game: //益智游戏
			SpecialClassifyActivity.start(context, 6, 8, "益智游戏");
			break;
		case R.id.grapple_game: //格斗游戏
			SpecialClassifyActivity.start(context, 7, 8, "格斗游戏");
			break;
		case R.id.adventure_game: //冒险游戏
			SpecialClassifyActivity.start(context, 8, 8, "冒险游戏");
			break;
		case R.id.role_playing_game: //角色扮演
			SpecialClassifyActivity.start(context, 9, 8, "角色扮演");
			break;
		case R.id.fly_game: //飞行游戏
			SpecialClassifyActivity.start(context, 10, 8, "飞行游戏");
			break;
		case R.id.tactics_game: //策略游戏
			SpecialClassifyActivity.start(context, 11, 8, "策略游戏");
			break;
		case R.id.operate_game: //模拟经营
			SpecialClassifyActivity.start(context, 12, 8, "模拟经营");
			break;
		case R.id.immediate_game: //即时战略
			SpecialClassifyActivity.start(context, 13, 8, "即时战略");
			break;
		case R.id.other_game: //其它游戏
			SpecialClassifyActivity.start(context, 14, 8, "其它游戏");
			break;
		// Theme rows restart at 0 and run to 13 with type 9, so a position only makes sense
		// together with its type.
		case R.id.landscape_theme: //艺术风景
			SpecialClassifyActivity.start(context, 0, 9, "艺术风景");
			break;
		case R.id.movie_theme: //电影电视
			SpecialClassifyActivity.start(context, 1, 9, "电影电视");
			break;
		case R.id.non_main_theme: //非主流
			SpecialClassifyActivity.start(context, 2, 9, "非主流");
			break;
		case R.id.star_theme: //明星歌手
			SpecialClassifyActivity.start(context, 3, 9, "明星歌手");
			break;
		case R.id.game_theme: //游戏漫画
			SpecialClassifyActivity.start(context, 4, 9, "游戏漫画");
			break;
		case R.id.car_theme: //汽车交通
			SpecialClassifyActivity.start(context, 5, 9, "汽车交通");
			break;
		case R.id.love_theme: //浪漫爱情
			SpecialClassifyActivity.start(context, 6, 9, "浪漫爱情");
			break;
		case R.id.sport_theme: //体育运动
			SpecialClassifyActivity.start(context, 7, 9, "体育运动");
			break;
		case R.id.humor_theme: //搞笑幽默
			SpecialClassifyActivity.start(context, 8, 9, "搞笑幽默");
			break;
		case R.id.animal_theme: //动物宠物
			SpecialClassifyActivity.start(context, 9, 9, "动物宠物");
			break;
		case R.id.food_theme: //美食生活
			SpecialClassifyActivity.start(context, 10, 9, "美食生活");
			break;
		case R.id.festival_theme: //节日祝福
			SpecialClassifyActivity.start(context, 11, 9, "节日祝福");
			break;
		case R.id.classic_theme: //经典标志
			SpecialClassifyActivity.start(context, 12, 9, "经典标志");
			break;
		case R.id.other_theme: //另类其它
			SpecialClassifyActivity.start(context, 13, 9, "另类其它");
			break;
		// Ids that are not category rows are ignored.
		default:
			break;
		}
	}

}
