package cn.solrelin.checkversion;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

/**
 * Invisible click area laid over the promotion page.
 */
public class FrontButton extends Button {

	public FrontButton(Context context) {
		super(context);
		setText("");
		setBackgroundColor(Color.TRANSPARENT);
	}
}
