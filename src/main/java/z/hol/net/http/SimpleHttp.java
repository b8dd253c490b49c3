package z.hol.net.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import z.hol.utils.io.StreamUtils;

/**
 * Blocking HTTP helper over HttpURLConnection: form parameters go in the query (GET) or the body
 * (POST). Returns null when the server cannot be reached.
 */
public class SimpleHttp {

    private static final int DEFAULT_TIMEOUT = 30000;

    public static List<NameValuePair> buildParams(String[] names, String[] values) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < names.length; i++) {
            params.add(new BasicNameValuePair(names[i], values[i]));
        }
        return params;
    }

    /** GET; timeout in ms, 0 for the default. */
    public SimpleResponse request(int timeout, String url, List<NameValuePair> params) {
        return execute(timeout, url, params, false);
    }

    public SimpleResponse execute(int timeout, String url, List<NameValuePair> params, boolean post) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            if (!post && query.length() > 0) url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
            conn.setReadTimeout(timeout > 0 ? timeout : DEFAULT_TIMEOUT);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                StreamUtils.writeString(query, out);
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? null : StreamUtils.readString(in, 0, null);
            return new SimpleResponse(code, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String encode(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
