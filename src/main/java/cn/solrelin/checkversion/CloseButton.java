/*
 * A compact X button, white on dark grey; zero minimum sizes let it shrink to its text and small
 * padding.
 */
package cn.solrelin.checkversion;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

/**
 * Small close button in the promotion's corner.
 */
public class CloseButton extends Button {

	public CloseButton(Context context) {
		super(context);
		setText("X");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setPadding(12, 4, 12, 4);
		setMinWidth(0);
		setMinHeight(0);
	}
}
