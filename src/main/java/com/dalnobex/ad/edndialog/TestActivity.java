/*
 * Sample activity that wraps its layout in a DrawerLayoutMain, starts the SDK and toggles the
 * full-screen exit popup on back. It registers itself as the popup's exit listener.
 */
package com.dalnobex.ad.edndialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.teltanex.fontmanage.R;

public class TestActivity extends Activity implements FullScreenExitDialog.FullScreenExitOnClickListen {
    private DrawerLayoutMain drawerLayoutMain;
    private FullScreenExitDialog fullScreenExitDialog;
    private boolean isFirstFocus;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TeltanexSDK.getTeltanexSDK(this).onStart();
        isFirstFocus=true;
        drawerLayoutMain = new DrawerLayoutMain(this, null, 0);

        View view = drawerLayoutMain.setContentView(this, R.layout.activity_factoryfont_item);
        // The popup is anchored to a view inside the drawer-wrapped layout, which setContentView
        // below then shows.
        fullScreenExitDialog = new FullScreenExitDialog(this, view.findViewById(R.id.tv_languagename));
        fullScreenExitDialog.setFullScreenExitOnClickListen(this);
        setContentView(view);

    }
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The menu button is shown once, the first time the window gains focus.
        if (hasFocus&&isFirstFocus) {
            isFirstFocus=false;
            drawerLayoutMain.showLeftMenuBtn();
        }
    }

    @Override
    public void onBackPressed() {
        // While pushes are loaded, back only toggles the popup and never leaves; leaving then goes
        // through exit when the confirm button is pressed.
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
        super.onBackPressed();
    }
}
