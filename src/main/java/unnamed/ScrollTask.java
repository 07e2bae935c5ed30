/*
 * Timer task that moves the splash canvas's progress value 2 pixels per tick, wraps it to 0 at 40
 * pixels short of the canvas width, and then repaints.
 */
package unnamed;

import java.util.TimerTask;

final class ScrollTask extends TimerTask {

	private final SplashCanvas canvas;

	ScrollTask(SplashCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		try {
			if (canvas.progress < (canvas.getWidth() - 40)) {
				canvas.progress = canvas.progress + 2;
			} else {
				canvas.progress = 0;
			}
			canvas.repaint();
		} catch (Exception e) {
		}

	}
}
