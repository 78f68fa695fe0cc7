/*
 * Draws a looping bomb animation until bompBurst swaps in the burst frames. Those frames then play
 * once, raised by 20 density units, with the explosion sound on the first of them. After the last
 * burst frame nothing is drawn, because bFlag stays false once bompBurst clears it.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.util.SoundManager;
import cn.solrelin.entertainment.killer.view.GameView;

/**
 * 炸弹精灵
 */
public class BompSprite {
    /** x,y坐标 */
    public float fX, fY;
    /** 位图 */
    private Bitmap[] bmp;
    /** 长度 */
    private int len;
    /** GameView */
    private GameView gameView;
    /** 爆炸标志 */
    private boolean bBurst;
    /** 是否绘制未爆炸的炸弹 */
    private boolean bFlag;
    /** 爆炸音效 */
    private boolean bBurstSound;
    /** 播放速度 */
    private int drawSpeed;
    /** 帧索引 */
    private int i;

    /**
     * 构造函数
     * @param gameView
     * @param x
     * @param y
     */
    public BompSprite(GameView gameView, float x, float y) {
        this.fX = x;
        this.fY = y;
        this.bmp = gameView.gameAct.bmpBomp;
        this.len = this.bmp.length;
        this.gameView = gameView;
        bBurst = false;
        bFlag = true;
        bBurstSound = true;
        drawSpeed = 3;
        i = 0;
    }

    /**
     * 炸弹绘制
     * @param canvas
     */
    public void draw(Canvas canvas) {
        if (bFlag) {
            canvas.drawBitmap(bmp[i++ / drawSpeed % len], fX, fY, null);
        }
        // The index i is shared between both phases. After bompBurst resets it, the burst frames
        // advance one per three draws, and this branch ends when i / 3 reaches their count.
        if (bBurst && i / drawSpeed < bmp.length) {
            // The burst sound plays only on the first burst frame.
            if (bBurstSound) {
                SoundManager.getInstance().playSound(SoundManager.BAOZHA);
                bBurstSound = false;
            }
            canvas.drawBitmap(bmp[i++ / drawSpeed], fX, fY - 20 * Constant.DENSITY_LOCAL, null);
        } else {
            bBurst = false;
        }
    }

    /**
     * 爆炸
     */
    public void bompBurst() {
        // Resetting i before swapping the array starts the burst at its first frame. bBurstSound
        // is not reset, so the sound plays at most once per sprite.
        i = 0;
        bFlag = false;
        bBurst = true;
        bmp = gameView.gameAct.bmpBompBurst;
    }
}
