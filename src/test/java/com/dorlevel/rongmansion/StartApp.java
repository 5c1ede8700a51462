package com.dorlevel.rongmansion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.dorlevel.rongmansion.pojo.Information;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not one of the tests): Robolectric is the app's host here. With the stub server started
 * and the server setting pointed at it, the launcher activity of the manifest starts as Android starts
 * it; once its first requests are back, the news rows are printed and the window is written to
 * target/rongmansion.png. Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StubTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.information_ref_lv);
		waitFor(() -> lv.getCount() > 3);
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof Information) {
				Information info = (Information) lv.getItemAtPosition(i);
				System.out.println(info.time + "  " + info.title + (info.type == 2 ? "  [活动]" : "") + "  " + info.brief);
			}
		}
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/rongmansion.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/rongmansion.png");
	}
}
