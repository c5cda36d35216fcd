/*
 * Lets the user report a problem with one product. onCreate reads the product id, fills the
 * spinner with categories fetched from the server for that id, and wires the submit button. The
 * button checks that a category is selected and the description is non-blank, then posts both with
 * the id. A successful reply closes the screen through onBackPressed.
 */
package com.tormeria.activity.tbk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.tbk.bean.Cate;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TbkFeedBackActivity extends BaseActivity {


    private Spinner spinner;
    /**
     * Product id from the NUM_IID extra, or 0 when the extra is absent; both requests send it as a
     * string.
     */
    private Long numIID;
    private EditText editText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_feedback);
        numIID=getIntent().getLongExtra("NUM_IID", 0);
        setToolbarTitle("商品问题反馈");
        spinner=(Spinner)findViewById(R.id.list);
        editText=(EditText) findViewById(R.id.content);
        requestCategory();
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and is rejected below.
                final String content=editText.getText().toString().trim();
                // getSelectedItem returns null while the spinner has no adapter or no entries, for
                // example before the category request answers. TextUtils.isEmpty treats null as
                // empty, so the toast is shown instead of posting a null category.
                final String cate=(String)spinner.getSelectedItem();
                if(TextUtils.isEmpty(cate)){
                    ToastUtil.show("请选择问题类别");
                    return ;
                }
                if(TextUtils.isEmpty(content)){
                    ToastUtil.show("请填写问题描述");
                    return ;
                }
                requestFeedback(cate,content);
            }
        });
    }

    private void requestCategory() {
        Map<String, String> param = new HashMap<>();
        param.put("numIid", String.valueOf(numIID));

        HttpUtils.post("/tbk/feedback/category", param, new HttpCallBackListener<String>() {

            @Override
            public void onBack(HttpResult<String> result) {
                if(result.code==1){
                    // The categories arrive as a JSON array of strings in the raw response text,
                    // not in result.data.
                    List<String> list = JSON.parseArray(result.text, String.class);

                    //为下拉列表定义一个数组适配器
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, list);

                    //为适配器设置下拉列表下拉时的菜单样式。
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    //将适配器添加到下拉列表上
                    spinner.setAdapter(adapter);
                }
            }
        });
    }

    private void requestFeedback(String cate,String content) {
        Map<String, String> param = new HashMap<>();
        param.put("numIid", String.valueOf(numIID));
        param.put("category", cate);
        param.put("content", content);

        HttpUtils.post("/tbk/feedback", param, new HttpCallBackListener<Cate>() {

            @Override
            public void onBack(HttpResult<Cate> result) {
                // On failure the screen stays open so the user can retry, and the server's message
                // is shown after the prefix.
                if(result.code==1){
                    ToastUtil.show("反馈成功！");
                    TbkFeedBackActivity.this.onBackPressed();
                }else{
                    ToastUtil.show("反馈失败："+result.msg);
                }
            }
        });
    }

}
