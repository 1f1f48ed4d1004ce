/*
 * Shows the static help layout; it keeps no state and handles no input.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.os.Bundle;

/**
 * 帮助
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
