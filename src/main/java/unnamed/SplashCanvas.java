package unnamed;

import com.zaldavia.mib.client.ui.MobileMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the splash screen component.
 * The Splash screen displays the version information and loading in the initial screen.
 */
public final class SplashCanvas extends Canvas {

    /**
     * Static, so only the most recently created splash screen's timer is reachable through this
     * field.
     */
    public static Timer timer = null;
    /**
     * Width of the green bar in pixels, drawn from x=20 inside the outline.
     */
    public int progress = 0;

    private Image logo = null;

    /** The constructor for the Splash screen.
     *  It displays the logo and a green bar
     *  at the bottom to show up the progress.
     *
     */
    public SplashCanvas(MobileMIDlet midlet) {
        setFullScreenMode(true);
        try{
	        logo = Image.createImage(AppConfig.splashImagePath);
	        // The created image is discarded; a missing file still throws here, which skips
	        // starting the timer.
	        Image.createImage(AppConfig.mainLogoPath);
	        timer = new Timer();
				// Schedule function
			  timer.schedule(new ScrollTask(this), 0, 100);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (logo != null) {
            g.drawImage(logo, getWidth() / 2, getHeight() / 2 - 70, Graphics.HCENTER | Graphics.TOP);
        }
        g.setColor(0x000000);
        // The outline is one pixel larger on each side than the 10-pixel-high bar drawn next.
        g.drawRect(19, getHeight() / 2 + 69, getWidth() - 39, 11);
        g.setColor(0x009448);
        g.fillRect(20, getHeight() / 2 + 70, progress, 10);
        g.setColor(0x000000);
        g.drawString("Version " + AppConfig.versionString,
                getWidth() / 2, getHeight() / 2 + 22,Graphics.HCENTER | Graphics.TOP);
        g.drawString("Loading.......", 22,
                getHeight() / 2 + 42,Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Empty key and pointer handlers mean user input has no effect during loading.
     */
    protected final void keyPressed(int keyCode) {
    	//Nothing
    }

    protected final void keyRepeated(int arg0) {
    }

    protected final void keyReleased(int arg0) {
    }

    protected final void pointerDragged(int arg0, int arg1) {
    }

    protected final void pointerPressed(int arg0, int arg1) {
    }

    protected final void pointerReleased(int arg0, int arg1) {
    }
}
