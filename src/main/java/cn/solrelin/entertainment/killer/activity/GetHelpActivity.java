/*
 * A RewardActivity screen whose registered listener adds each delivered reward item's count to the
 * stored help number. Several items in one delivery therefore accumulate.
 */
package cn.solrelin.entertainment.killer.activity;

import android.os.Bundle;

import cn.solrelin.entertainment.killer.AnShaXingDongApp;
import cn.solrelin.reward.OnGetRewardListener;
import cn.solrelin.reward.RewardActivity;
import cn.solrelin.reward.RewardItem;

import java.util.ArrayList;

public class GetHelpActivity extends RewardActivity{

	private AnShaXingDongApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AnShaXingDongApp) getApplicationContext();
		// The listener is passed on only after app is assigned, so the callback can use it.
		setOnGetRewardListener(mReward);
	}

	private OnGetRewardListener mReward = new OnGetRewardListener() {
		
		@Override
		public void onGetReward(ArrayList<RewardItem> reward) {
			for (RewardItem re : reward) {
				//给奖励
				app.savaHelpNum(app.getHelpNum() + re.getCount());
				
			}
		}
	};
}
