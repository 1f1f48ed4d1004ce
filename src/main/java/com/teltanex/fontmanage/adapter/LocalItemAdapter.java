/*
 * Lists the fonts of one Language in list order, with a letter header above each run of names that
 * share an upper-cased first character. Each name is drawn in its own typeface when a .ttf beside
 * the font's file can be found or extracted. Tapping a row starts PreviewActivity with the file
 * path and a Download holding just that font. Each row compares only with the one before it, so
 * names with the same initial share one header only when they are adjacent.
 */
package com.teltanex.fontmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.PreviewActivity;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.ZipUtils;

import java.io.File;
import java.io.IOException;

public class LocalItemAdapter extends BaseAdapter {
	private Language language;
	private Font font;
	private Context context;
	/**
	 * Initial of the row above the one being bound; empty for the first row.
	 */
	private String previousInitial = "";
	
	public LocalItemAdapter(Context context, Language language) {
		this.context = context;
		this.language = language;
	}

	@Override
	public int getCount() {
		return language.getLanguageChildList().size();
	}

	@Override
	public Font getItem(int position) {
		return language.getLanguageChildList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		font = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_local_list_item, null);
			viewHolder.sort_key_layout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
			viewHolder.click_layout = (RelativeLayout) convertView.findViewById(R.id.click_layout);
			viewHolder.sort_key = (TextView) convertView.findViewById(R.id.sort_key);
			viewHolder.tv_fontName = (TextView) convertView
					.findViewById(R.id.iv_fontName);
			viewHolder.tv_fontSize = (TextView) convertView
					.findViewById(R.id.tv_fontSize);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.click_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Download gets a new Language whose child list holds only the tapped font,
				// and the "local" extra adds that font's file path.
				Download download = new Download();
				Language language = new Language();
				language.setLanguageChildList(LocalItemAdapter.this.language.getLanguageChildList().subList(position, position+1));
				download.setLanguage(language);
				Intent intent = new Intent(context, PreviewActivity.class);
				intent.putExtra("local",getItem(position).getFontFile());
				intent.putExtra("download", download);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						android.R.anim.fade_in, 
						android.R.anim.fade_out); 
			}
		});
		
		// Needs a non-empty name. For Arial, Apex, Bold the rows show header A at 0, none at 1 and
		// B at 2; the previous initial is read from the list on every call, so the order rows are
		// bound in does not matter.
		String pinyin = font.getFontName().substring(0, 1).toUpperCase();
		previousInitial = position > 0 ? getItem(position - 1).getFontName().substring(0, 1).toUpperCase() : "";
		if ("".equals(previousInitial) || !previousInitial.equals(pinyin)) {
			viewHolder.sort_key.setText(pinyin);
			viewHolder.sort_key_layout.setVisibility(View.VISIBLE);
		}else {
			viewHolder.sort_key_layout.setVisibility(View.GONE);
		}
		String fontfilepath = font.getFontFile();
		File fontFile = new File(fontfilepath);
		// Reset first so that a recycled row falls back to the default typeface when this font's
		// file or .ttf is missing.
		viewHolder.tv_fontName.setTypeface(Typeface.DEFAULT);
		if (fontFile.exists()) {
			String ttfpath = getTTFpath(fontfilepath);
			// With no .ttf found, the archive's assets/fonts and assets/font-en entries go to
			// ZipUtils.unZip with /ru_font/font/ as target, and the lookup is repeated.
			if (TextUtils.isEmpty(ttfpath)) {// 处理ttf为空
				// The path must contain "/ru_font", because indexOf returns -1 otherwise, and only
				// IOException is caught here.
				try {
					// Only the part of the path starting at "/ru_font" is passed, relative to the
					// storage root.
					ZipUtils.unZip(context, fontfilepath.substring(fontfilepath.indexOf("/ru_font"), fontfilepath.length()),
							"/ru_font/font/", new String[]{"assets/fonts", "assets/font-en"});
					ttfpath = getTTFpath(fontfilepath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			if (!TextUtils.isEmpty(ttfpath)) {
				try {
					// If the typeface cannot be built, the error is printed and the row keeps the
					// default.
					Typeface tf = Typeface.createFromFile(ttfpath);
					viewHolder.tv_fontName.setTypeface(tf);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.tv_fontName
				.getLayoutParams();
		// Same capped width as the history rows: at most 9 characters of 20 units each, scaled by
		// HelpUtil.getMobileParams.
		int len = font.getFontName().length() > 9 ? 9 : font.getFontName().length(); 
		params.width = (int) (len * 20 * HelpUtil.getMobileParams(context, 2));
		viewHolder.tv_fontName.setLayoutParams(params);
		viewHolder.tv_fontName.setText(font.getFontName());
		viewHolder.tv_fontSize.setText(font.getFontSize());
		return convertView;
	}

	/**
	 * Example: /x/ru_font/font/abc.apk tries abc.ttf, then abc_en.ttf, and returns null when
	 * neither exists; replace changes every ".apk" in the path, not only the suffix.
	 */
	private String getTTFpath(String fontfilepath) {
		String ttfpath = fontfilepath.replace(".apk", ".ttf");
		File font_cn = new File(ttfpath);
		if (!font_cn.exists()) { // 如果找不到ttf
			ttfpath = fontfilepath.replace(".apk", "_en.ttf");
			File font_en = new File(ttfpath);
			if (!font_en.exists()) {
				ttfpath = null;
			}
		}
		return ttfpath;
	}

	class ViewHolder {
		RelativeLayout  click_layout;
		LinearLayout sort_key_layout;
		TextView sort_key;
		TextView tv_fontName;
		TextView tv_fontSize;
	}
}
