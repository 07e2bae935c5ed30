/*
 * Holds one static socket connection with its data streams and performs synchronous
 * request/response exchanges over it. connect closes any previous socket, opens one to the
 * configured host and port, and records reachability in AppConfig. exchange writes the request's
 * type byte and body, and readPacket then reads a type byte and builds the matching response. A
 * failure marks the server unreachable and tears the connection down through disconnect. exchange
 * does nothing until connect has set serverReachable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class PacketChannel {

    private static StreamConnection connection;
    private static DataInputStream input;
    private static DataOutputStream output;

    public static void connect() {
        // disconnect runs first so that a reconnect closes the previous socket. It clears
        // serverReachable, which is set true again only after both streams open.
        disconnect();
        try {
            String URL = "socket://" + AppConfig.serverHost + ":" + AppConfig.serverPort;
            connection = (StreamConnection) Connector.open(URL);
            input = new DataInputStream(connection.openInputStream());
            output = new DataOutputStream(connection.openOutputStream());
            AppConfig.serverReachable = true;
        } catch (Exception e) {
            AppConfig.serverReachable = false;
        }
    }

    /**
     * The method is static synchronized, so calls lock the class. A write and its matching read
     * are therefore never interleaved with another thread's exchange.
     */
    public static synchronized Packet exchange(Packet request) {
        Packet response = null;
        if (AppConfig.serverReachable) {
            try {
                try {
                    output.writeByte(request.type);
                    request.write(output);
                } catch (IOException e) {
                    e.printStackTrace();
                    AppConfig.serverReachable = false;
                    disconnect();
                }
                response = readPacket();
            } catch (Exception e) {
                AppConfig.serverReachable = false;
                e.printStackTrace();
            }
            if (!AppConfig.serverReachable) {
                disconnect();
            }
        }
        // A null reply, from an unreachable server or from an unknown type byte, sets the
        // keep-alive thread's running flag to false.
        if (response == null) {
            AppConfig.keepAlive.running = false;
        }
        return response;
    }

    private static Packet readPacket() {
        Packet response = null;
        try {
            // A type byte not listed below leaves the response null without reading any body, and
            // the connection stays open.
            byte id = input.readByte();
            switch (id) {
                case 2: {
                    response = new LoginResponsePacket(input);
                    break;
                }
                case 4: {
                    response = new DeleteScripResponse(input);
                    break;
                }
                case 7: {
                    response = new OrderBookPacket(input);
                    break;
                }
                case 9: {
                    response = new AddScripResponsePacket(input);
                    break;
                }
                case 11: {
                    response = new GetDetailsResponse(input);
                    break;
                }
                case 13: {
                    response = new SearchScripResponse(input);
                    break;
                }
                // Types 19, 21, 23, 25, 27, 29, 33 and 35 become ControlPacket objects built from
                // the id alone, so only the type byte is read.
                case 19: {
                    response = new ControlPacket(id);
                    break;
                }
                case 21: {
                    response = new ControlPacket(id);
                    break;
                }
                case 23: {
                    response = new ControlPacket(id);
                    break;
                }
                case 25: {
                    response = new ControlPacket(id);
                    break;
                }
                case 27: {
                    response = new ControlPacket(id);
                    break;
                }
                case 29: {
                    response = new ControlPacket(id);
                    break;
                }
                case 30: {
                    response = new ScripInfoResponsePacket(input);
                    break;
                }
                case 33: {
                    response = new ControlPacket(id);
                    break;
                }
                case 35: {
                    response = new ControlPacket(id);
                    break;
                }
                case 37: {
                    response = new FutContractsResponsePacket(input);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppConfig.serverReachable = false;
        }
        if (!AppConfig.serverReachable) {
            disconnect();
        }
        return response;
    }

    public static void disconnect() {
        // These flags are cleared even when no connection exists, so every call resets the state.
        AppConfig.registered = false;
        AppConfig.serverReachable = false;
        if (connection == null) {
            return;
        }
        try {
            // Each reference is nulled after it is closed. An IOException from one close skips the
            // remaining closes and leaves the later references set.
            if (input != null) {
                input.close();
            }
            input = null;

            if (output != null) {
                output.close();
            }
            output = null;

            if (connection != null) {
                connection.close();
            }
            connection = null;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
