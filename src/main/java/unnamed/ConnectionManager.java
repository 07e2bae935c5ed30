/*
 * Runs a repeating quote poll for one request URL and body. The constructor resets the shared
 * static flags and starts a separate Thread on this object. That thread's run creates the static
 * Timer, which runs QuoteRefreshTask at once and then every AppConfig.refreshSeconds seconds. The
 * static accessors let same-package code such as the refresh task read and write this object's
 * private request, response and parse buffers. multiRecord, enabled, done, timer and the shared
 * price array are static, so only one poll is in progress at a time.
 */
package unnamed;

import java.util.Timer;

public final class ConnectionManager extends Thread {
   private String url = "";
   private String params = "";
   private String response = "";
   /**
    * Parse buffers: 3 records of 10 cells, 40 quote fields and 4 symbol parts, filled through the
    * static accessors.
    */
   private String[][] records = new String[3][10];
   private String[] quoteFields = new String[40];
   public static String[] fields = new String[30];
   public static float lastPrice = 0.0F;
   float[] prevPrices = new float[20];
   private String[] symbolParts = new String[4];
   String capResponse;
   public static Timer timer;
   /**
    * Static flag; each new manager sets it to true again.
    */
   public static boolean multiRecord = true;
   public static boolean indexMode = false;
   private static float[] lastPrices = null;
   private String lastUpdate = "";
   int recordCount = 0;
   public static int done = 0;
   float price = 0.0F;
   float change = 0.0F;
   byte trend = 0;
   public static int enabled = 1;

   /**
    * Resets the shared counters and prices before starting, so a new poll never sees those of a
    * previous one.
    */
   public ConnectionManager(String url, String params) {
      this.url = url;
      this.params = params;
      multiRecord = true;
      enabled = 1;
      done = 0;
      lastPrices = null;
      // The manager itself is not started as a thread; a new Thread wraps it and calls run.
      new Thread(this).start();
   }

   /**
    * Delay 0 means the first refresh runs straight away; each new manager replaces the static
    * timer reference.
    */
   public final void run() {
      (timer = new Timer()).schedule(new QuoteRefreshTask(this), 0, AppConfig.refreshSeconds * 1000);
   }

   /**
    * Setters return the value they store, so a call can be used as an expression.
    */
   static String setResponse(ConnectionManager manager, String value) {
      manager.response = value;
      return value;
   }

   static String getUrl(ConnectionManager manager) {
      return manager.url;
   }

   static String getParams(ConnectionManager manager) {
      return manager.params;
   }

   static String getResponse(ConnectionManager manager) {
      return manager.response;
   }

   static String[][] getRecords(ConnectionManager manager) {
      return manager.records;
   }

   static String setUrl(ConnectionManager manager, String value) {
      manager.url = value;
      return value;
   }

   static float[] setLastPrices(float[] prices) {
      lastPrices = prices;
      return prices;
   }

   static String setParams(ConnectionManager manager, String value) {
      manager.params = value;
      return value;
   }

   static String[] getQuoteFields(ConnectionManager manager) {
      return manager.quoteFields;
   }

   static float[] getLastPrices() {
      return lastPrices;
   }

   static String[] getSymbolParts(ConnectionManager manager) {
      return manager.symbolParts;
   }

   static String getLastUpdate(ConnectionManager manager) {
      return manager.lastUpdate;
   }

   static String setLastUpdate(ConnectionManager manager, String value) {
      manager.lastUpdate = value;
      return value;
   }
}
