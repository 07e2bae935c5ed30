/*
 * MIDP entry point for the app. startApp stores the MIDlet and its Display in static fields and
 * hands control to LoginController. pauseApp closes or halts whichever screen matches
 * AppConfig.currentScreen and sets AppConfig.reconnecting. destroyApp stops the feed, then saves
 * the client key, user key and watched NSE and BSE symbols to the clientLogin record store for the
 * next start.
 */
package com.zaldavia.mib.client.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.AppConfig;
import unnamed.ConnectionManager;
import unnamed.LoginController;
import unnamed.MarketWatchCanvas;
import unnamed.PacketChannel;
import unnamed.QuoteFetcher;
import unnamed.QuotePollingThread;
import unnamed.QuoteUpdater;
import unnamed.RecordStoreHelper;

public class MobileMIDlet extends MIDlet {

    /**
     * Set in startApp and null until then; other classes read it through the class.
     */
    public static Display display = null;

    public static MobileMIDlet instance = null;

	public void startApp() {
		
        instance = this;
        display = Display.getDisplay(this);
        new LoginController(this);
	}

    public void pauseApp() {
    	// Passing null asks the device to move the application to the background.
    	display.setCurrent(null);    
        // With connectionState 1, the open screen is closed and loggedIn cleared, but only when
        // registered. With 0, only the matching updater's flag is set to 0. A currentScreen that
        // matches none of the names changes nothing here.
        if (AppConfig.connectionState == 1) {
	        if (AppConfig.registered) {
		        if (AppConfig.currentScreen.equals("MktWatch")) {
		            MarketWatchCanvas.closeMarketWatch();
		        }
		        else if (AppConfig.currentScreen.equals("GetDetail")) {
		        	AppConfig.detailsScreen.closeDetails();
		        }
		        else if (AppConfig.currentScreen.equals("OrdBook")) {		            
		        	AppConfig.orderBookScreen.closeOrderBook();
		        }
		        else if (AppConfig.currentScreen.equals("futContracts")) {
					AppConfig.futuresScreen.closeFutContracts();
				}		        
                AppConfig.loggedIn = false;
        	}
        }
        else if (AppConfig.connectionState == 0) {
        	if (AppConfig.currentScreen.equals("MktWatch")) {
                QuoteUpdater.activeFlag = 0;
            }
        	else if (AppConfig.currentScreen.equals("GetDetail")) {
                QuoteFetcher.enabled = 0;
            }
            else if (AppConfig.currentScreen.equals("OrdBook")) {
                QuotePollingThread.enabled = 0;
            }
            else if (AppConfig.currentScreen.equals("futContracts")) {
                ConnectionManager.enabled = 0;
            }
        }
        // SocketReceiver's loop reads no packets while this is true.
        AppConfig.reconnecting = true;
    }

	public void destroyApp(boolean unconditional) {
        if (AppConfig.connectionState == 0 && QuoteUpdater.timer != null) {
			QuoteUpdater.timer.cancel();
        }
		if (AppConfig.connectionState == 1) {
			PacketChannel.disconnect();
		}
	    try {
			String mwSymbols = "";

			if(LoginController.nseSymbols.size()>0)
			{
				// Walks the vector from last to first, so NSE symbols [A, B] give "B,NSE^A,NSE^",
				// followed by the BSE entries built the same way.
				for(int i = LoginController.nseSymbols.size(); i > 0; i--) {
					mwSymbols+= (String)LoginController.nseSymbols.elementAt(i-1)+",NSE^";
				}

			}

			if(LoginController.bseSymbols.size()>0)
			{
				for(int i = LoginController.bseSymbols.size(); i > 0; i--) {
					mwSymbols+= (String)LoginController.bseSymbols.elementAt(i-1)+",BSE^";
				}

			}

			// For keys "c" and "u" and one NSE symbol "X", this yields "c;u;X,NSE^".
			String loginString = AppConfig.clientKey + ";" +
					 		 AppConfig.userKey + ";" +
					 		 mwSymbols;
			// Nothing is saved when either key is blank after trimming. The previous clientLogin
			// store is left as it was, since the delete comes later.
			if(AppConfig.clientKey.trim()==null || AppConfig.clientKey.trim().length()<=0 ||
					AppConfig.userKey.trim()==null || AppConfig.userKey.trim().length()<=0) {
				return;
			}
			try
		    {
				// RecordStore.deleteRecordStore throws when no store of that name exists. That
				// exception, like any other in this block, ends the save silently.
				RecordStore.deleteRecordStore("clientLogin");
				RecordStoreHelper.openLoginStore();
				LoginController.recordHelper.appendRecord(AppConfig.loginStore, loginString);
			    AppConfig.loginStore.closeRecordStore();
			} catch (Exception e) { /* Nothing of consequence to take care of at this point*/ }
	    }
		catch (Exception e) { /* Nothing of consequence to take care of at this point*/ }
	}
}
