/*
 * Downloads a list of files into an existing folder, naming each by its URL's last path segment
 * and skipping names already in that folder. It reports to an Android Handler through Messages
 * whose arg1 echoes the caller's code. The constructor fixes the folder and the handler.
 * setURLArrsy must be called before any start method, and setDataList before the interval variant,
 * because they read urls and dataList by index. The folder listing is taken once per run, so files
 * written during that run are not in it. All work runs on the calling thread, and download
 * failures are printed rather than thrown.
 */
package com.cynolia.app.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class DownloadManager {
	File targetFile;
	String targetFilePath;
	String[] urls;
	String TAG="DownloadManager ";
	/**
	 * Snapshot of the folder's names, taken at the start of each run; matching is by exact name
	 * only, not by size or content.
	 */
	String[] cacheFileNames;
	ArrayList<String> urlList = new ArrayList<String>(); // 要下载的网络文件地址集合
	ArrayList<String> localFileList = new ArrayList<String>();
	static String downloadIsFinshMessageKey = "DownloadManagerIsDownloadFinsh";
	Handler handler=null;
	/**
	 * Holds one Bundle per URL, in the same order; the interval run rewrites each Bundle's "image"
	 * entry to the local file name.
	 */
	ArrayList<Bundle> dataList = new ArrayList<Bundle>();

	/**
	 * Throws unless the path exists and is a directory; targetFilePath keeps the path with a
	 * separator appended.
	 */
	public DownloadManager(String targetPath, Handler handler) throws Exception {
		targetFile = new File(targetPath);
		if (targetFile.exists() && targetFile.isDirectory()) {
			targetFilePath = targetPath + File.separator;
		} else {
			throw new Exception(TAG+"下载到的目标文件夹不存在");
		}

		this.handler=handler;
	}
	public void setURLArrsy(String urls[]){
        this.urls=urls;
	}
	public void setDataList(ArrayList<Bundle>list){
		this.dataList=list;
	}
	/**
	 * For each URL i, this sends a progress Message when i is a multiple of reportInterval, then
	 * finds fileNames[i] in the snapshot or downloads it; either way dataList.get(i) gets the bare
	 * file name under "image". With reportInterval 5 and 12 URLs, reports go out before images 0,
	 * 5 and 10, then one final Message after the loop. reportInterval must be positive, since zero
	 * makes i%reportInterval throw ArithmeticException.
	 */
	public void startToDownload(int arg,int reportInterval) {
		cacheFileNames=targetFile.list();
		boolean isInit = false;
		String fileNames[] = new String[urls.length];
		for (int i = 0; i <urls.length; i++) {
			int urlfileNameStart = urls[i].lastIndexOf("/") + 1;
			fileNames[i] = urls[i].substring(urlfileNameStart, urls[i].length());
		}
		for (int i=0;i<urls.length;i++) {
			System.out.println("开始下载第" + i + "张图片");
			// dataList must hold at least urls.length Bundles, or get throws
			// IndexOutOfBoundsException.
			Bundle tempData = dataList.get(i);
			// every reportInterval images, report progress to the handler
			if(i%reportInterval==0){
				Message m = handler.obtainMessage();
				m.arg1 = arg;
				 Bundle data = new Bundle();
				  data.putStringArray("fileNames", fileNames);
					// The whole dataList goes out only in the first report, under "adapter". Later
					// reports carry just the name array, so the receiver must keep the list from
					// the first one.
					if(!isInit){
						data.putParcelableArrayList("adapter", dataList);
						isInit = true;
					}

				  m.setData(data);
				  System.out.println("sendMessage1");
				  m.sendToTarget();
			}

			boolean isSame = false;
			for (int j = 0; j < cacheFileNames.length; j++) {
				if (fileNames[i].equals(cacheFileNames[j])) {
					 File fi =new File(fileNames[i]);
					 tempData.remove("image");
					 tempData.putString("image", fileNames[i]);
					System.out.println(fileNames[i]+"   photo same");
					isSame = true;
					break;
				}

			}
			if(!isSame){
			 InputStream input = null;
		        FileOutputStream fos=null;
	       File cacheFile=new File(targetFilePath+File.separator+fileNames[i]);
           tempData.remove("image");
		   tempData.putString("image", fileNames[i]);
	        try {
	        	 input = new URL(urls[i]).openStream();
	             if (input!= null) {
	            	 fos=new FileOutputStream(cacheFile);
	              byte[]buffer=new byte[4096];
	           	  int len;
	           	  while((len=input.read(buffer))!=-1){
	           	  fos.write(buffer, 0, len);
	           	  }
	           	  System.out.println(fileNames[i]+"  download finsh");
	           	 fos.flush();
	             }
			} catch (Exception e) {
				e.printStackTrace();
				// A partly written file is no cached copy.
				if(fos!=null){
					cacheFile.delete();
				}
			}
	        finally{
	        	try {
					if(input!=null){
						 input.close();
					}
				if(fos!=null){
					fos.close();
				}	
		        } catch (IOException e) {
	        	e.printStackTrace();
		       }
	        }
			}
		}
				Message m = handler.obtainMessage();
				m.arg1 = arg;
				Bundle data = new Bundle();
				data.putStringArray("fileNames", fileNames);
				// i=0 always triggers a report, so the final Message carries the list only when
				// urls is empty.
				if(!isInit){
					data.putParcelableArrayList("adapter", dataList);
				}
				m.setData(data);
				System.out.println("sendMessage2");
				m.sendToTarget();
	}
	
	/**
	 * Runs the same fetch-or-skip loop without touching dataList, then sends a single Message
	 * after all URLs that holds only the name array.
	 */
	public void startToDownload(int arg) {
		cacheFileNames=targetFile.list();
		String fileNames[] = new String[urls.length];
		for (int i = 0; i <urls.length; i++) {
			int urlfileNameStart = urls[i].lastIndexOf("/") + 1;
			fileNames[i] = urls[i].substring(urlfileNameStart, urls[i].length());
		}
		for (int i=0;i<urls.length;i++) {
			
			boolean isSame = false;
			for (int j = 0; j < cacheFileNames.length; j++) {
				if (fileNames[i].equals(cacheFileNames[j])) {
					System.out.println("photo same");
					isSame = true;
					break;
				}

			}
			if(!isSame){
			 InputStream input = null;
		        FileOutputStream fos=null;
	       File cacheFile=new File(targetFilePath+File.separator+fileNames[i]);
	        try {
	        	 input = new URL(urls[i]).openStream();
	            	 fos=new FileOutputStream(cacheFile);
	              byte[]buffer=new byte[4096];
	           	  int len;
	           	  while((len=input.read(buffer))!=-1){
	           	  fos.write(buffer, 0, len);
	           	  }
	           	  System.out.println(fileNames[i]+"  download finsh");
	           	 fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// A partly written file is no cached copy.
				if(fos!=null){
					cacheFile.delete();
				}
			}
	        finally{
	        	try {
					if(input!=null){
						 input.close();
					}
				if(fos!=null){
					fos.close();
				}	
		        } catch (IOException e) {
	        	e.printStackTrace();
		       }
				}
			}
		}
        Message m = handler.obtainMessage();
        m.arg1 = arg;
        Bundle data = new Bundle();
        data.putStringArray("fileNames", fileNames);
        m.setData(data);
        m.sendToTarget();
	}

	/**
	 * Downloads one URL into the folder, then sends a Message with empty data and arg1 = arg. The
	 * name scan only prints, so an existing file of the same name is overwritten.
	 */
	public void startToDownloadFile(String url,int arg) {
		cacheFileNames=targetFile.list();
			int urlfileNameStart = url.lastIndexOf("/") + 1;
			String fileName = url.substring(urlfileNameStart, url.length());
			for (int j = 0; j < cacheFileNames.length; j++) {
				if (fileName.equals(cacheFileNames[j])) {
					System.out.println("photo same");
					break;
				}
			}
			 InputStream input = null;
		        FileOutputStream fos=null;
	       File cacheFile=new File(targetFilePath+File.separator+fileName);
	        try {
	        	 input = new URL(url).openStream();
	            	 fos=new FileOutputStream(cacheFile);
	              byte[]buffer=new byte[4096];
	           	  int len;
	           	  while((len=input.read(buffer))!=-1){
	           	  fos.write(buffer, 0, len);
	           	  }
	           	  System.out.println(fileName+"  download finsh");
	           	 fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// A partly written file is no cached copy.
				if(fos!=null){
					cacheFile.delete();
				}
			}
	        finally{
	        	try {
					if(input!=null){
						 input.close();
					}
				if(fos!=null){
					fos.close();
				}	
		        } catch (IOException e) {
	        	e.printStackTrace();
		       }
			}

        Message m = handler.obtainMessage();
        m.arg1 = arg;
        Bundle data = new Bundle();
        m.setData(data);
        m.sendToTarget();
	}
}
