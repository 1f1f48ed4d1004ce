/*
 * Builds the local-fonts screen: a list with a header row, then one row per language category,
 * then a catch-all row for loose font files. getView must be called first; it loads the
 * categories, attaches the adapter and shows the view at once with empty counts. loadView, also
 * reached by tapping the header, scans storage for font APKs and .ttf files on a worker thread. It
 * then posts back to the main thread to empty and refill the same lists the adapter holds. Message
 * 1 then refreshes the list and ends the scan.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltanex.fontmanage.adapter.LocalAdapter;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.IOUtil;
import com.teltanex.fontmanage.util.ObjectComparator;
import com.teltanex.fontmanage.util.PinYinUtil;
import com.teltanex.fontmanage.util.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalView {
	private Activity context;
	private View view;

	private ListView listview;
	private LocalAdapter localAdapter;
	private String[] ln;

	/**
	 * Set by loadView and cleared only by message 1, so a tap during a scan does not start a
	 * second worker thread.
	 */
	private boolean isRunning;

	private List<String> appTTFList;
	private List<String> localTTFList;
	private List<Language> appLanguageList;
	private List<Font> localFontList;

	/**
	 * This Handler is built without a Looper argument, so it binds to the thread that constructs
	 * LocalView; message 1 touches views and so must run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context,
						R.string.notification_sdcard_unexist,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				listview.setVisibility(View.VISIBLE);
				localAdapter.notifyDataSetChanged();
				isRunning = false;
				HelpUtil.closeWaitDialog();
				break;
			}
		}
	};

	public View getView(Activity context) {
		this.context = context;
		ln = context.getResources().getStringArray(R.array.ln);
		view = LayoutInflater.from(context).inflate(R.layout.activity_local, null);
		listview = (ListView) view.findViewById(R.id.listview);
		listview.addHeaderView(LayoutInflater.from(context).inflate(R.layout.local_header, null));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the header added in getView. Other rows shift down by one. With two
				// categories, tapping row 3 gives index 2, which is past the category list, so the
				// category takes the loose-file list and the "others" name.
				if (position != 0) {
					position = position - 1;
					Language language = new Language();
					language.setLanguageName(position < appLanguageList.size() ? appLanguageList.get(position).getLanguageName() : context.getResources().getString(R.string.others));
					language.setLanguageChildList(position < appLanguageList.size() ? appLanguageList.get(position).getLanguageChildList() : localFontList);
					Intent intent = new Intent(context, LocalItemActivity.class);
					language.setLanguageName(ln[position]);
					intent.putExtra("language", language);
					context.startActivity(intent);
					context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					loadView();
				}
			}
		});
		if (FileUtil.getSDPath(context) == null) {
			handler.sendEmptyMessage(0);
		}
		// The lists and adapter are made even without a storage path, so the counts show as 0
		// and a later rescan has lists to fill.
		initLanguage();
		localAdapter = new LocalAdapter(context, appLanguageList, localFontList, ln);
		listview.setAdapter(localAdapter);
		initCount();
		// Message 1 also clears isRunning and closes the wait dialog, though no scan or dialog was
		// started here.
		handler.post(new Runnable() {
			@Override
			public void run() {
				//首次进入时执行一次，尽快显示界面
				handler.sendEmptyMessage(1);
			}
		});
		return view;
	}

	public void destroyView() {
	}

	public void loadView() {
		// Without a storage path only the toast is shown; while a scan runs, further calls do
		// nothing.
		if (FileUtil.getSDPath(context) == null) {
			handler.sendEmptyMessage(0);
		} else if (!isRunning) {
			isRunning = true;
			HelpUtil.buildWaitDialog(context);
			fileFilter();
		}
	}

	private void fileFilter() {
		new Thread() {
			public void run() {
				// The worker thread only scans storage; the lists the adapter reads are cleared and
				// filled on the main thread, right before message 1 refreshes the view.
				appTTFList = FileUtil.fileSuffixFilter(new File(FileUtil.getSDPath(context) + "/ru_font/font/"), ".apk", null);
				try {
					// An interrupt during the pause is only logged, and the second scan still
					// runs.
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				localTTFList = FileUtil.fileSuffixFilter(new File(FileUtil.getSDPath(context)), ".ttf", new File("/ru_font/"), null);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Emptying first keeps repeated scans from adding duplicate entries to the
						// category and loose-file lists.
						initCount();
						appListToLanguageChildList();
						localListToLanguageChildList();
						handler.sendEmptyMessage(1);
					}
				});
			}
		}.start();
	}

	private void initLanguage() {
		localFontList=new ArrayList<Font>();
		// Saved category JSON is preferred; when none is stored, the bundled asset of the same
		// name is read instead.
		String categoryJson = new PreferencesHelper(context.getSharedPreferences("category_preferences1", Context.MODE_PRIVATE)).getString("category");
		if (TextUtils.isEmpty(categoryJson)) {
			try {
				categoryJson = IOUtil.InputStream2String(context.getResources().getAssets()
						.open("category_preferences1"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try{
			appLanguageList = HelpUtil.JsonToLanguageList(categoryJson); 
		}catch(Exception e){
			// If the JSON cannot be parsed, it is parsed again from the bundled asset; an
			// exception from that second parse is not caught here.
			try {
				categoryJson = IOUtil.InputStream2String(context.getResources().getAssets()
						.open("category_preferences1"));
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			appLanguageList = HelpUtil.JsonToLanguageList(categoryJson);
		}finally{//删除工厂定制的
			// Only the first category whose name contains the marker is removed. The break right
			// after remove also stops the for-each from continuing over the changed list.
			for(Language la:appLanguageList){
				if(la.getLanguageName().indexOf("出厂")>-1){
					appLanguageList.remove(la);
					break;
				}
			}
		}
		
	}

	private void initCount() {
		// The lists are emptied in place because the adapter was given these same list objects in
		// getView.
		localFontList.clear();
		for (Language language : appLanguageList) {
			if (language.getLanguageChildList() != null)
				language.getLanguageChildList().clear();
		}
	}

	private void appListToLanguageChildList() {
		if(appTTFList!=null&&appTTFList.size()>0){
			List<Font> fontList = new ArrayList<Font>();
			for (String appFile : appTTFList) {
				Font font = new Font();
				font.setFontFile(appFile);
				fontList.add(font);
			}
			// The file paths are matched against the application's local language list with flag
			// 2. Each returned language's fonts go to the category with the same name, either
			// taking over its list when it has none or being appended to it.
			List<Language> tmpList = HelpUtil.findLocalDataByFlag(FontApplication.getInstance().getLocalLanguageList(), fontList, 2);
			if(tmpList!=null&&tmpList.size()>0){
				for(Language language:tmpList){
					for(int i=0;i<appLanguageList.size();i++){
						if(appLanguageList.get(i).getLanguageName().equals(language.getLanguageName())){
							if(appLanguageList.get(i).getLanguageChildList()==null){
								appLanguageList.get(i).setLanguageChildList(language.getLanguageChildList());
							}else{
								appLanguageList.get(i).getLanguageChildList().addAll(language.getLanguageChildList());
							}
						}
					}
				}
			}
		}
	}

	private void localListToLanguageChildList() {
		if (localTTFList != null && localTTFList.size() > 0) {
			Font font;
			for (String file : localTTFList) {
				// A file named just ".ttf" has no name before the extension and is left out.
				if (file.lastIndexOf("/") > -1 && file.lastIndexOf(".ttf") > file.lastIndexOf("/") + 1) {
					// For "/sdcard/a/Song.ttf" this gives "Song", and its first character drives
					// the pinyin used to sort the list.
					String filename = file.substring(file.lastIndexOf("/") + 1, file.lastIndexOf(".ttf"));
					font = new Font();
					font.setFontName(filename);
					font.setFontNamePinYin(PinYinUtil.getInstance().getCharacterPinYin(filename.charAt(0)));
					font.setFontFile(file);
					font.setFontSize(FileUtil.formMatFileSize(new File(file).length()));
					localFontList.add(font);
				}
			}
			// Sorting runs once, after every file has been added, so the list is ordered by the
			// pinyin set above.
			Collections.sort(localFontList, new ObjectComparator());
		}
	}
}
