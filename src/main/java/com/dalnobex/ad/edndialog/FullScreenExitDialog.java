/*
 * Full-screen popup that fills six slots with promoted apps from stored push data and asks the
 * user to confirm leaving. Pushes are split into top, normal and banner lists: top entries fill
 * the first slots in order, other slots rotate through the normal list, and the middle slot
 * rotates through the banner list. Both rotation indexes are saved after each fill, so the next
 * display continues where the last one stopped. Tapping a slot opens its download link, and the
 * confirm button calls the registered listener before dismissing.
 */
package com.dalnobex.ad.edndialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.model.TeltanexPre;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.teltanex.fontmanage.SearchCommendMoreActivity;
import com.teltanex.fontmanage.adapter.AdAsyncImageLoader;
import com.teltanex.fontmanage.service.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class FullScreenExitDialog extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View view;
    private View parent;
    private ImageView top_l_img;
    private TextView top_l_tv;
    private ImageView top_r_img;
    private TextView top_r_tv;
    private ImageView middle_img;
    private ImageView bottom_l_img;
    private TextView bottom_l_tv;
    private ImageView bottom_m_img;
    private TextView bottom_m_tv;
    private ImageView bottom_r_img;
    private TextView bottom_r_tv;

    private FullScreenExitOnClickListen fullScreenExitOnClickListen;

    /**
     * Wraps to 0 after the last normal push and is saved to preferences after each fill.
     */
    public int exitPosition = 0;     //exit查找下一个push下表值
    public int bannerPosition = 0;    //banner查找下一个push下标值
    /**
     * Pushes flagged as top, in stored order; slot n takes entry n-1 while that entry exists.
     */
    private List<PushModel> TopList;
    public List<PushModel> pushModelList;
    private List<PushModel> normalList;//普通push list
    private List<PushModel> bannerList;

    private TeltanexPre teltanexPre;

    /**
     * One entry per clickable slot: 0 is top left, 1 top right, 2 the middle banner, and 3 to 5
     * the bottom slots from left to right. onClick passes the same index to startGooglePlay.
     */
    private PushModel[] pushModel = new PushModel[6];    //push对象

    public FullScreenExitDialog(Context context, View parent) {
        super(context);

        this.context = context;
        this.parent = parent;

        // The layout and IDs are looked up by name at runtime through MResource, so these names
        // have to exist in the app's resources.
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "exitdialog"), null);
        view.findViewById(MResource.getIdByName(context, "id", "yes")).setOnClickListener(this);
        view.findViewById(MResource.getIdByName(context, "id", "more")).setOnClickListener(this);
        view.findViewById(MResource.getIdByName(context, "id", "cancel")).setOnClickListener(this);

        top_l_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "top_l_img"));
        top_l_img.setOnClickListener(this);
        top_l_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "top_l_tv"));
        top_r_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "top_r_img"));
        top_r_img.setOnClickListener(this);
        top_r_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "top_r_tv"));
        middle_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "middle_img"));
        middle_img.setOnClickListener(this);
        bottom_l_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "bottom_l_img"));
        bottom_l_img.setOnClickListener(this);
        bottom_l_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bottom_l_tv"));
        bottom_m_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "bottom_m_img"));
        bottom_m_img.setOnClickListener(this);
        bottom_m_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bottom_m_tv"));
        bottom_r_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "bottom_r_img"));
        bottom_r_img.setOnClickListener(this);
        bottom_r_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bottom_r_tv"));

        setContentView(view);

        initData();
        // Slots are filled here only when stored pushes exist; showFullExitAd fills them again
        // before each display.
        if (pushModelList.size() > 0) {
            instanceView();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        teltanexPre = TeltanexPre.getInstance(context);

        // These lists are replaced below, and bannerList is rebuilt inside getNormalList, so its
        // size only counts after that call.
        pushModelList = new ArrayList<PushModel>();
        normalList = new ArrayList<PushModel>();
        bannerList = new ArrayList<PushModel>();
        pushModelList = teltanexPre.getPushModelList();
        Log.v("", "GB:" + pushModelList.size());

        if (pushModelList != null && pushModelList.size() > 0) {
            normalList = getNormalList(pushModelList);
            exitPosition = teltanexPre.getExitFullPosition();
            // A stored index past the end restarts the rotation. For example, 5 with three normal
            // pushes becomes 0.
            if (exitPosition > normalList.size() - 1)
                exitPosition = 0;
            bannerPosition = teltanexPre.getBannerPosition();
            if (bannerPosition > bannerList.size() - 1)
                bannerPosition = 0;
        }
    }

    private void instanceView() {
        // Slot numbers go to getPushModel, and each call either takes a top entry or advances
        // exitPosition, so this call order decides which normal push lands in which slot.
        if ((pushModel[0] = getPushModel(1)) != null) {
            Log.v("", "GBLurl" + pushModel[0].getWallpaperIconURL());
            setImg(top_l_img, pushModel[0].getWallpaperIconURL());
            top_l_tv.setText(pushModel[0].getWallpaperName());
        }
        if ((pushModel[1] = getPushModel(2)) != null) {
            setImg(top_r_img, pushModel[1].getWallpaperIconURL());
            top_r_tv.setText(pushModel[1].getWallpaperName());
        }
        if ((pushModel[2] = getBannerPushModel()) != null) {
            // A banner push without a picture hides the middle image; setImg then returns early on
            // the missing URL.
            if (pushModel[2].getWallpaperBannerPic() == null)
                middle_img.setVisibility(View.GONE);
            setImg(middle_img, pushModel[2].getWallpaperBannerPic());
        }

        if ((pushModel[3] = getPushModel(3)) != null) {
            setImg(bottom_l_img, pushModel[3].getWallpaperIconURL());
            bottom_l_tv.setText(pushModel[3].getWallpaperName());
        }
        if ((pushModel[4] = getPushModel(4)) != null) {
            setImg(bottom_m_img, pushModel[4].getWallpaperIconURL());
            bottom_m_tv.setText(pushModel[4].getWallpaperName());
        }
        if ((pushModel[5] = getPushModel(5)) != null) {
            setImg(bottom_r_img, pushModel[5].getWallpaperIconURL());
            bottom_r_tv.setText(pushModel[5].getWallpaperName());
        }
        // Positions are saved only after all slots are filled, so the next popup starts after the
        // last push used.
        teltanexPre.saveExitFullPosition(exitPosition);
        teltanexPre.saveBannerPositon(bannerPosition);

    }


    /**
     * 将push分类(获取normaList、bannerList、TopList)
     *
     * @return 返回普通的push list
     */
    private List<PushModel> getNormalList(List<PushModel> pushList) {
        // Works on a copy so the stored list stays whole. A push can land in both TopList and
        // bannerList, and the result is the copy minus every top push.
        List<PushModel> nonTopList = new ArrayList<PushModel>();
        nonTopList.addAll(pushList);
        TopList = new ArrayList<PushModel>();
        bannerList = new ArrayList<PushModel>();

        for (int i = 0; i < nonTopList.size(); i++) {
            if (nonTopList.get(i).isTop())
                TopList.add(nonTopList.get(i));
            if (!TextUtils.isEmpty(nonTopList.get(i).getWallpaperBannerPic()))
                bannerList.add(nonTopList.get(i));
        }
        nonTopList.removeAll(TopList);
        return nonTopList;
    }

    /**
     * 从push配置 顶部拿
     */
    private PushModel getPushModel(int postion) {
        // Starts as an empty PushModel, so callers get that instead of null when no push is left.
        PushModel pushModel = new PushModel();
        // Example: with one top push, three normal pushes and exitPosition 2, slot 1 takes the top
        // push. Slot 2 takes normal index 2 and wraps the index to 0, and slot 3 takes normal
        // index 0.
        if (TopList.size() > postion - 1) {
            pushModel = TopList.get(postion - 1);
        } else {
            if (normalList != null && exitPosition < normalList.size()) {
                pushModel = normalList.get(exitPosition);
                exitPosition++;
                if (exitPosition > normalList.size() - 1)
                    exitPosition = 0;
            }
        }
        return pushModel;
    }

    /**
     * 从push配置     banner
     */
    private PushModel getBannerPushModel() {
        // Same rotation as getPushModel, but over bannerList; an empty banner list yields an empty
        // PushModel and leaves bannerPosition unchanged.
        PushModel pushModel = new PushModel();
        if (bannerPosition < bannerList.size()) {
            pushModel = bannerList.get(bannerPosition);
            bannerPosition++;
            if (bannerPosition > bannerList.size() - 1)
                bannerPosition = 0;
        }

        return pushModel;
    }

    public boolean showFullExitAd() {
        // A back press while the popup is showing only closes it, and the key is still reported as
        // handled.
        if (isShowing()) {
            this.dismiss();
        } else {
            // Data is loaded lazily if the constructor found none; false tells the caller to run
            // its normal back handling.
            if (pushModelList == null || pushModelList.size() == 0)
                initData();
            if (pushModelList == null || pushModelList.size() == 0)
                return false;
            // The saved rotation index is read again so this display continues from the last saved
            // position; bannerPosition keeps its in-memory value.
            exitPosition = teltanexPre.getExitFullPosition();
            if (exitPosition > normalList.size() - 1)
                exitPosition = 0;
            if (pushModelList.size() > 0) {
                instanceView();
            }

            // Sized to the full display and placed at the origin of the parent's window so it
            // covers the screen.
            setHeight(ManagetUtil.getDisplayHeight(context));
            setWidth(ManagetUtil.getDisplayWidth(context));

            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
        return true;
    }

    private void setImg(final View view, String url) {
        // An empty URL leaves the view's current background as it is.
        if (TextUtils.isEmpty(url))
            return;
        AdAsyncImageLoader asyncImageLoader = AdAsyncImageLoader.getImgInstance(context);
        Drawable cacheImage = asyncImageLoader.loadDrawable(url,
                new AdAsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                                            String imageUrl) {
                        if (imageDrawable != null && view != null)
                            view.setBackgroundDrawable(imageDrawable);
                    }
                });
        // A drawable returned at once is used directly; otherwise a loading placeholder shows
        // until the callback sets a non-null image.
        if (cacheImage != null)
            view.setBackgroundDrawable(cacheImage);
        else
            view.setBackgroundResource(MResource.getIdByName(context, "drawable", "loading"));
    }

    private void startGooglePlay(int index) {

        if (pushModelList.size() > index && pushModel[index].getWallpaperDownloadURL().toLowerCase().contains("market://")) {
            DownloadService.downGooglePlayFile(context, pushModel[index].getWallpaperDownloadURL());
        }
    }

    public void setFullScreenExitOnClickListen(FullScreenExitOnClickListen fullScreenExitOnClickListen) {
        this.fullScreenExitOnClickListen = fullScreenExitOnClickListen;
    }

    @Override
    public void onClick(View v) {
        // View IDs are resolved by name on every click and compared in turn; the six slot views
        // map to pushModel indexes 0 to 5.
        if (v.getId() == MResource.getIdByName(context, "id", "top_l_img")) {
            startGooglePlay(0);
        } else if (v.getId() == MResource.getIdByName(context, "id", "top_r_img")) {
            startGooglePlay(1);
        } else if (v.getId() == MResource.getIdByName(context, "id", "middle_img")) {
            startGooglePlay(2);
        } else if (v.getId() == MResource.getIdByName(context, "id", "bottom_l_img")) {
            startGooglePlay(3);
        } else if (v.getId() == MResource.getIdByName(context, "id", "bottom_m_img")) {
            startGooglePlay(4);
        } else if (v.getId() == MResource.getIdByName(context, "id", "bottom_r_img")) {
            startGooglePlay(5);
        } else if (v.getId() == MResource.getIdByName(context, "id", "yes")) {
            // The listener runs first, then the popup closes whether or not a listener is set.
            if (fullScreenExitOnClickListen != null)
                fullScreenExitOnClickListen.exit();
            FullScreenExitDialog.this.dismiss();
        } else if (v.getId() == MResource.getIdByName(context, "id", "more")) {
            context.startActivity(new Intent(context, SearchCommendMoreActivity.class));
            FullScreenExitDialog.this.dismiss();
        } else if (v.getId() == MResource.getIdByName(context, "id", "cancel")) {
            FullScreenExitDialog.this.dismiss();
        }
    }

    /**
     * Callback for the confirm button; the host activity decides what leaving means.
     */
    public interface FullScreenExitOnClickListen {
        void exit();
    }
}
