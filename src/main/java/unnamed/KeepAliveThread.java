/*
 * Pings the server on its own thread, started by the constructor. Each round exchanges a type-26
 * packet, expects type 27 back, sleeps AppConfig.keepAliveSeconds seconds and requests garbage
 * collection. If no reply or the wrong reply comes back while AppConfig.reconnecting holds,
 * currentScreen is only set to "MsgScreen". Otherwise pinging stops and the disconnected message
 * appears.
 */
package unnamed;

public final class KeepAliveThread extends Thread {
	
	public boolean running = false;

	public KeepAliveThread() {
		running = true;
		start();
	}

	public final void run() {
		while (running) {
			try {
				// 26: keep-alive request, 27: expected reply
				ControlPacket keepAlive = new ControlPacket((byte) 26);
				Packet response = null;
				
				
				 // If exchange throws, response stays null and the round counts as a lost
				 // connection.
				 try{
					 response = PacketChannel.exchange(keepAlive);
			           }catch (Exception e) {}

	            if ((response == null)
	                || (response.type != 27)) {
	              
	              if(AppConfig.reconnecting){
						AppConfig.currentScreen="MsgScreen";
						
	              }
				  else{
	                running = false;
	                if (AppConfig.mainScreen != null) {
	                    AppConfig.mainScreen.display.setCurrent(new MessageCanvas(
	                			AppConfig.mainScreen.display,
	                    		AppConfig.disconnectedMessage));
	                    return;
	                }
	              }
	            }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// The pause is the pinger interval from the login reply, in seconds.
				sleep(AppConfig.keepAliveSeconds*1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try{
				System.gc();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
