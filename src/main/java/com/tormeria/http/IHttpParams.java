package com.tormeria.http;

import java.util.Map;

/**
 * Supplies the fixed headers and params that HttpRequest adds to each request.
 */
public interface IHttpParams {

    Map<String, String> getHeaders(Map<String, String> headers);

    Map<String, String> getParams(Map<String, String> params);
}
