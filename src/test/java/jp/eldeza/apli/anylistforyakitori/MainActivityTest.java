/*
 * Drives MainActivity under Robolectric the way a user would, tapping rows and buttons and then
 * checking both the rebuilt list rows and the CSV files under the app's external files directory.
 * Each test calls start or open to build a fresh activity, so files placed by write beforehand are
 * what that activity reads. The helpers all, row and texts always search the current content view,
 * so they follow screen changes after a click. click idles the main looper so posted work has
 * finished before any assertion runs.
 */
package jp.eldeza.apli.anylistforyakitori;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// 各ジョブのテスト（MainActivityをRobolectricで起動し、利用者と同じようにクリックする）
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Name of the bundled list; the first start writes it as AnyList/DEFAULT.csv with 57 lines.
	 */
	private static final String DEFAULT = "焼鳥用鶏部位名早見リスト";
	/**
	 * Replaced by every start, so the helpers always act on the most recently built activity.
	 */
	private MainActivity activity = null;

	// 1. 起動
	@Test public void startWritesDefaultListOnceAndListsEveryCsv() throws Exception {
		start();
		List<String> lines = csv("AnyList/" + DEFAULT + ".csv");
		assertEquals(57, lines.size());
		assertEquals("0,赤ひも：心臓と肝臓を繋ぐ部位,,", lines.get(0));
		assertEquals(Arrays.asList("《CSVファイル一覧》", "  " + DEFAULT + ".csv"), texts(R.id.tvFileName));

		// The default is overwritten and a file is added in another folder before the second
		// start. This shows that an existing default is left alone and that files outside AnyList
		// are listed too.
		write("AnyList/" + DEFAULT + ".csv", "1,編集済み,,");
		write("Other/sub.csv", "0,a,,");
		start();
		assertEquals(Arrays.asList("1,編集済み,,"), csv("AnyList/" + DEFAULT + ".csv"));
		// containsAll is used because the test does not fix the order of the listing.
		assertTrue(texts(R.id.tvFileName).containsAll(Arrays.asList("  " + DEFAULT + ".csv", "  sub.csv")));
	}

	// 2. ストレージ権限
	@Test public void startAsksForStorageAndClosesUnlessGranted() {
		start();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Request code 1000 is the one onRequestPermissionsResult must be called back with.
		assertEquals(1000, request.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
		// A denial finishes the activity; the request object is reused below only for its
		// permission array.
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(activity.isFinishing());

		start();
		activity.onRequestPermissionsResult(1000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertFalse(activity.isFinishing());
		// An empty result array ends the activity just as a denial does.
		activity.onRequestPermissionsResult(1000, new String[0], new int[0]);
		assertTrue(activity.isFinishing());
	}

	// 3. 新規ファイル
	@Test public void newFileFormClearsGoesBackAndCreatesEmptyList() throws Exception {
		start();
		// Row 0 is the title row, which carries the new-file button.
		click(row(0).findViewById(R.id.btnFileMake));
		all(EditText.class).get(0).setText("仮");
		// button takes the first on-screen match for index 0, so this 消去 clears the name field.
		click(button("消去", 0));
		assertEquals("", all(EditText.class).get(0).getText().toString());
		click(button("戻　る", 0));
		assertEquals("《CSVファイル一覧》", texts(R.id.tvFileName).get(0));

		click(row(0).findViewById(R.id.btnFileMake));
		all(EditText.class).get(0).setText("買物");
		click(button("生　成", 0));
		// A new list starts as an empty file, and the screen moves straight to edit mode for it.
		assertEquals(new ArrayList<String>(), csv("AnyList/買物.csv"));
		assertEquals(Arrays.asList("買物\n[編集]"), texts(R.id.tvKoumoku));
		// Two returns are needed: edit to view, then view to the file list.
		click(row(0).findViewById(R.id.btnRet));
		click(row(0).findViewById(R.id.btnRet));
		assertTrue(texts(R.id.tvFileName).contains("  買物.csv"));
		// 既存の名前では生成しない（中身も行もそのまま）
		click(row(0).findViewById(R.id.btnFileMake));
		all(EditText.class).get(0).setText(DEFAULT);
		click(button("生　成", 0));
		assertEquals(57, csv("AnyList/" + DEFAULT + ".csv").size());
		click(button("戻　る", 0));
		// Three rows remain: the title, the default and 買物, so the refused name added no duplicate
		// row.
		assertEquals(3, texts(R.id.tvFileName).size());
	}

	// 4. リストを開く（読めないファイルはトーストを出し、ファイル一覧のまま）
	@Test public void openListShowsItemsWithChecksAndRefusesBadFile() throws Exception {
		// Row 0 is the header with the name and mode, and items start at row 1, so check boxes are
		// read from rows 1 and 2.
		open("t", "1,a,x,", "0,b,,");
		assertEquals(Arrays.asList("t\n[閲覧]", "a", "b"), texts(R.id.TextView01));
		assertTrue(((CheckBox)row(1).findViewById(R.id.checkbox)).isChecked());
		assertFalse(((CheckBox)row(2).findViewById(R.id.checkbox)).isChecked());

		open("bad", "x,y");
		// Only the toast prefix is checked; the file list must stay on screen.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ファイル読み込みに失敗しました。"));
		assertEquals("《CSVファイル一覧》", texts(R.id.tvFileName).get(0));
	}

	// 5. チェック（2項目の行はnullなしで保存し直される）
	@Test public void checkIsSavedAtOnce() throws Exception {
		start();
		// After a clean start, row 1 of the file list is the default file.
		click(row(1).findViewById(R.id.tvFileName));
		CheckBox checkBox = (CheckBox)row(1).findViewById(R.id.checkbox);
		// Each tap rewrites the file at once, without any save button.
		click(checkBox);
		assertEquals("1,赤ひも：心臓と肝臓を繋ぐ部位,,", csv("AnyList/" + DEFAULT + ".csv").get(0));
		click(checkBox);
		assertEquals("0,赤ひも：心臓と肝臓を繋ぐ部位,,", csv("AnyList/" + DEFAULT + ".csv").get(0));
		// AnyList以外のフォルダのファイル（大文字のCSV）はそのファイルに保存される
		write("Other/sub.CSV", "0,a,,");
		start();
		// The row is found by its listed text rather than by a fixed position.
		click(row(texts(R.id.tvFileName).indexOf("  sub.CSV")).findViewById(R.id.tvFileName));
		assertEquals("sub\n[閲覧]", texts(R.id.TextView01).get(0));
		click(row(1).findViewById(R.id.checkbox));
		assertEquals(Arrays.asList("1,a,,"), csv("Other/sub.CSV"));
		// The change must go back to the file it came from, keeping its upper-case extension, and
		// no AnyList copy may appear.
		assertFalse(new File(dir(), "AnyList/sub.csv").exists());
	}

	// 6. 項目内容の表示（チェックありは赤、なしは黒、内容なしは開かない）
	@Test public void viewShowsNameInCheckColourAndContent() throws Exception {
		open("t", "1,a,x,", "0,b,y,", "0,c,,");
		// Tapping an item's text in the view list opens its content screen.
		click(row(1).findViewById(R.id.TextView01));
		// a has check 1, so its name shows in red; b, with check 0, shows in black.
		assertEquals(Color.RED, text("a").getCurrentTextColor());
		// text throws AssertionError when no TextView shows x, so this call alone proves the
		// content is displayed.
		text("x");
		click(button("戻　る", 0));
		click(row(2).findViewById(R.id.TextView01));
		assertEquals(Color.BLACK, text("b").getCurrentTextColor());
		click(button("戻　る", 0));
		click(row(3).findViewById(R.id.TextView01));
		// c has empty content, so the tap leaves the view list in place.
		assertEquals("t\n[閲覧]", texts(R.id.TextView01).get(0));
	}

	// 7. 項目追加（項目名なし、カンマ入りは保存しない）
	@Test public void addAppendsItemAndRefusesEmptyNameAndComma() throws Exception {
		open("t", "0,a,,");
		// btnEdt on the header row switches to the edit list, where each item name gets a
		// two-space indent.
		click(row(0).findViewById(R.id.btnEdt));
		add("b", "memo");
		assertEquals(Arrays.asList("0,a,,", "0,b,memo,"), csv("AnyList/t.csv"));
		assertEquals(Arrays.asList("t\n[編集]", "  a", "  b"), texts(R.id.tvKoumoku));

		add("", "memo");
		// An empty name leaves the form open, hence the explicit 戻る before the next add.
		assertEquals("項目名が入力されていません", ShadowToast.getTextOfLatestToast());
		click(button("戻　る", 0));
		// The toast count is compared instead of the text, so only the appearance of one more
		// toast is asserted for the comma cases.
		int toasts = ShadowToast.shownToastCount();
		add("c,d", "");
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("0,a,,", "0,b,memo,"), csv("AnyList/t.csv"));
		open("u", "0,a,,");
		click(row(0).findViewById(R.id.btnEdt));
		// A comma in the content is refused as well; this is checked on a fresh list u.
		add("e", "f,g");
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(Arrays.asList("0,a,,"), csv("AnyList/u.csv"));
	}

	// 8. 項目編集（消去、戻る、Enterキー無視）
	@Test public void editSavesOrDropsChangeClearsFieldsAndSwallowsEnter() throws Exception {
		open("t", "0,a,memo,");
		click(row(0).findViewById(R.id.btnEdt));
		// Tapping an item name in the edit list opens its form filled in: field 0 is the name and
		// field 1 the content.
		click(row(1).findViewById(R.id.tvKoumoku));
		List<EditText> fields = all(EditText.class);
		assertEquals("a", fields.get(0).getText().toString());
		assertEquals("memo", fields.get(1).getText().toString());
		// The two 消去 buttons clear the name field and the content field, in on-screen order.
		click(button("消去", 0));
		click(button("消去", 1));
		assertEquals("", fields.get(0).getText().toString() + fields.get(1).getText().toString());
		fields.get(1).setText("new");
		// Enter down and up must leave the text as new.
		fields.get(1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		fields.get(1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("new", fields.get(1).getText().toString());
		// ソフトキーボードや貼り付けの改行は保存しない
		fields.get(1).append("\r\n");
		fields.get(0).setText("b\n");
		// The result is saved as b and new, because the trailing line breaks are dropped and the
		// CSV keeps one line per item.
		click(button("保　存", 0));
		assertEquals(Arrays.asList("0,b,new,"), csv("AnyList/t.csv"));

		click(row(1).findViewById(R.id.tvKoumoku));
		all(EditText.class).get(0).setText("c");
		// 戻る discards the unsaved c, so both the list and the file still show b.
		click(button("戻　る", 0));
		assertEquals(Arrays.asList("t\n[編集]", "  b"), texts(R.id.tvKoumoku));
		assertEquals(Arrays.asList("0,b,new,"), csv("AnyList/t.csv"));
	}

	// 9. 並べ替え（先頭の↑、末尾の↓は何もしない）
	@Test public void upAndDownSwapNeighboursButNotPastTheEnds() throws Exception {
		open("t", "0,a,,", "0,b,,", "0,c,,");
		click(row(0).findViewById(R.id.btnEdt));
		// Row 2 is the second item, b, because row 0 is the header; ↑ swaps it with a, giving
		// b,a,c. Row 2 is then a, and ↓ swaps it with c, giving b,c,a.
		click(row(2).findViewById(R.id.btnUp));
		assertEquals(Arrays.asList("0,b,,", "0,a,,", "0,c,,"), csv("AnyList/t.csv"));
		click(row(2).findViewById(R.id.btnDwn));
		assertEquals(Arrays.asList("0,b,,", "0,c,,", "0,a,,"), csv("AnyList/t.csv"));
		// Row 1 is the first item and row 3 the last, so these taps change nothing.
		click(row(1).findViewById(R.id.btnUp));
		click(row(3).findViewById(R.id.btnDwn));
		assertEquals(Arrays.asList("0,b,,", "0,c,,", "0,a,,"), csv("AnyList/t.csv"));
		assertEquals(Arrays.asList("t\n[編集]", "  b", "  c", "  a"), texts(R.id.tvKoumoku));
	}

	// 10. 項目削除（キャンセルは残す）
	@Test public void deleteItemAsksThenRemovesOnlyOnOk() throws Exception {
		open("t", "0,a,,", "0,b,,");
		click(row(0).findViewById(R.id.btnEdt));
		// Deletion only opens the confirmation dialog; answer presses one of its buttons.
		click(row(1).findViewById(R.id.btnDel));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("0,a,,", "0,b,,"), csv("AnyList/t.csv"));
		click(row(1).findViewById(R.id.btnDel));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("0,b,,"), csv("AnyList/t.csv"));
		assertEquals(Arrays.asList("t\n[編集]", "  b"), texts(R.id.tvKoumoku));
	}

	// 11. ファイル削除（キャンセルは残す）
	@Test public void deleteFileAsksThenRemovesOnlyOnOk() throws Exception {
		start();
		File file = new File(dir(), "AnyList/" + DEFAULT + ".csv");
		click(row(1).findViewById(R.id.btnFileDel));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(file.exists());
		assertEquals(2, texts(R.id.tvFileName).size());
		// 再利用された行（タイトル行）でも削除ボタンは表示される
		View reused = list().getAdapter().getView(1, row(0), list());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.btnFileDel).getVisibility());
		click(reused.findViewById(R.id.btnFileDel));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(file.exists());
		// Only the header remains once the sole CSV is gone.
		assertEquals(Arrays.asList("《CSVファイル一覧》"), texts(R.id.tvFileName));
	}

	// 12. 画面移動
	@Test public void editAndBackButtonsMoveBetweenScreens() throws Exception {
		open("t", "0,a,,");
		click(row(0).findViewById(R.id.btnEdt));
		assertEquals("t\n[編集]", texts(R.id.tvKoumoku).get(0));
		// Each btnRet goes back one screen: edit to view, then view to the file list.
		click(row(0).findViewById(R.id.btnRet));
		assertEquals("t\n[閲覧]", texts(R.id.TextView01).get(0));
		click(row(0).findViewById(R.id.btnRet));
		assertEquals("《CSVファイル一覧》", texts(R.id.tvFileName).get(0));
	}

	// 13. メニュー（2ページ目のみJavaScript有効）
	@Test public void menuShowsPrivacyPolicyAndHomePage() {
		start();
		// Menu item 1 loads the privacy page with JavaScript off, and item 2 loads the home page
		// with it on.
		shadowOf(activity).clickMenuItem(1);
		WebView webView = all(WebView.class).get(0);
		assertEquals("https://apps.example/android_appli/ex/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
		assertFalse(webView.getSettings().getJavaScriptEnabled());
		shadowOf(activity).clickMenuItem(2);
		// The WebView is looked up again because all searches only the current content view.
		webView = all(WebView.class).get(0);
		assertEquals("https://apps.example/home/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	/********************************************************/
	/* 補助                                                 */
	/********************************************************/

	private void start() {
		// setup drives the lifecycle through create, start and resume, so the permission request
		// and the first list are in place on return.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private File dir() {
		// All CSV paths in these tests are relative to this directory.
		return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
	}

	private void write(String path, String... lines) throws Exception {
		File file = new File(dir(), path);
		// Parent folders are made first so that paths such as Other/sub.csv can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	private List<String> csv(String path) throws Exception {
		// Line separators are stripped, so an empty file gives an empty list.
		return Files.readAllLines(new File(dir(), path).toPath(), StandardCharsets.UTF_8);
	}

	// ファイルを置いて起動し、その行をタップする
	private void open(String name, String... lines) throws Exception {
		write("AnyList/" + name + ".csv", lines);
		start();
		// The row index comes from the listed text with its two-space indent, so the file must
		// appear in the listing.
		click(row(texts(R.id.tvFileName).indexOf("  " + name + ".csv")).findViewById(R.id.tvFileName));
	}

	// 編集一覧から追加して保存する
	private void add(String name, String naiyou) {
		// The edit list must already be showing, because btnAdd sits on its header row.
		click(row(0).findViewById(R.id.btnAdd));
		all(EditText.class).get(0).setText(name);
		all(EditText.class).get(1).setText(naiyou);
		click(button("保　存", 0));
	}

	private void answer(int which) {
		// Takes the most recently shown dialog, so it must follow the tap that opened it; the
		// title is checked as well.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("削除確認", shadowOf(dialog).getTitle().toString());
		click(dialog.getButton(which));
	}

	private Button button(String label, int index) {
		List<Button> found = new ArrayList<Button>();
		for (Button button : all(Button.class)) {
			if (label.equals(button.getText().toString())) {
				found.add(button);
			}
		}
		// Throws IndexOutOfBoundsException when fewer than index+1 buttons carry the label.
		return found.get(index);
	}

	private TextView text(String label) {
		// Returns the first match in depth-first order.
		for (TextView tv : all(TextView.class)) {
			if (label.equals(tv.getText().toString())) {
				return tv;
			}
		}
		throw new AssertionError(label);
	}

	// 表示中の画面から指定クラスのビューをすべて集める
	private <T extends View> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The search starts at the content frame, so it covers only the activity's current layout
		// and not separate dialog windows.
		collect(activity.findViewById(android.R.id.content), type, found);
		return found;
	}

	private <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// A parent is added before its children, giving a pre-order list.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int idx = 0; idx < ((ViewGroup)view).getChildCount(); idx++) {
				collect(((ViewGroup)view).getChildAt(idx), type, found);
			}
		}
	}

	private ListView list() {
		// Each screen is expected to hold one ListView; the first one found is used.
		return all(ListView.class).get(0);
	}

	// リストの行（アダプタが作るビュー）
	private View row(int position) {
		ListView listView = list();
		// A null convertView makes the adapter build a new row each call, bound to the adapter's
		// current data.
		return listView.getAdapter().getView(position, null, listView);
	}

	// 全行の指定ビューのテキスト
	private List<String> texts(int id) {
		ListView listView = list();
		List<String> found = new ArrayList<String>();
		for (int idx = 0; idx < listView.getAdapter().getCount(); idx++) {
			// Every row on the current screen must contain the view id, or the cast and getText
			// fail.
			found.add(((TextView)listView.getAdapter().getView(idx, null, listView).findViewById(id)).getText().toString());
		}
		return found;
	}

	private void click(View view) {
		view.performClick();
		// A click may post work to the main looper; idling runs it before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
