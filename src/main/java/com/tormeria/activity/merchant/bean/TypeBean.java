/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.tormeria.activity.merchant.bean;

import java.io.Serializable;

public class TypeBean implements Serializable {

}
