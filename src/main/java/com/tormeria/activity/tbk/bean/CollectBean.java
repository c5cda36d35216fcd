package com.tormeria.activity.tbk.bean;

/**
 * One collected item.
 */
public class CollectBean extends Item {
}
