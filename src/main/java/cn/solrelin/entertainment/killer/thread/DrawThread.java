/*
 * Runs the render loop on its own thread: locks the surface canvas, has GameView draw into it,
 * pads each frame to at least 30 ms, then posts it.
 */
package cn.solrelin.entertainment.killer.thread;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import cn.solrelin.entertainment.killer.view.GameView;

public class DrawThread extends Thread {
	private SurfaceHolder mHolder;
	private GameView gameView;

	/**
	 * Cleared from another thread to end run(); volatile so the loop sees the change.
	 */
	public volatile boolean bThreadFlag;
	public volatile boolean bThreadPause;

	private static int timeSleep = 30;

	public DrawThread(SurfaceHolder surfaceHolder, GameView gameView) {
		this.mHolder = surfaceHolder;
		this.gameView = gameView;
		bThreadFlag = true;
		bThreadPause = false;
	}

	@Override
	public void run() {
		Canvas c;

		while (bThreadFlag) {
			if (!bThreadPause) {
				c = null;
				try {
					c = mHolder.lockCanvas(null);

					long lBeforeDraw = System.currentTimeMillis();

					gameView.onDraw(c);

					long lAfterDraw = System.currentTimeMillis();

					int iDrawTime = (int) (lAfterDraw - lBeforeDraw);
					// A 12 ms draw sleeps 18 ms; a draw of 30 ms or more does not sleep at all.
					if (iDrawTime < timeSleep) {
						Thread.sleep(timeSleep - iDrawTime);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null)
						mHolder.unlockCanvasAndPost(c);
				}
			}

		}
	}

}
