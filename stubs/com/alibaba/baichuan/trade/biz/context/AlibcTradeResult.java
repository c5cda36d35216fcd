// Stand-in for the result of a Baichuan trade: what the user did in the page.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public ResultType resultType;

    public enum ResultType {
        ADD_CART, PAID
    }
}
