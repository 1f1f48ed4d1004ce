package com.teltanex.fontmanage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltanex.fontmanage.R;
import com.teltanex.fontmanage.model.Ad;
import com.teltanex.fontmanage.service.DownloadService;

import java.util.List;

public class AdMainPagerAdapter extends PagerAdapter {

	private List<Ad> adList;
	private ViewPager viewpager;
	private Context context;

	public AdMainPagerAdapter(Context context, List<Ad> adList,
			ViewPager viewpager) {
		this.context = context;
		this.adList = adList;
		this.viewpager = viewpager;
	}

	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView iv = new ImageView(context);
		iv.setAdjustViewBounds(false);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The tag lets the image callback locate this view with findViewWithTag. If two ads share
		// a URL, the first match receives the image.
		iv.setTag(adList.get(position).getWallpaperIconURL());
		container.addView(iv);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adList.get(position).getWallpaperDownloadURL()
						.toLowerCase().contains("market://")) {
					DownloadService.downGooglePlayFile(context, adList.get(position)
							.getWallpaperDownloadURL());
				}
			}
		});
		Drawable drawable = AdAsyncImageLoader.getImgInstance(context)
				.loadDrawable(adList.get(position).getWallpaperIconURL(),
						new AdAsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {

								// The view is looked up when the image arrives rather than
								// captured, so a page removed in the meantime yields null and is
								// skipped.
								View view = (View) viewpager
										.findViewWithTag(adList.get(position)
												.getWallpaperIconURL());

								if (imageDrawable != null && view != null) {
									view.setBackgroundDrawable(imageDrawable);
								}
							}

						});
		if (drawable != null) {
			iv.setBackgroundDrawable(drawable);
		} else {
			// Loading placeholder until the callback sets the real image.
			iv.setBackgroundResource(R.drawable.loading);
		}

		return iv;
	}
}
