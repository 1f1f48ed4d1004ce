/*
 * Builds a category screen of eight pages, one ListView per language, inside a ViewPager, with a
 * three-page slide menu above it that holds the language names in groups of 2, 3 and 3. The first
 * eight names from R.array.ln are sorted and the device language is moved to the front; that order
 * fixes both the page order and the menu order. Swiping or tapping a menu name selects a page. The
 * page is then mapped to the name's index in the unsorted array, and that language's category JSON
 * is loaded on a background thread, from shared preferences first and then from an asset. The
 * handler's message 1 puts the result into that page's list. getView must run before setAnimBg or
 * any page change, since it builds all the arrays they use.
 */
package com.teltanex.fontmanage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.adapter.CategoryAdapter;
import com.teltanex.fontmanage.adapter.CategoryViewPagerAdapter;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.util.HelpUtil;
import com.teltanex.fontmanage.util.IOUtil;
import com.teltanex.fontmanage.util.PreferencesHelper;
import com.teltanex.fontmanage.util.ToolUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryView implements ViewPager.OnPageChangeListener {
	private List<View> viewList;
	private Context context;
	private ViewPager viewpager;
	private ViewPager slideMenu;
	private View view;
	/**
	 * Eight pages are fixed by these arrays and by sortedLanguages, so R.array.ln needs at least
	 * eight entries.
	 */
	private ListView[] listview = new ListView[8];
	private CategoryAdapter[] categoryAdapter = new CategoryAdapter[8];
	/**
	 * One list per page, each always holding a single Language; it starts as the shared empty
	 * placeholder until a load replaces it.
	 */
	private List<List<Language>> languageListList;
	/**
	 * Message 1 swaps page arg1's single list item for the language loaded for it (obj) and
	 * refreshes that page's adapter.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// Closes the wait dialog that loadData opened for this load.
				HelpUtil.closeWaitDialog();
				languageListList.get(msg.arg1).clear();
				languageListList.get(msg.arg1).add((Language) msg.obj);
				categoryAdapter[msg.arg1].notifyDataSetChanged();
			}
				break;

			}
		};
	};
	/**
	 * The shared empty placeholder: every page list starts with this same instance, and load
	 * returns it when nothing can be read.
	 */
	private Language language;

	public View getView(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.activity_category,
				null);
		// loadMenu must run first, because it fills langageStr and newLangageStr, which
		// resetCurrentPage(0) reads.
		loadMenu();
		language = new Language();
		language.setLanguageChildList(new ArrayList<Font>());
		languageListList = new ArrayList<List<Language>>();
		viewList = new ArrayList<View>();
		for (int i = 0; i < listview.length; i++) {
			List<Language> languageList = new ArrayList<Language>();
			languageList.add(language);
			languageListList.add(languageList);
			listview[i] = new ListView(context);
			viewList.add(listview[i]);
			categoryAdapter[i] = new CategoryAdapter(context,
					languageListList.get(i), listview[i]);
			listview[i].setAdapter(categoryAdapter[i]);

		}
		viewpager = (ViewPager) view.findViewById(R.id.viewpage);
		viewpager.setAdapter(new CategoryViewPagerAdapter(viewList));
		viewpager.setOnPageChangeListener(this);

		slideMenu = (ViewPager) view.findViewById(R.id.slideMenu);
		slideMenu.setAdapter(new MyViewPagerAdapter());
		// This only sets langagePostion for page 0; no data loads until setAnimBg or a page
		// change.
		resetCurrentPage(0);
		return view;
	}

	private String[][] menus;
	private String[] sortedLanguages = new String[8];
	private String[] langageStr;

	private void loadMenu() {
		langageStr = context.getResources().getStringArray(R.array.ln);
		String[] sorted = sort(langageStr);
		for (int i = 0; i < sortedLanguages.length; i++) {
			sortedLanguages[i] = sorted[i];
		}
		// Menu page 0 holds pages 0 and 1, menu page 1 holds pages 2 to 4, and menu page 2 holds
		// pages 5 to 7, which is the same split load uses to choose the slide menu page.
		menus = new String[][] {
				{ sortedLanguages[0], sortedLanguages[1] },
				{ sortedLanguages[2], sortedLanguages[3], sortedLanguages[4] },
				{ sortedLanguages[5], sortedLanguages[6], sortedLanguages[7] } };
		menuViews = new ArrayList<View>();
		for (int i = 0; i < menus.length; i++) {
			menuViews.add(getSlideMenuLinerLayout(i, menus[i], 480));
		}
	}

	/**
	 * Holds the same order as sortedLanguages; resetCurrentPage looks up page names in it.
	 */
	private String[] newLangageStr;

	/**
	 * Sorts the first eight names alphabetically, then moves one name to the front, chosen by its
	 * index in the unsorted array. For example, "en_us" picks langageStr[2]. "zh_tw" and "zh_hk"
	 * are tested before plain "zh", and "en" is tested first of all, so any string containing "en"
	 * takes the English branch.
	 */
	private String[] sort(String[] languages) {
		String[] tmp = new String[8];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = languages[i];
		}

		Arrays.sort(tmp);
		newLangageStr = tmp;
		// 默认语言最优先显示
		String lan = ToolUtils.getLanguage(context).toLowerCase();
		if (lan.indexOf("en") > -1) {
			newLangageStr = sort(newLangageStr, langageStr[2]);
		} else if (lan.indexOf("zh_tw") > -1 || lan.indexOf("zh_hk") > -1) {
			newLangageStr = sort(newLangageStr, langageStr[1]);
		} else if (lan.indexOf("zh") > -1 || lan.indexOf("zh_cn") > -1) {
			newLangageStr = sort(newLangageStr, langageStr[0]);
		} else if (lan.indexOf("fr") > -1) {
			newLangageStr = sort(newLangageStr, langageStr[6]);
		} else if (lan.indexOf("ja") > -1) {
			newLangageStr = sort(newLangageStr, langageStr[4]);
		} else if (lan.indexOf("ko") > -1) {
			newLangageStr = sort(newLangageStr, langageStr[3]);
		} else if (lan.indexOf("ru") > -1) {
			newLangageStr = sort(newLangageStr, langageStr[5]);
		} else if (lan.indexOf("es") > -1) {
			newLangageStr = sort(newLangageStr, langageStr[7]);
		} else {
			newLangageStr = sort(newLangageStr, langageStr[2]);
		}
		return newLangageStr;
	}

	/**
	 * Moves keyword to index 0, shifts the entries before it one place right and leaves later ones
	 * in place. For [a,b,c,d] with keyword c (i=2), the result is [c,a,b,d]. The first match wins,
	 * and the method returns null if keyword is absent.
	 */
	private String[] sort(String[] languages, String keyword) {
		String[] result = new String[languages.length];
		for (int i = 0; i < languages.length; i++) {
			if (keyword.equals(languages[i])) {

				for (int j = 0; j < languages.length; j++) {
					if (j < i) {
						result[j + 1] = languages[j];
					} else if (j > i) {
						result[j] = languages[j];
					}
				}
				result[0] = keyword;
				return result;

			}

		}
		return null;
	}

	/**
	 * Loads the language of the given page and language position; both are passed in, so a
	 * later page change cannot alter what this load reads or returns.
	 */
	private Language load(int currentPage, int langagePostion) {
		final int currentMenu;
		Language language = this.language;

		// For example, page 3 falls in the 2 to 4 range, so menu page 1 is shown.
		if (currentPage < 2) {
			currentMenu = 0;
		} else if (currentPage >= 2 && currentPage < 5) {
			currentMenu = 1;

		} else {
			currentMenu = 2;

		}
		// load runs on a background thread, so the slide menu change is posted to the UI thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				slideMenu.setCurrentItem(currentMenu);

			}
		});
		// The file name uses the position plus one, so position 0 reads "category_preferences1";
		// the asset fallback uses the same name.
		PreferencesHelper preferencesHelper = new PreferencesHelper(context.getSharedPreferences(
				"category_preferences" + (langagePostion + 1),
				Context.MODE_PRIVATE));
		String json = preferencesHelper.getString("category");
		try {
			// An empty string throws on purpose, jumping to the asset fallback. Position 0's JSON
			// is a list whose first element is used; every other position is a single object.
			if (!TextUtils.isEmpty(json))
				;
			else
				throw new Exception();
			if (langagePostion == 0) {
				language = HelpUtil.JsonToLanguageList(json).get(0);
			} else {
				language = (Language) HelpUtil.JsonToObject(json, Language.class);
			}
		} catch (Exception e) {
			try {
				json = IOUtil.InputStream2String(context.getResources()
						.getAssets()
						.open("category_preferences" + (langagePostion + 1)));
				if (!TextUtils.isEmpty(json)) {
					if (langagePostion == 0) {
						language = HelpUtil.JsonToLanguageList(json).get(0);
					} else {
						language = (Language) HelpUtil
								.JsonToObject(json, Language.class);
					}
				}
			} catch (IOException e1) {
				// If the asset is missing, the placeholder language comes back and the page keeps
				// its empty entry.
				e1.printStackTrace();
			}
		}
		return language;
	}

	public void destroyView() {

	}

	private List<View> menuViews;

	/**
	 * Uses the prebuilt menuViews, so the same view instances are added and removed as the slide
	 * menu pages come and go.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return menuViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(menuViews.get(position));
			return menuViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(menuViews.get(position));
		}
	}

	/**
	 * Indexed by page. Left arrows sit at pages 2 and 5, the first items of menu pages 1 and 2.
	 * Right arrows sit at pages 1 and 4, the last items of menu pages 0 and 1. The other slots
	 * stay null.
	 */
	private ImageView[] left_img = new ImageView[8];
	private ImageView[] right_img = new ImageView[8];

	private View getSlideMenuLinerLayout(int group, String[] languageNames,
			int layoutWidth) {

		View menuLayout = LayoutInflater.from(context).inflate(
				R.layout.category_menu, null);
		LinearLayout layout = (LinearLayout) menuLayout
				.findViewById(R.id.menu_layout);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);

		for (int i = 0; i < languageNames.length; i++) {
			final String language = languageNames[i];
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.category_menu_item, null);
			RelativeLayout relative = (RelativeLayout) itemView
					.findViewById(R.id.relative);
			relative.setLayoutParams(params);
			final TextView tvMenu = (TextView) itemView
					.findViewById(R.id.tv_name);
			switch (group) {
			case 0:
				if (i == 1) {
					right_img[1] = (ImageView) itemView
							.findViewById(R.id.right_img);
				}
				break;
			case 1:
				if (i == 0) {
					left_img[2] = (ImageView) itemView
							.findViewById(R.id.left_img);
				}
				if (i == 2) {
					right_img[4] = (ImageView) itemView
							.findViewById(R.id.right_img);
				}
				break;

			case 2:
				if (i == 0) {
					left_img[5] = (ImageView) itemView
							.findViewById(R.id.left_img);
				}
				break;

			default:
				break;
			}
			final TextView tv_flag = (TextView) itemView
					.findViewById(R.id.tv_flag);
			// The language name tag lets chageTabBg find this flag with findViewWithTag, and lets
			// a tap turn the name back into a page index.
			tv_flag.setTag(language);
			tvMenu.setText(language);
			tvMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentPage = getPage("" + tv_flag.getTag());
					viewpager.setCurrentItem(currentPage);
				}
			});
			layout.addView(itemView);
		}

		return menuLayout;

	}

	/**
	 * Loads the current page, then starts the four arrow animations. The null checks cover slots
	 * that are not yet filled, since they are set only while the menu views are built.
	 */
	public void setAnimBg() {
		loadData();
		if (left_img[2] != null && left_img[5] != null) {
			left_img[2].setBackgroundResource(R.anim.left_anim);
			left_img[5].setBackgroundResource(R.anim.left_anim);
			AnimationDrawable firstArrowAnimation = (AnimationDrawable) left_img[2]
					.getBackground();
			firstArrowAnimation.start();
			AnimationDrawable secondArrowAnimation = (AnimationDrawable) left_img[5]
					.getBackground();
			secondArrowAnimation.start();
		}
		if (right_img[1] != null && right_img[4] != null) {
			right_img[1].setBackgroundResource(R.anim.right_anim);
			right_img[4].setBackgroundResource(R.anim.right_anim);
			AnimationDrawable firstArrowAnimation = (AnimationDrawable) right_img[1]
					.getBackground();
			firstArrowAnimation.start();
			AnimationDrawable secondArrowAnimation = (AnimationDrawable) right_img[4]
					.getBackground();
			secondArrowAnimation.start();
		}
	}

	/**
	 * On each of the three menu pages, it hides every flag, then shows the one tagged with the
	 * current page's language, so exactly one flag ends up visible across the menu.
	 */
	private void chageTabBg() {
		for (int i = 0; i < menuViews.size(); i++) {
			for (int j = 0; j < 8; j++) {
				TextView flagView = (TextView) menuViews.get(i).findViewWithTag(
						sortedLanguages[j]);
				if (flagView != null) {
					flagView.setVisibility(View.GONE);
				}
			}
			TextView currentFlagView = (TextView) menuViews.get(i).findViewWithTag(
					sortedLanguages[currentPage]);
			if (currentFlagView != null) {
				currentFlagView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void loadData() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				chageTabBg();
			}
		});

		HelpUtil.buildWaitDialog(context);
		HelpUtil.setCancelable();
		// load() runs off the UI thread on this page's own copies of the page and language
		// position; message 1 carries the page and the loaded language back.
		final int page = currentPage;
		final int postion = langagePostion;
		new Thread() {
			public void run() {
				final Language loaded = load(page, postion);
				handler.post(new Runnable() {

					@Override
					public void run() {
						handler.obtainMessage(1, page, 0, loaded).sendToTarget();
					}
				});
			}
		}.start();
	}

	/**
	 * Returns the page index for a menu name; a name that is not found gives page 0.
	 */
	private int getPage(String languageName) {
		for (int i = 0; i < sortedLanguages.length; i++) {
			if (languageName.equals(sortedLanguages[i])) {
				return i;
			}

		}
		return 0;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Index of the selected page, from 0 to 7, into sortedLanguages and the per-page arrays.
	 */
	private int currentPage = 0;

	@Override
	public void onPageSelected(int position) {
		// currentPage must be set before loadData, which hands it to load() and message 1.
		currentPage = position;
		resetCurrentPage(position);
		loadData();
	}

	/**
	 * Index into the unsorted langageStr, which names the preferences file and asset to load; it
	 * generally differs from currentPage.
	 */
	private int langagePostion;

	/**
	 * If newLangageStr is [c,a,b,…] and langageStr is [a,b,c,…], page 0 is "c", so the position
	 * becomes 2 and "category_preferences3" is loaded. If no name matches, the previous position
	 * is kept.
	 */
	private void resetCurrentPage(int page) {
		String lan = newLangageStr[page];
		for (int i = 0; i < langageStr.length; i++) {
			if (lan.equals(langageStr[i])) {
				langagePostion = i;
				break;
			}
		}
	}

}
