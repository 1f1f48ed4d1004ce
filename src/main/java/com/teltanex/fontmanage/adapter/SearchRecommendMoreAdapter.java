package com.teltanex.fontmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.service.DownloadService;

import java.util.List;

public class SearchRecommendMoreAdapter extends BaseAdapter {
    //listview列表数据
    private List<Ad> adList;
    private Context context;
    /**
     * The icon callback searches this list by tag, because the row's holder may have been reused
     * by the time the image arrives.
     */
    private ListView listview;


    public SearchRecommendMoreAdapter(Context context, List<Ad> adList, ListView listview) {
        this.context = context;
        this.adList = adList;
        this.listview = listview;
    }

    @Override
    public int getCount() {
        return adList.size();
    }

    @Override
    public Ad getItem(int position) {
        return adList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {

            // The row is inflated with no parent, so the root's layout attributes from XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_seach_recommend_more_item, null);

            viewHolder = new ViewHolder();
            viewHolder.itemlayout = (LinearLayout) convertView.findViewById(R.id.itemlayout);
            viewHolder.software_icon = (ImageView) convertView
                    .findViewById(R.id.software_icon);
            viewHolder.software_name = (TextView) convertView.findViewById(R.id.software_name);
            viewHolder.software_desc = (TextView) convertView.findViewById(R.id.software_desc);
            // Storing the holder lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon URL is the tag that the callback below looks up.
        viewHolder.software_icon.setTag(adList.get(position).getWallpaperIconURL());
        // A drawable returned at once is shown now; with null the default icon is shown and the
        // callback fills in the image later.
        Drawable drawable = AdAsyncImageLoader.getImgInstance(context).loadDrawable(adList.get(position).getWallpaperIconURL(), new AdAsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // The URL is read again by position; if no view carries it any more, or the image
                // is null, nothing changes.
                View view = listview.findViewWithTag(adList.get(position).getWallpaperIconURL());
                if (imageDrawable != null && view != null) {
                    view.setBackgroundDrawable(imageDrawable);
                }
            }
        });
        if (drawable != null) {
            viewHolder.software_icon.setBackgroundDrawable(drawable);
        } else {
            viewHolder.software_icon.setBackgroundResource(R.drawable.icon);
        }
        // Name and description are set on every bind, so a recycled row never shows text from an
        // earlier ad.
        viewHolder.software_name.setText(adList.get(position).getWallpaperName());
        viewHolder.software_desc.setText(adList.get(position).getWallpaperDesc());
        viewHolder.itemlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adList.get(position).getWallpaperDownloadURL().toLowerCase().contains("market://")) {
                    DownloadService.downGooglePlayFile(context, adList.get(position).getWallpaperDownloadURL());
                } else {
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's four views, looked up once per inflated row.
     */
    class ViewHolder {
        LinearLayout itemlayout;
        ImageView software_icon;
        TextView software_name;
        TextView software_desc;
    }
}
