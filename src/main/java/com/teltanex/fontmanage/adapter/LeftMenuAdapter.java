/*
 * List adapter that pairs each name with the icon at the same index. The count comes from names,
 * so the icons array must be at least as long.
 */
package com.teltanex.fontmanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltanex.fontmanage.R;

/**
 * 左侧菜单：图标和名称
 */
public class LeftMenuAdapter extends BaseAdapter {

	private Context context;
	private String[] names;
	private int[] icons;

	public LeftMenuAdapter(Context context, String[] names, int[] icons) {
		this.context = context;
		this.names = names;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public String getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the XML root's layout params are not applied; a
			// recycled row is reused and its icon and text are set again below.
			convertView = LayoutInflater.from(context).inflate(R.layout.left_menu_item, null);
		}
		((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(icons[position]);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(names[position]);
		return convertView;
	}
}
