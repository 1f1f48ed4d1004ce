/*
 * Turns a list of Language entries into grid cells. Each cell shows the name of the entry's first
 * Font as text, then an image that LanAsyncImageLoader may supply later. Each cell's two views are
 * tagged with that font's id, so the loader's callback can find the cell again in the GridView and
 * swap the text layout for the image. Tapping either view wraps the entry in a Download, opens
 * PreviewActivity with it and saves the first font's id through AppDBHelp.saveHistory. The
 * constructor fixes one cell height from the height passed in and the number of rows.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.PreviewActivity;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;

import java.util.List;

public class RecommenedGridAdapter extends BaseAdapter {

    //gridview列表数据
    private List<Language> grid_languageList;
    //异步图片加载
    private LanAsyncImageLoader asyncImageLoader;
    private Context context;
    private int height;
    /**
     * Shared by every getView call and overwritten on each bind, so it only holds the first font
     * of the cell bound most recently.
     */
    private Font font;
    /**
     * The loader callback searches this grid by tag instead of holding the ViewHolder, because the
     * holder may be reused for another position by the time the image arrives.
     */
    private GridView gridview;


    /**
     * 推荐字体网格
     *
     * @param context
     * @param grid_categoryLanguageList
     * @param height
     * @param gridview
     */
    public RecommenedGridAdapter(Context context, List<Language> grid_categoryLanguageList, int height, GridView gridview) {
        asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
        this.context = context;
        this.grid_languageList = grid_categoryLanguageList;
        // Each cell gets the total height divided by the number of rows, with two items per row
        // (an odd last item takes a row of its own, and an empty list counts as one row).
        // Example: height 600 and 6 items gives 600 / 3 = 200; 5 items also give 3 rows.
        this.height = height / Math.max(1, (grid_categoryLanguageList.size() + 1) / 2);
        this.gridview = gridview;
    }

    @Override
    public int getCount() {
        return grid_languageList.size();
    }

    @Override
    public Object getItem(int position) {
        return grid_languageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is inflated with no parent, so the root's layout attributes from XML are
            // not applied; the explicit LayoutParams below give the cell its height instead.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_recommend_grid, null);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            viewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.grid_img = (ImageView) convertView.findViewById(R.id.grid_img);

            // The text layout and the image both take the full computed cell height; only one of
            // them is visible at a time, as switched further down.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            viewHolder.layout.setLayoutParams(lp);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            viewHolder.grid_img.setLayoutParams(layoutParams);
            // The holder is stored on the view so that a recycled convertView skips the
            // findViewById lookups at the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Drawable drawable = null;
        if (grid_languageList.get(position) != null && grid_languageList.get(position).getLanguageName() != null) {
            // The loader receives a new Language carrying only the name and child list, not the
            // list entry itself.
            Language language = new Language();
            language.setLanguageName(grid_languageList.get(position).getLanguageName());
            language.setLanguageChildList(grid_languageList.get(position).getLanguageChildList());
            // The first child font gives both the label and the id used in the tags; an empty
            // child list throws IndexOutOfBoundsException here.
            font = grid_languageList.get(position).getLanguageChildList().get(0);
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setText(font.getFontName());

            // The prefixes give the image and the layout of one cell different tags, e.g. font id
            // 7 becomes "img7" and "layout7", so findViewWithTag can pick each one out.
            viewHolder.grid_img.setTag("img" + font.getId());
            viewHolder.layout.setTag("layout" + font.getId());
            // A non-null return is shown at once below; with null the cell stays in its text state
            // and the callback updates it later, using the id it is given under the same prefixes.
            drawable = asyncImageLoader.loadDrawable(2,
                    language, new LanAsyncImageLoader.ImageCallBack() {
                @Override
                public void imageCallBack(int id, Drawable drawable) {
                    ImageView grid_img = (ImageView) gridview
                            .findViewWithTag("img" + id);
                    LinearLayout layout = (LinearLayout) gridview.findViewWithTag("layout" + id);
                    // If the cell has been recycled for another font, the tags no longer match and
                    // nothing is changed, so a late image cannot land on the wrong cell.
                    if (grid_img != null && layout != null) {
                        layout.setVisibility(View.GONE);
                        grid_img.setVisibility(View.VISIBLE);
                        grid_img.setBackgroundDrawable(drawable);
                    }
                }
            });
        }
        // Visibility is set on every bind because a recycled view may still be in the state of the
        // cell it showed before.
        if (drawable != null) {
            viewHolder.layout.setVisibility(View.GONE);
            viewHolder.grid_img.setVisibility(View.VISIBLE);
            viewHolder.grid_img.setBackgroundDrawable(drawable);
        } else {
            viewHolder.layout.setVisibility(View.VISIBLE);
            viewHolder.grid_img.setVisibility(View.GONE);
            // The old background is cleared first so a recycled image view does not keep the
            // previous cell's picture.
            viewHolder.grid_img.setBackgroundDrawable(new BitmapDrawable());
            viewHolder.grid_img.setBackgroundResource(R.drawable.loading);
        }
        // Listeners are attached again on each bind so they capture the current position rather
        // than one from an earlier use of the view.
        viewHolder.grid_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (grid_languageList.get(position) != null && grid_languageList.get(position).getLanguageName() != null) {
                    Language language = new Language();
                    language.setLanguageName(grid_languageList.get(position).getLanguageName());
                    language.setLanguageChildList(grid_languageList.get(position).getLanguageChildList());
                    Download download = new Download();
                    download.setLanguage(language);
                    Intent intent = new Intent(context, PreviewActivity.class);
                    // With FLAG_ACTIVITY_NO_HISTORY, PreviewActivity is not kept in the back stack
                    // once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("download", download);
                    // The context must be an Activity, because the next line casts it to set the
                    // fade transition; any other Context throws ClassCastException.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // History is saved after the activity is started, using the id of the entry's
                    // first child font, the same font whose name the cell shows.
                    AppDBHelp.getInstance(context).saveHistory(grid_languageList.get(position).getLanguageChildList().get(0).getId());
                }
            }
        });
        // This does the same as the image listener, so a tap on the text cell also opens the
        // preview while the image is still loading.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (grid_languageList.get(position) != null && grid_languageList.get(position).getLanguageName() != null) {
                    Language language = new Language();
                    language.setLanguageName(grid_languageList.get(position).getLanguageName());
                    language.setLanguageChildList(grid_languageList.get(position).getLanguageChildList());
                    Download download = new Download();
                    download.setLanguage(language);
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("download", download);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    AppDBHelp.getInstance(context).saveHistory(grid_languageList.get(position).getLanguageChildList().get(0).getId());
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the three views looked up once when a cell is inflated.
     */
    class ViewHolder {
        TextView tv_name;
        ImageView grid_img;
        LinearLayout layout;
    }
}
