/*
 * Builds a recommendation screen: a ViewPager of headline entries with dot indicators above a
 * grid, both filled from a JSON list of languages. getView inflates the layout, fills both lists
 * with placeholder entries and calls loadView. loadView starts a background load and, if storage
 * and network checks pass, asks FontManage for fresh recommendations. load reads cached JSON from
 * shared preferences, or a bundled asset if that fails, and parseData moves fonts into the
 * placeholder slots. A message 2 to the handler then builds both adapters, and page changes keep
 * the indicators and font name in step.
 */
package com.teltanex.fontmanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltanex.fontmanage.adapter.RecommenedGridAdapter;
import com.teltanex.fontmanage.adapter.RecommenedViewPagerAdapter;
import com.teltanex.fontmanage.manager.FontManage;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.request.GetRecommendRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.util.Constans;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.IOUtil;
import com.teltanex.fontmanage.util.PreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecomenedView implements ViewPager.OnPageChangeListener {
	private Context context;
	private List<Language> languagesList;
	private ViewPager viewpager;
	private ImageView[] indicatorImageView;
	private RecommenedViewPagerAdapter recommenedViewPagerAdapter;
	private RecommenedGridAdapter recommenedGridAdapter;
	private List<Language> head_languageList;
	private List<Language> grid_languageList;
	private TextView viewpager_fontName;
	private GridView gridview;
	private View view;
	/**
	 * Bound to the looper of the thread that creates this object; load posts message 2 here so
	 * adapters are built off the loading thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Runs before the adapters are set so the first dot and the name of the first
				// headline font show at once; parseData has already filled head_languageList.
				changeTabBg(0);
				// The grid height is screen param 1 minus 237 scaled by param 2 (rounded by +0.5f)
				// minus the frame height; e.g. 1920 - (int)(237*3.0+0.5)=711 - 75 gives 1134.
				recommenedGridAdapter = new RecommenedGridAdapter(context, grid_languageList, (int)HelpUtil.getMobileParams(context, 1)-(int)(237*HelpUtil.getMobileParams(context, 2)+0.5f)-HelpUtil.getMobileFrameHeight(context), gridview);
				gridview.setAdapter(recommenedGridAdapter);
				recommenedViewPagerAdapter = new RecommenedViewPagerAdapter(context, head_languageList, viewpager);
				viewpager.setAdapter(recommenedViewPagerAdapter);
				break;
			}
		}
		
	};
	
	/**
	 * Must run before loadView or load, since it sets context and creates the slot lists that
	 * parseData fills; each call rebuilds the view and lists.
	 */
	public View getView(Context context){
		this.context = context;
		head_languageList= new ArrayList<Language>();
		grid_languageList= new ArrayList<Language>();
		view = LayoutInflater.from(context).inflate(R.layout.activity_recommened, null);
		viewpager = (ViewPager)view.findViewById(R.id.viewpager);
		viewpager.setOnPageChangeListener(this);
		viewpager_fontName = (TextView)view.findViewById(R.id.viewpager_fontName);
		gridview = (GridView)view.findViewById(R.id.gridview);
		ViewGroup layout_indicator = (ViewGroup) view.findViewById(R.id.layout__indicator);
		layout_indicator.removeAllViews();
		// The indicator count must match the head list size and the loop bound in changeTabBg.
		indicatorImageView = new ImageView[Constans.RECOMMENDHEADCOUNT];
		// Fixed-size placeholder slots that parseData replaces in place with set, so the list
		// sizes never change.
		for (int i = 0; i < Constans.RECOMMENDHEADCOUNT; i++) {
			Language l = new Language();
			head_languageList.add(l);
		}
		for (int i = 0; i < Constans.RECOMMENDHEADCOUNT; i++) {
			indicatorImageView[i] = new ImageView(context);
			// Sizes are raw pixels, 6 by 6, not density-scaled.
			indicatorImageView[i].setLayoutParams(new LinearLayout.LayoutParams(6,6));
			layout_indicator.addView(add2View(context,indicatorImageView[i]));
		}
		for (int i = 0; i < Constans.RECOMMENDGRIDCOUNT; i++) {
			Language l = new Language();
			grid_languageList.add(l);
		}
		loadView();
		return view;
	}
	
	@SuppressWarnings("static-access")
	public void loadView(){
		// The local load always runs, whatever the checks below decide; its results come back only
		// through the handler.
		new Thread(){
			public void run() {
				load();
			}
		}.start();
		// A missing SD path or no network shows a toast and skips the server request. The locale
		// tag is lower-case language, "_", upper-case country, e.g. "en_US".
		if (FileUtil.getSDPath(context)==null) {
			Toast.makeText(context, R.string.notification_sdcard_unexist, Toast.LENGTH_SHORT).show();
		}else
			if (HelpUtil.checkNetWorkInfo(context)==0) {
				Toast.makeText(context, R.string.notification_network_unuse, Toast.LENGTH_SHORT).show();
			}else
				FontManage.getInstance().webServerRequest(context, new GetRecommendRequest(IRequest.GET_RECOMMENDJSON, Locale.getDefault().getLanguage().toLowerCase()+"_"+Locale.getDefault().getCountry().toUpperCase()), null);
	}
	public void destroyView(){
		
	}
	
	/**
	 * Wraps a dot in a LinearLayout with 8 px padding left and right so the dots are spaced apart.
	 */
	private LinearLayout add2View(Context context,View view){
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(adLayoutParams);
		linearLayout.setPadding(8, 0, 8, 0);
		linearLayout.addView(view);
		return linearLayout;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		changeTabBg(position);
	}
	
	/**
	 * position must be below RECOMMENDHEADCOUNT. The focused dot is set for position and the rest
	 * reset; the name comes from the first font of that head entry and is left unchanged if its
	 * child list is null.
	 */
	private void changeTabBg(int position){
		for(int i=0; i< Constans.RECOMMENDHEADCOUNT; i++){
			if(i == position){
				indicatorImageView[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				indicatorImageView[i].setBackgroundResource(R.drawable.page_indicator);
			}
		}
		if(head_languageList.get(position) != null && head_languageList.get(position).getLanguageChildList() != null)
			viewpager_fontName.setText(head_languageList.get(position).getLanguageChildList().get(0).getFontName());
	}
	private void parseData(List<Language> languagesList){
		for (Language language:languagesList) {
			// fontIndex tracks the font's place in the source list; it advances for every font,
			// even skipped ones, so subList stays aligned.
			int fontIndex=0,headIndex=0,gridIndex=0;
			for(Font font:language.getLanguageChildList()){
				Language l = new Language();
				l.setId(language.getId());
				l.setLanguageName(language.getLanguageName());
				// Each entry is a one-element view onto the source list at index fontIndex, not a copy.
				l.setLanguageChildList(language.getLanguageChildList().subList(fontIndex, fontIndex+1));
				// A value of 1 sends the font to the headline pager, 2 to the grid; any other
				// value drops it.
				if(font.getIsHeadOrGrid() == 1){
					// headIndex and gridIndex restart for every language, so a later language can only
					// fill a slot whose id is still 0; fonts past the 3 head or 6 grid slots are left out.
					if(headIndex < head_languageList.size() && (head_languageList.get(headIndex) ==null || head_languageList.get(headIndex).getId() == 0)){
						head_languageList.set(headIndex, l);
						headIndex++;
					}
				}else if(font.getIsHeadOrGrid() == 2){
					if(gridIndex < grid_languageList.size() && (grid_languageList.get(gridIndex) ==null || grid_languageList.get(gridIndex).getId() == 0)){
						grid_languageList.set(gridIndex, l);
						gridIndex++;
					}
				}
				fontIndex++;
			}
		}
	}
	/**
	 * Runs on the worker thread started in loadView.
	 */
	public void load(){
		SharedPreferences recommendSharedPreferences = context.getSharedPreferences("recommend_preferences", Context.MODE_PRIVATE);
		PreferencesHelper preferencesHelper = new PreferencesHelper(recommendSharedPreferences);
		String recString = preferencesHelper.getString("recommend");
		try {
			// An empty cached string is treated like a parse failure, so both fall through to the
			// bundled asset.
			if(TextUtils.isEmpty(recString))
				throw new Exception();
			languagesList = HelpUtil.JsonToLanguageList(recString);
		} catch (Exception e) {
			try {
				AssetManager assetManager = context.getResources().getAssets();
				InputStream is = assetManager.open("recommend_preferences");
				String json = IOUtil.InputStream2String(is);
				if(!TextUtils.isEmpty(json))
					languagesList = HelpUtil.JsonToLanguageList(json);
			} catch (IOException e1) {
				// If the asset can't be read, languagesList keeps its earlier value, which is null
				// on the first load, and nothing is posted.
				e1.printStackTrace();
			}
		}
		// Only a non-empty list is parsed and posted; otherwise the placeholders stay and no
		// adapters are set.
		if(languagesList != null && languagesList.size() > 0){
			parseData(languagesList);
			handler.sendEmptyMessage(2);
		}
	}
}
