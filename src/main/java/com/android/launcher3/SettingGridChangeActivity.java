/*
 * Settings screen that lets the user pick one of two launcher grid sizes, 4x5 or 5x5. Clicks on
 * the radio buttons and on their surrounding layouts all go to setCheckRadioBtn. That method
 * checks the button, saves the chosen title string through Utilities.saveGridChange and, in
 * portrait only, posts a message so mHandler swaps the preview image. On creation the saved
 * "pref_grid" value is read and the matching option is applied through the same path, so opening
 * the screen also saves the current choice again.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.mot.launcher3.R;

/**
 * 设置界面图标布局选择界面。支持4x5和5x5两个选项
 *
 */
public class SettingGridChangeActivity  extends Activity implements View.OnClickListener{

	RadioGroup mGridRadioGroup;

	RadioButton mRadioBtn4x5;

	RadioButton mRadioBtn5x5;

	RelativeLayout mRelativeLayout4x5;

	RelativeLayout mRelativeLayout5x5;

	ImageView mPreViewImgView;

	/**
	 * Localized titles used both as the saved preference value and to recognise it later; if the
	 * saved string matches neither, no option is checked.
	 */
	String grid4x5,grid5x5;
	
	// 4x5宫格预览图
	final int PREVIEW4X5 = 45;
	// 5x5宫格预览图
	final int PREVIEW5X5 = 55;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_grid_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mGridRadioGroup = (RadioGroup)findViewById(R.id.RadioGroupGrid);
		
		grid4x5 = getResources().getString(R.string.grid_title_4x5);
		grid5x5 = getResources().getString(R.string.grid_title_5x5);
		
		mRadioBtn4x5 = (RadioButton)findViewById(R.id.RadioBtn_4x5);
		mRadioBtn5x5 = (RadioButton)findViewById(R.id.RadioBtn_5x5);
		
		mRelativeLayout4x5 = (RelativeLayout)findViewById(R.id.RelativeLayout_4x5);
		mRelativeLayout5x5 = (RelativeLayout)findViewById(R.id.RelativeLayout_5x5);
      
		mRadioBtn4x5.setOnClickListener(this);
		mRadioBtn5x5.setOnClickListener(this);
		mRelativeLayout4x5.setOnClickListener(this);
		mRelativeLayout5x5.setOnClickListener(this);
		
		// The preview view is looked up only in portrait and stays null in landscape; every path
		// that posts a preview message runs the same orientation test first.
		if(isScreenOrietationPortrait(this)){  //只有在竖屏方向预览
			mPreViewImgView = (ImageView)findViewById(R.id.PreView_Grid_ImageView);
		}
		
		// Runs last because it checks buttons and may post a preview message, which needs the
		// views and the group found above.
		setDefaultRadioBtn();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.RelativeLayout_4x5://单击裡面的推荐图时，选中4x5
		case R.id.RadioBtn_4x5:
			setCheckRadioBtn(mRadioBtn4x5);
			break;
		case R.id.RelativeLayout_5x5:
		case R.id.RadioBtn_5x5:
			setCheckRadioBtn(mRadioBtn5x5);
			break;
		}
	}

	void setDefaultRadioBtn(){
		SharedPreferences prefs = Utilities.getPrefs(this);
		// The empty-string default keeps equals away from null; on a first run with nothing saved,
		// both buttons stay unchecked.
		String value = prefs.getString("pref_grid", "");
		if(value.equals(grid4x5)){
			setCheckRadioBtn(mRadioBtn4x5);
		}else if(value.equals(grid5x5)){
			setCheckRadioBtn(mRadioBtn5x5);
		}
	}
	
	// 选中相应宫格布局
	private void setCheckRadioBtn(RadioButton mRadioBtn){
		// Dispatches on the button's id, so both the button itself and its layout wrapper end up
		// in the same case.
		switch(mRadioBtn.getId()){
		case R.id.RadioBtn_4x5:
			mGridRadioGroup.check(R.id.RadioBtn_4x5);
			if(isScreenOrietationPortrait(this)){  //只有在竖屏方向预览
				mHandler.sendEmptyMessage(PREVIEW4X5);
			}
			// Stores the title string, which is the same form setDefaultRadioBtn compares against
			// on the next launch.
			Utilities.saveGridChange(getBaseContext(),grid4x5);
			break;
		case R.id.RadioBtn_5x5:
			mGridRadioGroup.check(R.id.RadioBtn_5x5);
			if(isScreenOrietationPortrait(this)){  //只有在竖屏方向预览
				mHandler.sendEmptyMessage(PREVIEW5X5);
			}
			Utilities.saveGridChange(getBaseContext(),grid5x5);
			break;
		}
	}
	
	//竖屏方向?
	boolean isScreenOrietationPortrait(Context context){
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	//预览图片切换
	Handler mHandler = new Handler(){
		// Created without a looper argument while the activity is being constructed, so messages
		// run on the main thread where the view may be touched; 45 and 55 are only the PREVIEW
		// codes.
		public void handleMessage(Message msg){
			if(msg.what == PREVIEW4X5){
				mPreViewImgView.setImageResource(R.drawable.grid_preview_4x5);
			}else if(msg.what == PREVIEW5X5){
				mPreViewImgView.setImageResource(R.drawable.grid_preview_5x5);
			}
		}
	};

}
