/*
 * Checks the update check: at startup the app asks the stub server for a newer client build, and
 * from About it checks on request. Storage is mounted before each test so a download can be
 * written. A newer build is downloaded when accepted; at startup the app then starts the system
 * installer with the file and ends its process. A build marked forced ends the app when declined.
 * From About, a downloaded file that is not a real package is refused, and no installer is
 * started.
 */
package cn.jalvidex.merchant.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.widget.TextView;

import cn.jalvidex.merchant.AppTestBase;
import cn.jalvidex.merchant.R;
import cn.jalvidex.merchant.utils.SoftwareUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The app asks the server for its newest build at the start and from About. */
public class UpdateTest extends AppTestBase {

	/**
	 * Plain text rather than a real package; the tests only compare it with the file that was
	 * downloaded.
	 */
	private static final byte[] BUILD = "a newer build".getBytes(StandardCharsets.UTF_8);

	@Before
	public void mountStorage() {
		// Marks external storage as mounted, since the downloaded file is written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aboutShowsTheVersionNameAndTheSameVersionIsTheNewest() {
		AboutActivity about = follow(signIn(), R.id.btn_about, AboutActivity.class);
		assertEquals("1.0", text(about, R.id.tv_version_name));
		click(about, R.id.btn_check_update);
		// With no newer build published, the check reports the current version as the newest.
		waitUntil("the answer", () -> "当前版本已是最新版本".equals(toast()));
	}

	@Test
	public void theStartDownloadsANewerBuildAndStartsItsInstall() throws Exception {
		server.publishClientBuild(2, 0, BUILD);
		launchApp();
		waitLoaded();
		assertEquals("检测到有版本更新", shadowOf(dialog()).getMessage().toString());
		press("确认");
		// The process ends after the install is started, so this waits for the whole download and
		// hand-off.
		waitUntil("the install", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertEquals("100%", ((TextView) dialog().findViewById(R.id.pct_message)).getText().toString());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which holds exactly the published
		// bytes.
		assertArrayEquals(BUILD, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aForcedUpdateThatIsDeclinedLeavesTheApp() {
		server.publishClientBuild(2, 1, BUILD);
		launchApp();
		waitLoaded();
		press("取消");
		// Declining this build ends the process at once, with no download.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aboutRefusesADownloadThatIsNotTheAppsOwnBuild() throws Exception {
		AboutActivity about = follow(signIn(), R.id.btn_about, AboutActivity.class);
		server.publishClientBuild(2, 0, BUILD);
		click(about, R.id.btn_check_update);
		waitUntil("the update offer", () -> shownDialog() != null);
		// The offer from About has a different message from the one at startup.
		assertEquals("检测到有更新", shadowOf(dialog()).getMessage().toString());
		press("确认");
		waitUntil("the refusal", () -> "更新失败".equals(toast()));
		// The file is still written in full before it is refused.
		assertArrayEquals("downloaded, then refused", BUILD,
				Files.readAllBytes(new File(SoftwareUtils.getApkFilePath("CheCheHui_Merchant.apk")).toPath()));
		// After the refusal no installer activity is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
