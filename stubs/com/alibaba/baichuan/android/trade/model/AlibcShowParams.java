// Stand-in for the Baichuan page display options.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public AlibcShowParams(OpenType openType, boolean needClose) {
    }
}
