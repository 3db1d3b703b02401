/*
 * Apache HTTP request interceptor that logs each URI request through its client's request logger,
 * using the client's describeRequest text. The logger is reread on every call, and nothing is
 * logged when it is null or not loggable.
 */
package com.download.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

class LoggingRequestInterceptor implements HttpRequestInterceptor {
  final DownloadHttpClient client;

  LoggingRequestInterceptor(DownloadHttpClient client) {
    this.client = client;
  }

  @Override
  public void process(HttpRequest request, HttpContext context) {
    TaggedLogger logger = client.requestLogger;

    if (logger != null && logger.isLoggable() && request instanceof HttpUriRequest) {
      logger.log(DownloadHttpClient.describeRequest(((HttpUriRequest) request), false));
    }
  }
}
