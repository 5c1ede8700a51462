/*
 * Checks that CrashHandler writes exactly one crash file containing the version and the message,
 * and still passes the exception to the handler that was the default before init.
 */
package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlevel.rongmansion.util.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionLeavesCrashFileAndReachesEarlierHandler() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] handed = new Throwable[1];
		// A handler that records the exception is installed first, so init remembers it as the
		// earlier handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed[0] = ex);
		try {
			Context app = RuntimeEnvironment.getApplication();
			CrashHandler.getInstance().init(app);
			Thread thread = new Thread(() -> {
				throw new IllegalStateException("导览崩溃");
			});
			thread.start();
			// join waits until the thread has died, which happens only after the
			// uncaught-exception handling, including the file write, has finished.
			thread.join();
			assertEquals("导览崩溃", handed[0].getMessage());
			File[] files = new File(app.getFilesDir(), "crash").listFiles();
			assertEquals(1, files.length);
			String log = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
			assertTrue(log.contains("version:1.0"));
			assertTrue(log.contains("导览崩溃"));
		} finally {
			// Restores the global default so later tests are not affected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
