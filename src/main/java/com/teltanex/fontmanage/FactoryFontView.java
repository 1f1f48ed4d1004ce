/*
 * Shows a grid of built-in fonts described by the bundled asset "factory_preferences". getView
 * inflates the layout with loading shown and the grid hidden, and creates the handler on the
 * calling thread. loadView must follow: it starts a worker that parses the asset's JSON into a
 * Language, then posts to the handler to show the grid with a FactoryFontAdapter. The storage and
 * network checks only show toasts; they do not stop the load.
 */
package com.teltanex.fontmanage;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltanex.fontmanage.adapter.FactoryFontAdapter;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;

public class FactoryFontView {
	
	private Context context;
	private View view;
	private LinearLayout loading;
	private GridView gridview;
	private Language language;
	private Handler handler = null;
	
	public View getView(Context context){
		this.context = context;
		handler = new Handler();
		view = LayoutInflater.from(context).inflate(R.layout.activity_factoryfont, null);
		loading = (LinearLayout) view.findViewById(R.id.inloading);
		gridview = (GridView) view.findViewById(R.id.gridview);
		loading.setVisibility(View.VISIBLE);
		gridview.setVisibility(View.GONE);
		
		return view; 
	}
	
	/**
	 * The worker starts regardless of the checks below, since the asset ships inside the package.
	 */
	public void loadView(){
		new Thread(){
			 public void run() {
				 load();
			 }
		}.start();
		if(FileUtil.getSDPath(context)==null){
			Toast.makeText(context, R.string.notification_sdcard_unexist, Toast.LENGTH_SHORT).show();
		}else if(HelpUtil.checkNetWorkInfo(context)==0){
			Toast.makeText(context, R.string.notification_network_unuse, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The finally block runs even after the catch returns, but it posts only when language is
	 * non-null. A failed read therefore leaves the loading panel visible and the grid hidden.
	 */
	public void load(){
		try {
			InputStream is = context.getResources().getAssets().open("factory_preferences");
			String str = IOUtil.InputStream2String(is);
			language = (Language) HelpUtil.JsonToObject(str, Language.class);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}finally{
			if(language != null){
				handler.post(new Runnable(){
					@Override
					public void run() {
						loading.setVisibility(View.GONE);
						gridview.setVisibility(View.VISIBLE);
						gridview.setAdapter(new FactoryFontAdapter(context, language, gridview));
					}
				});
			}
		}
	}

}
