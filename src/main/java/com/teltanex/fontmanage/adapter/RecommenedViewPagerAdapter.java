/*
 * Supplies the pages of a ViewPager, one CENTER_CROP ImageView per Language entry, created in
 * instantiateItem and detached again in destroyItem. Each page's image comes from
 * LanAsyncImageLoader, called with 1 here where the grid adapter passes 2. The page is tagged with
 * its first font's id so that the loader's callback can find it in the pager later. Tapping a page
 * opens PreviewActivity with the entry wrapped in a Download and saves that font's id as history.
 */
package com.teltanex.fontmanage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltanex.fontmanage.PreviewActivity;
import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Download;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.AppDBHelp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommenedViewPagerAdapter extends PagerAdapter {

    //ViewPager页卡数据
    private List<Language> head_languageList;
    //异步图片加载
    private LanAsyncImageLoader asyncImageLoader;
    private Context context;
    private ViewPager viewpager;
    /**
     * Holds the latest ImageView for each position; a page made again for the same position
     * replaces the entry, and destroyItem only detaches the view from the container.
     */
    private Map<Integer, ImageView> imageViewMap;//页卡视图缓存


    /**
     * 头部recommend
     *
     * @param context
     * @param head_languageList
     * @param viewpager
     */
    public RecommenedViewPagerAdapter(Context context, List<Language> head_languageList, ViewPager viewpager) {
        asyncImageLoader = LanAsyncImageLoader.getSmallImgInstance(context);
        this.context = context;
        this.head_languageList = head_languageList;
        this.viewpager = viewpager;
        imageViewMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return head_languageList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned, so removing it takes the page
        // out of the pager.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check works because instantiateItem returns the view itself as the page
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView ivItem = new ImageView(context);
        imageViewMap.put(position, ivItem);
        ivItem.setAdjustViewBounds(false);  //设置边界对齐，作用不是很大，这个还是由scaleType属性来决定
        ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);   //设置缩放方式，这里是缩放裁剪

        container.addView(imageViewMap.get(position));
        Drawable drawable = null;
        if (head_languageList.get(position) != null && head_languageList.get(position).getLanguageName() != null) {
            Language language = new Language();
            language.setLanguageName(head_languageList.get(position).getLanguageName());
            language.setLanguageChildList(head_languageList.get(position).getLanguageChildList());
            // The tag is the boxed Integer id with no prefix; findViewWithTag compares tags with
            // equals, so the callback's id 12 finds the page tagged 12.
            ivItem.setTag(language.getLanguageChildList().get(0).getId());
            drawable = asyncImageLoader.loadDrawable(1,
                    language, new LanAsyncImageLoader.ImageCallBack() {
                @Override
                public void imageCallBack(int id, Drawable drawable) {
                    // The search covers the whole pager; a page already removed by destroyItem is
                    // not found, so its late image is dropped.
                    ImageView img = (ImageView) viewpager
                            .findViewWithTag(id);
                    if (img != null) {
                        img.setBackgroundDrawable(drawable);
                    }
                }
            });
        }
        // A page whose entry is null or has no name gets the loading background and stays that
        // way.
        if (drawable != null) {
            ivItem.setBackgroundDrawable(drawable);
        } else {
            ivItem.setBackgroundResource(R.drawable.loading);
        }
        ivItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (head_languageList.get(position) != null && head_languageList.get(position).getLanguageName() != null) {
                    Language language = new Language();
                    // The first child font is read before the Download is built; an empty child
                    // list throws here and nothing is opened.
                    Font font = head_languageList.get(position).getLanguageChildList().get(0);
                    language.setLanguageName(head_languageList.get(position).getLanguageName());
                    language.setLanguageChildList(head_languageList.get(position).getLanguageChildList());
                    Download download = new Download();
                    download.setLanguage(language);
                    Intent intent = new Intent(context, PreviewActivity.class);
                    intent.putExtra("download", download);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    // The id saved is that of the same first font used as the page's tag.
                    AppDBHelp.getInstance(context).saveHistory(font.getId());
                }
            }
        });
        return ivItem;
    }
}
