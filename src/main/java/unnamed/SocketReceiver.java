/*
 * Background thread that opens a socket to AppConfig.broadcastHost and broadcastPort, registers
 * with the client key, then reads packets until AppConfig.registered turns false. Each packet
 * starts with a type byte. run builds the matching packet class, which reads its own fields from
 * the stream, and enqueues it on AppConfig.packetQueue. The socket and streams are static, opened
 * in run, used by login, and closed and nulled when the loop ends.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The job of the <code>SocketReceiver</code> is to establish the socket connection to the server and to queue the packets received from it.
 */
public final class SocketReceiver extends Thread {

    private static StreamConnection socket;
    private static DataInputStream dataIn;
    private static DataOutputStream dataOut;

    /**
     * Sends a BroadcastConnectionRequest, then blocks reading the reply; dataOut and dataIn must
     * already be open. Any exception clears registered and yields false.
     */
    private static boolean login(String clientKey) {
        boolean returnValue = false;
        try {
            BroadcastConnectionRequest request = new BroadcastConnectionRequest(clientKey);
            request.write(dataOut);
            BroadcastConnectionResponsePacket loginResponse = new BroadcastConnectionResponsePacket(dataIn);
            returnValue = loginResponse.success;
        }
        catch (Exception e) {
            AppConfig.registered = false;
            e.printStackTrace();
        }
        return returnValue;
    }

    public final void run() {
        // When the server is not reachable nothing is opened, and the loop below runs only if
        // registered is already true.
        if (AppConfig.serverReachable) {
            try {
                // Connects to the broadcast host and port.
                socket = (StreamConnection) Connector.open("socket://" + AppConfig.broadcastHost + ":" + AppConfig.broadcastPort);
                dataIn = new DataInputStream(socket.openInputStream());
                dataOut = new DataOutputStream(socket.openOutputStream());
                // A successful login sets both registered and loggedIn. A failed one clears both,
                // so the read loop is skipped and cleanup closes the socket.
                if (login(AppConfig.clientKey)) {
                    AppConfig.registered = true;
                    AppConfig.loggedIn = true;
                }
                else {
                    AppConfig.registered = false;
                    AppConfig.loggedIn = false;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                AppConfig.registered = false;
            }
        }
        while (AppConfig.registered) {
            // While reconnecting is true (pauseApp sets it), the loop reads nothing and keeps
            // re-checking registered and reconnecting.
            if (AppConfig.reconnecting) {
                // Skip reading while reconnecting.
            }
            else {
                Packet packet = null;
                try {
                    // The type byte selects the packet class; for example, 5 matches the type
                    // MarketWatchPacket passes to Packet. Other values are passed over with
                    // nothing more read.
                    switch (dataIn.readByte()) {
                        case 5:
                            packet = new MarketWatchPacket(dataIn);
                            AppConfig.packetQueue.enqueue(packet);
                            break;

                        case 7:
        				    packet = new OrderBookPacket(dataIn);
                            AppConfig.packetQueue.enqueue(packet);
                            break;

						case 11:
        				    packet = new GetDetailsResponse(dataIn);
                            AppConfig.packetQueue.enqueue(packet);
                            break;

                        case 15:
                            packet = new IndexPacket(dataIn);
                            AppConfig.packetQueue.enqueue(packet);
                            break;

                        case 37:
					        packet = new FutContractsPacket(dataIn);
					        AppConfig.packetQueue.enqueue(packet);
                             break;

                        default: break;
                    }
                }
                catch (Exception e) {
                    // A read or parse failure, including end of stream from readByte, clears
                    // registered and so ends the loop.
                    e.printStackTrace();
                    AppConfig.registered = false;
                }
            }
        }
        if (!AppConfig.registered) {
            try {
                // A null socket means no connection was opened, so there is nothing to close.
                if (socket == null) {
                    return;
                }
                // Streams close before the socket that produced them. An IOException from any
                // close skips the closes after it.
                if (dataIn != null) {
                    dataIn.close();
                }
                dataIn = null;
                if (dataOut != null) {
                    dataOut.close();
                }
                dataOut = null;
                if (socket != null) {
                    socket.close();
                }
                socket = null;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
