package com.tormeria.http;

/**
 * The server's reply envelope: code 1 means success; data holds T (or a List of T) after
 * HttpCallBackListener has parsed it, text the raw data part.
 */
public class HttpResult<T> {
    public int code;
    public String msg;
    public T data;
    public String text;
}
