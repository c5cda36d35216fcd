/*
 * Serializable holder of a led string, a Banner list and a Cls list.
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;
import java.util.List;

public class TbkPageBean implements Serializable {
    public String  led;
    public List<com.tormeria.data.bean.Banner> banner;
    public List<Cls> cls;
}
