/*
 * Chooses the wheel set in DatePickDialog; any value other than TYPE_HM gets year-month-day.
 */
package com.tormeria.activity.weight.picktime.bean;

/**
 * Which wheels a DatePickDialog shows: year-month-day or hour-minute.
 */
public enum DateType {
    TYPE_YMD,
    TYPE_HM
}
