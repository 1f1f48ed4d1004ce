/*
 * Shows the full list of promoted apps. onCreate builds Ad objects from TeltanexPre's push models
 * on the main thread. The first four fill fixed name-and-icon tiles, and the rest go into a
 * ListView inside a ScrollView. Because the list sits in a scroll view, its height is set to the
 * sum of its rows, and the scroll is then reset to the top. The loading indicator is hidden in
 * both branches.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltanex.fontmanage.adapter.AdAsyncImageLoader;
import com.teltanex.fontmanage.adapter.SearchRecommendMoreAdapter;
import com.teltanex.fontmanage.model.Ad;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.model.TeltanexPre;

import java.util.ArrayList;
import java.util.List;

public class SearchCommendMoreActivity extends Activity{
	private ListView listview;
	private LinearLayout loading;
	private LinearLayout layout_main;
	private ScrollView scrollview;
	private List<Ad> adList= new ArrayList<Ad>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_commend_more);
		loading = (LinearLayout) findViewById(R.id.loading);
		layout_main = (LinearLayout) findViewById(R.id.layout_main);
		listview = (ListView) findViewById(R.id.listview);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		findViewById(R.id.layout_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		// Reads the ads from TeltanexPre itself, with the same field-by-field copy used in
		// SearchActivity.load.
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
		
		
		// The four tiles need at least four ads; with fewer the screen stays empty.
		if(adList.size() >= 4){
			instanceTopLinearView();
			// The list holds the ads after the four tiles (0 to 3).
			listview.setAdapter(new SearchRecommendMoreAdapter(this, adList.subList(4,adList.size()), listview));
			// Must follow setAdapter, since it measures rows through the adapter.
			setListViewHeightBasedOnChildren(listview);
			// Scrolls back to the top after the list is resized.
			scrollview.smoothScrollTo(0, 0); 
			loading.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			layout_main.setVisibility(View.VISIBLE);
		}else{
			loading.setVisibility(View.GONE);
		}
	}
	private void instanceTopLinearView(){
		// A view onto the first four ads, which feed the tiles in order 1 to 4.
		List<Ad> adListTmp = adList.subList(0, 4);
		((TextView)findViewById(R.id.tv_name1)).setText(adListTmp.get(0).getWallpaperName());
		((TextView)findViewById(R.id.tv_name2)).setText(adListTmp.get(1).getWallpaperName());
		((TextView)findViewById(R.id.tv_name3)).setText(adListTmp.get(2).getWallpaperName());
		((TextView)findViewById(R.id.tv_name4)).setText(adListTmp.get(3).getWallpaperName());
		View[] view = new View[4];
		view[0] = findViewById(R.id.im_icon1);
		view[1] = findViewById(R.id.im_icon2);
		view[2] = findViewById(R.id.im_icon3);
		view[3] = findViewById(R.id.im_icon4);
		for (int i = 0; i < view.length; i++) {
			final View v = view[i];
			// A non-null return is applied at once; otherwise the callback sets the background of
			// the captured tile v when it delivers a non-null image.
			Drawable drawable = AdAsyncImageLoader.getImgInstance(SearchCommendMoreActivity.this).loadDrawable(
					adListTmp.get(i).getWallpaperIconURL(), new AdAsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								v.setBackgroundDrawable(imageDrawable);
							} 
						}
					});
			if (drawable != null) {
				v.setBackgroundDrawable(drawable);
			}
		}
		
	}
	/**
	 * Does nothing without an adapter. Each row is built and measured with unspecified size, then
	 * the heights are summed with one divider between rows; e.g. 5 rows of 100 px with 2 px
	 * dividers give 500 + 2*4 = 508.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		    // 获取ListView对应的Adapter
		    ListAdapter listAdapter = listView.getAdapter();
		    if (listAdapter != null) {
		    	int totalHeight = 0;
			    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			        View listItem = listAdapter.getView(i, null, listView);
			        listItem.measure(0, 0); // 计算子项View 的宽高
			        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			    }
	
			    ViewGroup.LayoutParams params = listView.getLayoutParams();
			    params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
			    // listView.getDividerHeight()获取子项间分隔符占用的高度
			    // params.height最后得到整个ListView完整显示需要的高度
			    listView.setLayoutParams(params);
		    }
	}


	/**
	 * Uses the same fade transition on the way out as on the way in.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	
}
