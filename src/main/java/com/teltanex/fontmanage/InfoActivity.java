/*
 * Shows the info layout with a close button; closing by the button or by back notifies a static
 * listener, if one is set, and finishes the activity.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.teltanex.fontmanage.listener.CloseInfoActivityListener;

public class InfoActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Static, so one listener is shared by every instance and kept until replaced.
	 */
	private static CloseInfoActivityListener closeInfoActivityListener; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		findViewById(R.id.close).setOnClickListener(this);
	}
	
	public static void setCloseInfoActivityListener(CloseInfoActivityListener close) {
		closeInfoActivityListener = close;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				if(InfoActivity.closeInfoActivityListener != null)
					InfoActivity.closeInfoActivityListener.close();
				finish();
			break;
		}
	}

	/**
	 * super.onBackPressed finishes the activity, then onClick notifies the listener, so back
	 * behaves like the close button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onClick(findViewById(R.id.close));
	}

}
