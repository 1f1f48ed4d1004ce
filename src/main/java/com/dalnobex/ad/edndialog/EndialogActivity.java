/*
 * Base activity that starts TeltanexSDK, wraps the subclass layout from getLayoutID in a
 * DrawerLayoutMain and builds a FullScreenExitDialog around that view. The drawer button is shown
 * on the first window focus, because its popup needs a window token. While the dialog's push list
 * has entries, back presses open or close the dialog; otherwise they hide the drawer and leave as
 * normal.
 */
package com.dalnobex.ad.edndialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 带左侧push抽屉和退出推荐框的Activity，子类只需给出布局id
 */
public abstract class EndialogActivity extends Activity implements FullScreenExitDialog.FullScreenExitOnClickListen {
    private DrawerLayoutMain drawerLayoutMain;
    private FullScreenExitDialog fullScreenExitDialog;
    private boolean isFirstFocus;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TeltanexSDK.getTeltanexSDK(this).onStart();
        isFirstFocus = true;
        drawerLayoutMain = new DrawerLayoutMain(this, null, 0);

        View view = drawerLayoutMain.setContentView(this, getLayoutID());
        fullScreenExitDialog = new FullScreenExitDialog(this, view);
        fullScreenExitDialog.setFullScreenExitOnClickListen(new FullScreenExitDialog.FullScreenExitOnClickListen() {
            @Override
            public void exit() {
                if (drawerLayoutMain != null)
                    drawerLayoutMain.dismiss();
                finish();
            }
        });
        setContentView(view);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isFirstFocus limits the button to the first focus gain, so later focus changes do not
        // recreate it.
        if (hasFocus && isFirstFocus) {
            isFirstFocus = false;
            drawerLayoutMain.showLeftMenuBtn();
        }
    }

    public abstract int getLayoutID();

    @Override
    public void onBackPressed() {
        // With no push entries the exit dialog is skipped entirely.
        if (fullScreenExitDialog != null && fullScreenExitDialog.pushModelList.size() > 0) {
            if (fullScreenExitDialog.isShowing())
                fullScreenExitDialog.dismiss();
            else
                fullScreenExitDialog.showFullExitAd();
        } else {
            if (drawerLayoutMain != null)
                drawerLayoutMain.dismiss();
            super.onBackPressed();
        }
    }

    @Override
    public void exit() {
        if (drawerLayoutMain != null)
            drawerLayoutMain.dismiss();
        // Calls the superclass back handling directly, skipping this class's override so that the
        // exit dialog is not shown again.
        super.onBackPressed();
    }
}
