/*
 * Stand-in for the reward service's reward item (the real reward SDK can't be had here).
 */
package cn.solrelin.reward;

public class RewardItem {
	private int iCount;

	public RewardItem(int iCount) {
		this.iCount = iCount;
	}

	public int getCount() {
		return iCount;
	}
}
