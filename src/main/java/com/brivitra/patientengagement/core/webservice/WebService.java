/*
 * A WebService is first configured, through forUser or the setters, and then started with run(),
 * which gives call() its own thread. call() posts the parameters, serialized by the request
 * processor, to the URL as rewritten by the static serviceUrls map when setUrl ran, and parses the
 * body through the response processor. Every failure it reports leaves as a WebServiceException,
 * and run() hands either outcome to the listener fields as they stand when the main looper runs
 * the post.
 */
package com.brivitra.patientengagement.core.webservice;

import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to a portal server: its parameters are posted as JSON off the main thread, and the
 * parsed answer or the failure comes back on the main thread. An anonymous call sends no session
 * token.
 */
public class WebService<T> {
    /** Service base URLs and the bases that stand for them on this installation. */
    private static final Map<String, String> serviceUrls = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Set once in the constructor; when true, call() never sends the Authorization header, even if
     * a token was set.
     */
    private final boolean anonymous;
    /**
     * Insertion order is kept, so the JSON object lists fields in the order addParameter was
     * called; a repeated name replaces the earlier value in place.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private String url;
    private String userAgent;
    private String authToken;
    private JsonRequestProcessor requestProcessor = new JsonRequestProcessor();
    /**
     * May stay null, and then a successful call yields null.
     */
    private MyChartJsonResponseProcessor<T> responseProcessor;
    private OnWebServiceCompleteListener<T> completeListener;
    private OnWebServiceErrorListener errorListener;

    public WebService(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Calls to URLs under the service base go to the local base instead.
     */
    public static void setServiceUrl(String serviceBase, String localBase) {
        // Only URLs passed to setUrl afterwards are rewritten; a URL already stored is left as it
        // is.
        serviceUrls.put(serviceBase, localBase);
    }

    /**
     * A call of the signed-in user to a path of the organisation's server, read as the given type.
     */
    public static <T> WebService<T> forUser(UserContext user, String path, Class<T> type) {
        WebService<T> service = new WebService<>(false);
        // The path is concatenated onto the server URL with no separator added.
        service.setUrl(user.getOrganization().getServerUrl() + path);
        service.setAuthToken(user.getToken());
        service.setUserAgent(UserAgentProvider.getInstance().getUserAgentString());
        service.setResponseProcessor(new MyChartJsonResponseProcessor<>(type));
        return service;
    }

    public void setUrl(String url) {
        for (Map.Entry<String, String> service : serviceUrls.entrySet()) {
            if (url != null && url.startsWith(service.getKey())) {
                url = service.getValue() + url.substring(service.getKey().length());
            }
        }
        this.url = url;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setRequestProcessor(JsonRequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
    }

    public void setResponseProcessor(MyChartJsonResponseProcessor<T> responseProcessor) {
        this.responseProcessor = responseProcessor;
    }

    public void setCompleteListener(OnWebServiceCompleteListener<T> completeListener) {
        this.completeListener = completeListener;
    }

    public void setErrorListener(OnWebServiceErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, value);
    }

    /**
     * Returns at once; each call to run() starts a new thread and sends the request again.
     */
    public void run() {
        // Bound to the main looper, so the listeners run on the main thread whichever thread
        // called run().
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final T result = call();
                main.post(() -> {
                    if (completeListener != null) {
                        completeListener.onWebServiceComplete(result);
                    }
                });
            } catch (final WebServiceException e) {
                // call() converts I/O and runtime failures into WebServiceException, so those
                // failures all arrive here.
                main.post(() -> {
                    if (errorListener != null) {
                        errorListener.onWebServiceError(e);
                    }
                });
            }
        }).start();
    }

    private T call() throws WebServiceException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Gives up after 15 seconds connecting or 30 seconds waiting for data; either timeout
            // surfaces as an IOException, reported with status -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", requestProcessor.getContentType());
            connection.setRequestProperty("Accept", "application/json");
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (!anonymous && authToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + authToken);
            }
            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(requestProcessor.process(parameters).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status outside 200-299 carries the error stream's body; this exception is
            // neither an IOException nor a RuntimeException, so the catch below lets it through
            // unchanged.
            if (status < 200 || status > 299) {
                throw new WebServiceException(status, read(connection.getErrorStream()), null);
            }
            String body = read(connection.getInputStream());
            // Parse failures are RuntimeExceptions and end up as status -1 below.
            return responseProcessor == null ? null : responseProcessor.process(body);
        } catch (IOException | RuntimeException e) {
            // -1 marks that no usable answer came: connection, I/O, malformed URL or parse errors,
            // with the original kept as the cause.
            throw new WebServiceException(-1, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream, as getErrorStream can return,
     * reads as an empty string.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
