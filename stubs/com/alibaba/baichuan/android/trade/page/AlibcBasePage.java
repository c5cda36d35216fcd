// Stand-in for the common type of the Baichuan trade pages.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
}
