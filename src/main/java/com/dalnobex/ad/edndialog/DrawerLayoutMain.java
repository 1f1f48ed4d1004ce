package com.dalnobex.ad.edndialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.model.TeltanexPre;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.teltanex.fontmanage.service.DownloadService;

import java.util.List;

/**
 * 包住页面布局，左侧加一个push应用列表的抽屉(开始时隐藏)，由一个悬浮按钮打开和关闭
 */
public class DrawerLayoutMain extends FrameLayout {
    private Context context;
    private ScrollView drawer;          //左侧抽屉
    private LinearLayout drawerList;    //抽屉里的应用列表
    private PopupWindow menuBtnPopup;   //打开抽屉的按钮

    public DrawerLayoutMain(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 加载页面布局，返回包含该布局和左侧抽屉的根布局(this)
     */
    public View setContentView(Activity activity, int layoutId) {
        this.context = activity;
        // Clears earlier children so that a second call does not stack another content view and
        // drawer.
        removeAllViews();
        // With this view as parent and attachToRoot false, the content gets FrameLayout params; it
        // is added before the drawer so the drawer draws on top of it.
        View content = LayoutInflater.from(activity).inflate(layoutId, this, false);
        addView(content);

        drawer = new ScrollView(activity);
        drawer.setBackgroundColor(Color.argb(0xee, 0x22, 0x22, 0x22));
        drawer.setClickable(true);  //抽屉打开时不把点击传给下面的页面
        drawerList = new LinearLayout(activity);
        drawerList.setOrientation(LinearLayout.VERTICAL);
        drawer.addView(drawerList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts hidden; only openDrawer makes it visible.
        drawer.setVisibility(View.GONE);
        // Two thirds of the screen width at full height, pinned left; for example, a 720 px wide
        // display gives a 480 px drawer.
        addView(drawer, new LayoutParams(ManagetUtil.getDisplayWidth(activity) * 2 / 3,
                LayoutParams.MATCH_PARENT, Gravity.LEFT));
        return this;
    }

    /**
     * 显示打开抽屉的按钮(PopupWindow，需要窗口已经显示，在第一次获得焦点时调用)
     */
    public void showLeftMenuBtn() {
        // A PopupWindow needs a window token, so calling this before the view is attached does
        // nothing, and a button that is already showing is not created twice.
        if (getWindowToken() == null || (menuBtnPopup != null && menuBtnPopup.isShowing()))
            return;
        Button button = new Button(context);
        int textId = MResource.getIdByName(context, "string", "wallpaperMarket_apps");
        // An id of 0 means the string resource is missing, and the button is then left without
        // text.
        if (textId != 0)
            button.setText(textId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on setContentView having already created the drawer.
                if (drawer.getVisibility() == View.VISIBLE)
                    drawer.setVisibility(View.GONE);
                else
                    openDrawer();
            }
        });
        menuBtnPopup = new PopupWindow(button, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Attached to this view's window, vertically centred on the left edge with no offset.
        menuBtnPopup.showAtLocation(this, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /**
     * 关闭按钮和抽屉
     */
    public void dismiss() {
        if (menuBtnPopup != null && menuBtnPopup.isShowing())
            menuBtnPopup.dismiss();
        if (drawer != null)
            drawer.setVisibility(View.GONE);
    }

    /**
     * 每次打开时按本地保存的push列表重建列表(push可能在页面显示后才取到)
     */
    private void openDrawer() {
        // Old rows are removed first so that repeated openings do not duplicate entries.
        drawerList.removeAllViews();
        // The list is never null, so an empty or unparsable store just opens an empty drawer.
        List<PushModel> pushList = TeltanexPre.getInstance(context).getPushModelList();
        // 12 dp in pixels; at density 2.0 this gives 24 px of padding on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (final PushModel pm : pushList) {
            TextView row = new TextView(context);
            row.setText(pm.getWallpaperName());
            row.setTextColor(Color.WHITE);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarket(pm.getWallpaperDownloadURL());
                }
            });
            drawerList.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        drawer.setVisibility(View.VISIBLE);
    }

    /**
     * 打开应用的市场下载地址(和退出框一样，只处理market://)
     */
    private void openMarket(String url) {
        if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("market://"))
            DownloadService.downGooglePlayFile(context, url);
    }
}
