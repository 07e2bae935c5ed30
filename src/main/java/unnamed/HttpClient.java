package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends one HTTP request to the trading servers and returns the reply body as text. The
 * parameters are appended to the URL as they are, so callers pass them already encoded.
 */
public final class HttpClient {

    public HttpClient() {
    }

    /**
     * Returns "" when the request fails, so callers can trim the result without a null check.
     */
    public static String fetch(String url, String params) {
        HttpConnection connection = null;
        InputStream input = null;
        StringBuffer body = new StringBuffer();
        try {
            connection = (HttpConnection) Connector.open(url + params);
            input = connection.openInputStream();
            byte[] buffer = new byte[512];
            int count;
            while ((count = input.read(buffer)) != -1) {
                body.append(new String(buffer, 0, count));
            }
        } catch (Exception e) {
            return "";
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
        return body.toString();
    }
}
