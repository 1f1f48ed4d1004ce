/*
 * Binds a list of Language entries to history rows, each row showing the first Font of its entry:
 * its name or preview image, a new or hot flag, and either a download state or its size and
 * download count. Preview images come from the shared LanAsyncImageLoader. A cached image is
 * applied at once; otherwise the name text stays until the loader's callback finds the row's
 * TextView by the font id tag set on it. Tapping a row starts PreviewActivity with that entry
 * wrapped in a Download, and the context must be an Activity because the click handler casts it to
 * set the transition.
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
import com.teltanex.fontmanage.util.HelpUtil;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
	private List<Language> languagesList;
	private Context context;
	private Language language;
	/**
	 * Searched by tag in the image callback, so the row to update is found among the views
	 * currently attached rather than by position.
	 */
	private ListView listview;
	protected LanAsyncImageLoader asyncImageLoader;

	public HistoryAdapter(Context context, List<Language> languagesList,
			ListView listview) {
		// Only the first caller of the shared instance decides which context it keeps.
		asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
		this.context = context;
		this.languagesList = languagesList;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		return languagesList.size();
	}

	@Override
	public Language getItem(int position) {
		return languagesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		language = getItem(position);
		if (language != null) {
			// get(0) throws if the child list is empty.
			final Font font = language.getLanguageChildList().get(0);
			ViewHolder viewHolder;
			// A recycled placeholder of a null item has no ViewHolder, so it is replaced like a
			// missing view.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_history_item, null);
				viewHolder = new ViewHolder();
				viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
				viewHolder.layout_info = (LinearLayout) convertView.findViewById(R.id.layout_info);
				viewHolder.iv_fontName = (TextView) convertView.findViewById(R.id.iv_fontName);
				viewHolder.iv_flag = (TextView) convertView.findViewById(R.id.iv_flag);
				viewHolder.tv_fontDownloadCount = (TextView) convertView
						.findViewById(R.id.tv_fontDownloadCount);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
				viewHolder.tv_fontSize = (TextView) convertView.findViewById(R.id.tv_fontSize);
				viewHolder.tv_isDownload = (TextView) convertView.findViewById(R.id.tv_isDownload);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Download download = new Download();
					Language language = new Language();
					// The extra carries a new Language holding only the name and child list of the
					// tapped entry; subList(position, position + 1).get(0) is the same element as
					// getItem(position).
					language.setLanguageName(getItem(position).getLanguageName());
					language.setLanguageChildList(languagesList.subList(position, position + 1).get(0)
							.getLanguageChildList());
					download.setLanguage(language);
					Intent intent = new Intent(context, PreviewActivity.class);
					intent.putExtra("download", download);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							android.R.anim.fade_in, 
							android.R.anim.fade_out); 
				}
			});
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_fontName.getLayoutParams();
			// Width grows with the name but is capped at 9 characters: a 5-letter name gives 5 *
			// 20 = 100 times the scale from HelpUtil.getMobileParams, and a 12-letter name gives
			// 180 times it.
			int len = font.getFontName().length() > 9 ? 9 : font.getFontName().length(); 
				params.width = (int) (len * 20 * HelpUtil.getMobileParams(context, 2));
			viewHolder.iv_fontName.setLayoutParams(params);
			viewHolder.iv_fontName.setText(font.getFontName());
			// This id is what the loader passes back as message.arg2 and what findViewWithTag
			// matches, so a recycled row only takes an image for the font it now shows.
			viewHolder.iv_fontName.setTag(font.getId());
			// Category 0 asks for the download preview image; a non-null result came from the
			// cache and is shown now, while null means a background load was queued.
			Drawable	drawable = asyncImageLoader.loadDrawable(0, language,
					new LanAsyncImageLoader.ImageCallBack() {
						@Override
						public void imageCallBack(int id, Drawable imageDrawable) {
							// Runs on the thread that called loadDrawable; if no attached view
							// carries this id any more, the update is dropped.
							TextView textview = (TextView) listview.findViewWithTag(id);
							if (textview != null) {
								textview.setText("");
								textview.setBackgroundDrawable(imageDrawable);
							}
						}
					});
			if (drawable != null) {
				viewHolder.iv_fontName.setText("");
				viewHolder.iv_fontName.setBackgroundDrawable(drawable);
			}else {
				viewHolder.iv_fontName.setText(font.getFontName());
				// An empty BitmapDrawable clears any image left on a recycled row.
				viewHolder.iv_fontName.setBackgroundDrawable(new BitmapDrawable());
			}
			
			// Values other than 0, 1 and 2 leave the flag background as it was.
			switch (font.getFontState()) {
			case 0:
				viewHolder.iv_flag.setBackgroundDrawable(new BitmapDrawable());
				break;
			case 1:
				viewHolder.iv_flag.setBackgroundResource(R.drawable.ic_new);
				break;
			case 2:
				viewHolder.iv_flag.setBackgroundResource(R.drawable.ic_hot);
				break;
			default:
				break;
			}
			// Each bind starts from the status text and hides the info block, so both views left
			// by a recycled row are reset; only the last branch swaps them.
			viewHolder.tv_isDownload.setVisibility(View.VISIBLE);
			viewHolder.layout_info.setVisibility(View.GONE);
			// 查询字体下载状态
			if (HelpUtil.isDownload(((Integer) font.getId()).toString(), null, 1)) {
				viewHolder.tv_isDownload
						.setText(context.getResources().getString(R.string.downloading));
			} else if (HelpUtil.isDownload(((Integer) font.getId()).toString(), null, 2)) {
				viewHolder.tv_isDownload.setText(context.getResources().getString(
						R.string.downloadpause));
			} else if (HelpUtil.isDownload(((Integer) font.getId()).toString(), null, 3)) {
				viewHolder.tv_isDownload
						.setText(context.getResources().getString(R.string.downloaded));
			} else if (HelpUtil.isDownload(((Integer) font.getId()).toString(), null, 4)) {
				viewHolder.tv_isDownload
						.setText(context.getResources().getString(R.string.installed));
			} else {
				viewHolder.tv_fontDownloadCount.setText(font.getFontDownloadCount());
				viewHolder.tv_fontSize.setText(font.getFontSize());
				viewHolder.tv_isDownload.setVisibility(View.GONE);
				viewHolder.layout_info.setVisibility(View.VISIBLE);
			}
		} else {
			// Null entries get a bare View with no tag, which the check above treats as not
			// reusable.
			convertView = new View(context);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views in the root's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RelativeLayout layout;
		LinearLayout layout_info;
		TextView iv_fontName;
		TextView iv_flag;

		TextView tv_fontDownloadCount;
		TextView tv;
		TextView tv_fontSize;
		TextView tv_isDownload;
	}
}
