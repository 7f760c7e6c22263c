/*
 * Fetches one file (mFileUrl) or a list of files (mFileUrlList) over HTTP into a folder, naming
 * each by its URL's last path segment. setFolderPath must run first, because downloads and the
 * cache check read mFolder and mFolderPath. Names and absolute paths are computed once and kept,
 * so a later setFileUrl or list change does not alter them. Before writing, each download compares
 * the server's content length with any same-named file in the folder and skips the file when they
 * match.
 */
package com.cynolia.app.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NewDownloader {
    String mFolderPath;
    File mFolder;
    String mFileName;
    String mFileAbsolutePath;
    String mFileUrl;
    private static final String TAG = "NewDownload";
    private int BUFFERLENGTH=1024;
    ArrayList<String> mFileUrlList = new ArrayList<String>();
    String[] mFileNames;
    String[] mFileAbsolutePaths;
    
    
    /**
     * Appends a separator when missing, so "/sdcard/img" and "/sdcard/img/" both give
     * "/sdcard/img/". Returns false when the path is an existing plain file, leaving mFolderPath
     * unchanged, or when mkdirs fails, in which case mFolderPath is still set.
     */
    public boolean setFolderPath(String path) {
	if (!path.endsWith(File.separator)) {
	    path = path + File.separator;
	}
	
	mFolder = new File(path);
	if (mFolder.exists()) {
	    if (mFolder.isDirectory()) {
		mFolderPath = path;
		return true;
	    } else {
		System.out.print(TAG + "mFolder is exist but not a directory");
		return false;
	    }
	} else {
	    mFolderPath = path;
	    return mFolder.mkdirs();
	}
    }
    public void setFileUrl(String url) {
	mFileUrl = url;
    }

    public String getFileName() throws Exception {
	if (mFileUrl == null) {
	    throw new Exception(TAG + "    please setFileUrl first");
	}
	// Cached after the first call, so a later setFileUrl keeps returning the first name.
	if (mFileName == null)
	    mFileName = getFileNameFromUrl(mFileUrl);
	return mFileName;
    }

    public String getAbsolutePath() throws Exception {
	if (mFileAbsolutePath == null)
	    mFileAbsolutePath = getFileAbsolutePathFromName(getFileName());
	return mFileAbsolutePath;
    }
    
    /**
     * Throws when the list is empty. Otherwise the array is built once, so URLs added after the
     * first call are not covered.
     */
    public String[] getFileNames() throws Exception{
	if (mFileUrlList.size() == 0) {
	    throw new Exception(TAG + "   UrlList.size == 0 please addFileUrlToList");
	} else {
	    if (mFileNames == null) {
		mFileNames = new String[mFileUrlList.size()];
		for (int i = 0; i < mFileNames.length; i++) {
		    mFileNames[i] = getFileNameFromUrl(mFileUrlList.get(i));
		}
	    }
	    return mFileNames;
	}
    }
    
    public String[] getAbsolutePaths() throws Exception{
	if(mFileAbsolutePaths == null){
	    String[] fileNames = getFileNames();
	    mFileAbsolutePaths = new String[fileNames.length];
	    for(int i=0;i<fileNames.length;i++){
		mFileAbsolutePaths[i] = getFileAbsolutePathFromName(fileNames[i]);
	    }
	}	
	return mFileAbsolutePaths;
    }

    public void clearFileUrlList() {
	mFileUrlList.clear();
    }

    public void addFileUrlToList(String url) {
	mFileUrlList.add(url);
    }

    public void addFileUrlsToList(String[] urls) {
	for (int i = 0; i < urls.length; i++) {
	    mFileUrlList.add(urls[i]);
	}
    }

    /**
     * Connects first so the content length is known, then writes the body only when
     * checkSameFileInFolder finds no match. Stream failures are printed, while URL and connection
     * errors are thrown to the caller.
     */
    public void downloadFile() throws Exception {
	String fileName = getFileName();
	String fileAbsolutePath = getAbsolutePath();
	InputStream input = null;
        FileOutputStream fos=null;
	
	URL url = new URL(mFileUrl);
	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.connect();
        // getContentLength returns -1 when the server sends no length, which never equals a file
        // size, so such a file is fetched every time.
        int fileLength = conn.getContentLength();
        if(!checkSameFileInFolder(fileName, fileLength)){
    	File cacheFile=new File(fileAbsolutePath);
        try {
        	 input = conn.getInputStream();
            	 fos=new FileOutputStream(cacheFile);
              byte[]buffer=new byte[BUFFERLENGTH];
           	  int len;
           	  while((len=input.read(buffer))!=-1){
           	  fos.write(buffer, 0, len);
           	  }
           	  System.out.println(fileName+"  download finsh");
           	 fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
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

    /**
     * Loops over the list in order with one connection per URL. Here getInputStream sits outside
     * the try, so its failure ends the loop and the later URLs are not fetched.
     */
    public void downloadFiles() throws Exception {
	String[] fileNames = getFileNames();
	String[] fileAbsolutePaths = getAbsolutePaths();
	for (int i = 0; i < fileNames.length; i++) {
	    URL url = new URL(mFileUrlList.get(i));
	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	    conn.connect();
	    int fileLength = conn.getContentLength();
	    if(!checkSameFileInFolder(fileNames[i], fileLength)){
	    File cacheFile = new File(fileAbsolutePaths[i]);
	        InputStream input = null;
	        FileOutputStream fos=null;              
	        	 input = conn.getInputStream();            
	              try {
				fos=new FileOutputStream(cacheFile);
	              byte[]buffer=new byte[BUFFERLENGTH];
	           	  int len;
	           	  while((len=input.read(buffer))!=-1){
	           	  fos.write(buffer, 0, len);
	           	  }
	           	  System.out.println(fileNames[i]+"  download finsh");
	           	 fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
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
    }
    /**
     * Returns true only when a file of that exact name exists, is non-empty and its length equals
     * fileLength. A 2048-byte file with fileLength 2048 is kept; with 2000 it is downloaded again,
     * and a 0-byte file always is. The folder listing is read fresh on each call.
     */
    public boolean checkSameFileInFolder(String fileName, int fileLength){
	boolean isSame=false;
	String[]folderNewfiles = mFolder.list();
	for(int i=0;i<folderNewfiles.length;i++){
	    if(fileName.equals(folderNewfiles[i])){
		File file =new File(mFolder.getAbsolutePath()+File.separator+fileName);
		System.out.println(" file download check "+fileName+file.length()+"     "+fileLength);
	        if(file.length()!=0){
		    if(file.length()==fileLength){
			isSame=true;
		    }else{
			System.out.println("false\u3000same  download");
		    }
	        }
	        else {
		System.out.println("false\u3000same  download");
	        }
        	return isSame;
	    }
	}
	System.out.println("false\u3000same  download");
        return isSame;
    }
    
    private String getFileNameFromUrl(String url) {
	int urlfileNameStart = url.lastIndexOf("/") + 1;
	return url.substring(urlfileNameStart, url.length());
    }
public String getFileAbsolutePathFromName(String fileName) {
//remember to add '/' or add File.separator when change the method
    return mFolderPath + fileName;
}
}
