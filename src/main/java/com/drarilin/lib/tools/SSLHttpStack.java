/*
 * Runs Volley requests over HttpURLConnection. One SSLSocketFactory is built at construction from
 * a PKCS12 client key store and a PKCS12 CA store, and it is attached to every https connection.
 * The client therefore presents its certificate and accepts only servers that chain to those CAs.
 * performRequest copies the method, timeouts, headers and body onto the connection and reads the
 * whole reply body into memory. It returns the status, the bytes and the first value of each
 * header as a NetworkResponse.
 */
package com.drarilin.lib.tools;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.toolbox.HttpStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HttpStack over HttpURLConnection. https URLs use an SSLContext made from the client key store
 * (our client certificate) and the CA store (the servers we trust), both PKCS12.
 */
public class SSLHttpStack implements HttpStack {
    public static final String KEYSTORE_PASSWORD = "forcetv";
    /**
     * Indexed by Request.getMethod(), so the order must match Volley's Method codes: GET 0, POST
     * 1, PUT 2, DELETE 3. A method code outside 0..3 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    private final SSLSocketFactory sslSocketFactory;

    public SSLHttpStack(InputStream clientKeystore, InputStream caKeystore) {
        try {
            // The same password opens both stores, and KeyManagerFactory.init uses it to unlock
            // the client private key. A store sealed with a different password fails in this
            // block.
            char[] password = KEYSTORE_PASSWORD.toCharArray();
            KeyStore client = KeyStore.getInstance("PKCS12");
            client.load(clientKeystore, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(client, password);
            KeyStore ca = KeyStore.getInstance("PKCS12");
            ca.load(caKeystore, password);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // For these connections the trust store replaces the platform CAs. Only server chains
            // that lead to a certificate in caKeystore are accepted.
            tmf.init(ca);
            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the provider pick its default random source.
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            sslSocketFactory = context.getSocketFactory();
            // Closing here means the constructor takes ownership of both streams, so callers must
            // not reuse them. Any exception in the block, such as a wrong password or a corrupt
            // store, becomes an IllegalStateException, so construction either yields a ready
            // factory or throws.
            clientKeystore.close();
            caKeystore.close();
        } catch (Exception e) {
            throw new IllegalStateException("cannot load the SSL key stores", e);
        }
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Only https connections get the factory. Plain http URLs are sent without the client
        // certificate.
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        try {
            // The request's timeout applies both to connecting and to each read, so a stalled read
            // fails after that many milliseconds.
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setRequestMethod(METHODS[request.getMethod()]);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only POST and PUT send a body, with Content-Type taken from the request. A null body
            // still opens and closes the output stream, so an empty body is sent.
            if (request.getMethod() == Request.Method.POST || request.getMethod() == Request.Method.PUT) {
                byte[] body = request.getBody();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                if (body != null) out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // getResponseCode returns -1 when the reply is not valid HTTP. That case becomes an
            // IOException, so Volley sees a failure instead of a status.
            if (status == -1) throw new IOException("no HTTP response code");
            // Status 400 and above read the error stream, so the error body also reaches the
            // NetworkResponse. getErrorStream can be null when there is no body, and then data
            // stays empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) data.write(buffer, 0, n);
                in.close();
            }
            // Header names are matched without regard to case. Only the first value of a repeated
            // header is kept, and the null key, which holds the status line, is skipped.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data.toByteArray(), headers);
        } finally {
            // disconnect runs even when reading fails, which releases the connection on every
            // path.
            connection.disconnect();
        }
    }
}
