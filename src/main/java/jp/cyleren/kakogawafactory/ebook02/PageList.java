/*
 * Lists the first column of each Global.gPageName row; a tap parses that row's second column into
 * Global.gCurPage and finishes, so the chosen page goes back through Global rather than a result
 * intent.
 */
package jp.cyleren.kakogawafactory.ebook02;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class PageList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pagelist);

		// 章のタイトル一覧
		String[] titles = new String[Global.gPageName.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = Global.gPageName[i][0];
		}
		ListView list = (ListView)findViewById(R.id.ListView01);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.row, titles));

		// 選んだ章のページへジャンプ（MainActivity の onActivityResult で表示）
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match gPageName order because titles was filled in that order; in
				// ReaderTest row 3, "会話", sets page 14.
				Global.gCurPage = Integer.parseInt(Global.gPageName[position][1]);
				finish();
			}
		});
	}
}
