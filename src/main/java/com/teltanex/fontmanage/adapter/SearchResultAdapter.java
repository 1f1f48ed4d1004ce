/*
 * Binds a list of Language entries into search result rows, each showing the first Font of that
 * Language. A row shows the font name, a new/hot flag, download count, size and a download status.
 * Row views are reused through a ViewHolder kept as the view's tag, so every bind must reset
 * anything a previous row may have set. The name's preview image is loaded asynchronously, and the
 * callback finds its target view in the ListView by tag. Clicking a row opens PreviewActivity with
 * a Download wrapping the Language and records the font in history.
 */
package com.teltanex.fontmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.PreviewActivity;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;
import com.teltanex.fontmanage.util.HelpUtil;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<Language> languageList;
	private ListView listview;
	
	protected LanAsyncImageLoader asyncImageLoader;
	
	/**
	 * The ListView is kept so the async image callback can look up the current view by tag instead
	 * of holding a row that may have been reused.
	 */
	public SearchResultAdapter(Context context, List<Language> languageList , ListView listview) {
		super();
		this.asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
		this.context = context;
		this.languageList = languageList;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return languageList.size();
	}

	@Override
	public Language getItem(int position) {
		return languageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// With a null parent, the inflated root's layout_* attributes from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_seach_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			viewHolder.layout_info = (LinearLayout) convertView.findViewById(R.id.layout_info);

			viewHolder.iv_fontName = (TextView) convertView
					.findViewById(R.id.iv_fontName);
			viewHolder.iv_flag = (TextView) convertView
					.findViewById(R.id.iv_flag);
			viewHolder.tv_fontDownloadCount = (TextView) convertView
					.findViewById(R.id.tv_fontDownloadCount);
			viewHolder.tv_fontSize = (TextView) convertView
					.findViewById(R.id.tv_fontSize);
			viewHolder.tv_isDownload = (TextView) convertView
					.findViewById(R.id.tv_isDownload);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Language language = languageList.get(position);
		// Assumes every Language has at least one Font; an empty child list throws
		// IndexOutOfBoundsException.
		Font font = language.getLanguageChildList().get(0);// 新增图标 热门图标

		// Only state 1 (new) and 2 (hot) set a flag; other values clear what a recycled row had.
		switch (font.getFontState()) {
		case 1:
			viewHolder.iv_flag.setBackgroundResource(R.drawable.ic_new);
			break;
		case 2:
			viewHolder.iv_flag.setBackgroundResource(R.drawable.ic_hot);
			break;
		default:
			viewHolder.iv_flag.setBackgroundDrawable(new BitmapDrawable());
			break;
		}
		
		//设置字体名宽度
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) viewHolder.iv_fontName.getLayoutParams();
		// Width is min(name length, 9) × 20 × a scale factor from HelpUtil. For example, a
		// 12-character name gives 9 × 20 = 180 times the factor, and a 5-character name gives 100
		// times it.
		layoutParams.width = (int) ((font.getFontName().length()>9?9:font.getFontName().length())*20*HelpUtil.getMobileParams(context, 2));
		viewHolder.iv_fontName.setLayoutParams(layoutParams);

		// The font id is the tag the image callback searches for, so a view reused for another
		// font no longer matches.
		viewHolder.iv_fontName.setTag(font.getId());
		viewHolder.iv_fontName.setText(font.getFontName());

		// 加载字体图片
		Drawable cachedImage = asyncImageLoader.loadDrawable(0,
				language, new LanAsyncImageLoader.ImageCallBack() {

					@Override
					public void imageCallBack(int tag, Drawable drawable) {
						// Only a view that currently carries the callback's tag is painted; if
						// none is on screen, the image is simply not applied.
						TextView textViewByTag = (TextView) listview.findViewWithTag(tag);
						if (textViewByTag != null) {
							textViewByTag.setText("");//只显示图片不显示文字
							textViewByTag.setBackgroundDrawable(drawable);
						}
					}
				});
		// A cache hit shows the image at once. On a miss, the background is cleared so a reused
		// row does not keep the previous font's image while the name text stays visible.
		if (cachedImage != null) {
			viewHolder.iv_fontName.setText("");//只显示图片不显示文字
			viewHolder.iv_fontName.setBackgroundDrawable(cachedImage);
		} else {
			viewHolder.iv_fontName.setBackgroundResource(android.R.color.transparent);
		}

		// Resets visibility before the checks because a reused row may have had the info layout
		// shown.
		viewHolder.tv_isDownload.setVisibility(View.VISIBLE);
		viewHolder.layout_info.setVisibility(View.GONE);
		// 1:下载中 2:暂停 3:已下载 4:已安装
		if (HelpUtil.isDownload(font.getId()+"",null,1)) {
			viewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloading));
	    }
		else if (HelpUtil.isDownload(font.getId()+"",null,2)) {
			viewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloadpause));
	    }
		else if (HelpUtil.isDownload(font.getId()+"",null,3)) {
			viewHolder.tv_isDownload.setText(context.getResources().getString(R.string.downloaded));
	    }
		else if (HelpUtil.isDownload(font.getId()+"",null,4)) {
			viewHolder.tv_isDownload.setText(context.getResources().getString(R.string.installed));
	    }
		else{
			viewHolder.tv_isDownload.setVisibility(View.GONE);
			viewHolder.layout_info.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_fontDownloadCount.setText(font.getFontDownloadCount()+"");
		viewHolder.tv_fontSize.setText(font.getFontSize());

		viewHolder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Download download = new Download();
				// The Language is read from the list at click time, not at bind time.
				download.setLanguage(languageList.get(position));
				Intent intent = new Intent(context,
						PreviewActivity.class);
				intent.putExtra("download", download);
				// NO_HISTORY keeps the preview screen off the back stack once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				// The context must be an Activity, because it is cast to Activity to set the fade
				// transition.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				
				AppDBHelp.getInstance(context).saveHistory(languageList.get(position).getLanguageChildList().get(0).getId());
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView iv_fontName;
		TextView iv_flag;
		TextView tv_fontDownloadCount;
		TextView tv_fontSize;
		TextView tv_isDownload;
		RelativeLayout layout;
		LinearLayout layout_info;
	}
}
