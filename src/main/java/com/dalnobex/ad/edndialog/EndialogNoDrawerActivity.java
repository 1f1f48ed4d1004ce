/*
 * Base activity for screens without a drawer that starts the SDK, sets the subclass layout and
 * puts a full-screen exit popup in front of the back key; the popup's confirm button finishes the
 * activity.
 */
package com.dalnobex.ad.edndialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class EndialogNoDrawerActivity extends Activity implements FullScreenExitDialog.FullScreenExitOnClickListen {
    private FullScreenExitDialog fullScreenExitDialog;
    private boolean isFirstFocus;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            TeltanexSDK.getTeltanexSDK(this).onStart();
            isFirstFocus=true;
            // A layout ID of 0 leaves content setup to the subclass; getParentView is called after
            // this, so a view it takes from this layout already exists.
            int layoutid=getLayoutID();
            if (layoutid!=0)
            setContentView(layoutid);

            fullScreenExitDialog = new FullScreenExitDialog(this,getParentView());
            fullScreenExitDialog.setFullScreenExitOnClickListen(new FullScreenExitDialog.FullScreenExitOnClickListen() {
                @Override
                public void exit() {
                    finish();
                }
            });

    }
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus&&isFirstFocus) {
            isFirstFocus=false;
        }
    }

    public abstract int getLayoutID();
    public abstract View getParentView();

    @Override
    public void onBackPressed() {
        // showFullExitAd returns false only when there are no pushes to show, so back then works
        // as usual.
        if (!fullScreenExitDialog.showFullExitAd())
            super.onBackPressed();
    }

    @Override
    public void exit() {
        super.onBackPressed();
    }
}
