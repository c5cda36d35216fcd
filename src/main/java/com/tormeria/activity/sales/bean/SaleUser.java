/*
 * Plain serializable record of string fields, three int counts and four boxed Float amounts, all
 * public with no methods, so callers read and write them directly and any Float may be null.
 */
package com.tormeria.activity.sales.bean;

import java.io.Serializable;

public class SaleUser implements Serializable {

    public String id;
    public String avatar;
    public String nick;
    public String gender;
    public String phone;
    public String userArea;
    public String agentId;
    public String rank;
    public String rankName;
    public int levelRate1Number;
    public int levelRate2Number;
    public int levelRate3Number;
    public Float balance;
    public Float totalRevenue;
    public Float withdrawed;
    public Float withdraweding;
}
