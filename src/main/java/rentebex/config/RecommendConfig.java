/*
 * Builds, in the constructor, one RecommendData per element of a JSON array, kept in array order;
 * getDataList hands back that same mutable list.
 */
package rentebex.config;

import org.json.JSONArray;

import java.util.ArrayList;

import rentebex.data.RecommendData;

/**
 * 一个推荐位（如more_game_head）的推荐条目
 */
public class RecommendConfig {

	private ArrayList<RecommendData> _dataList = new ArrayList<RecommendData>();

	public RecommendConfig(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			_dataList.add(new RecommendData(array.optJSONObject(i)));
		}
	}

	public ArrayList<RecommendData> getDataList() {
		return _dataList;
	}
}
