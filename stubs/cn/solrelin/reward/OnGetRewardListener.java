/*
 * Stand-in for the reward service's listener (the real reward SDK can't be had here).
 */
package cn.solrelin.reward;

import java.util.ArrayList;

public interface OnGetRewardListener {
	public void onGetReward(ArrayList<RewardItem> reward);
}
