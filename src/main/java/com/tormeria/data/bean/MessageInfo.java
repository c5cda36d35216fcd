package com.tormeria.data.bean;

/**
 * A message of the message list (/api/getmsg).
 */
public class MessageInfo {
    public String id;
    public String title;
    public String sub_title;
    public String sender_pic;
    /** Epoch seconds. */
    public String created;
}
