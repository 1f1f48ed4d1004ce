package com.teltanex.fontmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.FontApplication;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class SearchGridAdapter extends BaseAdapter {

    //gridview列表数据
    private List<Ad> adList;
    private Context context;
    private List<String> installList;
    /**
     * The image callback searches this grid by tag to find the cell that still shows the ad's
     * icon.
     */
    private GridView gridview;


    public SearchGridAdapter(Context context, List<Ad> adList, GridView gridview) {
        this.context = context;
        this.adList = adList;
        // This is the application's own list; initData pads a copy, so other users keep it as is.
        installList = FontApplication.getInstance().getInstallList();
        this.gridview = gridview;
        // initData has to run here, before any getView, because getView indexes installList by
        // position.
        initData();
    }

    // 循环补齐installList，使其长度不小于adList
    private void initData() {
        // Entries are repeated from the start until the list is as long as adList. Example:
        // installList [A, B] with 5 ads becomes [A, B, A, B, A]. An empty installList counts as
        // none and shows the fixed text.
        if (installList != null && installList.isEmpty()) {
            installList = null;
        }
        if (installList != null && installList.size() < adList.size()) {
            installList = new ArrayList<String>(installList);
            int i = 0;
            for (int n = installList.size(); n < adList.size(); n++) {
                // The index i may pass the original size, since copies appended earlier have
                // already made the list longer; it never reaches past the end because each step
                // adds one entry ahead of it.
                installList.add(installList.get(i));
                i++;
            }
        }
    }

    @Override
    public int getCount() {
        // The count comes from adList alone; initData ensures a non-null installList is at least
        // this long, so get(position) below stays in range.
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

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_seach_grid_item, null);

            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            viewHolder.tv_categoryTag = (TextView) convertView
                    .findViewById(R.id.tv_categoryTag);
            viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            viewHolder.tv_wallpaperName = (TextView) convertView.findViewById(R.id.tv_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The icon is tagged with its URL so the callback can find the matching view in the grid
        // after the view has been recycled.
        viewHolder.img_icon.setTag(adList.get(position).getWallpaperIconURL());
        // A non-null return is shown at once; otherwise the default icon stays until the callback
        // supplies the image.
        Drawable drawable = AdAsyncImageLoader.getImgInstance(context).loadDrawable(adList.get(position).getWallpaperIconURL(), new AdAsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // The URL is read again by position, and the grid is searched for it, so a view
                // already re-tagged for another ad is not matched and keeps its icon.
                View view = gridview.findViewWithTag(adList.get(position).getWallpaperIconURL());
                if (imageDrawable != null && view != null) {
                    view.setBackgroundDrawable(imageDrawable);
                }
            }
        });
        if (drawable != null) {
            viewHolder.img_icon.setBackgroundDrawable(drawable);
        } else {
            viewHolder.img_icon.setBackgroundResource(R.drawable.icon);
        }

        // recommend_info is formatted with the install list entry at the same position, e.g. the
        // third cell of a padded [A, B, A] gets A.
        viewHolder.tv_categoryTag.setText(context.getString(R.string.recommend_info, installList != null ? installList.get(position) : "your love"));
        viewHolder.tv_wallpaperName.setText(adList.get(position).getWallpaperName());

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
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
     * Holds the cell's views, found once when the cell is inflated.
     */
    class ViewHolder {
        ImageView img_icon;
        TextView tv_categoryTag;
        TextView tv_wallpaperName;
        LinearLayout layout;
    }
}
