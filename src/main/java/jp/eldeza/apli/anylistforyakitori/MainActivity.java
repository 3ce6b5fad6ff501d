/*
 * Keeps lists of named items in CSV files under the app's external files directory. It lets the
 * user browse the lists, tick items, read an item's note, add, edit, reorder and delete items, and
 * create or delete list files. onCreate writes a seeded default list if its file is absent,
 * collects every CSV file into allCsvFiles and shows the file list; tapping a file loads it into
 * Koumokus through readDataFile and opens the item list, from which the edit list and the item
 * editor are reached. Every change rewrites the whole current file through writeDataFile, so
 * dataFile and FileName must point at the open list first. Koumokus and allCsvFiles both keep a
 * null at index 0 so that list indexes match adapter positions, where row 0 is the title row; each
 * screen is built in code and swapped in with setContentView.
 */
package jp.eldeza.apli.anylistforyakitori;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * No method here starts another activity: every screen change replaces this activity's content
 * view, so all screen state lives in the fields below.
 */
public class MainActivity extends Activity {

	// 項目マスタデータ
	private ArrayList<Koumoku> Koumokus = null;
	/**
	 * Base name of the open list, with no directory and no ".csv"; getPath builds the file path
	 * from it, and the title rows of both item lists show it.
	 */
	private String FileName = null;
	// 読み書きするCSVファイル
	private File dataFile = null;
	// CSVファイルリスト
	private ArrayList<File> allCsvFiles = null;
	// 新規ファイル名入力欄
	private EditText etFileMei = null;
	/**
	 * Name field of the item editor; the save listener reads it, so dspNaiyouHensyu must have
	 * rebuilt it before that listener runs.
	 */
	private EditText etKoumokuMei = null;
	/**
	 * Context for Toast calls inside anonymous listeners, where this would name the listener
	 * instead of the activity.
	 */
	private Activity acty = this;
	private EditText etKoumokuNaiyou = null;
	/**
	 * Item open in the editor: either the very object held in Koumokus, so saving edits it in
	 * place, or a fresh one that saving appends.
	 */
	private Koumoku wkKoumoku = null;
	/**
	 * True when wkKoumoku is new and must be appended to Koumokus on save.
	 */
	private boolean newDataFlg = false;
	// CSVファイル出力
	private FileOutputStream fos = null;
	/**
	 * Writer chain shared by writeDataFile and the create button in dspNewFile; on failure the
	 * catch blocks close whichever of these is not null.
	 */
	private OutputStreamWriter osw = null;
	private PrintWriter pw = null;
	// CSVファイル読み込み
	private FileInputStream fis = null;
	/**
	 * Reader chain used only by readDataFile, closed in reverse order on success and on failure.
	 */
	private InputStreamReader isr = null;
	private BufferedReader br = null;
	// 削除位置
	private int delPos = 0;
	// 項目一覧のテキストビュー
	private ArrayList<TextView> allTVs = null;
	// デバイス内にファイル存在するか判定用
	private boolean isExists = false;
	// Layout（共通）
	private LinearLayout layout_2 = null;


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The activity closes unless request 1000 came back granted. An interrupted request comes
		// back empty and counts as a refusal.
		if (requestCode != 1000 || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			finish();
		}
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the forced-non-fullscreen flag for the fullscreen flag, so the status bar is
        // hidden on every screen this activity shows.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The Holo theme is set before any setContentView call here, so every view built
        // afterwards takes it.
        setTheme(android.R.style.Theme_Holo);
        // ストレージ権限の要求（結果はonRequestPermissionsResultで受け取る）
        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);

        // 出力ファイル名
        FileName = "焼鳥用鶏部位名早見リスト";
        
        // 初期データのCSVファイルが存在するかのチェック
        String csvName = "AnyList/" + FileName + ".csv";
    	// requestPermissions returns without waiting for the user, so this check and the seed
    	// write below run before onRequestPermissionsResult; the path is the same one getPath
    	// returns for this FileName.
    	File file = new File(this.getExternalFilesDir( null ).getPath() + "/" + csvName);
    	// isExists also decides which failure message writeDataFile shows later.
    	if(file.exists()){
    		isExists = true;	// ファイル存在する場合
    	}
    	
    	String fname = null;
    	// Only a missing seed file is recreated; an existing one, even one the user has edited, is
    	// left as it is.
    	if(!isExists){	// 初期データのCSVファイルがない場合
    		// 項目マスタの作成
    		Koumokus = new ArrayList<Koumoku>();
    		// Index 0 is the null placeholder: writeDataFile starts from index 1, and the list
    		// adapters treat position 0 as the title row.
    		Koumokus.add(null);		// 項目を１オリジンとするため
    		// 色々なデータを登録
    		Koumoku koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "赤ひも：心臓と肝臓を繋ぐ部位";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "赤身：足のつけ根から先の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "あずき：脾臓";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "油壺：尻尾の付け根";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "えぼし：とさか";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "えんがわ：砂嚢（筋胃）壁";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "おたふく：胸線";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "かしわ：（黄）鶏";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ガツ：胃";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "がら：骨";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "かんむり：とさか";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "きんかん：卵になる前の卵黄";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ぎんぴ：砂嚢（筋胃）の皮";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "皮：主に首の皮";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "げんこつ：膝の軟骨";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "心残り：心臓と肝臓を繋ぐ部位";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "こにく：首の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "コブクロ：子宮";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ごんぼ：尻尾付近の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "さえずり：気管（食道）";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ささみ：胸肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "さんかく：尻尾付近の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "白子：精巣";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "白レバー：肥大化した肝臓";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "砂肝：砂嚢（筋胃）";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "すなずり：砂嚢（筋胃）";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ずりかべ：砂嚢（筋胃）の皮";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "背肝：腎臓";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "せせり：首の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "そり：ももの付け根";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ソリレス：腰骨付け根の窪みの肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "そろばん：首の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "たまひも：卵管";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "たまみち：卵管";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "血肝：肝臓";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ちょうちん：卵管と卵黄";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "つなぎ：心臓と肝臓を繋ぐ部位";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "テール：尻尾付近の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "手羽先：羽中央から先";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "手羽中：羽中央";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "手羽端：羽先端";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "手羽元：羽の根元";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "軟骨：主に胸の軟骨";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ネック：首の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ハツ：心臓";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ハツ元：心臓と肝臓を繋ぐ部位";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ハラミ：横隔膜";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ひも：卵管";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ふりそで：羽の根元と胸肉の間の肩肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ふんどし：腺胃";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ペタ：尻尾付近の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ぼんじり：尻尾付近の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "メギモ：脾臓";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "もみじ：足";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "もも：足のつけ根から先の肉";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "ヤゲン：胸の軟骨";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);
    		koumoku = new Koumoku();
    		koumoku.setCheck(0);
    		fname = "レバー：肝臓";
    		koumoku.setKoumokuMei(fname);
    		koumoku.setKoumokuNaiyou("");
    		Koumokus.add(koumoku);

    		// ※新たに項目が増えた場合はここに追記

    		dataFile = getPath();
    		// dataFile must be set before writeDataFile, which writes every item after the
    		// placeholder as one line; on failure a toast asks the user to grant storage and
    		// reinstall.
    		writeDataFile();
    		// The seeded items are only needed on disk: the list is emptied, placeholder included,
    		// and readDataFile replaces Koumokus when a file is opened.
    		Koumokus.clear();
    	}
    	
    	// CSVファイルの一覧を作成
    	allCsvFiles = new ArrayList<File>();
    	// Placeholder for the title row of the file list, as with Koumokus.
    	allCsvFiles.add(null);
    	// The search starts at the app's external files root and descends into every subdirectory,
    	// so CSV files outside AnyList are listed too, and the seed file is found there.
    	searchAllCsvFiles(this.getExternalFilesDir( null ));
    	// ファイル一覧画面表示
    	dspFileIchiran();
    }    

    /**
     * Builds the edit list: one adapter row per entry of Koumokus, row 0 being the title row with
     * add and back buttons, and each later row carrying up, down and delete buttons. Every change
     * made from here calls this method again to rebuild the whole screen from Koumokus.
     */
    private void dspKoumokuHensyu(){
    	
    	layout_2 = new LinearLayout(this);
    	layout_2.setOrientation(LinearLayout.VERTICAL);
    	layout_2.setGravity(Gravity.TOP);
    	// listview2を生成
    	KoumokuHensyuArrayAdapter ad = new KoumokuHensyuArrayAdapter(this, R.layout.listview2);
    	// The null placeholder is added too, so adapter position n shows Koumokus.get(n).
    	for (int idx = 0; idx < Koumokus.size(); idx++) {
    		ad.add(Koumokus.get(idx));
    	}
        ListView listView = new ListView(this);
        listView.setAdapter(ad);
        layout_2.addView(listView);
        setContentView(layout_2);
    }

    /**
     * Builds the browsing list shown after a file is opened: a title row with edit and back
     * buttons, then one row per item with a checkbox and its name.
     */
    private void dspKoumokuIchiran(){
    	
    	layout_2 = new LinearLayout(this);
    	layout_2.setOrientation(LinearLayout.VERTICAL);
    	layout_2.setGravity(Gravity.TOP);
    	// listviewを生成
    	allTVs = new ArrayList<TextView>();
    	// allTVs starts with a null so it keeps the same 1-origin layout as the other lists; the
    	// adapter appends each item row's text view to it.
    	allTVs.add(null);
    	KoumokuIchiranArrayAdapter ad = new KoumokuIchiranArrayAdapter(this, R.layout.listview);
    	for (int idx = 0; idx < Koumokus.size(); idx++) {
    		ad.add(Koumokus.get(idx));
    	}
        ListView listView = new ListView(this);
        listView.setAdapter(ad);
        layout_2.addView(listView);
        setContentView(layout_2);
    }

    // すべてのCSVファイルを探す
    private void searchAllCsvFiles(File dir) {
        // Walks the tree depth first and appends each file whose name ends in "csv" to
        // allCsvFiles, in the order listFiles returns them.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory can't be read; that directory is then
            // skipped.
            if (files == null) {
                return;
            }
            for (File file : files) {
                searchAllCsvFiles(file);
            }
        } else {
	        // The name is lower-cased first, so both "A.CSV" and "aCsv" are taken; no dot is
	        // required.
	        if(dir.getName().toLowerCase().endsWith("csv")){
	        	allCsvFiles.add(dir);	// allCsvFilesに追加
	        }
        }
    }

    /**
     * Opens the item editor for koumoku, or for a new item when it is null. Nothing is written to
     * Koumokus or the file until save is pressed; back returns to the edit list and drops the
     * typed text.
     */
    private void dspNaiyouHensyu(Koumoku koumoku){

    	if(koumoku == null){
			koumoku = new Koumoku();
			newDataFlg = true;
		}else{
			newDataFlg = false;
		}
		// The listeners read the item from this field instead of the parameter, so opening the
		// editor again changes which item save will write.
		wkKoumoku = koumoku;
		LinearLayout cntHsnLayout = new LinearLayout(this);
		cntHsnLayout.setOrientation(LinearLayout.VERTICAL);
        
		// 戻るボタン
        Button btnRet = new Button(this);
        btnRet.setText("戻　る");
        btnRet.setOnClickListener(new View.OnClickListener() {     
        	@Override public void onClick(View v) {
                dspKoumokuHensyu();
            }         
        });
        // 保存ボタン
        Button btnSave = new Button(this);
        btnSave.setText("保　存");
        btnSave.setOnClickListener(new View.OnClickListener() {
        	@Override public void onClick(View v) {
                // 項目名
            	// Line breaks typed on a soft keyboard or pasted are dropped, as Enter is: each
            	// record is one CSV line. An empty name is refused before anything is changed.
            	String mei = etKoumokuMei.getText().toString().replaceAll("[\r\n]", "");
            	// An empty name is refused with a toast and the editor stays open.
            	if("".equals(mei)){
            		Toast.makeText(acty, "項目名が入力されていません", Toast.LENGTH_LONG).show();
            		return;
            	}
            	wkKoumoku.setKoumokuMei(mei);
            	// 項目内容
                wkKoumoku.setKoumokuNaiyou(etKoumokuNaiyou.getText().toString().replaceAll("[\r\n]", ""));
            	// An existing item was edited in place above, so only a new one has to be
            	// appended, at the end of the list.
            	if(newDataFlg){
            		Koumokus.add(wkKoumoku);
            	}
                // The whole file is rewritten from Koumokus; if a comma makes writeDataFile
                // refuse, the in-memory change stays and the edit list is still shown.
                writeDataFile();
            	dspKoumokuHensyu();
            }         
        });
        TableLayout tblHeder = new TableLayout(this);
        tblHeder.setGravity(Gravity.CENTER);
        TableRow rwHeder = new TableRow(this);
        rwHeder.addView(btnRet);
        rwHeder.addView(btnSave);
        tblHeder.addView(rwHeder);
        cntHsnLayout.addView(tblHeder);
        
        cntHsnLayout.addView(new TextView(this));
        // 項目名
        TextView tv = new TextView(this);
        tv.setText("項目名[※必須]");
        // 項目内容
        TextView tv2 = new TextView(this);
        tv2.setText("項目内容[※任意]");
        // 項目名入力欄
        etKoumokuMei = new EditText(this);
        // With TYPE_CLASS_TEXT and no multi-line flag, the name field takes a single line.
        etKoumokuMei.setMaxLines(1);
        etKoumokuMei.setInputType(InputType.TYPE_CLASS_TEXT);
        etKoumokuMei.setText(koumoku.getKoumokuMei());
        // 項目名消去ボタン
        Button btnMei2 = new Button(this);
        btnMei2.setText("消去");
        btnMei2.setOnClickListener(new View.OnClickListener() {     
        	@Override public void onClick(View v) {
                etKoumokuMei.setText("");
            }         
        });
        // 項目内容消去ボタン
        Button btnNai = new Button(this);
        btnNai.setText("消去");
        btnNai.setOnClickListener(new View.OnClickListener() {     
        	@Override public void onClick(View v) {
                etKoumokuNaiyou.setText("");
            }         
        });
        // 項目内容入力欄
        etKoumokuNaiyou = new EditText(this);
        // Ten lines are visible, but the key listener below and the save step keep the content on
        // a single line.
        etKoumokuNaiyou.setLines(10);
        etKoumokuNaiyou.setGravity(Gravity.TOP);
		etKoumokuNaiyou.setOnKeyListener(new OnKeyListener() {
			@Override public boolean onKey(View v, int keyCode, KeyEvent event){

				// Consuming the Enter key-down keeps an Enter key event from inserting a line
				// break; returning false lets every other key through.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
        // Filled after the listener with the item's stored content; for a new item this is
        // whatever a fresh Koumoku holds.
        etKoumokuNaiyou.setText(koumoku.getKoumokuNaiyou());
        cntHsnLayout.addView(new TextView(this));
        TableLayout tlHeder = new TableLayout(this);
        tlHeder.setGravity(Gravity.CENTER);
        TableRow trHeder = new TableRow(this);
        trHeder.addView(tv);
        trHeder.addView(btnMei2);
        tlHeder.addView(trHeder);
        cntHsnLayout.addView(tlHeder);
        cntHsnLayout.addView(etKoumokuMei);
        cntHsnLayout.addView(new TextView(this));
        cntHsnLayout.addView(new TextView(this));
        TableLayout tlHeder2 = new TableLayout(this);
        tlHeder2.setGravity(Gravity.CENTER);
        TableRow trHeder2 = new TableRow(this);
        trHeder2.addView(tv2);
        trHeder2.addView(btnNai);
        tlHeder2.addView(trHeder2);
        cntHsnLayout.addView(tlHeder2);
        cntHsnLayout.addView(etKoumokuNaiyou);
        setContentView(cntHsnLayout);    	
    }

    /**
     * Shows allCsvFiles as the file list, its null head becoming the title row with the new-file
     * button. The list is rebuilt from the field each time, so files added or removed in code
     * appear at once without a new search.
     */
    private void dspFileIchiran(){
    	// listviewを生成
    	FileIchiranArrayAdapter ad = new FileIchiranArrayAdapter(this, R.layout.listview3);
    	for (int idx = 0; idx < allCsvFiles.size(); idx++) {
    		ad.add(allCsvFiles.get(idx));
    	}
        ListView listView = new ListView(this);
        listView.setAdapter(ad);
        this.setContentView(listView);
    }

    /**
     * Read-only view of one item, reached from the browsing list only when the item has content;
     * back returns to that list, not to the edit list.
     */
    private void dspNaiyou(Koumoku koumoku){
    	
    	LinearLayout cntHsnLayout = new LinearLayout(this);
		cntHsnLayout.setOrientation(LinearLayout.VERTICAL);
        
        cntHsnLayout.addView(new TextView(this));
        // 項目名
        TextView tvMei = new TextView(this);
        tvMei.setTextSize(30.0f);
        tvMei.setText(koumoku.getKoumokuMei());
        tvMei.setBackgroundColor(Color.WHITE);
        // A checked item's name is drawn red; otherwise it is drawn black.
        if(koumoku.getCheck() == 1){
        	tvMei.setTextColor(Color.RED);
        }else{
        	tvMei.setTextColor(Color.BLACK);
        }
        cntHsnLayout.addView(tvMei);
        cntHsnLayout.addView(new TextView(this));
        cntHsnLayout.addView(new TextView(this));
        // 項目内容
        TextView tvNai = new TextView(this);
    	tvNai.setText(koumoku.getKoumokuNaiyou());
        tvNai.setBackgroundColor(Color.DKGRAY);
        tvNai.setTextColor(Color.WHITE);
        tvNai.setTextSize(20.0f);
        cntHsnLayout.addView(tvNai);
        cntHsnLayout.addView(new TextView(this));
        cntHsnLayout.addView(new TextView(this));
        // 戻るボタン
        Button btnRet = new Button(this);
        btnRet.setText("戻　る");
        btnRet.setOnClickListener(new View.OnClickListener() {     
        	@Override public void onClick(View v) {
                dspKoumokuIchiran();
            }         
        });
        cntHsnLayout.addView(btnRet);
        setContentView(cntHsnLayout);

    }
    // 新規ファイル生成画面
    private void dspNewFile(){

    	// Screen for naming a new list file: the typed name becomes FileName, an existing file of
    	// that name is refused, and otherwise an empty file is created and the edit list opens on
    	// an empty Koumokus.
    	LinearLayout cntHsnLayout = new LinearLayout(this);
		cntHsnLayout.setOrientation(LinearLayout.VERTICAL);
        // ファイル名
        TextView tvMei = new TextView(this);
        tvMei.setText("新規ファイル名");
        // ファイル名入力欄
        etFileMei = new EditText(this);
        etFileMei.setMaxLines(1);
        etFileMei.setInputType(InputType.TYPE_CLASS_TEXT);
        // ファイル名消去ボタン
        Button btnMei = new Button(this);
        btnMei.setText("消去");
        btnMei.setOnClickListener(new View.OnClickListener() {     
        	@Override public void onClick(View v) {
                etFileMei.setText("");
            }         
        });
        TableLayout tlHeder = new TableLayout(this);
        tlHeder.setGravity(Gravity.CENTER);
        TableRow trHeder = new TableRow(this);
        trHeder.addView(tvMei);
        trHeder.addView(btnMei);
        tlHeder.addView(trHeder);
        cntHsnLayout.addView(tlHeder);
        cntHsnLayout.addView(etFileMei);
        // 戻るボタン
        Button btnRet = new Button(this);
        btnRet.setText("戻　る");
        btnRet.setOnClickListener(new View.OnClickListener() {     
        	@Override public void onClick(View v) {
                dspFileIchiran();
            }         
        });
        // 生成ボタン
        Button btnMake = new Button(this);
        btnMake.setText("生　成");
        btnMake.setOnClickListener(new View.OnClickListener() {      
        	@Override public void onClick(View v) {
                // ファイル名
            	// The typed text becomes the base name; getPath adds the directory and ".csv".
            	FileName = etFileMei.getText().toString();
            	// 同名のファイルがある場合は生成しない（上書きで中身を消さない）
            	if(getPath().exists()){
            		// The toast is shown and FileName keeps the typed name; nothing else changes.
            		Toast.makeText(acty, "同名のファイルが既に存在します", Toast.LENGTH_LONG).show();
            		return;
            	}
            	try {
            		// Passing false truncates, but with the existence check above this creates the
            		// file rather than emptying one.
            		fos = new FileOutputStream(getPath(),false);
            		osw = new OutputStreamWriter(fos, "UTF-8");
            		PrintWriter writer = new PrintWriter(osw);
            		// Appending nothing leaves a zero-length file, which readDataFile later reads
            		// as a list with no items.
            		writer.append("");
            		writer.close();
            		osw.close();
            		fos.close();
            	} catch (Exception e) {
            		e.printStackTrace();
            		if(pw != null){
            			pw.close();
            		}
                	if(osw != null){
                		try {
							osw.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
                	}
                	if(fos != null){
                		try {
							fos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
                	}
            		Toast.makeText(acty, "ファイル生成に失敗しました。\nスマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。", Toast.LENGTH_LONG).show();
            		// On failure the file list is shown again, and FileName keeps the rejected
            		// name until another file is opened or created.
            		dspFileIchiran();
            		return;
            	}
            	// The new file is appended to the end of allCsvFiles, so it shows last in the file
            	// list without a new search.
            	dataFile = getPath();
            	allCsvFiles.add(dataFile);
            	// A fresh list holding just the placeholder, ready for items added through the
            	// edit list.
            	Koumokus = new ArrayList<Koumoku>();
            	Koumokus.add(null);
            	dspKoumokuHensyu();
            }         
        });
        TableLayout tlFoot = new TableLayout(this);
        tlFoot.setGravity(Gravity.CENTER);
        TableRow trFoot = new TableRow(this);
        trFoot.addView(btnRet);
        trFoot.addView(btnMake);
        tlFoot.addView(trFoot);
        cntHsnLayout.addView(tlFoot);
        setContentView(cntHsnLayout);
    }

    /**
     * Rewrites dataFile from Koumokus, one line per item from index 1: check, name and content,
     * each followed by a comma. Names and content are checked before the file is opened, so a
     * refused write leaves the old file untouched.
     */
    private void writeDataFile(){

    	try {
    		// A half-width comma in any name or content aborts the whole write, because
    		// readDataFile splits lines on commas and would see extra fields.
    		for(int i = 1; i < Koumokus.size(); i++){
    			Koumoku koumoku = Koumokus.get(i);
    			if((koumoku.getKoumokuMei() != null && koumoku.getKoumokuMei().indexOf(",") != -1)
    					|| (koumoku.getKoumokuNaiyou() != null && koumoku.getKoumokuNaiyou().indexOf(",") != -1)){
    				throw new Exception();
    			}
    		}

    		// Passing false truncates, so the file holds exactly the current list; for example,
    		// items (0,"Liver","") and (1,"Heart","notes") give the lines "0,Liver,," and
    		// "1,Heart,notes,".
    		fos = new FileOutputStream(dataFile,false);
    		osw = new OutputStreamWriter(fos, "UTF-8");
    		pw = new PrintWriter(osw);
    		for(int i = 1; i < Koumokus.size(); i++){
    			Koumoku k = Koumokus.get(i);
    			pw.append(k.getCheck() + "," + k.getKoumokuMei() + "," + k.getKoumokuNaiyou() + ",\n");
    		}
    		pw.close();
    		osw.close();
    		fos.close();

    	} catch (Exception e) {
    		e.printStackTrace();
    		if(pw != null){
    			pw.close();
    		}
        	if(osw != null){
        		try {
					osw.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
        	}
        	if(fos != null){
        		try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
        	}
        	// The message depends on whether the seed file existed at startup: if it did, the user
        	// is asked to check for commas and storage permission; if not, to grant storage and
        	// reinstall.
        	if(isExists){	// 起動時にファイルが存在していた場合
        		Toast.makeText(acty, "ファイル書き込みに失敗しました。(半角カンマ(,)が入っていないか確認してください)\nまた、スマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。", Toast.LENGTH_LONG).show();
        	}else{
        		Toast.makeText(acty, "スマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにした後、再度インストールし直してください。", Toast.LENGTH_LONG).show();
        	}
        	return;
    	}
    }

    /**
     * Reads the file at index number of allCsvFiles into a new list and only then replaces
     * Koumokus. Any failure leaves Koumokus null, which the caller checks before changing screens.
     */
    private void readDataFile(int number){

    	try {
    		// number is an allCsvFiles index, so it must be 1 or more; index 0 is the null
    		// placeholder.
    		fis = new FileInputStream(allCsvFiles.get(number));
    		isr = new InputStreamReader(fis,"UTF-8");
    		br = new BufferedReader(isr);
    		ArrayList<Koumoku> wkKoumokus = new ArrayList<Koumoku>();
    		// Placeholder, so that read items start at index 1 as in every other use of Koumokus.
    		wkKoumokus.add(null);
    		String line = "";
    		while((line = br.readLine()) != null){
        		String[] lineElm = line.split(",");	//半角コンマで区切る
        		// 要素はチェック、項目名、項目内容の3つ
       			// 項目内容が空の場合は2つとなる。
        		if(lineElm.length == 3){
        			// String.split drops trailing empty strings, so "1,Heart,notes," gives three
        			// fields and "0,Liver,," gives two; the two-field branch below covers items
        			// with empty content.
        			Koumoku koumoku = new Koumoku();
        			koumoku.setCheck(Integer.parseInt(lineElm[0]));
        			koumoku.setKoumokuMei(lineElm[1]);
        			koumoku.setKoumokuNaiyou(lineElm[2]);
                	wkKoumokus.add(koumoku);
        		}else
        		if(lineElm.length == 2){
        			// Two fields means empty content; the content is not set here, so it keeps
        			// whatever a fresh Koumoku holds.
        			Koumoku koumoku = new Koumoku();
        			koumoku.setCheck(Integer.parseInt(lineElm[0]));
        			koumoku.setKoumokuMei(lineElm[1]);
                	wkKoumokus.add(koumoku);
        		}else{
        			// Any other field count fails the whole read: a blank line splits into one
        			// empty field, and an extra comma gives four. A non-numeric check field fails
        			// the same way inside parseInt.
        			throw new Exception();
        		}
    		}
    		// Koumokus is replaced only after every line has parsed.
    		Koumokus = wkKoumokus;
    		br.close();
    		isr.close();
    		fis.close();

    	} catch (Exception e) {
    		Toast.makeText(acty, "ファイル読み込みに失敗しました。\nスマホの「設定」から「アプリの権限」を選択し、当アプリの「ストレージ」をＯＮにしてください。", Toast.LENGTH_LONG).show();
    		// Null marks the failed read for the caller; the previously loaded list is gone either
    		// way.
    		Koumokus = null;
    		e.printStackTrace();
    		if(br != null){
				try {
					br.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
    		}
    		if(isr != null){
				try {
					isr.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
    		}
    		if(fis != null){
				try {
					fis.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
    		}
    	}

    }

    /**
     * Builds the path of FileName's CSV file in the AnyList directory under the app's external
     * files root, creating that directory first when it is missing. Each call builds a new File,
     * so the result follows the current FileName.
     */
    private File getPath(){
    	// パス(ディレクトリ)の作成
    	String dpstr = this.getExternalFilesDir( null ).getPath() + "/AnyList";
    	File dp = new File(dpstr);
    	// ディレクトリが存在しない場合、ディレクトリ作成
    	if(!dp.exists()){
    		// mkdir creates one level only; its parent is the directory that getExternalFilesDir
    		// returned.
    		dp.mkdir();
    	}
    	
    	// ファイルパスの生成
        String sFilePath = this.getExternalFilesDir( null ).getPath() + "/AnyList/" + FileName + ".csv";

        return new File(sFilePath);
    }

  	/**
  	 * Asks for confirmation before removing the item at pos of Koumokus; OK removes it, rewrites
  	 * the file and rebuilds the edit list, while cancel does nothing.
  	 */
  	private void dspDialogDelData(int pos){
 		
 		// 削除確認アラートダイアログの作成
 		delPos = pos;
 		AlertDialog.Builder builder = new AlertDialog.Builder( this );
 	    builder.setTitle( "削除確認" );
 	    builder.setMessage("削除します。\nよろしいですか？");
 	    
     	builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
     		
     		// The field initializer copies delPos when the listener is created, so the index is
     		// fixed for this dialog even if delPos changes later.
     		private int pos = delPos;
 			@Override public void onClick(DialogInterface dialog, int which ) {
 				Koumokus.remove(pos);
 				writeDataFile();
 				dspKoumokuHensyu();
     		}
         });
 	    builder.setNegativeButton( "キャンセル", new DialogInterface.OnClickListener() {
 		     @Override
 		     public void onClick( DialogInterface dialog, int which ) {
 		     }
 		});
        builder.show();
 	}

  	/**
  	 * Same confirmation for a file: OK removes the entry at pos from allCsvFiles, deletes the file
  	 * from storage and shows the file list again.
  	 */
  	private void dspDialogDelFile(int pos){
 		
 		// 削除確認アラートダイアログの作成
 		delPos = pos;
 		AlertDialog.Builder builder = new AlertDialog.Builder( this );
 	    builder.setTitle( "削除確認" );
 	    builder.setMessage("削除します。\nよろしいですか？");
 	    
     	builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
     		
     		private int pos = delPos;
 			@Override public void onClick(DialogInterface dialog, int which ) {

 				File file = allCsvFiles.remove(pos);
				file.delete();
 				dspFileIchiran();
     		}
         });
 	    builder.setNegativeButton( "キャンセル", new DialogInterface.OnClickListener() {
 		     @Override
 		     public void onClick( DialogInterface dialog, int which ) {
 		     }
 		});
        builder.show();
 	}

  	/**
  	 * Adds two entries with ids 1 and 2, which onOptionsItemSelected switches on.
  	 */
  	@Override public boolean onCreateOptionsMenu(Menu menu) {

  		super.onCreateOptionsMenu(menu);
  		menu.add( 0, 1,         0,    "プライバシーポリシー" );
  		menu.add( 0, 2,         0,    "Example Apps Home Page" );
  		return true;
  	}

  	/**
  	 * Returning true without changes shows the menu as created, every time.
  	 */
  	@Override public boolean onPrepareOptionsMenu(Menu menu) {
  		return true;
  	}

  	/**
  	 * Both items replace the whole screen with the main layout's WebView and load a web page. Any
  	 * other id is ignored, and true is returned for every item.
  	 */
  	@Override public boolean onOptionsItemSelected(MenuItem item) {

  		switch( item.getItemId() ) {

  		case 1:
  			
  			setContentView(R.layout.main);
 
  			WebView engine1 = findViewById(R.id.webview);
 			engine1.loadUrl("https://apps.example/android_appli/ex/privacy_policy.html");

  			break;

  		case 2:

  			setContentView(R.layout.main);
  			
  			WebView engine2 = findViewById(R.id.webview);
  	    	WebSettings webSettings = engine2.getSettings();
  	    	// JavaScript is enabled only for the home page view; the policy page loads with the
  	    	// WebView default.
  	    	webSettings.setJavaScriptEnabled(true);	// JavaScriptを有効にする
 			engine2.loadUrl("https://apps.example/home/");

  			break;
  		}
   		return true;
 	}

  	/********************************************************/
  	/* 項目編集リストアダプタ                               */
  	/********************************************************/
  	private class KoumokuHensyuArrayAdapter extends ArrayAdapter<Koumoku>{
  		       
  		private LayoutInflater inflater;
  	    private int layout;
  	    /**
  	     * Position of the row getView is building; each listener below copies it into its own pos
  	     * field when created, so each row's buttons act on that row's index.
  	     */
  	    private int selKoumokuNum = 0;

  	    public KoumokuHensyuArrayAdapter(Context context, int layout) {     
		    super(context,layout);
	        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);                 
    	    this.layout = layout;       
     	}

        /**
         * Rows are recycled through convertView, so both branches set enabled state and visibility
         * on every button and never rely on the state a reused view had before.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent){

         	final View view;

     		if(convertView == null){                
                view = inflater.inflate(this.layout, null);
         	}else{
         		view = convertView;
        	}
       	
        	// Position 0 has the null placeholder as its item, so the title row reads nothing from
        	// Koumokus and shows FileName with the edit label instead.
        	if(position == 0){
	   			
       			(view.findViewById(R.id.btnUp)).setEnabled(false);
       			(view.findViewById(R.id.btnUp)).setVisibility(View.INVISIBLE);
       			(view.findViewById(R.id.btnDwn)).setEnabled(false);
       			(view.findViewById(R.id.btnDwn)).setVisibility(View.INVISIBLE);
       			(view.findViewById(R.id.tvBr)).setEnabled(false);
       			(view.findViewById(R.id.tvBr)).setVisibility(View.INVISIBLE);
       			(view.findViewById(R.id.btnDel)).setEnabled(false);
       			(view.findViewById(R.id.btnDel)).setVisibility(View.INVISIBLE);

                // 先頭行（タイトル行）
                ((TextView)view.findViewById(R.id.tvKoumoku)).setText(FileName + "\n[編集]");
                ((TextView)view.findViewById(R.id.tvKoumoku)).setTextColor(Color.RED);
                ((TextView)view.findViewById(R.id.tvKoumoku)).setGravity(Gravity.CENTER);
                (view.findViewById(R.id.tvKoumoku)).setOnClickListener(null);
                
	   			((Button)view.findViewById(R.id.btnAdd)).setText("追加");
	   			(view.findViewById(R.id.btnAdd)).setOnClickListener(new OnClickListener(){
	   			    
	   				// Passing null makes the editor create a new item.
	   				@Override public void onClick(View v) {
		    			dspNaiyouHensyu(null);
	   				}
	   			});
	   		    
	   			((Button)view.findViewById(R.id.btnRet)).setText("戻る");
	   			(view.findViewById(R.id.btnRet)).setOnClickListener(new OnClickListener(){

	   				// Back leads to the browsing list of the same file, which is already in
	   				// Koumokus.
	   				@Override public void onClick(View v) {
	   					dspKoumokuIchiran();
	   				}
	   			});
	   			 
	   			(view.findViewById(R.id.btnAdd)).setEnabled(true);
	   			(view.findViewById(R.id.btnAdd)).setVisibility(View.VISIBLE);
	   			(view.findViewById(R.id.btnRet)).setEnabled(true);
	   			(view.findViewById(R.id.btnRet)).setVisibility(View.VISIBLE);

        	}else{
        		// タイトル以外の行
        		
	  			selKoumokuNum = position;
       			(view.findViewById(R.id.btnUp)).setEnabled(true);
       			(view.findViewById(R.id.btnUp)).setVisibility(View.VISIBLE);
       			(view.findViewById(R.id.btnDwn)).setEnabled(true);
       			(view.findViewById(R.id.btnDwn)).setVisibility(View.VISIBLE);
       			(view.findViewById(R.id.tvBr)).setEnabled(true);
       			(view.findViewById(R.id.tvBr)).setVisibility(View.VISIBLE);
       			(view.findViewById(R.id.btnDel)).setEnabled(true);
       			(view.findViewById(R.id.btnDel)).setVisibility(View.VISIBLE);
       			
       			((Button)view.findViewById(R.id.btnUp)).setText("↑");
       			(view.findViewById(R.id.btnUp)).setOnClickListener(new OnClickListener(){
       			    private int pos = selKoumokuNum;
       			    
       			    // Swaps the item with the one above. With [null,A,B,C] and pos 3, remove(2)
       			    // takes B, leaving [null,A,C], and add(3,B) gives [null,A,C,B]; pos must
       			    // exceed 1 so the first item never moves into the placeholder slot.
       			    @Override public void onClick(View v) {
       			         
       			    	// 項目順序アップ。すなわち配列順序の指定位置(pos)を１つ前の位置(pos - 1)に入れ替え
       			    	if(pos > 1){
       			    		Koumoku k = Koumokus.remove(pos - 1);
       			    		Koumokus.add(pos, k);
       			    		writeDataFile();
       			    		dspKoumokuHensyu();
       			         }
       			    }
       			 });
				((Button)view.findViewById(R.id.btnDwn)).setText("↓");
       			(view.findViewById(R.id.btnDwn)).setOnClickListener(new OnClickListener(){
       			    
       			    private int pos = selKoumokuNum;

       			    // Swaps the item with the one below. With [null,A,B,C] and pos 2, remove(2)
       			    // takes B, leaving [null,A,C], and add(3,B) gives [null,A,C,B]; the last item
       			    // is skipped, since add(pos + 1) would then be past the end.
       			    @Override public void onClick(View v) {
       			         
       			    	// 項目順序ダウン。すなわち配列順序の指定位置(pos)を１つ後の位置(pos + 1)に入れ替え
       			         if(pos < (Koumokus.size() - 1)){
       			        	 Koumoku k = Koumokus.remove(pos);
       			        	 Koumokus.add(pos + 1, k);
       			        	 writeDataFile();
       			        	 dspKoumokuHensyu();
       			         }
       			    }
       			 });
       			((Button)view.findViewById(R.id.btnDel)).setText("削除");
       			(view.findViewById(R.id.btnDel)).setOnClickListener(new OnClickListener(){
	   			    
       			    // Deleting goes through a confirmation dialog instead of removing the item at
       			    // once.
       			    private int pos = selKoumokuNum;
       			    
       			    @Override public void onClick(View v) {
		    			dspDialogDelData(pos);
	   				}
	   			});

	   			((TextView)view.findViewById(R.id.tvKoumoku)).setTextColor(Color.WHITE);
       			((TextView)view.findViewById(R.id.tvKoumoku)).setGravity(Gravity.LEFT);
       			((TextView)view.findViewById(R.id.tvKoumoku)).setText("  " + Koumokus.get(position).getKoumokuMei());
       			((TextView)view.findViewById(R.id.tvKoumoku)).setTextSize(20.0f);
       			(view.findViewById(R.id.tvKoumoku)).setOnClickListener(new OnClickListener(){
	   			    
       			    private int pos = selKoumokuNum;
	   				@Override public void onClick(View v) {
	   					// Passes the stored object itself, so saving in the editor changes this
	   					// entry of Koumokus.
	   					dspNaiyouHensyu(Koumokus.get(pos));
	   				}
	   			});
       			 
       			(view.findViewById(R.id.btnAdd)).setEnabled(false);
       			(view.findViewById(R.id.btnAdd)).setVisibility(View.INVISIBLE);
       			(view.findViewById(R.id.btnRet)).setEnabled(false);
       			(view.findViewById(R.id.btnRet)).setVisibility(View.INVISIBLE);
        	}
            return view;
        }

        @Override public void add(Koumoku data){
        	super.add(data);
        }
    }

 	/********************************************************/
 	/* 項目一覧リストアダプタ                               */
 	/********************************************************/
 	private class KoumokuIchiranArrayAdapter extends ArrayAdapter<Koumoku>{
 	       
 		private LayoutInflater inflater;
 	    private int layout;
 	    /**
 	     * Same role as in the edit adapter: the position captured by each row's listeners.
 	     */
 	    private int selKoumokuNum = 0;

 		public KoumokuIchiranArrayAdapter(Context context, int layout) {     
		    super(context,layout);
	        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);                 
    	    this.layout = layout;       
     	}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){

         	final View view;

     		if(convertView == null){                
                view = inflater.inflate(this.layout, null);
         	}else{
         		view = convertView;
        	}
       	
       		// The four views are looked up once per call and then set in both branches, since a
       		// recycled row may have been either kind.
       		TextView  tv = view.findViewById(R.id.TextView01);
	        Button editButton = view.findViewById(R.id.btnEdt);
	        Button retButton = view.findViewById(R.id.btnRet);
	        CheckBox cb = view.findViewById(R.id.checkbox);
        	// Title row: yellow file name with edit and back buttons; the checkbox is hidden
        	// because this row has no item.
        	if(position == 0){
	   			
	   			tv.setText(FileName + "\n[閲覧]");	// 先頭行なのでファイル名
	   			tv.setBackgroundColor(Color.BLACK);
	   			tv.setTextColor(Color.YELLOW);
	   			tv.setGravity(Gravity.CENTER);
	   			tv.setOnClickListener(null);
	   			 
	   			editButton.setText("編集");
	   			editButton.setOnClickListener(new OnClickListener(){
	
	   				@Override public void onClick(View v) {
	   			    	
	   					dspKoumokuHensyu();
	   				}
	   			});
	   		 
	   			retButton.setText("戻る");
	   			retButton.setOnClickListener(new OnClickListener(){
	   			    	
	   				@Override public void onClick(View v) {
	   					dspFileIchiran();
	   				}
	   			});
	   			cb.setEnabled(false);
	   			cb.setVisibility(View.INVISIBLE);
	   			
	   			editButton.setEnabled(true);
	   			editButton.setVisibility(View.VISIBLE);
	   			retButton.setEnabled(true);
	   			retButton.setVisibility(View.VISIBLE);
        	}else{
        		// タイトル以外の行
        		
	  			selKoumokuNum = position;
        		tv.setText(Koumokus.get(position).getKoumokuMei());
	   			tv.setBackgroundColor(Color.BLACK);
	   			tv.setTextColor(Color.WHITE);
	   			tv.setGravity(Gravity.LEFT);
	   			tv.setOnClickListener(new OnClickListener(){

		   	    	private int pos = selKoumokuNum;
		   	    	
	   				// A tap opens the detail screen only when the item has non-empty content;
	   				// seeded items have none, so their taps do nothing.
	   				@Override public void onClick(View v) {
	   					// 項目内容がある場合のみ内容画面を表示する
	   					if(Koumokus.get(pos).getKoumokuNaiyou() != null && !"".equals(Koumokus.get(pos).getKoumokuNaiyou())){
	   						dspNaiyou(Koumokus.get(pos));
	   					}
	   				}
	   			});
				allTVs.add(tv);
	   		    
				// The box mirrors the stored check: 1 shows it ticked, and any other value shows
				// it unticked.
				if(Koumokus.get(position).getCheck() == 1){
		 			cb.setChecked(true);
				}else{
		 			cb.setChecked(false);
				}
				cb.setEnabled(true);
				cb.setVisibility(View.VISIBLE);
	  			cb.setOnClickListener(new OnClickListener(){
  			    	
	   				private int pos = selKoumokuNum;

	   				// v is the clicked box, already toggled, so isChecked gives the new state; it
	   				// is stored as 1 or 0 and the whole file is rewritten at once.
	   				@Override public void onClick(View v) {
	   					
  			    		// チェック結果チェック
	 						CheckBox cb = (CheckBox)v;
	 						if(cb.isChecked()){
	 				 			Koumokus.get(pos).setCheck(1);
	 						}else{
	 				 			Koumokus.get(pos).setCheck(0);
	 						}
   					 		// 変更後のデータを保存
   					 		writeDataFile();
	   				}
	   		    });
       			 
       			// Only the title row keeps the edit and back buttons.
       			editButton.setEnabled(false);
       			editButton.setVisibility(View.INVISIBLE);
       			retButton.setEnabled(false);
       			retButton.setVisibility(View.INVISIBLE);
        	}
        	return view;
        }

        @Override public void add(Koumoku data){
        	super.add(data);
        }
 	}

  	/********************************************************/
  	/* CSVファイル一覧リストアダプタ                     */
  	/********************************************************/
  	private class FileIchiranArrayAdapter extends ArrayAdapter<File>{
  	       
  		private LayoutInflater inflater;
  	    private int layout;
  	    /**
  	     * Position captured by each file row's listeners, as in the item adapters.
  	     */
  	    private int selFileNum = 0;

  		public FileIchiranArrayAdapter(Context context, int layout) {     
		    super(context,layout);
	        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);                 
    	    this.layout = layout;       
     	}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){

         	final View view;

     		if(convertView == null){                
                view = inflater.inflate(this.layout, null);
         	}else{
         		view = convertView;
        	}
       	
        	// Title row with the new-file button; delete and back are hidden because no file
        	// belongs to this row.
        	if(position == 0){

	   			(view.findViewById(R.id.btnFileDel)).setEnabled(false);
	   			(view.findViewById(R.id.btnFileDel)).setVisibility(View.INVISIBLE);
	   			(view.findViewById(R.id.btnFileMake)).setEnabled(true);
	   			(view.findViewById(R.id.btnFileMake)).setVisibility(View.VISIBLE);

		   		((TextView)view.findViewById(R.id.tvFileName)).setText("《CSVファイル一覧》");
	   			((TextView)view.findViewById(R.id.tvFileName)).setGravity(Gravity.CENTER);
	   			(view.findViewById(R.id.tvFileName)).setOnClickListener(null);
	   			 
	   			((Button)view.findViewById(R.id.btnFileMake)).setText("新規");
	   			(view.findViewById(R.id.btnFileMake)).setOnClickListener(new OnClickListener(){
	
	   				@Override public void onClick(View v) {
		    			dspNewFile();
	   				}
	   			});
	   		    
	   			// Back stays hidden on every row of this list, since the file list is the starting
	   			// screen.
	   			Button retButton = view.findViewById(R.id.btnRet);
	   			retButton.setEnabled(false);
	   			retButton.setVisibility(View.INVISIBLE);

        	}else{
        		// タイトル以外の行
        		
	  			selFileNum = position;
	   			(view.findViewById(R.id.btnFileDel)).setEnabled(true);
	   			(view.findViewById(R.id.btnFileDel)).setVisibility(View.VISIBLE);
	   			((Button)view.findViewById(R.id.btnFileDel)).setText("削除");
	   			(view.findViewById(R.id.btnFileDel)).setOnClickListener(new OnClickListener(){
 			    
	   			    // The delete button opens a confirmation dialog for this row's index.
	   			    private int pos = selFileNum;
	   				@Override public void onClick(View v) {
			    	
		    			dspDialogDelFile(pos);
	   				}
	   			});

	   			((TextView)view.findViewById(R.id.tvFileName)).setGravity(Gravity.LEFT);
	   			((TextView)view.findViewById(R.id.tvFileName)).setText("  " + allCsvFiles.get(position).getName());
	   			((TextView)view.findViewById(R.id.tvFileName)).setTextSize(20.0f);
	   			(view.findViewById(R.id.tvFileName)).setOnClickListener(new OnClickListener(){
	
			   	    private int pos = selFileNum;
	   				@Override public void onClick(View v) {
	   					// 選択したファイル名をセットする
	   					// The list takes any name ending in csv, in any case, with or without a dot.
	   					FileName = allCsvFiles.get(pos).getName().replaceAll("(?i)\\.?csv$", "");
	   					// dataFile and FileName are set before reading, so later writes go to the
	   					// file just chosen.
	   					dataFile = allCsvFiles.get(pos);
	   					
	   					// データファイルの読み込み
	   					readDataFile(pos);
	   					// On a failed read Koumokus is null and the file list stays on screen;
	   					// FileName and dataFile already point at the file that failed.
	   					if(Koumokus == null){
	   						// データファイル読み込みエラーの場合は、画面を切り替えない
	   						return;
	   					}
		    		
	   					// 項目一覧画面表示
	   					dspKoumokuIchiran();
	   				}
	   			});
	   			(view.findViewById(R.id.btnFileMake)).setEnabled(false);
	   			(view.findViewById(R.id.btnFileMake)).setVisibility(View.INVISIBLE);
	   			 
	   			(view.findViewById(R.id.btnRet)).setEnabled(false);
	   			(view.findViewById(R.id.btnRet)).setVisibility(View.INVISIBLE);
        	}
            return view;
        }

        @Override public void add(File data){
        	super.add(data);
        }
  	}
}
