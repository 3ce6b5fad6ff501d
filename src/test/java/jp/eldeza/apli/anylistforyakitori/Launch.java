/*
 * Runs as a JUnit test that starts MainActivity under Robolectric and prints the visible text of
 * its first screen, one line per adapter row. start builds each row from the ListView adapter, and
 * texts walks that row's view tree depth-first, appending the text of each visible TextView to one
 * shared StringBuilder.
 */
package jp.eldeza.apli.anylistforyakitori;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// アプリの起動（READMEの起動コマンド mvn -q test -Dtest=Launch で実行）
// Robolectric starts MainActivity and the text of each row of its first screen is printed.
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Assumes the first child of the content frame is the ListView; the cast throws otherwise.
		ListView listView = (ListView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int idx = 0; idx < listView.getAdapter().getCount(); idx++) {
			StringBuilder sb = new StringBuilder();
			texts(listView.getAdapter().getView(idx, null, listView), sb);
			System.out.println(sb.toString().trim());
		}
	}

	// 表示中のテキストを連結する
	private void texts(View view, StringBuilder sb) {
		// A hidden or gone view ends the walk for its whole subtree, so nothing under it is
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView)view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int idx = 0; idx < ((ViewGroup)view).getChildCount(); idx++) {
				texts(((ViewGroup)view).getChildAt(idx), sb);
			}
		}
	}
}
