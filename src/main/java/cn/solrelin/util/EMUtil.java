package cn.solrelin.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.solrelin.entertainment.killer.util.Constant;

public class EMUtil {

	/**
	 * Fills every slot of arrBmp with the drawable named prefix + index, e.g. "fire" gives fire0,
	 * fire1 ... With bScale the frames are scaled by Constant.SCALE like the single bitmaps.
	 */
	public static void decodeBmp(Context context, Bitmap[] arrBmp, String prefix, boolean bScale) {
		Resources res = context.getResources();
		for (int i = 0; i < arrBmp.length; i++) {
			int iRes = res.getIdentifier(prefix + i, "drawable", context.getPackageName());
			Bitmap bmp = BitmapFactory.decodeResource(res, iRes);
			if (bScale) {
				bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * Constant.SCALE), (int) (bmp.getHeight() * Constant.SCALE), false);//缩放比例
			}
			arrBmp[i] = bmp;
		}
	}
}
