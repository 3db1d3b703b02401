package com.download.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * The HTTP client of the download service: a DefaultHttpClient with a user agent and 20 s
 * timeouts, whose requests LoggingRequestInterceptor writes to requestLogger when one is set.
 */
public final class DownloadHttpClient {
  private final DefaultHttpClient delegate;
  TaggedLogger requestLogger;

  private DownloadHttpClient(HttpParams params) {
    delegate = new DefaultHttpClient(params);
    delegate.addRequestInterceptor(new LoggingRequestInterceptor(this));
  }

  public static DownloadHttpClient newInstance(String userAgent) {
    HttpParams params = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
    HttpConnectionParams.setSoTimeout(params, 20 * 1000);
    HttpProtocolParams.setUserAgent(params, userAgent);
    return new DownloadHttpClient(params);
  }

  public HttpResponse execute(HttpUriRequest request) throws IOException {
    return delegate.execute(request);
  }

  /** Closes the connections, which also ends a response still being read. */
  public void close() {
    delegate.getConnectionManager().shutdown();
  }

  /** The request as a curl command; Authorization and Cookie headers only when logAuthToken. */
  static String describeRequest(HttpUriRequest request, boolean logAuthToken) {
    StringBuilder builder = new StringBuilder("curl -X ").append(request.getMethod()).append(' ');
    for (Header header : request.getAllHeaders()) {
      if (logAuthToken || !(header.getName().equals("Authorization") || header.getName().equals("Cookie"))) {
        builder.append("--header \"").append(header.toString().trim()).append("\" ");
      }
    }
    return builder.append('"').append(request.getURI()).append('"').toString();
  }
}
