/*
 * List adapter for the fonts of the first Language in the list. Each row shows the font name,
 * which is replaced by a preview image from LanAsyncImageLoader when one is available. The row
 * also shows a new/hot badge, download count, size and a download status read from HelpUtil.
 * Tapping a row opens PreviewActivity with a Download that wraps a one-font Language, then records
 * the font in history.
 */
package com.teltanex.fontmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<Language> languageList;
	protected LanAsyncImageLoader asyncImageLoader = LanAsyncImageLoader
			.getSmallImgInstance(context);
	private ListView listview;

	public CategoryAdapter(Context context, List<Language> languageList,
			ListView listview) {
		this.context = context;
		this.languageList = languageList;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		// Only the first language's children are listed; any further languages are ignored.
		return languageList.get(0).getLanguageChildList().size();
	}

	@Override
	public Font getItem(int position) {
		return languageList.get(0).getLanguageChildList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Font font = getItem(position);
		ChildViewHolder childViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_category_item, null);
			childViewHolder = new ChildViewHolder();
			childViewHolder.tv_fontName = (TextView) convertView
					.findViewById(R.id.iv_fontName);
			childViewHolder.iv_fontState = (ImageView) convertView
					.findViewById(R.id.iv_fontState);
			childViewHolder.tv_downcount = (TextView) convertView
					.findViewById(R.id.tv_downcount);
			childViewHolder.tv_fontSize = (TextView) convertView
					.findViewById(R.id.tv_fontSize);
			childViewHolder.tv_isDownload = (TextView) convertView
					.findViewById(R.id.tv_isDownload);
			childViewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			childViewHolder.layout_info = (LinearLayout) convertView
					.findViewById(R.id.layout_info);

			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) childViewHolder.tv_fontName
				.getLayoutParams();

		// Width is min(name length, 9) × 20 × the HelpUtil factor. For example, "Roboto" (6 chars)
		// gives 120 × factor, and a 12-char name is capped at 180 × factor.
		params.width = (int) ((font.getFontName().length() > 9 ? 9 : font
				.getFontName().length()) * 20 * HelpUtil.getMobileParams(
				context, 2));

		childViewHolder.tv_fontName.setLayoutParams(params);
		childViewHolder.tv_fontName.setText(font.getFontName());
		// The "tv"+id tag lets the image callback find this TextView, even if the row has since
		// been recycled for another font.
		childViewHolder.tv_fontName.setTag("tv" + font.getId());
		final Language lang = new Language();
		lang.setLanguageName(languageList.get(0).getLanguageName());
		// The one-element subList scopes the loader request to this row's font.
		lang.setLanguageChildList(languageList.get(0).getLanguageChildList()
				.subList(position, position + 1));
		Drawable drawable = asyncImageLoader.loadDrawable(0, lang,
				new LanAsyncImageLoader.ImageCallBack() {

					@Override
					public void imageCallBack(int id, Drawable drawable) {

						TextView textview = (TextView) listview
								.findViewWithTag("tv" + id);

						if (textview != null) {
							textview.setText("");
							// An image with zero width or height is replaced by an empty
							// BitmapDrawable; the text is already cleared, so the row shows blank.
							if (drawable.getIntrinsicWidth() < 1
									|| drawable.getIntrinsicHeight() < 1) {
								textview.setBackgroundDrawable(new BitmapDrawable());
							} else
								textview.setBackgroundDrawable(drawable);
						}

					}
				});
		if (drawable != null) {
			childViewHolder.tv_fontName.setText("");
			if (drawable.getIntrinsicWidth() < 1
					|| drawable.getIntrinsicHeight() < 1) {
				childViewHolder.tv_fontName
						.setBackgroundDrawable(new BitmapDrawable());
			} else
				childViewHolder.tv_fontName.setBackgroundDrawable(drawable);
		} else {
			// With no preview yet, the plain name is shown until the callback replaces it.
			childViewHolder.tv_fontName.setText(font.getFontName());
			childViewHolder.tv_fontName
					.setBackgroundDrawable(new BitmapDrawable());
		}
		// Badge codes: 0 none, 1 new, 2 hot. Any other value leaves the background unchanged.
		switch (font.getFontState()) {
		case 0:
			childViewHolder.iv_fontState.setBackgroundDrawable(new BitmapDrawable());
			break;
		case 1:
			childViewHolder.iv_fontState
					.setBackgroundResource(R.drawable.ic_new);
			break;
		case 2:
			childViewHolder.iv_fontState
					.setBackgroundResource(R.drawable.ic_hot);
			break;
		default:
			break;
		}

		childViewHolder.tv_downcount.setText(font.getFontDownloadCount()
				+ "");
		childViewHolder.tv_fontSize.setText(font.getFontSize());
		childViewHolder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds a fresh Language with its own ArrayList, so the Download sent to
						// the preview holds a copy of the list rather than a subList view of the
						// adapter data.
						Language language = new Language();
						language.setId(lang.getId());
						language.setLanguageName(lang.getLanguageName());
						List<Font> childList = new ArrayList<Font>();
						childList.add(languageList.get(0).getLanguageChildList().get(position));
						language.setLanguageChildList(childList);
						  Font font = language.getLanguageChildList().get(0);
						Download download = new Download();
                      download.setLanguage(language);
						Intent intent = new Intent(context,
								PreviewActivity.class);
						intent.putExtra("download", download);
						// NO_HISTORY keeps the preview off the back stack once the user leaves it.
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
						AppDBHelp.getInstance(context).saveHistory(font.getId());
					}
				});
		// Visibility and colour are reset on every bind because rows are recycled.
		childViewHolder.tv_isDownload.setVisibility(View.VISIBLE);
		childViewHolder.layout_info.setVisibility(View.GONE);
		final ColorStateList greenColor = context.getResources().getColorStateList(
				R.color.green);
		childViewHolder.tv_isDownload.setTextColor(greenColor);
		// states: 1 downloading, 2 paused, 3 downloaded, 4 installed
		if (HelpUtil.isDownload(font.getId() + "", null,
				1)) {
			childViewHolder.tv_isDownload.setText(context.getResources()
					.getString(R.string.downloading));
		} else if (HelpUtil.isDownload(font.getId() + "", null,
				2)) {
			childViewHolder.tv_isDownload.setText(context.getResources()
					.getString(R.string.downloadpause));
			final ColorStateList pauseColor = context.getResources()
					.getColorStateList(R.color.group3);
			childViewHolder.tv_isDownload.setTextColor(pauseColor);
		} else if (HelpUtil.isDownload(font.getId() + "", null,
				3)) {
			childViewHolder.tv_isDownload.setText(context.getResources()
					.getString(R.string.downloaded));
		}else if(HelpUtil.isDownload(font.getId() + "", null,
				4)){
			childViewHolder.tv_isDownload.setText(context.getResources()
					.getString(R.string.installed));
		}else {
			childViewHolder.tv_isDownload.setVisibility(View.GONE);
			childViewHolder.layout_info.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Cached in the row view's tag so recycled rows skip findViewById.
	 */
	class ChildViewHolder {
		TextView tv_fontName, tv_downcount, tv_fontSize, tv_isDownload;
		ImageView iv_fontState;
		RelativeLayout layout;
		LinearLayout layout_info;
	}

}
