/*
 * Posts a form to a server and parses the reply as one JSON object; the screens' AsyncTasks call
 * it from their worker threads.
 */
package oza.oned;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPost {

	// POSTs the params form-encoded to url and returns the answer's JSON object, or null when
	// the server can't be reached. The system property "server", when set, takes the place of
	// url's scheme and host.
	public JSONObject getJsonObject(String url, List<NameValuePair> params) {
		try {
			String server = System.getProperty("server");
			URL target = new URL(url);
			if (server != null) {
				target = new URL(server + target.getPath());
			}
			// Pairs become name=value joined by '&', each side URL-encoded: sess 'a b' and cash
			// '100.0' give 'sess=a+b&cash=100.0'; a null value is sent as 'null'.
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) target.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			// readLine drops line breaks, so the reply's lines are joined into one string before
			// parsing.
			while ((line = reader.readLine()) != null) {
				answer.append(line);
			}
			reader.close();
			return new JSONObject(answer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
