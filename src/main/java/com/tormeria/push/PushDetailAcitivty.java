/*
 * Shows a push message's title and text from the PushMsgInfo passed in the launching intent, with
 * web URLs in the text made clickable. It then posts the message's serverMsgId to
 * /api/notify/queryById. When the reply has code 1, it overwrites both views with the returned
 * title and description; otherwise the intent's text stays.
 */
package com.tormeria.push;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.NetworkInfoUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PushDetailAcitivty extends BaseActivity {
    /**
     * Intent extra key under which callers must put the PushMsgInfo parcel.
     */
    public static String KEY_PUSHMSGINFO = "PushMsgInfo";
    public PushMsgInfo info;
    public TextView title;
    public TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_detail);
        setToolbarTitle("消息详情");
        info = getIntent().getParcelableExtra(KEY_PUSHMSGINFO);
        title = findViewById(R.id.title);
        title.setText(info.title);
        contentView = findViewById(R.id.content);
        // The link mask is applied when text is set, so it has to be in place before setText.
        contentView.setAutoLinkMask(Linkify.WEB_URLS);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(info.description);

        // The text from the intent is shown first, then replaced by the message queried by serverMsgId.
        requestData(info.serverMsgId);
    }

    private void requestData(String msgId) {
        if (NetworkInfoUtil.isAvailable() ) {
            Map<String, String> params = new HashMap<>();
            params.put("msgId", msgId);
            // The anonymous subclass names PushMsgInfo as its type argument, which is how the
            // listener parses data into a PushMsgInfo.
            HttpRequest.getInstance().post("/api/notify/queryById", params, new HttpCallBackListener<PushMsgInfo>() {
                @Override
                public void onBack(HttpResult<PushMsgInfo> result) {
                    if (result.code == 1) {
                        title.setText(result.data.title);
                        contentView.setText(result.data.description);
                    }
                }
            });
        } else {
            ToastUtil.show("网络不可用，请检查网络。");
        }
    }
}
