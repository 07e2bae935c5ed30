/*
 * Holds application-wide state in static fields: fonts, login keys, the screens, record stores,
 * connection settings, resource paths and the packet queue. The static initializer builds
 * versionString from the two version bytes when the class loads. Later changes to majorVersion or
 * minorVersion therefore do not update versionString.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class AppConfig 
{

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font defaultBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	
	public static String clientKey;

	
	public static String userKey;

	public static MarketWatchCanvas mainScreen;

	public static QuoteCanvas orderBookScreen;

	public static MarketDetailCanvas detailsScreen;

	public static ScripInfoCanvas scripInfoScreen;

	
	public static FuturesWatchCanvas futuresScreen;

	
	public static RecordStore loginStore = null;

	
	public static RecordStore detailStore = null;

	
	public static String lastUpdateTime = "00:00:00";

	
	/**
	 * Interval between quote polls; QuoteFetcher multiplies it by 1000 for the timer period, so 15
	 * gives 15000 milliseconds.
	 */
	public static int refreshSeconds = 15;

	
	public static boolean loggedIn = false;

	
	public static boolean fullScreen = false;

	
	public static boolean reconnecting = false;

	
	/**
	 * AboutCanvas saves this name when it opens and puts it back on Back.
	 */
	public static String currentScreen = "LoginScreen";

	/**
	 * AboutCanvas reads these bytes directly each time it paints, while versionString keeps the
	 * value joined at class load.
	 */
	public static byte majorVersion = 2;
	public static byte minorVersion = 1;

	public static String versionString;
	public static boolean registered;

	
	/**
	 * Resource paths passed to Image.createImage; the shown callers catch IOException and leave
	 * the image null when a path cannot be loaded.
	 */
	public static String innerLogoPath = "/icons/innerlogo_MPIB.png";
	public static String logoPath = "/icons/logo.png";
	public static String mainLogoPath = "/icons/MainLogo.png";
	public static String lockIconPath = "/icons/lock.png";
	public static String watchIconPath = "/icons/mwatch.png";
	public static String searchIconPath = "/icons/search.png";
	public static String deleteIconPath = "/icons/delete.png";
	public static String registerIconPath = "/icons/registericon.png";
	public static String gprsIconPath = "/icons/gprs.png";
	public static String introImagePath = "/icons/mpibintro.png";
	public static String connectionIconPath = "/icons/connection.png";
	public static String splashImagePath = "/icons/mpibintro.png";

	
	public static String disconnectedMessage = "You are disconnected. Reconnect again.";

	
	public static boolean serverReachable = false;

	
	public static String serverHost = "trade.example";
	public static String broadcastHost = "trade.example";

	
	public static String serverPort = "41599";

	
	public static String broadcastPort = "59598";

	
	public static String requestPath = "/MPIB/mpibRequest.jsp?operation=9&";

	
	public static KeepAliveThread keepAlive;

	
	public static int keepAliveSeconds = 100;

	
	public static PacketQueue packetQueue = new PacketQueue();

	
	public static int connectionState = 1;

	
	// Removes every pending element from the queue
	public static void drainQueue(PacketQueue q)
	{
		// The loop runs until size reports zero, so on an empty queue nothing is dequeued.
		while (q.size() > 0)
		{
			q.dequeue();
		}
	}

	static 
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// Integer.toString with radix 10 gives decimal text, so the bytes 2 and 1 produce "2.1".
		versionString = (new StringBuffer()).append(Integer.toString(majorVersion, 10)).append(".").append(Integer.toString(minorVersion, 10)).toString();
	}

}
