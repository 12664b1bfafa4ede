/*
 * Runs one HTTP request and reports the outcome to a DataLoadListener. doTask does nothing until
 * PrivacyManager reports passed. A GET folds the params into a signed URL, while a POST signs the
 * params map and writes it as a form or JSON body. A 200 response with a parser is read as text,
 * parsed as JSON, passed to the parser and then to onDataLoadSucceeded. Other outcomes either hand
 * the raw stream to a StreamDataListener or report a DataLoadError. url and params are rewritten
 * during the call, and the connection and stream are released in finally.
 */
package com.vivo.unionsdk.network;

import android.text.TextUtils;

import com.vivo.unionsdk.manager.PrivacyManager;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.UrlHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkTask extends SafetyTask {
    private String url;
    private HashMap<String, String> params;
    private BaseResponseParser parser;
    private DataLoadListener listener;
    // 1: GET, 其他: POST
    private int requestMethod = 0;
    private boolean jsonBody = false;
    private static final Charset CHARSET = StandardCharsets.UTF_8;
    /**
     * Form-encodes each entry in UTF-8, with a null value written as empty and '&' after every
     * pair; for example {a: "x y"} gives "a=x+y&". An empty map gives "", and so does an encoding
     * failure.
     */
    private String buildQuery(Map<String, String> map) {
        StringBuilder query = new StringBuilder();

        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();

                query.append(URLEncoder.encode(name, CHARSET.name()));
                query.append('=');
                query.append(value == null ? "" : URLEncoder.encode(value, CHARSET.name()));
                query.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            return "";
        }

        return query.toString();
    }

    /**
     * The map is kept by reference. For a POST, doTask adds the signature entry to this same map.
     */
    public NetworkTask(HashMap<String, String> params, int requestMethod, String url,
                       DataLoadListener listener, BaseResponseParser parser) {
        this.params = params;
        this.url = url;
        this.listener = listener;
        this.parser = parser;
        this.requestMethod = requestMethod;
    }

    @Override
    public void doTask() {
        // Returns without any listener callback, so a caller waiting on the listener hears
        // nothing.
        if (!PrivacyManager.getInstance().getPassed()) {
            return;
        }

        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            // A GET carries its params, signed, in the query instead of a body.
            if (requestMethod == 1 && params != null) {
                url = UrlHelpers.appendSignParamForGetRequest(UrlHelpers.appendParams(url, params));
                // Cleared so that the body-writing step below is skipped for a GET.
                params = null;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (requestMethod == 1) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
            }
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);

            if (jsonBody) {
                conn.setRequestProperty("Content-Type", "application/json; utf-8");
            }
            if (params != null) {
                String[] signParams = UrlHelpers.getSignParamForPostRequest(params);
                String key = null, value = null;
                // Only the first two elements are used, as key and value. The entry is added only
                // if both are non-empty; otherwise the body is sent without it.
                if (signParams.length > 1) {
                    key = signParams[0];
                    value = signParams[1];
                }
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    params.put(key, value);
                }
                conn.setDoOutput(true);
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                if (jsonBody) {
                    out.write(new JSONObject(params).toString());
                } else {
                    out.write(buildQuery(params));
                }
                out.flush();
                out.close();
            }

            // Success needs both status 200 and a parser, so a 200 with a null parser falls to the
            // else branch.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && parser != null) {
                inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, CHARSET));
                StringBuilder builder = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    // Each line is rejoined with CRLF, which JSON parsing treats as whitespace.
                    builder.append("\r\n");
                }
                try {
                    // Parse errors, and any exception thrown inside onDataLoadSucceeded, land in
                    // this catch and become an ERROR_PARSE failure.
                    DataEntity data = parser.parseData(new JSONObject(builder.toString()));
                    if (listener != null) {
                        listener.onDataLoadSucceeded(data);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onDataLoadFailed(new DataLoadError(DataLoadError.ERROR_PARSE));
                    }
                    LOG.e("NetworkTask", "parse exception", e);
                }
            } else {
                if (!(listener instanceof StreamDataListener)) {
                    if (listener != null) {
                        listener.onDataLoadFailed(new DataLoadError(DataLoadError.ERROR_HTTP_STATUS));
                    }
                } else {
                    // For error statuses HttpURLConnection.getInputStream throws, so the outer
                    // catch reports ERROR_IO instead.
                    inputStream = conn.getInputStream();
                    if (inputStream == null) {
                        listener.onDataLoadFailed(new DataLoadError(DataLoadError.ERROR_HTTP_STATUS));
                        return;
                    }
                    ((StreamDataListener) listener).readStream(inputStream);
                }

            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onDataLoadFailed(new DataLoadError(DataLoadError.ERROR_IO));
            }
            LOG.e("NetworkTask", "req exception", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.e("NetworkTask", "close exception", e);
                    if (listener != null) {
                        // A close failure reports null as the error, possibly after a success
                        // callback has already run.
                        listener.onDataLoadFailed(null);
                    }
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
