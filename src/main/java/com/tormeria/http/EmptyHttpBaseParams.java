/*
 * Default request hook that returns the given header and parameter maps unchanged, including null
 * inputs.
 */
package com.tormeria.http;

import java.util.Map;

public class EmptyHttpBaseParams implements IHttpParams {


    @Override
    public Map<String, String> getHeaders(Map<String, String> headers) {
        return headers;
    }

    @Override
    public Map<String, String> getParams(Map<String, String> params) {
        return params;
    }
}
