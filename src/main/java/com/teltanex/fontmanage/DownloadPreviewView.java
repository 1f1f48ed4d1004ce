/*
 * Previews one font as a list of six rows at growing sizes, drawn either from a cached preview
 * image or as the font's name in text. getView inflates the layout and takes the first font of the
 * given Language. When no font file path is given, it looks for a cached preview image under the
 * SD path; if there is none, it asks FontManage to fetch one and passes itself as the callback.
 * callback refreshes the adapter through the handler, so the rows are rebuilt from the image.
 * change and stopLoadDatThread both set isDownloaded, which stops rows from reading the cached
 * image; after change, rows show the font's name in a typeface loaded from a file.
 */
package com.teltanex.fontmanage;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltanex.fontmanage.listener.LoadDataCallback;
import com.teltanex.fontmanage.manager.FontManage;
import com.teltanex.fontmanage.model.Font;
import com.teltanex.fontmanage.model.Language;
import com.teltanex.fontmanage.request.GetDownloadPicRequest;
import com.teltanex.fontmanage.request.GetFactoryPicRequest;
import com.teltanex.fontmanage.request.IRequest;
import com.teltanex.fontmanage.util.FileUtil;
import com.teltanex.fontmanage.util.HelpUtil;

import java.io.File;

public class DownloadPreviewView implements LoadDataCallback{
	
	private Activity context;
	private Handler handler;
	private ThisAdapter thisAdapter;
	private View view;
	private Language language;
	private Font font;
	private boolean isDownloaded=false;
	private String fontPath;
	public ListView listview;
	
	/**
	 * The Handler must exist before getDownloadPreview runs, because the cached-image branch posts
	 * through it. With a non-empty fontPath no fetch starts, and rows keep trying the cached image
	 * until isDownloaded is set.
	 */
	public View getView(final Activity context,Language language,String fontPath){
		this.context = context;
		this.language = language;
		initView();
		handler = new Handler();
		this.fontPath = fontPath;
		if(TextUtils.isEmpty(fontPath)){
			getDownloadPreview();
		}
		return view;
	}
	
	private void initView(){
		view = LayoutInflater.from(context).inflate(R.layout.activity_download_preview, null);
		listview = (ListView) view.findViewById(R.id.history_listview);
		// The Language must hold at least one child font, or get(0) throws.
		font = language.getLanguageChildList().get(0);
		thisAdapter = new ThisAdapter();
		listview.setAdapter(thisAdapter);
	}
	
	private void getDownloadPreview(){
		// The cached preview lives at the SD path plus "/ru_font/preview/" plus the font's preview
		// name. When that file exists, the refresh is posted, so it runs after getView has
		// returned the view.
		if(new File(new StringBuilder().append(FileUtil.getSDPath(context)).append("/ru_font/preview/").append(font.getFontDownloadPreview()).toString()).exists()){
			handler.post(new Runnable(){
				@Override
				public void run() {
					callback(0);
				}
			});
		}else{
			// A positive id picks the downloadable-font request keyed by id; zero or a negative id
			// picks the factory-font request keyed by font name.
			if(font.getId()>0){
				FontManage.getInstance().webServerRequest(context, new GetDownloadPicRequest(IRequest.GET_DOWNLOADPREVIEW, font.getId(), font.getFontDownloadPreview(), 1), this);
			}else{
				FontManage.getInstance().webServerRequest(context, new GetFactoryPicRequest(IRequest.GET_FACTORYFONT, font.getFontName(), font.getFontDownloadPreview(), 0l), this);
			}
		}
	}
	
	/**
	 * Setting isDownloaded moves every row to typeface rendering. Replacing font changes the name
	 * shown and what getItem returns.
	 */
	public void change(String fontPath,Font font){
		this.isDownloaded = true;
		this.fontPath = fontPath;
		this.font = font;
		thisAdapter.notifyDataSetChanged();
	}
	
	public void stopLoadDatThread(){
		this.isDownloaded = true;
	}
	
	
	class ThisAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count is fixed at six; each row is the same preview, scaled by its position.
			return 6;
		}

		@Override
		public String getItem(int position) {
			return font.getFontDownloadPreview();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.activity_download_preview_item, null);
			TextView preview_item_img = (TextView) view.findViewById(R.id.preview_item_img);
			if(!isDownloaded){
				// Any exception while loading or laying out the image falls back to the same text
				// rendering used when the image is null.
				try {
					Drawable d = Drawable.createFromPath(new StringBuilder().append(FileUtil.getSDPath(context)).append("/ru_font/preview/").append(font.getFontDownloadPreview()).toString());
					if(d!=null){
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview_item_img.getLayoutParams();
						// With m the value from getMobileParams, width scales by 0.5+position/3,
						// and height and margins by 0.5+position/6. At position 3 the width is
						// 90*m*1.5 = 135m and the height is 30*m*1.0 = 30m.
						params.width= (int) (90*HelpUtil.getMobileParams(context, 2)*(0.5+position/3f));
						params.height= (int) (30*HelpUtil.getMobileParams(context, 2)*(0.5+position/6f));
						params.bottomMargin = (int) (10*HelpUtil.getMobileParams(context, 2)*(0.5+position/6f));
						params.topMargin = (int) (10*HelpUtil.getMobileParams(context, 2)*(0.5+position/6f));
						preview_item_img.setLayoutParams(params);
						preview_item_img.setBackgroundDrawable(d);
					}else{
						// The multiplier is 1.5 for row 0 and position+1 for the other rows,
						// giving 2 to 6. It is applied to the view's current pixel size divided by
						// m and truncated to int. Example: a 30 px size with m=2 at position 2
						// gives (int)(3*15) = 45.
						preview_item_img.setTextSize((int)((position==0?1.5:position+1)*(preview_item_img.getTextSize()/HelpUtil.getMobileParams(context, 2))));
						preview_item_img.setText(font.getFontName());
					}
					
				} catch (Exception e) {
					preview_item_img.setTextSize((int)((position==0?1.5:position+1)*(preview_item_img.getTextSize()/HelpUtil.getMobileParams(context, 2))));
					preview_item_img.setText(font.getFontName());
				}
			}else{
				// An empty fontPath keeps the default typeface. Any exception is swallowed, and
				// the row keeps whatever was set before the failure.
				try{
					if(!TextUtils.isEmpty(fontPath)){
						Typeface tf = Typeface.createFromFile(fontPath);  
						preview_item_img.setTypeface(tf);  
					}
					preview_item_img.setTag(new StringBuilder().append(position).toString());
					preview_item_img.setTextSize((int)((position==0?1.5:position+1)*(preview_item_img.getTextSize()/HelpUtil.getMobileParams(context, 2))));
					preview_item_img.setText(font.getFontName());
				}catch(Exception e){

				}
			}
			
			return view;
		}

	}

	@Override
	public void callback(Integer commandId) {
		// The callback may arrive on whichever thread FontManage uses; posting keeps
		// notifyDataSetChanged on the handler's thread.
		handler.post(new Runnable(){
			@Override
			public void run() {
				thisAdapter.notifyDataSetChanged();
			}
		});
	}

}
