/*
 * Feeds a grid of language cells plus one extra last cell for fonts in no language, labelled with
 * the others string and counted from localFontList. Positions below appLanguageList.size() map to
 * that list and to the same index in ln, which supplies their labels.
 */
package com.teltanex.fontmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;

import java.util.List;

public class LocalAdapter extends BaseAdapter  {
	private List<Language> appLanguageList;
	private List<Font> localFontList;

	private Context context;
	private String[] ln;
	
	public LocalAdapter(Context context,List<Language> appLanguageList, List<Font> localFontList,
			String[] ln) {
		this.context = context;
		this.appLanguageList = appLanguageList;
		this.localFontList = localFontList;
		this.ln = ln;
	}

	@Override
	public int getCount() {
		// The extra cell comes last: 3 languages give 4 cells, and position 3 is the others cell.
		return appLanguageList.size() + 1;
	}

	@Override
	public Font getItem(int position) {
		// For the extra position this returns the first local font, so localFontList must not be
		// empty.
		return position<appLanguageList.size()?appLanguageList.get(position).getLanguageChildList().get(0):localFontList.get(0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_local_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			viewHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			viewHolder.tv_languageName = (TextView) convertView.findViewById(R.id.tv_languageName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The others values are set on every bind so a recycled cell that showed a language is
		// reset; language positions then overwrite them and count a null child list as 0.
		viewHolder.tv_count.setText(((Integer) localFontList.size()).toString());
		viewHolder.tv_languageName.setText(context.getResources().getString(R.string.others));
		if(position<appLanguageList.size())
		{
			Language language = appLanguageList.get(position);
			viewHolder.tv_count.setText(language.getLanguageChildList()!=null ? ((Integer) language.getLanguageChildList().size()).toString():"0");
			viewHolder.tv_languageName.setText(ln[position]);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout  layout;
		TextView tv_count;
		TextView tv_languageName;
	}
	
}
