/*
 * Holds one order-book poll: the host, query and NSE flag from the constructor, and the fields
 * QuoteParseTask fills from each reply. The constructor starts a thread whose run creates the
 * static pollTimer and schedules the task at once and then every AppConfig.refreshSeconds seconds.
 * The static enabled flag gates each run, and the static done flag signals a finished fetch.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

public final class QuotePollingThread extends Thread {
	private String host = "";

	String query = "";

	String response = "";

	public static Timer pollTimer;

	Vector buyEntries = new Vector();

	Vector sellEntries = new Vector();

	String lastUpdate = "";

	String scrip = "";

	public static int done = 0;

	private boolean nse;

	public static int enabled = 1;

	public QuotePollingThread(String host, String parameters, boolean nse) {
		this.host = host;
		this.query = parameters;
		this.nse = nse;
		// These statics are shared, so a new poller resets enabled and done for every poller.
		enabled = 1;
		QuotePollingThread.done = 0;
		Thread updateThread = new Thread(this);
		updateThread.start();
	}

	public final void run() {
		pollTimer = new Timer();
		// A refreshSeconds of 5 gives a 5000 ms period.
		pollTimer.schedule(new QuoteParseTask(this), 0, AppConfig.refreshSeconds*1000);
	}

	static String getHost(QuotePollingThread polling) {
		return polling.host;
	}

	static boolean isNse(QuotePollingThread polling) {
		return polling.nse;
	}
}
