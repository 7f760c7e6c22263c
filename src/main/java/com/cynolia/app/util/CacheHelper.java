package com.cynolia.app.util;

import com.google.gson.Gson;
import com.cynolia.app.AppInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;

/**
 * 缓存帮助类
 */
public class CacheHelper {
	
	/**
	 * 从缓存中获取数据
	 * @param key
	 * @return
	 */
	public static String Get(CacheKeys key){
		
		// The enum constant's name is the key, so ProductList and the string key "productlist"
		// resolve to the same file.
		return Read(key + "");
	}
	
	/**
	 * 从缓存中获取数据
	 * @param path
	 * @return
	 */
	public static String Get(String path){
		
		return Read(path);
	}
	
	/**
	 * 从缓存中获取数据
	 * @param path
	 * @return
	 */
	public static <T> T Get(String path, Class<T> classOfT) {
		// Null when nothing is cached, the text is empty or Gson throws; exceptions are only
		// printed.
		T result = null;
		try {
			
			String json = Get(path);

			if (json != null && !json.isEmpty()) {

				Gson gs = new Gson();

				result = gs.fromJson(json, classOfT);
			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}
		return result;
	}
	
	/**
	 * 从缓存中获取数据
	 * @param path
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public static <T> T Get(String path, Type type) {
		T result = null;
		try {
			
			String json = Get(path);

			if (json != null && !json.isEmpty()) {

				Gson gs = new Gson();

				// The cast is unchecked, so a T that does not match type fails at the caller, not
				// inside this try.
				result = (T) gs.fromJson(json, type);
			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}
		return result;
	}
	
	/**
	 * 从缓存中获取数据
	 * @param key
	 * @return
	 */
	public static <T> T Get(CacheKeys key, Class<T> classOfT) {
		T result = null;
		try {
			
			String json = Get(key);

			if (json != null && !json.isEmpty()) {

				Gson gs = new Gson();

				result = gs.fromJson(json, classOfT);
			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}
		return result;
	}
	
	/**
	 * 从缓存中获取数据
	 * @param key
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "unchecked" })
	public static <T> T Get(CacheKeys key, Type type) {
		T result = null;
		try {
			
			String json = Get(key);

			if (json != null && !json.isEmpty()) {

				Gson gs = new Gson();

				result = (T) gs.fromJson(json, type);
			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}
		return result;
	}

    /**
     * 写入缓存
     * @param path
     * @param content
     * @return
     */
    public static boolean Add(String path, String content) {

        return Write(path.toLowerCase(), content);

    }

    /**
     * 写入缓存
     * @param path
     * @param obj
     * @return
     */
    public static boolean Add(String path, Object obj) {

        String content = new Gson().toJson(obj);

        return Add(path,content);
    }

	/**
     * 写入缓存
     * @param key
     * @param content
     * @return
     */
    public static boolean Add(CacheKeys key, String content) {

        return Write(key + "", content);

    }

    /**
     * 写入缓存
     * @param key
     * @param obj
     * @return
     */
    public static boolean Add(CacheKeys key, Object obj) {

        boolean result = false;

        // A null object writes nothing and returns false.
        if (obj == null) {

            return result;

        }

        try {

            String content = new Gson().toJson(obj);

            result = Add(key, content);

        } catch (Exception ex) {

            ex.printStackTrace();

        }

        return result;

    }
    
    /**
     * 移除缓存
     * @param key
     * @return
     */
    public static boolean Remove(CacheKeys key){
    	
    	return Remove(key + "");
    }
    
    /**
     * 移除缓存
     * @param path
     * @return
     */
    public static boolean Remove(String path){
    	
    	boolean result = false;
    	
    	try {
    		
    		// A blank path returns false; otherwise true is returned even when no file existed to
    		// delete.
    		if(path == null || path.trim().equals("")){
    			
    			return result;
    			
    		}
    		
    		String f_name = FileName(path);
    		
    		File file = new File(CacheDir(), f_name);
    		
    		if(file.exists()){
    			
    			file.delete();
    			
    		}
    		
    		result = true;
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}
    	return result;
    }
    
    /**
     * 删除所有缓存
     * @return
     */
    public static boolean RemoveAll(){
    	
    	boolean result = false;
    	
    	return result;
    }

    /**
     * 写入缓存
     * @param key
     * @param content
     * @return
     */
    private static boolean Write(String key, String content) {

        boolean result = false;

        BufferedWriter writer = null;

        try {

            if (key == null || content == null) {

                return result;

            }

            String f_name = FileName(key);

            File file = new File(CacheDir(), f_name);

            if (file.exists()) {

                file.createNewFile();

            }

            // FileOutputStream truncates an existing file, so each write replaces the whole entry.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "utf-8"));

            writer.write(content);

            result = true;

        } catch (IOException ex) {

            ex.printStackTrace();

        } finally {

            // Buffered content reaches the file here; a failure while flushing or closing is
            // printed and leaves result unchanged.
            if (writer != null) {

                try {

                    try {

                        writer.flush();

                    } finally {

                        writer.close();

                    }

                } catch (IOException ex) {

                    ex.printStackTrace();

                }
            }
        }

        return result;
    }

	/**
	 * 读取缓存
	 * @param key
	 * @return
	 */
	private static String Read(String key){

		String result = null;

		BufferedReader reader = null;

		try {

			if (key == null) {

				return result;

			}

			String f_name = FileName(key);

			File file = new File(CacheDir(), f_name);

			if (!file.exists()) {

				return result;

			}

			if (!file.isFile()) {

				return result;

			}

			// An empty file counts as no entry, the same as a missing one.
			if (file.length() == 0) {

				return result;

			}
			
			// 获取最后修改时间
			long modified_time = file.lastModified();
			
			// Age is measured from the last modification, so every Write restarts the three-day
			// window.
			long now_time = System.currentTimeMillis();
			
			long days = Helper.GetDays(modified_time, now_time);
			
			// 超过三天的缓存视为失效
			if(days >= 3){
				
				return result;
				
			}

			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "utf-8"));

			String line = null;

			// Each line is read back with "\n" appended, so "{}" returns as "{}\n" and CRLF
			// endings become LF.
			result = "";

			while ((line = reader.readLine()) != null) {

				result += line + "\n";

			}

		} catch (IOException ex) {

			ex.printStackTrace();

			// A read error yields null rather than the partial text.
			result = null;

		} finally {

			if (reader != null) {

				try {

					reader.close();

				} catch (IOException ex) {

					ex.printStackTrace();

				}

			}

		}

		return result;
	}

	/**
	 * 获取缓存文件物理名称
	 * @param key
	 * @return
	 */
	private static String FileName(String key) {

		String result = null;

		if (key == null) {

			return result;

		}

		// Keys are trimmed and lowercased before hashing, so " JSON_HOME" and "json_home" share
		// one cache file.
		result = Helper.MD5(key.trim().toLowerCase());

		return result;

	}

	/**
	 * 获得缓存文件夹
	 * @return
	 */
	private static File CacheDir() {

		File result = null;

		try {

			// On any exception this returns null, and callers then build the file from the hash
			// name alone.
			String cache_dir = AppInfo.Dir_Cache;

			result = new File(cache_dir);

			if (!result.exists()) {

				result.mkdirs();

			}

		} catch (Exception ex) {

			ex.printStackTrace();

			result = null;
		}

		return result;
	}
}
