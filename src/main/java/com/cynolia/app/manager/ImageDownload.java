/*
 * Shows an image in an ImageView using a new thread. A Bitmap already in the in-memory cache is
 * shown directly; otherwise NewDownloader fetches the file into the folder at path and the file is
 * decoded. UI work is posted through mHandler, which is bound to the thread that constructed this
 * object. A view tag captured at the start stops a stale image from being shown after the view
 * gets a new tag.
 */
package com.cynolia.app.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageDownload {
	Handler mHandler= new Handler();
	// Worker threads and the main thread both use it.
	Map<String,Bitmap> cache=Collections.synchronizedMap(new HashMap<String,Bitmap>());
	public void download(final ImageView view, final String path,final String url){
		new Thread(){
			public void run() {
				super.run();
				final Object tag=view.getTag();
				final NewDownloader downloader=new NewDownloader();
				downloader.setFolderPath(path);
				downloader.setFileUrl(url);
	            // More than 80 entries empties the whole cache, not just the oldest entries.
	            if(cache.size()>80){
	            	cache.clear();
	            }
				if(cache.containsKey(url)){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Bitmap bitmap = cache.get(url);
							// The tags are compared by reference, so a view whose tag object was
							// replaced is left untouched.
							if(tag==view.getTag()){
								view.setImageBitmap(bitmap);
							}	
						}
					});
				}else{
					try {
						downloader.downloadFile();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
					                Bitmap bitmap=BitmapFactory.decodeFile(downloader.getAbsolutePath());
					                cache.put(url,bitmap );
					                if(tag==view.getTag()){
					                	view.setImageBitmap(bitmap);
					                }
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				}
		}.start();
	}

}
