/*
 * Fetches key-value rows in the background. The constructor replaces the static resultMap and
 * starts a thread that fetches the URL with its parameters and fills the map. The map is filled
 * while the thread runs, and any exception stops parsing with the rows stored so far.
 */
package unnamed;

import java.util.Hashtable;

public final class ResponseParser extends Thread {

	private String url = "";
	
	private String params = "";
	
	public static Hashtable resultMap = null;

	public ResponseParser(String requestUrl, String requestParams) {
		url = requestUrl;
		params = requestParams;
		this.resultMap = new Hashtable(10);
		Thread thread = new Thread(this);
		thread.start();
	}

	// Each '^'-terminated row is "key,value"; both are stored trimmed and upper-cased
	public final void run() {
		try {

			String response = HttpClient.fetch(url,params);

			String temp = response;
			String m_Row = temp;
			int m_RowEnd = temp.indexOf('^');

			while (m_RowEnd != -1) {
				int m_Col = 0;
				int m_ColEnd = 0;

				m_Row = temp.substring(0, m_RowEnd);


				if (m_Row != null && m_Row.length() > 0) {
					m_ColEnd = m_Row.indexOf(',');
					if (m_ColEnd != -1) {
						for (int i = 0; i < 1; i++) {
							String m_Key = m_Row.substring(m_Col, m_ColEnd);
							m_Col = m_ColEnd + 1;
							m_Row = m_Row.substring(m_ColEnd + 1);
							m_ColEnd = m_Row.indexOf(',');
							// Everything after the first comma becomes the value, so the row "abc,
							// 12,x" maps ABC to "12,X". Rows without a comma are skipped.
							resultMap.put(m_Key.trim().toUpperCase(),
									m_Row.trim().toUpperCase());

						}

					}

				}
				temp = temp.substring(m_RowEnd + 1);
				m_RowEnd = temp.indexOf('^');

			 }
		 }
		 catch (Exception e) {

				}

 }

}
