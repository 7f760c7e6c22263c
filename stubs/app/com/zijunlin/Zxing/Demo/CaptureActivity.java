/*
 * Stand-in for the ZXing demo's CaptureActivity (com.zijunlin.Zxing.Demo), which no registry
 * serves. The camera scanner is a device and is not rebuilt: this plain screen only says so.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only text here; the ZXing demo scans with the camera.
		TextView text = new TextView(this);
		text.setText("二维码扫描需要相机，此处没有相机");
		setContentView(text);
	}
}
