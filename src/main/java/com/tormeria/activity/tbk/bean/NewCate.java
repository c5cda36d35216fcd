package com.tormeria.activity.tbk.bean;

import java.io.Serializable;

/**
 * Public fields with no accessors. With no serialVersionUID, changing these fields breaks reading
 * older serialized data.
 */
public class NewCate implements Serializable {
    public String key;
    public String name;
}
