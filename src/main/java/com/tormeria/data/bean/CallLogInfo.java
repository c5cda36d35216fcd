package com.tormeria.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All calls with one number, newest first.
 */
public class CallLogInfo implements Serializable {
    public String name;
    public String number;
    public int count;
    public List<Call> callList = new ArrayList<>();

    public static class Call implements Serializable {
        /** 1 incoming, 2 outgoing, 3 missed (CallLog.Calls.TYPE). */
        public int type;
        public long time;
        /** Seconds. */
        public int duration;
        public String callId;
    }
}
