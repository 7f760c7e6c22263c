package com.cynolia.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.cynolia.app.AppInfo;
import com.cynolia.app.domain.Device;

public class DeviceInfo {
	
	/**
	 * Returns at once; collection runs on a new thread, so this catch sees only errors from
	 * starting it.
	 */
	public static void Init(Context context){
		
		try {
			
			submit(context);
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
			
		}
	}
	
	/**
	 * 收集设备信息
	 */
	private static void submit(final Context context) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// A null context is checked inside the thread, so Init still starts one.
					if(context == null){
						
						return;
					}
					SharedPreferences sp = context.getSharedPreferences(AppInfo.Shared_Name,Context.MODE_PRIVATE);
					// Collection runs only while the isAddDevice preference is false or absent.
					boolean isadddevice = sp.getBoolean("isAddDevice", false);
					if (!isadddevice) {
						// 整理设备信息
						Device device = new Device();
						device.uid = AppInfo.USER_ID;
						device.name = "cynolia";
						// ver stays 0 if the package lookup fails.
						int ver = 0;
						try {
							PackageInfo packageInfo = context.getPackageManager()
									.getPackageInfo(
											context.getPackageName(),
											0);
							if (packageInfo != null) {
								ver = packageInfo.versionCode;
								String name = packageInfo.versionName;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						device.ver = ver;

						device.timestamp = System.currentTimeMillis();
						device.androidid = Settings.Secure.getString(
								context.getContentResolver(),
								Settings.Secure.ANDROID_ID);
						// sign is the MD5 of uid, androidid and timestamp joined by single spaces;
						// uid 7, androidid "x" and timestamp 1000 hash "7 x 1000".
						device.sign = Helper.MD5(device.uid + " "
								+ device.androidid + " "
								+ device.timestamp);

						device.buildid = Build.ID;
						device.board = Build.BOARD;
						device.brand = Build.BRAND;
						device.cpuabi = Build.CPU_ABI;
						device.cpuabi2 = Build.CPU_ABI2;
						device.devicename = Build.DEVICE;
						device.display = Build.DISPLAY;
						device.fingerprint = Build.FINGERPRINT;
						device.host = Build.HOST;
						device.manufacturer = Build.MANUFACTURER;
						device.model = Build.MODEL;
						device.product = Build.PRODUCT;
						device.tags = Build.TAGS;
						device.time = Build.TIME;
						device.type = Build.TYPE;
						device.user = Build.USER;
						device.radio = Build.RADIO;
						device.hardware = Build.HARDWARE;
						device.bootloader = Build.BOOTLOADER;
						device.serial = Build.SERIAL;
						device.codename = Build.VERSION.CODENAME;
						device.incremental = Build.VERSION.INCREMENTAL;
						device.release = Build.VERSION.RELEASE;
						device.sdk = Build.VERSION.SDK;
						device.sdkint = Build.VERSION.SDK_INT;

						DisplayMetrics dm = context.getResources().getDisplayMetrics();
						device.dpi = dm.densityDpi;
						device.density = dm.density;
						device.width = dm.widthPixels;
						device.height = dm.heightPixels;

						// The TelephonyManager getters need the phone-state permission on Android;
						// a SecurityException skips everything after this point via the outer
						// catch.
						TelephonyManager phone = (TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE);
						device.deviceid = phone.getDeviceId();
						device.imei = phone.getSimSerialNumber();
						device.imeisv = phone.getDeviceSoftwareVersion();
						device.imsi = phone.getSubscriberId();
						device.op = phone.getNetworkOperator();
						device.opname = phone.getNetworkOperatorName();
						device.number = phone.getLine1Number();
						device.simop = phone.getSimOperator();
						device.simstate = phone.getSimState();
						device.voice = phone.getVoiceMailAlphaTag();
						device.voiceid = phone.getVoiceMailNumber();
						device.networktype = phone.getNetworkType();
						device.country = phone.getNetworkCountryIso();
						device.datastate = phone.getDataState();
						device.dataactivity = phone.getDataActivity();

						WifiManager wifi = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						if (wifi != null) {
							// ip is the IPv4 address packed into an int, not a dotted string.
							WifiInfo info = wifi.getConnectionInfo();
							device.ssid = info.getSSID();
							device.bssid = info.getBSSID();
							device.rssi = info.getRssi();
							device.speed = info.getLinkSpeed();
							device.ip = info.getIpAddress();
							device.mac = info.getMacAddress();
							device.networkid = info.getNetworkId();
						}

						ConnectivityManager cm = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						// Only the mobile network's info is recorded; with no mobile network these
						// fields keep their defaults.
						NetworkInfo mobile = cm
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						if (mobile != null) {
							device.typid = mobile.getType();
							device.typename = mobile.getTypeName();
							device.subid = mobile.getSubtype();
							device.subname = mobile.getSubtypeName();
							device.isfailover = mobile.isFailover();
							device.isavailable = mobile.isAvailable();
							device.isroaming = mobile.isRoaming();
							device.isconnected = mobile.isConnected();
							device.state = mobile.getDetailedState() + "";
							device.reason = mobile.getReason();
							device.extra = mobile.getExtraInfo();
						}

						Gson gson = new Gson();
						String json = gson.toJson(device);
						byte[] jsondata = json.getBytes("utf-8");
						// Base64.DEFAULT inserts line breaks, so the encoded text spans multiple
						// lines for longer payloads.
						String encoded = Base64.encodeToString(jsondata,
								Base64.DEFAULT);
					}

				} catch (Exception ex) {
					// Any exception abandons the remaining collection; it is only printed.
					ex.printStackTrace();
				}
			}
		}.start();
	}
}
