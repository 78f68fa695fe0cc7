/*
 * Stand-in for the reward service's screen (the real reward SDK, its offers and its server can't
 * be had here). It shows one button; each tap is one reward taken, worth one hint, handed to the
 * listener that the subclass sets.
 */
package cn.solrelin.reward;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

public class RewardActivity extends Activity {
	private OnGetRewardListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button btnReward = new Button(this);
		btnReward.setId(android.R.id.button1);
		btnReward.setText("Take reward: +1 hint");
		btnReward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					ArrayList<RewardItem> arrReward = new ArrayList<RewardItem>();
					arrReward.add(new RewardItem(1));
					mListener.onGetReward(arrReward);
				}
			}
		});
		setContentView(btnReward);
	}

	public void setOnGetRewardListener(OnGetRewardListener listener) {
		mListener = listener;
	}
}
