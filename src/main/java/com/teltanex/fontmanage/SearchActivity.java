/*
 * Runs a search screen that shows a grid of promoted apps and searches local fonts by name.
 * onCreate loads ads from TeltanexPre on a background thread and, if a network is present, sends a
 * search-recommend request through FontManage. The grid shows only when there are more than 12
 * ads. A search action on the keyboard scans FontApplication's local language list on a worker
 * thread, then posts the matches to the handler. The handler then shows either a result list or a
 * no-result text. The "more" button hands adList to FontApplication and opens
 * SearchCommendMoreActivity.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.adapter.SearchGridAdapter;
import com.teltanex.fontmanage.adapter.SearchResultAdapter;
import com.teltanex.fontmanage.manager.FontManage;
import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.request.GetSeachRecommendRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.util.HelpUtil;
import com.umeng.analytics.MobclickAgent;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.model.TeltanexPre;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity{
	private GridView gridview;
	private ListView listview;
	private List<Language> languageList;
	private LinearLayout loading;
	private RelativeLayout layout_grid;
	private TextView tv_result;
	private SearchGridAdapter searchGridAdapter;
	private SearchResultAdapter searchResultAdapter;
	private List<Ad> adList= new ArrayList<Ad>();
	/**
	 * Message 0 shows the ad grid, message 1 shows search results; both come from worker threads
	 * via this handler.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				instanceGridView();
				break;
			case 1:
				instanceListView();
				break;
			}
		};
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
		new Thread() {
			public void run() {
				load();
			}
		}.start();
		// A return value of 0 means no network, as in RecomenedView; then the request is skipped.
		if (HelpUtil.checkNetWorkInfo(SearchActivity.this)!=0)
			FontManage.getInstance().webServerRequest(this, new GetSeachRecommendRequest(IRequest.GET_SEARCHERAD), null);
	}

	private void initView(){
		gridview = (GridView) findViewById(R.id.listview_grid);
		listview = (ListView) findViewById(R.id.listview);
		loading = (LinearLayout) findViewById(R.id.loading);
		layout_grid = (RelativeLayout) findViewById(R.id.layout_grid);
		tv_result = (TextView) findViewById(R.id.tv_result);
		findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		findViewById(R.id.layout_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the ads through the application singleton before the next activity
				// starts.
				FontApplication.getInstance().setMoreAdList(adList);
				startActivity(new Intent(SearchActivity.this,SearchCommendMoreActivity.class));
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);				
			}
		});
		final EditText search_src_text = (EditText) findViewById(R.id.search_src_text);
		search_src_text.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			@Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	            // Only the search action is handled; returning false for others lets the editor
	            // apply its default behaviour.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH ){
	            	// The spinner shows until instanceListView hides it, whichever path the search
	            	// takes.
	            	loading.setVisibility(View.VISIBLE);
	            	//隐藏软键盘
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                        INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 
                            InputMethodManager.HIDE_NOT_ALWAYS);
	            	// Text is trimmed, so input of only spaces counts as empty.
	            	getSearchResultRequest(search_src_text.getText().toString().trim());
	            	return true;  
	            }  
	            return false;  
	        }  
		});  
	}
	
	private void getSearchResultRequest(final String search_src_text){
		// Empty input skips the scan and redraws with the current languageList: earlier results,
		// or the no-result text if no search has run yet.
		if(!TextUtils.isEmpty(search_src_text)){
			new Thread() {
				public void run() {
					// Runs on the worker thread before seach, so it finishes before the scan
					// starts.
					HelpUtil.getDownloadList(SearchActivity.this);
					seach(search_src_text);
				}
			}.start();
		}else{
			instanceListView();
		}
	}
	
	
	private void instanceGridView(){
		loading.setVisibility(View.GONE);
		layout_grid.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		// load sends message 0 only when more than 12 ads exist, so the first 12 are always in
		// range.
		searchGridAdapter = new SearchGridAdapter(this, adList.subList(0, 12), gridview);
		gridview.setAdapter(searchGridAdapter);
	}
	private void instanceListView(){
		loading.setVisibility(View.GONE);
		layout_grid.setVisibility(View.GONE);
		// A null or empty list shows the no-result text instead of the list.
		if(languageList != null && languageList.size()>0){
			listview.setVisibility(View.VISIBLE);
			tv_result.setVisibility(View.GONE);
			searchResultAdapter = new SearchResultAdapter(SearchActivity.this, languageList, listview);
			listview.setAdapter(searchResultAdapter);
		}else{
			listview.setVisibility(View.GONE);
			tv_result.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void load(){
		// Each PushModel is copied field by field into a new Ad.
		List<PushModel> pList = TeltanexPre.getInstance(this).getPushModelList();
		for(PushModel pushModel:pList){
			Ad ad = new Ad();
			ad.setWallpaperApkName(pushModel.getWallpaperApkName());
			ad.setWallpaperBannerPic(pushModel.getWallpaperBannerPic());
			ad.setWallpaperDesc(pushModel.getWallpaperDesc());
			ad.setWallpaperDownloadURL(pushModel.getWallpaperDownloadURL());
			ad.setWallpaperIconURL(pushModel.getWallpaperIconURL());
			ad.setWallpaperName(pushModel.getWallpaperName());
			ad.setWallpaperPackageName(pushModel.getWallpaperPackageName());
			adList.add(ad);
		}
		// Strictly more than 12: with exactly 12 ads no grid is shown. The message is posted
		// through the handler's queue.
		if(adList != null && adList.size()>12){
			handler.post(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			});
		}
	}
	
	
	/**
	 * Matches are case-insensitive substrings: keyword "Sans" matches "OpenSans" because
	 * "opensans".indexOf("sans") is 4. An empty keyword would match every font, since indexOf("")
	 * is 0.
	 */
	public void seach(String keyword){
		
		List<Language> list = FontApplication.getInstance()
				.getLocalLanguageList();
		final List<Language> found = new ArrayList<Language>();
		for (int i = 0; i < list.size(); i ++) {
			for (int j=0;j < list.get(i).getLanguageChildList().size();j++ ) {
				
				Font font = list.get(i).getLanguageChildList().get(j);
				if (font.getFontName().toLowerCase().indexOf(keyword.toLowerCase()) > -1) {
					// Each match becomes its own one-font Language copying the parent's name and
					// child count, so one language can appear several times.
					Language language = new Language();
					language.setLanguageName(list.get(i).getLanguageName());
					language.setLanguageChildCount(list.get(i).getLanguageChildCount());
					List<Font> fontList = new ArrayList<Font>();
					fontList.add(font);
					language.setLanguageChildList(fontList);
					found.add(language);
				}
			}
				
		}
		// The finished list replaces languageList on the main thread, which alone reads it.
		handler.post(new Runnable() {
			@Override
			public void run() {
				languageList = found;
				handler.sendEmptyMessage(1);
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	/**
	 * The analytics onResume and onPause calls pair with the activity lifecycle.
	 */
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
