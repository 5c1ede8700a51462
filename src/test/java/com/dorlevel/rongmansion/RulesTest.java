package com.dorlevel.rongmansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorlevel.rongmansion.net.ClientParams;
import com.dorlevel.rongmansion.net.NetTask;
import com.dorlevel.rongmansion.net.ResponseBody;
import com.dorlevel.rongmansion.pojo.BLEInfo;
import com.dorlevel.rongmansion.pojo.Information;
import com.dorlevel.rongmansion.util.CommonUtil;
import com.dorlevel.rongmansion.util.Const;
import com.google.gson.JsonNull;

import org.junit.Test;

import java.io.File;

public class RulesTest extends StubTestCase {

	@Test
	public void versionNamesCompareByNumberedParts() {
		assertTrue(CommonUtil.versionNameCompare("1.10", "1.9") > 0);
		assertTrue(CommonUtil.versionNameCompare("1.2.1", "1.2") > 0);
		assertTrue(CommonUtil.versionNameCompare("1.0", "1.1") < 0);
		assertEquals(0, CommonUtil.versionNameCompare("1.0", "1.0"));
	}

	@Test
	public void beaconDistanceOnBothSidesOfRatioOne() {
		BLEInfo info = new BLEInfo();
		assertEquals(3.47, info.calculateAccuracy(-59, -70), 0.01);
		assertEquals(0.19, info.calculateAccuracy(-59, -50), 0.01);
		assertEquals(-1.0, info.calculateAccuracy(-59, 0), 0);
	}

	@Test
	public void ownUrlsAreTheAppsServerAddresses() {
		assertTrue(CommonUtil.isOurOwnUrl(Const.WEB_OUT_URL + "/index.php?r=view/detail&id=3"));
		assertTrue(CommonUtil.isOurOwnUrl(Const.WEB_INNER_URL + "/index.php?r=view/detail&id=3"));
		assertFalse(CommonUtil.isOurOwnUrl(Const.WEB_OUT_URL + ".example.org/index.php?id=3"));
		assertFalse(CommonUtil.isOurOwnUrl("http://example.org/index.php?id=3"));
	}

	@Test
	public void clearingAFolderKeepsItAndMissingOneIsClear() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "rongmansion-clear-" + System.nanoTime());
		SettingsTest.fileIn(dir);
		assertTrue(CommonUtil.delFolderAllFile(dir.getPath()));
		assertTrue(dir.isDirectory());
		assertEquals(0, dir.list().length);
		dir.delete();
		assertTrue(CommonUtil.delFolderAllFile(dir.getPath()));
	}

	@Test
	public void blankAndHex() {
		assertTrue(CommonUtil.isBlank(null));
		assertTrue(CommonUtil.isBlank(" \t"));
		assertFalse(CommonUtil.isBlank(" 荣 "));
		assertEquals("000fc5", CommonUtil.bytesToHexString(new byte[] { 0, 15, (byte) 0xc5 }));
	}

	@Test
	public void failedRequestGivesFailureBodyWithItsParams() {
		ResponseBody[] body = new ResponseBody[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				body[0] = (ResponseBody) msg.obj;
			}
		};
		ClientParams cp = new ClientParams();
		cp.domain = LOCAL;
		cp.params = "r=info/detail&id=1";
		new NetTask(handler.obtainMessage(1), cp, Information.class).execute();
		waitFor(() -> body[0] != null);
		assertTrue(body[0].base.errorCode != 0);
		assertEquals(Const.NET, body[0].base.errorMsg);
		assertEquals(JsonNull.INSTANCE, body[0].base.info);
		assertSame(cp, body[0].base.params);
		assertEquals(LOCAL, cp.domain);
	}
}
