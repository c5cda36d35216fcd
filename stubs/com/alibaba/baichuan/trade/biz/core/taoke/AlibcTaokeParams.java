// Stand-in for the Baichuan affiliate (taoke) parameters.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

public class AlibcTaokeParams {
    public String pid;
    public String unionId;
    public String adzoneid;
    public Map<String, String> extraParams;
}
