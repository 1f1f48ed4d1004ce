/*
 * Shows the fonts of one language passed in the intent, with the language's name as the title and
 * a tap on the header acting as back. Before the adapter is built, the language's own font list is
 * sorted in place by pinyin, so the adapter sees it already ordered.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltanex.fontmanage.adapter.LocalItemAdapter;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.ObjectComparator;

import java.util.Collections;

/**
 * 本地某一语言的字体列表
 */
public class LocalItemActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_item);
		// The caller must put a Language parcelable under the key language.
		Language language = (Language) getIntent().getParcelableExtra("language");
		((TextView) findViewById(R.id.tv_title)).setText(language.getLanguageName());
		findViewById(R.id.layout_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 按拼音排序，LocalItemAdapter按首字母分组
		Collections.sort(language.getLanguageChildList(), new ObjectComparator());
		((ListView) findViewById(R.id.listview)).setAdapter(new LocalItemAdapter(this, language));
	}
}
