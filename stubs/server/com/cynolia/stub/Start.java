/*
 * The start command's host part, not a test: runs the app (App, then the launcher MainActivity) in
 * Robolectric, its host here, against the market server replacement, waits until the home data has
 * loaded, saves a picture of the screen to target/screens/main.png and prints the texts it shows.
 * Run it with the README's start command.
 */
package com.cynolia.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cynolia.app.MainActivity;
import com.cynolia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		MarketServer.start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			GridView recommend = (GridView) activity.findViewById(R.id.gridview_recommend);
			for (int i = 0; i < 100 && (recommend.getAdapter() == null || recommend.getChildCount() == 0); i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			Thread.sleep(1000);
			ShadowLooper.idleMainLooper();
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/main.png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved to " + file.getPath() + "; it shows:");
			printTexts(root);
		} finally {
			MarketServer.stop();
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
