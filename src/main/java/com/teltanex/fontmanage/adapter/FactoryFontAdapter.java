/*
 * Grid adapter for manufacturer fonts. Each cell pairs a logo from res and a name from the
 * factory_font string array with the Font at the same position. A tap opens PreviewActivity with a
 * Download carrying that one font, plus its file and name as the default phone font.
 */
package com.teltanex.fontmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.PreviewActivity;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;

public class FactoryFontAdapter extends BaseAdapter {
	private Context context;
	private Language language;
	/**
	 * Nine logos indexed by grid position, while the cell count comes from the language's child
	 * list. Positions past the ninth have no logo.
	 */
	private int[] res = { R.drawable.samsung, R.drawable.xiaomi,
			R.drawable.huawei, R.drawable.meizu, R.drawable.sony,
			R.drawable.htc, R.drawable.lg, R.drawable.zh, R.drawable.zh_tw };
	private String[] fontNames;

	public FactoryFontAdapter(Context context, Language language,
			GridView gridview) {
		this.context = context;
		this.language = language;
		// Names are read once; name i labels cell i, so the array needs at least as many entries
		// as there are fonts.
		fontNames = context.getResources().getStringArray(R.array.factory_font);
	}

	@Override
	public int getCount() {
		// A null child list yields an empty grid.
		return language.getLanguageChildList() != null ? language
				.getLanguageChildList().size() : 0;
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
		final Font font = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_factoryfont_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_fontpic = (TextView) convertView
					.findViewById(R.id.tv_fontpic);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			viewHolder.img_fontpic = (ImageView) convertView
					.findViewById(R.id.img_fontpic);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.img_fontpic.setImageResource(res[position]);
		viewHolder.tv_fontpic.setText(fontNames[position]);
		// The tag holds the font id for this cell.
		viewHolder.tv_fontpic.setTag(font.getId());
		viewHolder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Download download = new Download();
				Language lang = new Language();
				// A one-element subList carries only the tapped font to the preview.
				lang.setLanguageChildList(language.getLanguageChildList()
						.subList(position, position + 1));
				download.setLanguage(lang);
				download.setDefaultMobilePhoneFontApk(language
						.getLanguageChildList().get(position).getFontFile());
				download.setDefaultMobilePhoneFont(language
						.getLanguageChildList().get(position).getFontName());
				Intent intent = new Intent(context, PreviewActivity.class);
				// NO_HISTORY keeps the preview off the back stack after it is left.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("download", download);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout layout;
		TextView tv_fontpic;
		ImageView img_fontpic;
	}

}
