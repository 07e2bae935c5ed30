package unnamed;

import java.util.Timer;

public final class QuoteFetcher extends Thread 
{

	private String requestUrl = "";
	
	String requestParams = "";
	
	String response = "";
	
	public static Timer pollTimer;
	
	// Set to 1 once a response has been parsed
	public static int done = 0;
	
	public static String[] results = new String[30];
	
	// Polling is performed only while this is 1
	public static int enabled = 1;

	public QuoteFetcher(String url, String params) 
	{
		requestUrl = url;
		requestParams = params;
		
		// Resets the static flags shared by every instance, so creating a new fetcher re-enables
		// polling for all.
		done = 0;
		enabled = 1;

		Thread thread = new Thread(this);
		thread.start();
	}

	public final void run() 
	{
		// The first fetch runs at once, then repeats every refreshSeconds; with the default 15
		// that is 15000 ms.
		pollTimer = new Timer();
		pollTimer.schedule(new FetchTask(this), 0L, AppConfig.refreshSeconds * 1000);
	}

	static String getRequestUrl(QuoteFetcher q) 
	{
		return q.requestUrl;
	}
}
