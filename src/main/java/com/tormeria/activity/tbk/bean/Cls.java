/*
 * Serializable holder of three public strings, cid, name and pic; no methods.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;

public class Cls implements Serializable {
    public String cid;
    public String name;
    public String pic;
}
