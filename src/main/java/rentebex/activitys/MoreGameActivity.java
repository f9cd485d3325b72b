/*
 * Lists recommended games from the recommend handler, grouped by the slot keys in KEYS, and runs
 * an entry when it is tapped. fill rebuilds the data list and the adapter together, so a list
 * position always indexes the matching RecommendData. If nothing is available when the page opens,
 * the data is fetched once more and the list is refilled.
 */
package rentebex.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import rentebex.baseframe.kengsdk.R;
import rentebex.config.RecommendConfig;
import rentebex.core.KengSDK;
import rentebex.data.RecommendData;
import rentebex.handler.RecommendHandler;
import rentebex.listeners.CommonCallListener;
import rentebex.utils.Utils;

/**
 * 更多游戏：按more_game_head、more_game_list_1..3的顺序列出推荐游戏，点击打开或下载
 */
public class MoreGameActivity extends KengBaseActivity {

	/**
	 * Array order sets display order: every entry of the head slot first, then lists 1 to 3; a key
	 * with no config is skipped.
	 */
	private static final String[] KEYS = {"more_game_head", "more_game_list_1", "more_game_list_2", "more_game_list_3"};

	private ArrayList<RecommendData> mDatas = new ArrayList<RecommendData>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rentebex_moregame);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.rentebex_moregame_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDatas.get(position).run();
			}
		});
		findViewById(R.id.rentebex_moregame_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the refetch succeeds but still yields no entries, the list stays empty and no toast
		// appears.
		if (!fill()) {
			//启动时没取到推荐数据，重新获取
			KengSDK.getInstance().getRecommend().load(new CommonCallListener() {
				@Override
				public void onSuccess() {
					fill();
				}

				@Override
				public void onError(int code, String msg) {
					Utils.showLongToast(getString(R.string.rentebex_moregame_empty));
				}
			});
		}
	}

	private boolean fill() {
		RecommendHandler handler = KengSDK.getInstance().getRecommend();
		mDatas.clear();
		mAdapter.clear();
		for (String key : KEYS) {
			RecommendConfig config = handler.getRecommendConfig(key);
			if (config == null) {
				continue;
			}
			for (RecommendData data : config.getDataList()) {
				mDatas.add(data);
				// Each row is the name and the description joined by a full-width space.
				mAdapter.add(data.name + "　" + data.desc);
			}
		}
		// Returns false when no slot had any entry, which triggers the refetch in onCreate.
		return !mDatas.isEmpty();
	}
}
