// Stand-in for the Baichuan open mode: in the Taobao app or as a web page.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native, H5
}
