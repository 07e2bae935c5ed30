/*
 * Confirmation step for registering again. Constructing it builds a form with the version header,
 * a blank string and an icon caption, adds Ok and Cancel, and shows the form at once. Ok deletes
 * the "clientLogin" store, clears LoginThread.registered and constructs a new LoginController;
 * Cancel returns to LoginController.loginForm. The item itself paints nothing and reports a 1 by 0
 * content size.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ReRegisterItem extends CustomItem implements CommandListener {

	private Display display;
	
	private Form form;
	
	private LoginController homeScreen;
	
	private RecordStoreHelper recordStore;
	
	private static final Command okCommand = new Command("Ok", Command.OK, 1);
	
	private static final Command cancelCommand = new Command("Cancel",Command.CANCEL, 1);

	// Shows a confirmation form asking whether to register again
	public ReRegisterItem(LoginController midlet, Display d,
			RecordStoreHelper recordStore) {
		super("");
		display = d;
		homeScreen = midlet;
		this.recordStore = recordStore;

		form = new Form("");
		form.append(new VersionItem(""));
		form.append("");
		form.append(new ImageLabelItem("", "  Want to Re-Register?",AppConfig.registerIconPath));

		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(this);
		display.setCurrent(form);
	}

	// Ok drops the stored login and shows a fresh login form
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			try {

				// deleteRecordStore throws if the store is still open or does not exist. In that
				// case the empty catch skips the flag reset and the new controller, and this form
				// stays on screen.
				RecordStore.deleteRecordStore("clientLogin");
				// The next login is sent as a new registration.
				LoginThread.registered = false;
				new LoginController(homeScreen.midlet);

			} catch (Exception e) {
			}
		} else if (c == cancelCommand) {
			display.setCurrent(LoginController.loginForm);
		}
	}

	protected final void paint(Graphics g, int w, int h) {
	}

	protected final int getPrefContentHeight(int width) {
		return 0;
	}

	protected final int getPrefContentWidth(int height) {
		return 1;
	}

	protected final int getMinContentHeight() {
		return 0;
	}

	protected final int getMinContentWidth() {
		return 1;
	}
}
