package jp.eldeza.apli.anylistforyakitori;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

// 各ジョブのテスト（MainActivityをRobolectricで起動し、利用者と同じようにクリックする）
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String DEFAULT = "焼鳥用鶏部位名早見リスト";
	private MainActivity activity = null;

	// 1. 起動
	@Test public void startWritesDefaultListOnceAndListsEveryCsv() throws Exception {
		start();
		List<String> lines = csv("AnyList/" + DEFAULT + ".csv");
		assertEquals(57, lines.size());
		assertEquals("0,赤ひも：心臓と肝臓を繋ぐ部位,,", lines.get(0));
		assertEquals(Arrays.asList("《CSVファイル一覧》", "  " + DEFAULT + ".csv"), texts(R.id.tvFileName));

		write("AnyList/" + DEFAULT + ".csv", "1,編集済み,,");
		write("Other/sub.csv", "0,a,,");
		start();
		assertEquals(Arrays.asList("1,編集済み,,"), csv("AnyList/" + DEFAULT + ".csv"));
		assertTrue(texts(R.id.tvFileName).containsAll(Arrays.asList("  " + DEFAULT + ".csv", "  sub.csv")));
	}

	// 2. ストレージ権限
	@Test public void startAsksForStorageAndClosesUnlessGranted() {
		start();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1000, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(activity.isFinishing());

		start();
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertFalse(activity.isFinishing());
	}

	/********************************************************/
	/* 補助                                                 */
	/********************************************************/

	private void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private File dir() {
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	private void write(String path, String... lines) throws Exception {
		File file = new File(dir(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	private List<String> csv(String path) throws Exception {
		return Files.readAllLines(new File(dir(), path).toPath(), StandardCharsets.UTF_8);
	}

	// 表示中の画面から指定クラスのビューをすべて集める
	private <T extends View> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(activity.findViewById(android.R.id.content), type, found);
		return found;
	}

	private <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int idx = 0; idx < ((ViewGroup)view).getChildCount(); idx++) {
				collect(((ViewGroup)view).getChildAt(idx), type, found);
			}
		}
	}

	// リストの行（アダプタが作るビュー）
	private View row(int position) {
		ListView listView = all(ListView.class).get(0);
		return listView.getAdapter().getView(position, null, listView);
	}

	// 全行の指定ビューのテキスト
	private List<String> texts(int id) {
		List<String> found = new ArrayList<String>();
		for (int idx = 0; idx < all(ListView.class).get(0).getAdapter().getCount(); idx++) {
			found.add(((TextView)row(idx).findViewById(id)).getText().toString());
		}
		return found;
	}

	private void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
