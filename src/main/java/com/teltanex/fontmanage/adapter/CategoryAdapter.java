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
	/**
	 * Initialised before the constructor runs, so it receives a null context here.
	 */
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
		// Only the first language in the list is shown; an empty list throws here.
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
		ChildViewHolder localChildViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_category_item, null);
			localChildViewHolder = new ChildViewHolder();
			localChildViewHolder.tv_fontName = (TextView) convertView
					.findViewById(R.id.iv_fontName);
			localChildViewHolder.iv_fontState = (ImageView) convertView
					.findViewById(R.id.iv_fontState);
			localChildViewHolder.tv_downcount = (TextView) convertView
					.findViewById(R.id.tv_downcount);
			localChildViewHolder.tv_fontSize = (TextView) convertView
					.findViewById(R.id.tv_fontSize);
			localChildViewHolder.tv_isDownload = (TextView) convertView
					.findViewById(R.id.tv_isDownload);
			localChildViewHolder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			localChildViewHolder.layout_info = (LinearLayout) convertView
					.findViewById(R.id.layout_info);

			convertView.setTag(localChildViewHolder);
		} else {
			localChildViewHolder = (ChildViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) localChildViewHolder.tv_fontName
				.getLayoutParams();

		// Width grows with the name length capped at 9 characters, 20 units each, scaled by the
		// device factor: a 12-character name gives 9 * 20 = 180 before scaling.
		params.width = (int) ((font.getFontName().length() > 9 ? 9 : font
				.getFontName().length()) * 20 * HelpUtil.getMobileParams(
				context, 2));

		localChildViewHolder.tv_fontName.setLayoutParams(params);
		localChildViewHolder.tv_fontName.setText(font.getFontName());
		// The "tv" + id tag lets the image callback locate the row still showing this font after
		// the view has been recycled.
		localChildViewHolder.tv_fontName.setTag("tv" + font.getId());
		final Language lang = new Language();
		lang.setLanguageName(languageList.get(0).getLanguageName());
		// A one-font language is passed so the loader fetches the image for this single row.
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
							// A drawable with zero width or height is swapped for an empty one, so
							// the row shows neither text nor a broken image.
							if (drawable.getIntrinsicWidth() < 1
									|| drawable.getIntrinsicHeight() < 1) {
								textview.setBackgroundDrawable(new BitmapDrawable());
							} else
								textview.setBackgroundDrawable(drawable);
						}

					}
				});
		if (drawable != null) {
			localChildViewHolder.tv_fontName.setText("");
			if (drawable.getIntrinsicWidth() < 1
					|| drawable.getIntrinsicHeight() < 1) {
				localChildViewHolder.tv_fontName
						.setBackgroundDrawable(new BitmapDrawable());
			} else
				localChildViewHolder.tv_fontName.setBackgroundDrawable(drawable);
		} else {
			// With no cached image yet, the font name is shown as text until the callback replaces
			// it.
			localChildViewHolder.tv_fontName.setText(font.getFontName());
			localChildViewHolder.tv_fontName
					.setBackgroundDrawable(new BitmapDrawable());
		}
		// 0 shows no badge, 1 the new badge, 2 the hot badge; other values leave whatever the
		// recycled view held.
		switch (font.getFontState()) {
		case 0:
			localChildViewHolder.iv_fontState.setBackgroundDrawable(new BitmapDrawable());
			break;
		case 1:
			localChildViewHolder.iv_fontState
					.setBackgroundResource(R.drawable.ic_new);
			break;
		case 2:
			localChildViewHolder.iv_fontState
					.setBackgroundResource(R.drawable.ic_hot);
			break;
		default:
			break;
		}

		localChildViewHolder.tv_downcount.setText(font.getFontDownloadCount()
				+ "");
		localChildViewHolder.tv_fontSize.setText(font.getFontSize());
		localChildViewHolder.layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A copy holding just the clicked font is built, so the preview does not
						// share the live child list.
						Language l = new Language();
						l.setId(lang.getId());
						l.setLanguageName(lang.getLanguageName());
						List<Font> ll = new ArrayList<Font>();
						ll.add(languageList.get(0).getLanguageChildList().get(position));
						l.setLanguageChildList(ll);
						  Font font = l.getLanguageChildList().get(0);
						Download download = new Download();
                      download.setLanguage(l);
						Intent intent = new Intent(context,
								PreviewActivity.class);
						intent.putExtra("download", download);
						// The preview is left out of the back stack once the user navigates away
						// from it.
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
						AppDBHelp.getInstance(context).saveHistory(font.getId());
					}
				});
		// Status text is visible by default; it is hidden and the info block shown only when no
		// download state matches.
		localChildViewHolder.tv_isDownload.setVisibility(View.VISIBLE);
		localChildViewHolder.layout_info.setVisibility(View.GONE);
		final ColorStateList cs = context.getResources().getColorStateList(
				R.color.green);
		localChildViewHolder.tv_isDownload.setTextColor(cs);
		// states: 1 downloading, 2 paused, 3 downloaded, 4 installed
		if (HelpUtil.isDownload(font.getId() + "", null,
				1)) {
			localChildViewHolder.tv_isDownload.setText(context.getResources()
					.getString(R.string.downloading));
		} else if (HelpUtil.isDownload(font.getId() + "", null,
				2)) {
			localChildViewHolder.tv_isDownload.setText(context.getResources()
					.getString(R.string.downloadpause));
			final ColorStateList cs1 = context.getResources()
					.getColorStateList(R.color.group3);
			localChildViewHolder.tv_isDownload.setTextColor(cs1);
		} else if (HelpUtil.isDownload(font.getId() + "", null,
				3)) {
			localChildViewHolder.tv_isDownload.setText(context.getResources()
					.getString(R.string.downloaded));
		}else if(HelpUtil.isDownload(font.getId() + "", null,
				4)){
			localChildViewHolder.tv_isDownload.setText(context.getResources()
					.getString(R.string.installed));
		}else {
			localChildViewHolder.tv_isDownload.setVisibility(View.GONE);
			localChildViewHolder.layout_info.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ChildViewHolder {
		TextView tv_fontName, tv_downcount, tv_fontSize, tv_isDownload;
		ImageView iv_fontState;
		RelativeLayout layout;
		LinearLayout layout_info;
	}

}
