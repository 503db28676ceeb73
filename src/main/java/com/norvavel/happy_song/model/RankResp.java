/*
 * Reads a rank reply: errno and errmsg in both cases and, only on errno zero, a top-level rank
 * plus a list of records each holding name, point and rank.
 */
package com.norvavel.happy_song.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankResp extends BaseResp {
	
	private int rank;
	
	private List<RankRecord> rankList;

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public List<RankRecord> getRankList() {
		return rankList;
	}

	public void setRankList(List<RankRecord> rankList) {
		this.rankList = rankList;
	}
	
	/**
	 * On nonzero errno rank and rankList keep their prior values, 0 and null on a fresh object.
	 */
	public void setParams(JSONObject json) throws JSONException, Exception {
		if (json.getInt("errno") != 0) {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
		}else {
			setErrno(json.getInt("errno"));
			setErrorMsg(json.getString("errmsg"));
			// rank is set before the list is parsed, so a bad list entry throws after rank has
			// changed but before rankList does.
			setRank(json.getInt("rank"));
			List<RankRecord> rankList = new ArrayList<RankRecord>();
			if (json.getString("rankList")==null||json.getString("rankList").equals("")) {
				
			} else {
				JSONArray recjsonArray = new JSONArray(
						json.getString("rankList"));
				for (int i = 0; i < recjsonArray.length(); i++) {
					RankRecord rankRecord = new RankRecord();
					JSONObject recJson = new JSONObject(recjsonArray.getString(i));
					rankRecord.setName(recJson.getString("name"));
					rankRecord.setPoint(recJson.getInt("point"));
					rankRecord.setRank(recJson.getInt("rank"));
					rankList.add(rankRecord);
				}
			}
			setRankList(rankList);
		}
	}  
}
