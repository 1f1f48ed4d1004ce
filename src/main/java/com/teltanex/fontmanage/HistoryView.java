/*
 * Lists fonts from the local download history. getView inflates the views and hides both the list
 * and the empty-history label. loadView resets that state and shows loading, then on a worker
 * reads history fonts from AppDBHelp and matches them against the app's local language list with
 * flag 1. Back on the handler it shows either the empty-history message or a new HistoryAdapter.
 * updateListView refreshes that adapter once it exists.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltanex.fontmanage.adapter.HistoryAdapter;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryView {
	
	private Activity context;
	private ListView history_listview;
	private HistoryAdapter historyAdapter;
	private TextView flag;
	private LinearLayout loading;
	private List<Language> languagesList;
	private Handler handler;
	private boolean isLoading;
	
	public View getView(Activity context){
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.activity_history, null);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		history_listview = (ListView) view.findViewById(R.id.history_listview);
		flag = (TextView) view.findViewById(R.id.flag);
		initView();
		return view;
	}
	
	/**
	 * Does nothing until a load has found entries and created the adapter.
	 */
	public void updateListView(){
		if(historyAdapter!=null){
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	private void initView(){
		languagesList = new ArrayList<Language>();
		flag.setVisibility(View.GONE);
		history_listview.setVisibility(View.GONE);
	}

	public void loadView(){
		// Blocks overlapping loads. The flag is cleared on the main thread after the worker
		// finishes, or at once if the SD path is missing.
		if(!isLoading){
			isLoading = true;
			// Replaces languagesList with an empty list and hides the label and list before
			// reloading.
			initView();
			loading.setVisibility(View.VISIBLE);
			if(FileUtil.getSDPath(context)==null){
				isLoading = false;
				Toast.makeText(context, R.string.notification_sdcard_unexist, Toast.LENGTH_SHORT).show();
			}else{
				// Created on the thread calling loadView, so the result is applied there.
				handler = new Handler();
				new Thread(){
					public void run() {
						findByLocalData();
						handler.post(new Runnable(){
							@Override
							public void run() {
								isLoading = false;
								loading.setVisibility(View.GONE);
								// A null or empty list shows the message and leaves the list
								// hidden.
								if(languagesList==null||languagesList.size()<1){
									flag.setText(R.string.empty_history);
									flag.setVisibility(View.VISIBLE);
									return;
								}
								HelpUtil.getDownloadList(context);
								history_listview.setVisibility(View.VISIBLE);
								historyAdapter = new HistoryAdapter(context, languagesList, history_listview);
								history_listview.setAdapter(historyAdapter);
							}
						});
					};
				}.start();
				
				
			}
		}
	}
	
	/**
	 * 将本地字体信息填充到languagesList中
	 */
	private void findByLocalData(){
		// Runs on the worker and replaces languagesList, which the posted runnable reads only
		// after this returns.
		List<Font> fontList = AppDBHelp.getInstance(context).findHistory();
		languagesList = HelpUtil.findLocalDataByFlag(FontApplication.getInstance().getLocalLanguageList(), fontList, 1);
	}

}
