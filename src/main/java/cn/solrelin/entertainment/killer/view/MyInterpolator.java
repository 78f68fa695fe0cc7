/*
 * Maps input t to 2t² − 2t + 1: 1 at both ends, 0.5 midway.
 */
package cn.solrelin.entertainment.killer.view;

import android.view.animation.Interpolator;

public class MyInterpolator implements Interpolator {

	public float getInterpolation(float input) {
		return 2.0f * input * input - 2.0f * input + 1;
	}
}
