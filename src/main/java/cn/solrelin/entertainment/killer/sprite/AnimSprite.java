/*
 * Draws a bitmap frame sequence at a fixed position, showing each frame for three draw calls. With
 * flag set, the sequence plays once and then holds its last frame; otherwise it loops.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 动画精灵
 */
public class AnimSprite {
    /** x,y位置 */
    private float fX, fY;
    /** 位图数组 */
    private Bitmap[] bmp;
    /** 长度 */
    public int len;
    /** 索引 */
    private int i;
    /** 速度 */
    private int drawSpeed;
    /** 判断是否需要动画完成后结束绘制 */
    public boolean flag;

    /**
     * 构造函数
     * @param bmp
     * @param x
     * @param y
     */
    public AnimSprite(Bitmap[] bmp, float x, float y) {
        fX = x;
        fY = y;
        this.bmp = bmp;
        len = bmp.length;
        i = 0;
        drawSpeed = 3;
    }

    /**
     * 绘制
     * @param canvas
     */
    public void draw(Canvas canvas) {
        if (flag) {
            // For example, with four frames, calls with i from 0 to 11 show frames 0 to 3. After
            // that, i stops growing and frame 3 repeats.
            if (i / drawSpeed < len) {
                canvas.drawBitmap(bmp[i++ / drawSpeed], fX, fY, null);
            } else {
                canvas.drawBitmap(bmp[len - 1], fX, fY, null);
            }
        } else {
            canvas.drawBitmap(bmp[i++ / drawSpeed % len], fX, fY, null);
        }
    }
}
