/*
 * Turns a downloaded font into a MIUI theme package (.mtz) and holds the zip helpers it needs.
 * madeMIUIMTZ finds or extracts the font files and gets preview pictures, generating missing ones
 * by drawing text on the handler's thread through picGenerator. It then copies everything into
 * staging folders, zips them with zipFiles and deletes the staging folders. unZip and zipFiles can
 * also be used on their own.
 */
package com.teltanex.fontmanage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltanex.fontmanage.model.Font;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	
	/**
	 * Folder under the SD path that receives the finished .mtz file.
	 */
	public static final String MIUITHEMEPATH = "/MIUI/theme/";
	private static final int BUFF_SIZE = 2048; // 缓冲区大小
	
	/**
	 * 解压缩功能. 将ZipFile文件解压到destPath目录下.
	 * @return 没有解压出任何文件时返回true
	 * @throws IOException
	 */
	
	public static boolean unZip(Context context,String ZipPath,String destPath,String[] targetFilenames) throws IOException
	{
		// Collects one path per extracted file entry, and the method returns true exactly when
		// this list stays empty, including when the archive does not exist.
		List<String> fileNameList = new ArrayList<String>();
		if (new File(FileUtil.getSDPath(context)+ZipPath).exists()) 
		{
			ZipFile zipFile = null;
			String destDir = null;
			try 
			{
				// 打开压缩文件
				zipFile = new ZipFile(FileUtil.getSDPath(context)+ZipPath);
				Enumeration<?> entries = zipFile.entries();
				
				while (entries.hasMoreElements()) 
				{
					ZipEntry entry = (ZipEntry) entries.nextElement();
					String extension = ".ttf";
					// Entries whose name contains "font-en" become the English font; every other
					// entry gets plain ".ttf".
					if (entry.getName().indexOf("font-en")>-1) {
						extension = "_en.ttf";
					}
					// The target is built from the archive's own name rather than the entry's, so
					// "/ru_font/font/Song.apk" becomes ".../ru_font/font/Song.ttf" or
					// "Song_en.ttf", and each later selected entry replaces the one before.
					destDir = FileUtil.getSDPath(context)+destPath+new File(FileUtil.getSDPath(context)+ZipPath).getName().replace(".apk", extension);
					File file = new File(destDir);
					// 如果是文件夹，就创建个文件夹
					if (entry.isDirectory()) 
					{
						// Folders are made only when no filter is given.
						if (targetFilenames == null || targetFilenames.length < 1) 
						{
							file.mkdirs();
						}
					}
					else
					{
						// With a filter, only file entries that HelpUtil.isContain matches against
						// targetFilenames are extracted.
						if (targetFilenames != null && targetFilenames.length >0 && !HelpUtil.isContain(targetFilenames, entry.getName())) 
						{
							continue;
						}
						
						fileNameList.add(destDir);
						// 将压缩文件内容写入到这个文件中
						// 父目录不存在时，创建父目录
						File parent = file.getParentFile();
						if (!parent.exists()) 
						{
							parent.mkdirs();
						}
						
						// An existing target is removed so the copy starts from an empty file.
						if (file.exists()) 
						{
							file.delete();
						}
						InputStream is = zipFile.getInputStream(entry);
						FileOutputStream fos = new FileOutputStream(file);
						
						try
						{
							byte[] buf = new byte[BUFF_SIZE];
							while (true) 
							{  
								int readedBytes = is.read(buf);  
								// A read of zero or less ends the copy; both streams are closed
								// also when reading or writing throws.
								if (readedBytes <= 0) 
								{
									break;  
								}
								fos.write(buf, 0, readedBytes);
							} 
						}
						finally
						{
							fos.close();
							is.close();
						}
					}
				}
				zipFile.close(); 

			} 
			catch (IOException ioe) 
			{
				ioe.printStackTrace();
				throw ioe;
			}
			finally
			{
				if (zipFile != null) 
				{
					zipFile.close();
				}
			}
		}
		if (fileNameList.size()==0) 
		{
			return true;
		}
		return false;
	}
	
	
	
	
	 
    /**
     * 多文件打包
     * @param resFileList 要打包的文件集合
     * @param zipFile     打包结果文件
     * @throws Exception
     */
    public static void zipFiles(Collection<File> resFileList, File zipFile) throws Exception {
        // Each item in the collection becomes a top-level name in the archive, and folders are
        // walked recursively.
        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE));
        try {
            for (File resFile : resFileList) {
                zipFile(resFile, zipout, "");
            }
        } finally {
            zipout.close();
        }
    }
    /**
     * 文件打包，出错时只打印异常
     * @param resFile   需要打包的文件或文件夹
     * @param zipout    压缩的目的文件
     * @param rootpath  压缩的文件路径
     */
    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) {
        // Builds the entry path from the parent path; for example, "" with "fonts" gives "fonts",
        // and "fonts" with "Arial.ttf" gives "fonts/Arial.ttf" on Android.
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator) + resFile.getName();
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            for (File file : fileList) {
                zipFile(file, zipout, rootpath);
            }
        }
        else {
            byte buffer[] = new byte[BUFF_SIZE];
            BufferedInputStream in;
            // Failures here are only printed, so zipFiles still finishes and the archive can lack
            // the file.
            try {
                in = new BufferedInputStream(new FileInputStream(resFile), BUFF_SIZE);
                try {
                    zipout.putNextEntry(new ZipEntry(rootpath));
                    int realLength;
                    while ((realLength = in.read(buffer)) != -1)
                    {
                        zipout.write(buffer, 0, realLength);
                    }
                    zipout.flush();
                    zipout.closeEntry();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    in.close();
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            
        }
    }	
	
	
	/**
	 * Returns "ok" on success, otherwise a message to show the user. It must run off the handler's
	 * thread, because picGenerator blocks until that thread has drawn the picture.
	 */
	public static String madeMIUIMTZ(Context context,Font font,final TextView pre_png,final TextView thum_png,final float density,Handler handler)
	{
		String err = "ok";
		String fontfile = font.getFontFile();
		String fontfilename;
		// Gives the base name, for example "/sdcard/a/Song.ttf" gives "Song" and "Song.apk" gives
		// "Song". A bare .ttf is used directly and has no English variant.
		if (fontfile.lastIndexOf(".ttf")>-1) 
		{
			fontfilename = fontfile.substring(fontfile.lastIndexOf("/")+1, fontfile.lastIndexOf(".ttf"));
		}
		else
		{
			fontfilename = fontfile.replace(".apk", "");
		}
		
		String fontfilepath = FileUtil.getSDPath(context)+"/ru_font/font/";
		String preview,thum,ttfPath,ttfen;
		//确定中文和英文字体文件的路径
		if (fontfile.lastIndexOf(".ttf")>-1) 
		{
			ttfPath = fontfile;
		}
		else
		{
			ttfPath = FileUtil.fileFilter(new File(fontfilepath), fontfilename+".ttf");
		}
		
		if (fontfile.lastIndexOf(".ttf")>-1) 
		{
			ttfen = "";
		}
		else
		{
			ttfen = FileUtil.fileFilter(new File(fontfilepath), fontfilename+"_en.ttf");
		}
		
		// For an .apk font, files not yet extracted are unpacked from the font's own package and
		// then looked up again.
		if (fontfile.lastIndexOf(".ttf")<0) 
		{
			if (TextUtils.isEmpty(ttfPath)) 
			{
				try {
					unZip(context, "/ru_font/font/"+fontfilename+".apk", "/ru_font/font/", new String[]{"assets/fonts"});
					ttfPath = FileUtil.fileFilter(new File(fontfilepath), fontfilename+".ttf");
				} catch (IOException e1) {
					return "字体文件丢失，请重新下载";
				}
			}
			if (TextUtils.isEmpty(ttfen)) 
			{
				try {
					unZip(context, "/ru_font/font/"+fontfilename+".apk", "/ru_font/font/", new String[]{"assets/font-en"});
					ttfen = FileUtil.fileFilter(new File(fontfilepath), fontfilename+"_en.ttf");
				} catch (IOException e1) {
					return "字体文件丢失，请重新下载";
				}
			}
		}
		
		// Without any font file there is nothing to draw the pictures with.
		if (TextUtils.isEmpty(ttfPath) && TextUtils.isEmpty(ttfen)) 
		{
			return "字体文件丢失，请重新下载";
		}
		
		preview = font.getFontDownloadPreview();
		thum = font.getFontDownloadThum();
		
		// When the font has no picture names, the default names are used, which are also the names
		// MIUI expects inside the package.
		preview = FileUtil.getSDPath(context)+"/ru_font/preview/" + (TextUtils.isEmpty(preview) ? "preview_fonts_small_0.png" : preview);
		thum = FileUtil.getSDPath(context)+"/ru_font/thum/" + (TextUtils.isEmpty(thum) ? "preview_fonts_0.png" : thum);
		
		//生成图片
		boolean result = true;
		// A fresh instance carries the handler for picGenerator, which reads it from the instance
		// field.
		ZipUtils zipUtils = new ZipUtils();
		zipUtils.handler = handler;
		// A picture is drawn only when a view is given and the file is missing. The result ends up
		// holding the last generation attempted, drawn with the main font, or the English one if
		// the main font is missing.
		if (pre_png!=null &&  !new File(preview).exists()) 
		{
			pre_png.setTag("pre_png");
			result = zipUtils.picGenerator(pre_png, density, TextUtils.isEmpty(ttfPath) ? ttfen : ttfPath, preview);
		}
		
		if (thum_png!=null &&  !new File(thum).exists()) 
		{
			thum_png.setTag("thum_png");
			result = zipUtils.picGenerator(thum_png, density, TextUtils.isEmpty(ttfPath) ? ttfen : ttfPath, thum);
		}
		
		if (result) 
		{
			File fonts = FileUtil.newFile(context, "/ru_font/font/fonts/", "");
			File prethum = FileUtil.newFile(context, "/ru_font/font/preview/", "");
			
			// Because of short-circuiting, the English copy is tried only when the main font is
			// empty or its copy failed.
			if (!TextUtils.isEmpty(ttfPath) && FileUtil.copyFile(ttfPath, fonts.getAbsolutePath()+"/Arial.ttf")
					|| !TextUtils.isEmpty(ttfen) && FileUtil.copyFile(ttfen, fonts.getAbsolutePath()+"/Arial-en.ttf"))
			{
				if (FileUtil.copyFile(preview, prethum.getAbsolutePath()+"/preview_fonts_small_0.png")
						&& FileUtil.copyFile(thum, prethum.getAbsolutePath()+"/preview_fonts_0.png")) 
				{
					List<File> flist = new ArrayList<File>();
					flist.add(fonts);
					flist.add(prethum);
					try {
						// The package is named after the font and holds the "fonts" and "preview"
						// folders.
						zipFiles(flist, FileUtil.newFile(context,MIUITHEMEPATH , fontfilename+".mtz"));
					} catch (Exception e) {
						return "主题打包出错，请重试";
					}
					// The staging folders are removed only after packing succeeds.
					FileUtil.deleteFile(context, "/ru_font/font/fonts");
					FileUtil.deleteFile(context, "/ru_font/font/preview");
				} 
				else
				{
					err = "字体图片丢失，请重新下载";
				}
			}
			else
			{
				err = "字体文件丢失，请重新下载";
			}
		}
		return err;
	}
	
	
	/**
	 * Thread that owns the views, set by madeMIUIMTZ before any picture is drawn.
	 */
	private Handler handler;
	/**
	 * Draws the view's text in the given font and saves it as a PNG at Path.
	 */
	private boolean picGenerator(final TextView tv,final float density,final String ttfpath,final String Path)
	{
		// The drawing runs on the handler's thread, so this waits until the picture is saved and
		// returns whether it was; madeMIUIMTZ must not run on the handler's thread.
		final boolean[] saved = new boolean[1];
		final CountDownLatch done = new CountDownLatch(1);
		boolean posted = handler.post(new Runnable() {
			public void run() 
			{
				Bitmap bitmap = null;
				// The tag set by madeMIUIMTZ selects the starting size: 50 for "pre_png", 30 for
				// anything else.
				if ("pre_png".equals(tv.getTag().toString())) 
				{
					tv.setTextSize(50);
				}
				else
				{
					tv.setTextSize(30);
				}
				
				while(bitmap == null)
				{
					// setTextSize takes sp while getTextSize returns pixels, so dividing by
					// density gives the current size back. For example, 100 px at density 2.0
					// becomes 48, and each failed capture shrinks the text by 2 more.
					tv.setTextSize(tv.getTextSize()/density - 2);
					tv.setTypeface(Typeface.createFromFile(ttfpath));
					// A null bitmap means the drawing cache could not be built at this size, so
					// the loop tries again with smaller text.
					bitmap = convertViewToBitmap(tv);
					if (bitmap !=null) 
					{
						saved[0] = savePic(bitmap, Path);
					}
				}
				// Counted down only after the save, so the waiting caller sees the final value.
				done.countDown();
			}
		});
		if (!posted) 
		{
			return false;
		}
		try 
		{
			done.await();
		} 
		catch (InterruptedException e) 
		{
			return false;
		}
		return saved[0];
	}
	/**
	 * Measures the view with no limits so it takes the natural size of its text, lays it out, then
	 * captures the drawing cache.
	 */
	private Bitmap convertViewToBitmap(View view) 
	{
		Bitmap bitmap = null;
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitm = view.getDrawingCache();
		if (bitm !=null) 
		{
			// Passing the cache through PNG bytes produces a separate decoded bitmap rather than
			// the view's own cache.
			InputStream isBm = Bitmap2InputStream(bitm);
			bitmap = InputStream2Bitmap(isBm);
		}
		return bitmap;
	}
	private InputStream Bitmap2InputStream(Bitmap bm) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
	private Bitmap InputStream2Bitmap(InputStream is) {

		return BitmapFactory.decodeStream(is);
	}
	
	/**
	 * Returns true when the file already exists or was written, and false for a null bitmap or any
	 * exception.
	 */
	private boolean savePic(Bitmap bitmap,String Path)
	{
		if (bitmap!=null) 
		{
			try 
			{
				if (!new File(Path).exists()) 
				{
					FileOutputStream fileOutputStream = new FileOutputStream(Path);
				    if (fileOutputStream != null && !bitmap.isRecycled()) 
				    {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
						fileOutputStream.flush();
						fileOutputStream.close();
				    }
				    // Pauses 300 ms after each write, holding up the handler's thread for that
				    // time.
				    Thread.sleep(300);
				}
				return true;
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
		return false;
	}
	
	
}
