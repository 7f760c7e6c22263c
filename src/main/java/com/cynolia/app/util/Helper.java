/*
 * Static helpers shared across the app: they decide login from a non-null user id, route toasts
 * and Handler messages through App, and send remote log records on a background thread. They also
 * transform strings (URL and HTML decoding, MD5 hex, Unicode escapes, regex extraction, thumbnail
 * names). Other helpers read device state such as installed packages, storage mount state, network
 * connectivity and the app's own version, and convert dp/px, times and dates. Nothing is kept
 * here; the methods read AppInfo fields or the context from App.GetContext(), so those must be
 * ready before use, and most return null or false on null input or caught exceptions instead of
 * throwing.
 */
package com.cynolia.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cynolia.app.App;
import com.cynolia.app.AppInfo;
import com.cynolia.app.domain.DateInfo;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * app工具类
 * */
public class Helper {

    /**
     * 用户是否登陆
     * */
    public static boolean IsLogin() {
        // Login state comes only from AppInfo.USER_ID; any non-null id counts as logged in, so
        // logging out means setting it back to null.
        return AppInfo.USER_ID != null;
    }

    /**
     * 打印信息
     * */
    public static void Log(String tag, String msg) {
        // A null tag or message is dropped silently instead of being passed to android.util.Log.
        if (tag == null || msg == null)
            return;
        Log.i(tag, msg);
    }

    /**
     * 显示Toast提示
     * */
    public static void TipInfo(String msg) {
        // The toast is not shown here; the text is handed to App.SendMessage, and a null message
        // is ignored.
        if (msg != null)
            App.SendMessage(msg);
    }

    /**
     * 发送日志
     * */
    public static void Log(int cid,String name,String summary){
        // Shorthand that sends a remote log record with no code and no content.
        Log(cid,null,name,summary,null);
    }

    /**
     * 发送日志
     * */
    public static void Log(int cid,String code,String name,String summary){
        // Same as the five-argument form with content left null.
        Log(cid,code,name,summary,null);
    }

    /**
     * 发送日志
     * */
    public static void Log(final int cid,final String code, final String name,
                   final String summary, final String content) {
        // A zero cid or a null name means nothing is sent, and the caller gets no signal either
        // way.
        if (cid == 0 || name == null)
            return;

        // The arguments are captured as finals and the POST runs on a new thread per call, so the
        // caller never blocks on network I/O and failures are only printed.
        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    com.cynolia.app.domain.Log model = new com.cynolia.app.domain.Log();
                    // The record combines AppInfo's app id, version and device id with the
                    // caller's fields; ver becomes a string by concatenation.
                    model.tid = AppInfo.AppId;
                    model.cid = cid;
                    model.ver = "" + AppInfo.Version;
                    model.hid = AppInfo.ANDROID_ID;
                    model.name = name;
                    model.code = code;
                    model.summary = summary;
                    model.content = content;
                    // uid is filled only while a user is logged in (see IsLogin); otherwise it
                    // keeps the model's default.
                    if (AppInfo.USER_ID != null)
                        model.uid = AppInfo.USER_ID;

                    String url = "https://app.logs.example/api/log";
                    // The model is handed to HttpHelper.Post; the response text is only printed to
                    // stdout.
                    String res = HttpHelper.Post(url, model);

                    System.out.println("log " + res);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * 发送Message
     * */
    public static void SendMessage(int what) {
        // Forwards the code to App.SendMessage, which decides what the receiver does with it.
        App.SendMessage(what);
    }

    /**
     * 发送Message
     * */
    public static void SendMessage(int what, String msg) {
        // A null msg drops the message entirely instead of sending one without data.
        if (msg == null)
            return;

        Bundle bundle = new Bundle();
        // Receivers read the text back with getData().getString("data"), so the key must match on
        // both sides.
        bundle.putString("data", msg);
        Message message = new Message();
        message.setData(bundle);
        message.what = what;

        App.SendMessage(message);
    }

    /**
     * 发送Message
     * */
    public static void SendMessage(Message message) {
        App.SendMessage(message);
    }

    /**
     * URL Decode
     * */
    public static String URLDecoder(String info) {
        if (info == null) {
            return null;
        }
        String result = info;
        try {
            // Decodes percent escapes and '+' as UTF-8; if decoding throws, for example on a
            // malformed escape like "%zz", the input is returned unchanged.
            result = java.net.URLDecoder.decode(info, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * URL Encode
     * */
    public static String URLEncoder(String info) {
        if (info == null) {
            return null;
        }
        String result = info;
        try {
            // Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c"; on failure the input comes
            // back unchanged.
            result = java.net.URLEncoder.encode(info, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 将Html进行解码
     * */
    public static String HtmlDecode(String value) {
        if (value == null)
            return null;

        // &amp; is replaced last so an escaped entity decodes only one level: "&amp;lt;" becomes
        // "&lt;", not "<".
        return value.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                .replaceAll("&quot;", "\"").replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", "&");
    }

    /**
     * 字符串是否超过一定长度
     * */
    public static String MaxLength(String value, int length) {
        String result = null;

        // A null value or a non-positive length yields null; otherwise the string is cut to at
        // most length chars, e.g. ("abcdef", 3) gives "abc" and ("ab", 3) gives "ab".
        if (value != null && length > 0) {
            if (value.length() > length)
                result = value.substring(0, length);
            else
                result = value;
        }

        return result;
    }

    /** 计算MD5 */
    public static String MD5(String string) {
        // Returns the 32-char lowercase hex MD5 of the string's bytes in the default charset; only
        // NoSuchAlgorithmException is caught (returning null), so a null string throws.
        String result = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' }; // 用来将字节转换成 16 进制表示的字符
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");

            md.update(string.getBytes());
            byte[] bytes = md.digest(); // MD5 的计算结果是一个 128 位的长整数，
            // 用字节表示就是 16 个字节
            char hexChars[] = new char[16 * 2]; // 每个字节用 16 进制表示的话，使用两个字符，
            // 所以表示成 16 进制需要 32 个字符
            int k = 0; // 表示转换结果中对应的字符位置
            for (int i = 0; i < 16; i++) { // 从第一个字节开始，对 MD5 的每一个字节
                // 转换成 16 进制字符的转换
                byte byte0 = bytes[i]; // 取第 i 个字节
                // The byte is sign-extended to int before the shift, so the mask keeps the index
                // in 0..15: for byte 0xA7 the shift gives 0x0FFFFFFA, masked to 0xA, which is 'a',
                // and the low nibble gives '7'.
                hexChars[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
                hexChars[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换

            }
            result = new String(hexChars); // 换后的结果转换为字符串
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取缩略图
     * */
    public static String Thumb(String img) {
        String result = null;

        // Every "big." becomes "small.", e.g. "p/big.jpg" gives "p/small.jpg"; the escaped dot
        // leaves "bigX" alone, and a null img gives null.
        if (img != null)
            result = img.replaceAll("big\\.", "small\\.");

        return result;
    }

    /**
     * 获取缩略图
     * */
    public static ArrayList<String> Thumbs(ArrayList<String> imgs) {
        ArrayList<String> result = null;
        // Null or empty input is returned as the same reference; otherwise a new list is built and
        // the input list is left untouched.
        if (imgs == null || imgs.size() == 0)
            return imgs;

        result = new ArrayList<String>();

        int length = imgs.size();
        for (int i = 0; i < length; i++)
            result.add(Thumb(imgs.get(i)));

        return result;
    }

    /**
     * 是否已经安装应用
     * */
    public static boolean IsInstall(String name) {
        boolean result = false;

        // Scans every installed package for an exact name match; any failure, such as no context
        // yet, is printed and reported as not installed.
        try {
            PackageManager pm = App.GetContext().getPackageManager();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                if (packageInfo.packageName.equals(name)) {
                    result = true;
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 将dip/dp转换为pix (dip,dp:device independent pixels,设备独立像素)
     * */
    public static int Dip2Px(Context context, int dip) {
        // 获取当前手机的像素密度
        float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds positive results half up: 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5 px.
        return (int) (dip * scale + 0.5f); // 四舍五入取整
    }

    /**
     * 将pix转换为dip/dp (dip,dp:device independent pixels,设备独立像素)
     * */
    public static int Px2Dip(Context context, int px) {
        // 获取当前手机的像素密度
        float scale = context.getResources().getDisplayMetrics().density;

        // Same rounding in the other direction: 5 px at density 1.5 is about 3.33, plus 0.5
        // truncates to 3 dp.
        return (int) (px / scale + 0.5f); // 四舍五入取整
    }

    /**
     * True only for the fully mounted state; a read-only mount counts as not OK, as in
     * IsSdCardWritable.
     */
    public static boolean isSDcardOK(){
        String sdcardState=Environment.getExternalStorageState();
        if(sdcardState.equals(Environment.MEDIA_MOUNTED)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns the external storage root path, or null when isSDcardOK is false.
     */
    public static String getSDcardRoot(){
        if(isSDcardOK()){
            File sdcardDir=Environment.getExternalStorageDirectory();
            return sdcardDir.getAbsolutePath();
        }
        return null;
    }

    /**
     * 显示一段时间的toast
     */
    public static void showToast(Context context,String string){
        // Unlike TipInfo, this shows the toast directly, so it must be called on a thread with a
        // Looper.
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示一段时间的toast
     */
    public static void showToast(Context context,int stringid){
        Toast.makeText(context, stringid, Toast.LENGTH_SHORT).show();
    }

    /**
     * 查找字符串在指定字符串中的数量
     */
    public static int countMatches(String res, String findStr) {
        // A null source counts as zero matches, but a null or empty search string is rejected
        // because the count divides by its length.
        if (res == null) {  //测试输入是否为空
            return 0;
        }
        if (findStr == null || findStr.length() == 0) {  //测试搜索的字符串
            throw new IllegalArgumentException("The param findString cannot be null or 0 length.");
        }
        // Counts by how much removing every occurrence shrinks the string: in "aXbXc", removing
        // "X" drops 2 chars, and 2 / 1 = 2. Removal is non-overlapping, so "aaa" with "aa" gives
        // (3 - 1) / 2 = 1.
        return (res.length() - res.replace(findStr, "").length()) / findStr.length();
    }

    /**
     * 判断图片格式是否正确
     */
    public static boolean isImage(String name) {
        // The suffix check is case-sensitive, so "a.JPG" returns false; a null name throws.
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通知相册更新
     */
    public static boolean RegisterImage(String _dir, String _name) {
        // Broadcasts a media scan for the file only when both names are non-empty and the
        // directory and file exist; every other path returns false without side effects.
        if (_dir != null && !_dir.equals("")) {
            if (_name != null && !_name.equals("")) {
                File destDir = new File(_dir);
                if (destDir.exists()) {
                    File imgFile = new File(destDir, _name);
                    if (imgFile.exists()) {
                        Intent intent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(imgFile));
                        // The broadcast goes through the app-wide context from App.GetContext(),
                        // so no Activity is needed.
                        App.GetContext().sendBroadcast(intent);// 这个广播的目的就是更新图库

                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 字符串是否匹配
     *
     * @param input 输入字符串
     * @param regex 正则表达式
     * @return 是否匹配
     */
    public static boolean IsMatch(String input, String regex) {
        // Defaults to the containment search.
        return IsMatch(input, regex, true);
    }

    /**
     * 字符串是否匹配
     *
     * @param input     输入字符串
     * @param regex     正则表达式
     * @param iscontain 是否查找包含的
     * @return 是否匹配
     */
    public static boolean IsMatch(String input, String regex, boolean iscontain) {
        boolean matchs = false;
        if (input != null && regex != null) {
            // With iscontain the pattern is searched anywhere in input, case-insensitive with
            // DOTALL and MULTILINE; otherwise the whole lowercased input must match the regex with
            // no flags, so the regex has to be written for lowercase text. A null input or regex
            // yields false.
            if (iscontain) {

                Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
                Matcher matcher = pattern.matcher(input);

                matchs = matcher.find();
            } else {
                matchs = Pattern.matches(regex, input.toLowerCase());
            }

        }

        return matchs;
    }

    /**
     * Compiles with the same flags as IsMatch's search mode and returns an unstarted matcher, or
     * null if either argument is null; callers must call find() before reading groups.
     */
    public static Matcher GetMatcher(String input, String regex) {
        Matcher matcher = null;
        if (input != null && regex != null) {
            Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
            matcher = pattern.matcher(input);
        }
        return matcher;
    }

    /**
     * 从字符串中匹配出正则表达式
     *
     * @param input 输入字符串
     * @param regex 正则表达式
     * @return 匹配到的分组
     */
    public static String Match(String input, String regex, int group) {
        String result = null;

        Matcher matcher = GetMatcher(input, regex);
        if (matcher != null && matcher.find()) {
            // The group index is clamped to 0..groupCount, so -1 returns the whole match and 5 on
            // a one-group pattern returns group 1.
            if(group<0){
                group=0;
            }
            if(group>matcher.groupCount()){
                group=matcher.groupCount();
            }
            result = matcher.group(group);
        }

        return result;
    }

    /**
     * 截取字符串<br>
     * 允许一些则表达式,主要用于截取单个，再配合其他方法使用<br>
     * 常用正则表达式：<br>
     * .进行分割后的摘要<br>
     * (?&lt;=以.结尾)[^/]+(?=\.(?:html|aspx|shtml|pc|as|jsp|\$\$\$)$) <br>
     * .以/结尾<br>
     * [^/]+(?=\.(?:html|aspx|shtml|pc|as|jsp|\$\$\$)$)<br>
     * @param input   输入字符串
     * @param regex   正则表达式如： aa.*bb
     * @param isfirst 如果有多个值,是否是第一个,否则是最后一个
     * @return 截取正则表达式的结果
     */
    public static String Match(String input, String regex, boolean isfirst) {
        String result = null;
        Matcher matcher = GetMatcher(input, regex);
        if (matcher != null && matcher.find())
            result = isfirst ? matcher.group() : matcher.group(matcher.groupCount());
        return result;
    }

    /**
     * 提取最后一个分组
     * */
    public static String Match(String input, String regex) {
        // For "<Desc>(.*?)</Desc>" this returns the text between the tags, and for a pattern
        // without groups it returns the whole match.
        return Match(input, regex, false);
    }

    /**
     * string String to Escape Sequences of Unicode
     */
    public static String Escape(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0, len = string.length();

        while (i < len) {
            char chr = string.charAt(i);

            sb.append(String.format("\\u%04x", (int) chr));

            i++;
        }

        return sb.toString();
    }

    /**
     * string Escape Sequences of Unicode to String
     */
    public static String Unescape(String string) {
        if (string == null) {
            return null;
        }
        try {
            StringBuffer buffer = new StringBuffer();
            int i = 0;
            int length = string.length();

            while (i < length) {
                if (string.charAt(i) == '\\') {
                    // A backslash starts an escape only when u or U follows and at least five more
                    // chars exist, so the four hex digits read below are in range.
                    if (i < length - 5
                            && (string.charAt(i + 1) == 'u' || string.charAt(i + 1) == 'U')) {
                        try {
                            buffer.append((char) Integer.parseInt(
                                    string.substring(i + 2, i + 6), 16));
                            i += 5;
                        } catch (NumberFormatException e) {
                            buffer.append(string.charAt(i));
                        }
                    } else
                        buffer.append(string.charAt(i));
                } else {
                    buffer.append(string.charAt(i));
                }
                i++;
            }

            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断当前是否有SD卡并可写
     *
     * @return 如果有，返回true，没有，返回false
     */
    public static boolean IsSdCardWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前是否有SD卡并可读
     *
     * @return 如果有，返回true，没有，返回false
     */
    public static boolean IsSdCardReadable() {
        String state = Environment.getExternalStorageState();
        // Read access also accepts a read-only mount.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 计算两个时间的差值
     * */
    public static DateInfo Datediff(long t1, long t2) {
        long temp = 0;
        // The arguments are swapped so the difference is never negative and their order doesn't
        // matter.
        if (t1 > t2) {
            temp = t1;
            t1 = t2;
            t2 = temp;
        }

        long t = t2 - t1;
        DateInfo result = new DateInfo();
        // Each unit is the total in that unit minus what the larger units already hold: 90,061,000
        // ms gives day 1, hour 25 - 24 = 1, minute 1501 - 1440 - 60 = 1, and second 90061 - 86400
        // - 3600 - 60 = 1.
        result.day = t / (24 * 60 * 60 * 1000);
        result.hour = t / (60 * 60 * 1000) - result.day * 24;
        result.minute = t / (60 * 1000) - result.day * 24 * 60 - result.hour * 60;
        result.second = t / 1000 - result.day * 24 * 60 * 60 - result.hour * 60 * 60 - result.minute * 60;

        return result;
    }

    /**
     * 计算指定时间与当前时间的差值
     * */
    public static DateInfo Datediff(long t) {
        // Difference between t and now, in either direction.
        return Datediff(t, System.currentTimeMillis());
    }

    /**
     * 获取日期
     * */
    public static Date GetDate(String date) {
        Date result = null;

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",Locale.CHINESE);
            // Expects "yyyy-MM-dd HH:mm:ss"; a null, malformed or differently formatted string is
            // printed and the current time is returned instead.
            result = simpleDateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            result = new Date(System.currentTimeMillis());
        }

        return result;
    }

    /**
     * 获取日期
     * */
    public static Date GetDate(long date) {
        return new Date(date);
    }

    /**
     * 格式化时间 默认 yyyy-MM-dd HH:mm:ss
     * */
    public static String Format(long date) {
        return Format(date, null);
    }

    /**
     * 格式化时间
     *
     * @param date   指定的日期
     * @param format yyyy MM dd hh mm ss
     * @return 日期
     */
    public static String Format(long date, String format) {
        // Zero millis is treated as no date and gives null rather than the epoch.
        return date == 0 ? null : Format(new Date(date), format);
    }

    /**
     * 格式化时间 默认 yyyy-MM-dd HH:mm:ss
     * */
    public static String Format(Date date) {
        return Format(date, null);
    }

    /**
     * 格式化时间
     *
     * @param date   指定的日期
     * @param format yyyy MM dd hh mm ss
     * @return 日期
     */
    public static String Format(Date date, String format) {
        if (date == null)
            return null;
        String formatstr = format == null ? "yyyy-MM-dd HH:mm:ss" : format;
        // A new formatter is made on every call, so calls from several threads never share one
        // SimpleDateFormat.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatstr,Locale.CHINESE);
        return simpleDateFormat.format(date);
    }

    /**
     * 获取t1-t2的小时数
     * @param t1 时间
     * @param t2 时间
     * @return 返回t1-t2的小时数
     */
    public static long GetHours(long t1,long t2){
        // Absolute difference truncated to whole hours: 5,400,000 ms (1.5 h) gives 1.
        long t=t1>t2?t1-t2:t2-t1;
        return t / (60 * 60 * 1000);
    }

    /**
     * Same as GetHours but in whole days; the Date overload throws on a null argument.
     */
    public static long GetDays(long t1,long t2){
        long t=t1>t2?t1-t2:t2-t1;
        return t / (1000* 60 * 60 *24);
    }

    public static long GetDays(Date t1,Date t2){
        return   GetDays(t1.getTime(),t2.getTime());
    }

    /**
     * 获取版本号 android:versionCode="2"
     * */
    public static int VersionCode() {
        // Reads this app's versionCode from the PackageManager; 0 means the lookup failed. Updater
        // compares the remote version with this value.
        int result = 0;
        try {
            PackageInfo packageInfo = App.GetContext().getPackageManager()
                    .getPackageInfo(App.GetContext().getPackageName(), 0);
            result = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取版本名称 android:versionName="0.2"
     * */
    public static String VersionName() {
        String result = null;
        try {
            PackageInfo packageInfo = App.GetContext().getPackageManager()
                    .getPackageInfo(App.GetContext().getPackageName(), 0);
            result = packageInfo.versionName;
            // The code is appended as a last segment: "1.2" with code 5 gives "1.2.5", and the
            // trailing dot in "1.2." is not doubled. A null versionName throws here and the method
            // returns null.
            if (result.endsWith("."))
                result = result + packageInfo.versionCode;
            else
                result = result + "." + packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 复制到剪切板
     * */
    public static void Copy(String value, boolean isdisplay) {
        // A null value only shows a failure toast; otherwise it becomes the primary clip, and the
        // toast repeats the value when isdisplay is set.
        if (value == null) {
            Helper.TipInfo("复制失败");
        } else {
            ClipboardManager clip = (ClipboardManager) App.GetContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("text", value);
            clip.setPrimaryClip(clipData);
            if(isdisplay){
                Helper.TipInfo("复制成功 " + value);
            }else{
                Helper.TipInfo("复制成功");
            }
        }
    }

    /**
     * 是否能连接网络
     * */
    public static boolean IsConnected() {
        boolean result = false;

        try {
            Object object = App.GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (object == null) {
                return false;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) object;
            NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

            // Connected only when an active network exists and reports both available and
            // connected; a missing service or any exception gives false.
            if (networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected()) {
                result = true;
            }

        } catch (Exception e) {
        }

        return result;
    }
}
