/*
 * Serializable holder of two public strings, mid and name; no behavior.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;

public class Cate implements Serializable {
    public String mid;
    public String name;
}
