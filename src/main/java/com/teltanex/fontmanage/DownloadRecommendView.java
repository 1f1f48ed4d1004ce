/*
 * Shows a grid of recommended apps built from push entries stored by TeltanexPre. getView inflates
 * the layout with the grid hidden behind a loading panel. It then starts a worker that turns each
 * PushModel into an Ad and posts to the handler to swap the panel for the grid. Meanwhile it
 * checks storage and network, shows a toast if either fails, and otherwise sends a
 * search-recommend request with a null callback, so that request does not feed this grid.
 */
package com.teltanex.fontmanage;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltanex.fontmanage.adapter.SearchGridAdapter;
import com.teltanex.fontmanage.manager.FontManage;
import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.request.GetSeachRecommendRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.model.TeltanexPre;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecommendView {

	private Context context;
	private View view;
	private LinearLayout loading;
	private GridView gridview;
	/**
	 * Created with the instance, so posts run on the thread that constructed it.
	 */
	private Handler handler = new Handler();
	private List<Ad> adList = new ArrayList<Ad>();

	public View getView(Context context) {
		this.context = context;
		initView();
		// The worker starts before the storage and network checks, so the grid fills from stored
		// entries even when a check fails.
		new Thread() {
			public void run() {
				load();
			}
		}.start();
		if (FileUtil.getSDPath(context) == null) {
			Toast.makeText(context, R.string.notification_sdcard_unexist, Toast.LENGTH_SHORT)
					.show();
		} else if (HelpUtil.checkNetWorkInfo(context) == 0) {
			Toast.makeText(context,R.string.notification_network_unuse, Toast.LENGTH_SHORT).show();
		} else {
			FontManage.getInstance().webServerRequest(context,
					new GetSeachRecommendRequest(IRequest.GET_SEARCHERAD), null);
		}
		return view;
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.activity_download_recommend, null);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setVisibility(View.GONE);
	}

	private void load() {
		List<PushModel> pList = TeltanexPre.getInstance(context)
				.getPushModelList();
		// Each Ad copies the PushModel's wallpaper name, description, URLs, banner, APK name and
		// package name one to one.
		for (PushModel pushModel : pList) {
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

		// The grid shows the first twelve entries, or all of them when there are fewer.
		if (adList == null)
			return;
		// load runs on the worker, so the view changes go through the handler. subList returns a
		// view over adList: 20 entries show 12, 5 show 5, and 0 gives an empty grid.
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
				gridview.setAdapter(new SearchGridAdapter(context, adList
						.subList(0, Math.min(12, adList.size())), gridview));
			}
		});
	}
}
