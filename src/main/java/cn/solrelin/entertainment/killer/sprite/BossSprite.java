/*
 * Draws the boss at a fixed spot to the right of the pool, using a frame set chosen by its state.
 * setState swaps in the sleep, attack or dead frames and restarts the index. Sleep and attack
 * loop, advancing every three draws, while dead plays once and then holds its last frame.
 */
package cn.solrelin.entertainment.killer.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.solrelin.entertainment.killer.util.Constant;
import cn.solrelin.entertainment.killer.view.GameView;

/**
 * BOSS精灵
 */
public class BossSprite {
    /** BOSS精灵数组 */
    private Bitmap[] bmp;
    /** x,y坐标 */
    private float fX, fY;
    /** 长度 */
    public int len;

    /** 状态 睡眠 */
    public static final int STATE_SLEEP = 0;
    /** 状态 攻击 */
    public static final int STATE_ATTACT = 1;
    /** 状态 死亡 */
    public static final int STATE_DEAD = 2;

    /** 当前状态 */
    public int iState;
    /** 索引 */
    private int i;
    /** 速度 */
    private int drawSpeed;
    /** 判断是否需要动画完成后结束绘制 */
    public boolean flag;
    /** GameView */
    public GameView gameView;

    /**
     * 构造函数
     * @param gameView
     */
    public BossSprite(GameView gameView) {
        // gameView must be assigned before setState, which reads its frame arrays.
        this.gameView = gameView;
        setState(BossSprite.STATE_SLEEP);
        this.fX = gameView.pooltoleft + gameView.gameAct.bmpPoolEmpty.getWidth() + 30 * Constant.DENSITY_LOCAL;
        this.fY = 120 * Constant.DENSITY_LOCAL;
        drawSpeed = 3;
    }

    /**
     * BOSS绘制
     * @param canvas
     */
    public void draw(Canvas canvas) {
        if (iState == BossSprite.STATE_DEAD) {
            // For example, with five dead frames, draws with i from 0 to 14 step through them, and
            // then the fifth frame repeats.
            if (i / drawSpeed < len) {
                canvas.drawBitmap(bmp[i++ / drawSpeed], fX, fY, null);
            } else {
                canvas.drawBitmap(bmp[len - 1], fX, fY, null);
            }
        } else {
            canvas.drawBitmap(bmp[i++ / drawSpeed % len], fX, fY, null);
        }
    }

    /**
     * 设置BOSS状态
     * @param state
     */
    public void setState(int state) {
        iState = state;
        // A state other than the three constants is stored, but the previous frames and index are
        // kept.
        switch (iState) {
            case STATE_SLEEP:
                i = 0;
                bmp = gameView.gameAct.bmpBossSleep;
                len = bmp.length;
                break;
            case STATE_ATTACT:
                i = 0;
                bmp = gameView.gameAct.bmpBossAttact;
                len = bmp.length;
                break;
            case STATE_DEAD:
                i = 0;
                bmp = gameView.gameAct.bmpBossDead;
                len = bmp.length;
                break;
        }
    }
}
