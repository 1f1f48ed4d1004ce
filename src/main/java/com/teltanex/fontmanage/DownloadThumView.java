/*
 * Shows the thumbnail and uploader name for the first font of a Language, or a text sample drawn
 * in a font file. Without a fontPath, getView decodes a cached thumbnail found under
 * "/ru_font/thum/" and posts callback; if there is none, it asks FontManage to download one,
 * passing itself as the callback. callback runs instanceView, which hides the loading panel, shows
 * the thumbnail layout and decodes the cached file again if it exists. With a fontPath, change
 * applies that font to a sample text view and reveals the sample layout.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.listener.LoadDataCallback;
import com.teltanex.fontmanage.manager.FontManage;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.request.GetDownloadPicRequest;
import com.teltanex.fontmanage.request.GetFactoryPicRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.util.FileUtil;

import java.io.File;

public class DownloadThumView implements LoadDataCallback{

	private Activity context;
	private View view;
	private Handler handler;
	private Language language;
	private LinearLayout loading;
	private LinearLayout thum_layout;
	public TextView tv_uploadname1;
	public TextView tv_uploadname2;
	private ImageView thum_img;
	private Font font;
	private BitmapDrawable bitmap;
	public TextView tv_changed_font;
	
	/**
	 * The handler is created only on the empty-fontPath branch, the only path that posts through
	 * it.
	 */
	public View getView(final Activity context,Language language,String fontPath){
		this.context = context;
		this.language = language;
		initView();
		if(TextUtils.isEmpty(fontPath)){
			handler = new Handler();
			getDownloadThum();
		}else{
			change(fontPath);
		}
		return view;
	}
	
	private void initView(){
		view = LayoutInflater.from(context).inflate(R.layout.activity_download_thum, null);
		AdViewInit.AdMobSet(context, view);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		thum_img = (ImageView) view.findViewById(R.id.thum_img);
		tv_uploadname1 = (TextView) view.findViewById(R.id.tv_uploadname1);
		thum_layout = (LinearLayout) view.findViewById(R.id.thum_layout);
		thum_layout.setVisibility(View.GONE);
		tv_uploadname2 = (TextView) view.findViewById(R.id.tv_uploadname2);
		// The Language must hold at least one child font, or get(0) throws.
		font = language.getLanguageChildList().get(0);
	}

	
	/**
	 * callback does not post, so this runs on the thread that invokes callback; only the
	 * cached-thumbnail branch routes it through the handler. If the file is missing, the image is
	 * left as it was, but the uploader name is still set.
	 */
	private void instanceView(){
		loading.setVisibility(View.GONE);
		thum_layout.setVisibility(View.VISIBLE);
		tv_uploadname1.setText(font.getUploadUsername());
		if(new File(new StringBuilder().append(FileUtil.getSDPath(context)).append("/ru_font/thum/").append(font.getFontDownloadThum()).toString()).exists()){
			// Decodes again, replacing the bitmap that getDownloadThum decoded.
			bitmap = (BitmapDrawable) FileUtil.decodeBitmap(context, "/ru_font/thum/"+font.getFontDownloadThum());
			if(bitmap!=null){
				thum_img.setBackgroundDrawable(bitmap);
			}
		}
	}
	
	private void getDownloadThum(){
		if(new File(new StringBuilder().append(FileUtil.getSDPath(context)).append("/ru_font/thum/").append(font.getFontDownloadThum()).toString()).exists()){
			bitmap = (BitmapDrawable) FileUtil.decodeBitmap(context, "/ru_font/thum/"+font.getFontDownloadThum());
			handler.post(new Runnable(){
				@Override
				public void run() {
					callback(0);
				}
			});
		}else{
			// A positive id requests the downloadable thumbnail by id; otherwise the factory
			// request is keyed by font name.
			if(font.getId()>0){
				FontManage.getInstance().webServerRequest(context, new GetDownloadPicRequest(IRequest.GET_DOWNLOADTHUM, font.getId(), font.getFontDownloadThum(), 2), this);
			}else{
				FontManage.getInstance().webServerRequest(context, new GetFactoryPicRequest(IRequest.GET_FACTORYFONT, font.getFontName(), font.getFontDownloadThum(), 0l), this);
			}
		}
	}
	
	public void stopLoadDatThread(){
		// Only the bitmap reference is dropped; nothing else in this class is stopped here.
		bitmap = null;
	}

	@Override
	public void callback(Integer commandId) {
		instanceView();
	}
	
	/**
	 * If the file exists, its typeface goes to the sample text and the thumbnail layout is hidden.
	 * An empty path or missing file leaves the default typeface but still hides that layout. A
	 * RuntimeException shows the thumbnail layout instead. The finally block always sets the
	 * uploader name, hides loading and shows the sample layout.
	 */
	public void change(String fontPath){
		try {
			if(!TextUtils.isEmpty(fontPath)){
				if(new File(fontPath).exists()){
					tv_changed_font = (TextView) view.findViewById(R.id.tv_changed_font);
					Typeface tf = Typeface.createFromFile(fontPath);  
					tv_changed_font.setTypeface(tf);  
				}
			}
			thum_layout.setVisibility(View.GONE);
		} catch (RuntimeException e) {
			thum_layout.setVisibility(View.VISIBLE);
			 new Thread(){
				 @Override
				 public void run() {
				 }
			}.start();
		}finally{
			tv_uploadname2.setText(font.getUploadUsername());
			loading.setVisibility(View.GONE);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
			layout.setVisibility(View.VISIBLE);
		}
	}

}
