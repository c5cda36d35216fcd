/*
 * Switches the app to another backend chosen by an id the user types in. The id is appended to a
 * fixed lookup URL. A successful reply supplies an agent id, access address, name, OEM id and app
 * key, which are written to preferences as appId, host, clientName, oemId and appKey. The clear
 * button and a successful lookup both call AppInfoUtil.resetServer; on a lookup it runs before the
 * new values are written.
 */
package com.tormeria.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormeria.R;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;

public class SelectServerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_server);
        setToolbarTitle("选服");
        findViewById(R.id.clearSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoUtil.getInstance().resetServer();
            }
        });
        final EditText editText = (EditText) findViewById(R.id.text);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is not trimmed, so surrounding spaces are sent as part of the path.
                final String id = editText.getText().toString();
                if(TextUtils.isEmpty(id)){
                    ToastUtil.show("请输入认证ID");
                    return;
                }
                selectServer(id);
            }
        });
    }


    private void selectServer(String id) {
        // The full absolute URL is passed to post here, in place of the relative paths used by
        // other screens, and no parameters are sent.
        String url = "https://agent.server.example/ecall/comm/agent/" + id;
        HttpRequest.getInstance().post(url, null, new HttpCallBackListener<HashMap>() {
            @Override
            public void onBack(HttpResult<HashMap> res) {
                if (res.code == 1) {
                    HashMap hashMap = res.data;
                    // String.valueOf turns a missing key into the text "null", which is then
                    // stored like any other value.
                    String appId=String.valueOf(hashMap.get("agentId"));
                    String host=String.valueOf(hashMap.get("accessAddress"));
                    String clientName=String.valueOf(hashMap.get("agentName"));
                    String oemId =String.valueOf(hashMap.get("oemId"));
                    String appKey=String.valueOf(hashMap.get("appKey"));
                    AppInfoUtil.getInstance().resetServer();
                    PrefersUtil.getSingle().setValue("appId", appId);
                    PrefersUtil.getSingle().setValue("host", host);
                    PrefersUtil.getSingle().setValue("clientName", clientName);
                    PrefersUtil.getSingle().setValue("oemId", oemId);
                    PrefersUtil.getSingle().setValue("appKey", appKey);
                    ToastUtil.show("选服成功");
                    // The screen closes only on success; on failure it stays open so the id can be
                    // corrected.
                    finish();
                }else{
                    ToastUtil.show(res.msg);
                }

            }
        });
    }
}
