/*
 * Covers DataRequest's failure codes and how a GET carries its parameters. errorCode issues a
 * request and turns the listener's answer into a number: -1 for success, otherwise the
 * DataLoadError code. The first test thus expects 0 for an unreachable or rejected connection, 1
 * when the parser throws JSONException and 2 for an unknown path. The second test points
 * DataRequest at a local HttpServer and reads back the method and query that the server saw.
 */
package com.vivo.unionsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.vivo.unionsdk.manager.PrivacyManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {
    /**
     * parserRejects makes parseData throw, so a reachable URL with a valid response still ends in
     * the parse failure code.
     */
    private static int errorCode(String url, boolean parserRejects) throws Exception {
        CompletableFuture<Integer> code = new CompletableFuture<>();
        DataRequest.request(url, Map.of("packageName", "com.quavitor.example"), new DataLoadListener() {
            public void onDataLoadSucceeded(DataEntity entity) {
                code.complete(-1);
            }

            public void onDataLoadFailed(DataLoadError error) {
                code.complete(error.getErrorCode());
            }
        }, new BaseResponseParser() {
            protected DataEntity parseData(JSONObject json) throws JSONException {
                if (parserRejects) {
                    throw new JSONException("rejected");
                }
                return new DataEntity();
            }
        });
        // The ten-second bound makes a request that never calls back fail the test with a timeout
        // instead of hanging it.
        return code.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void failuresCarryIoParseAndStatusCodes() throws Exception {
        StubServer.ensureStarted();
        PrivacyManager.getInstance().setPassed(true, 1);
        String config = "https://joint.vendor.example/base/commonConfig";
        assertEquals(-1, errorCode(config, false));
        // The stand-in's certificate does not name the bare address.
        assertEquals(0, errorCode("https://127.0.0.1/base/commonConfig", false));
        assertEquals(1, errorCode(config, true));
        assertEquals(2, errorCode("https://joint.vendor.example/no/such/path", false));
    }

    @Test
    public void getCarriesItsSignedParamsInTheQuery() throws Exception {
        PrivacyManager.getInstance().setPassed(true, 1);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        CompletableFuture<String> seen = new CompletableFuture<>();
        server.createContext("/", ex -> {
            seen.complete(ex.getRequestMethod() + " " + ex.getRequestURI().getQuery());
            // The handler answers 404 with no body (length -1), since only the request line is
            // checked.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        try {
            DataRequest.request("http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/q", 1,
                    Map.of("a", "b"), null, null);
            // a=b comes first and an s parameter follows it, so the signed value travels in the
            // query string of the GET.
            assertTrue(seen.get(10, TimeUnit.SECONDS).startsWith("GET a=b&s="));
        } finally {
            server.stop(0);
        }
    }
}
