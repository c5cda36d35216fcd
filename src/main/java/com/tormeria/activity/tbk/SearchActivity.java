/*
 * Lets the user pick a shopping platform, type or tap a search keyword, and open
 * ShopSearchItemsActivity with the keyword as "q" and the platform number as a string "platform"
 * extra. Keywords that start a search are kept as one comma-joined string under the "tbk_q"
 * preference, newest first, and shown as history tags in flowLayoutLocal. The other tag layout
 * holds hot keywords loaded from the server. Each search path (the search button, the keyboard
 * search key, a hot-tag tap) starts the activity first and then updates the history. Tapping a
 * history tag only starts the search.
 */
package com.tormeria.activity.tbk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpResult;
import com.tormeria.util.PrefersUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key for the history string; ShopFragment writes to the same key, so keywords
     * searched from the clipboard dialog also show up here.
     */
    private final String TBK_Q_KEY = "tbk_q";
    private TagFlowLayout mFlowLayout;
    private TagFlowLayout flowLayoutLocal;
    private EditText searchInput;
    private ImageView delete_search;
    /**
     * Selected platform, 1 to 4, matching the four choice buttons; it is read at search time, so a
     * later button tap changes the platform used for the next search.
     */
    private int platform = 1;
    private TextView taobao;
    private TextView jingdong;
    private TextView pinduoduo;
    private TextView tianmao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbk_search);
        setToolbarTitle(null);
        mFlowLayout = findViewById(R.id.flowLayout);
        flowLayoutLocal = findViewById(R.id.flowLayoutLocal);

        // History is read once here; the later updates rebuild the adapter themselves rather than
        // rereading this.
        String strValue = PrefersUtil.getSingle().getStrValue(TBK_Q_KEY);
        if (!TextUtils.isEmpty(strValue)) {
            String[] split = strValue.split(",");
            flowLayoutLocal.setAdapter(new TagAdapter<String>(split) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    // mFlowLayout is only the parent used for layout parameters; with attachToRoot
                    // false, the flow layout adds the returned view itself.
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview,
                            mFlowLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });
        }
        flowLayoutLocal.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // getItem returns the keyword at the tapped position, so the tag text becomes the
                // query unchanged.
                String q = String.valueOf(flowLayoutLocal.getAdapter().getItem(position));
                Intent intent = new Intent(context, ShopSearchItemsActivity.class);
                intent.putExtra("platform", "" + platform);
                intent.putExtra("q", q);
                startActivity(intent);
                return true;
            }
        });
        findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing an empty string makes the next saved keyword the whole history, because
                // the save step only prepends when the stored value is non-empty.
                PrefersUtil.getSingle().setValue(TBK_Q_KEY, "");
                // An empty adapter clears the history tags shown at once, without waiting for the
                // next onCreate.
                flowLayoutLocal.setAdapter(new TagAdapter<String>(new ArrayList<String>()) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview,
                                mFlowLayout, false);
                        tv.setText(s);
                        return tv;
                    }
                });
            }
        });
        findViewById(R.id.goToSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchData();
            }
        });
        searchInput = findViewById(R.id.search_input);
        // The listeners set here use delete_search, which initChoose assigns on the next line;
        // they read it only when a text, focus or editor event fires.
        setEditorAction();
        initChoose();
        // setCurrent needs the four buttons from initChoose. The intent's "platform" extra
        // defaults to 1, and a value outside 1 to 4 leaves the default platform 1 with no button
        // marked.
        setCurrent(getIntent().getIntExtra("platform", 1));
        requestHotKeyWord();
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // A hot-keyword tap searches and then records the keyword in history with the same
                // steps as searchData.
                String q = String.valueOf(mFlowLayout.getAdapter().getItem(position));
                Intent intent = new Intent(context, ShopSearchItemsActivity.class);
                intent.putExtra("q", q);
                intent.putExtra("platform", "" + platform);
                startActivity(intent);
                //把点击的关键字保存在本地
                if (!TextUtils.isEmpty(q.trim())) {
                    String strValue = PrefersUtil.getSingle().getStrValue(TBK_Q_KEY);
                    if (!TextUtils.isEmpty(strValue)) {
                        String[] split = strValue.split(",");
                        for (String s : split) {
                            if (q.equals(s)) {
                                // A keyword already in history leaves the stored string and the
                                // tags unchanged, so a repeated keyword is not moved to the front.
                                return true;
                            }
                        }
                        q = q + "," + strValue;
                    }
                    PrefersUtil.getSingle().setValue(TBK_Q_KEY, q);
                    String[] split = q.split(",");
                    flowLayoutLocal.setAdapter(new TagAdapter<String>(split) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview,
                                    mFlowLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                }
                return true;
            }
        });
    }


    /**
     * Registers this activity as click handler for the four platform buttons and the clear-input
     * icon; onClick tells them apart by view id.
     */
    private void initChoose() {
        taobao = findViewById(R.id.taobao);
        taobao.setOnClickListener(this);
        jingdong = findViewById(R.id.jingdong);
        jingdong.setOnClickListener(this);
        pinduoduo = findViewById(R.id.pinduoduo);
        pinduoduo.setOnClickListener(this);
        tianmao = findViewById(R.id.tianmao);
        tianmao.setOnClickListener(this);
        delete_search = findViewById(R.id.delete_search);
        delete_search.setOnClickListener(this);
    }

    /**
     * The search starts even with empty input, but only a keyword that is not blank after trimming
     * is saved. Matching uses the untrimmed text, so " shoes" and "shoes" count as different
     * entries. Example: stored "a,b" and a new search "c" store "c,a,b" and show tags c, a, b;
     * searching "a" again returns before storing.
     */
    private void searchData() {
        String q = searchInput.getText().toString();
        Intent intent = new Intent(context, ShopSearchItemsActivity.class);
        intent.putExtra("q", q);
        intent.putExtra("platform", "" + platform);
        startActivity(intent);
        //把搜索关键字存在本地
        if (!TextUtils.isEmpty(q.trim())) {
            String strValue = PrefersUtil.getSingle().getStrValue(TBK_Q_KEY);
            if (!TextUtils.isEmpty(strValue)) {
                String[] split = strValue.split(",");
                for (String s : split) {
                    if (q.equals(s)) {
                        return;
                    }
                }
                q = q + "," + strValue;
            }
            PrefersUtil.getSingle().setValue(TBK_Q_KEY, q);
            String[] split = q.split(",");
            // The adapter is rebuilt from the new string so the history tags show the new keyword
            // first right away.
            flowLayoutLocal.setAdapter(new TagAdapter<String>(split) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview,
                            mFlowLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });
        }
    }

    private void setEditorAction() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown whenever the box has text and hidden when it is empty.
                if (searchInput.getText().length() != 0)
                    delete_search.setVisibility(View.VISIBLE);
                else
                    delete_search.setVisibility(View.INVISIBLE);
            }
        });
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, visibility follows the text. On losing focus, the icon is
                // hidden even when text remains.
                if (searchInput.getText().length() != 0)
                    delete_search.setVisibility(View.VISIBLE);
                else
                    delete_search.setVisibility(View.INVISIBLE);
                if (!hasFocus)
                    delete_search.setVisibility(View.INVISIBLE);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key; returning true consumes it, and false leaves other
                // actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Asks the server for hot keywords with no parameters. Only an answer with code 1 fills
     * mFlowLayout, whose data is cast to a list of strings; any other code leaves the hot-keyword
     * area empty.
     */
    private void requestHotKeyWord() {
        HttpUtils.post("/tbk/hotSearchWord", new HashMap<String, String>(), new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult result) {
                if (result.code == 1) {
                    List<String> data = (List<String>) result.data;
                    mFlowLayout.setAdapter(new TagAdapter<String>(data) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_textview,
                                    mFlowLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.taobao:
                setCurrent(1);
                break;
            case R.id.jingdong:
                setCurrent(2);
                break;
            case R.id.pinduoduo:
                setCurrent(3);
                break;
            case R.id.tianmao:
                setCurrent(4);
                break;
            case R.id.delete_search:
                // Clearing the text fires afterTextChanged, which then hides this icon.
                searchInput.setText("");
                break;
        }
    }

    /**
     * Marks one platform as chosen: its button turns red and is disabled so a second tap does
     * nothing, and the other three turn white and are enabled. Any value outside 1 to 4 changes
     * neither platform nor the buttons.
     */
    private void setCurrent(int _platform) {
        switch (_platform){
            case 1:
                platform = 1;
                taobao.setEnabled(false);
                taobao.setTextColor(ContextCompat.getColor(context,R.color.red));
                jingdong.setEnabled(true);
                jingdong.setTextColor(ContextCompat.getColor(context,R.color.white));
                pinduoduo.setEnabled(true);
                pinduoduo.setTextColor(ContextCompat.getColor(context,R.color.white));
                tianmao.setEnabled(true);
                tianmao.setTextColor(ContextCompat.getColor(context,R.color.white));
                break;
            case 2:
                platform = 2;
                taobao.setEnabled(true);
                taobao.setTextColor(ContextCompat.getColor(context,R.color.white));
                jingdong.setEnabled(false);
                jingdong.setTextColor(ContextCompat.getColor(context,R.color.red));
                pinduoduo.setEnabled(true);
                pinduoduo.setTextColor(ContextCompat.getColor(context,R.color.white));
                tianmao.setEnabled(true);
                tianmao.setTextColor(ContextCompat.getColor(context,R.color.white));
                break;
            case 3:
                taobao.setEnabled(true);
                taobao.setTextColor(ContextCompat.getColor(context,R.color.white));
                jingdong.setEnabled(true);
                jingdong.setTextColor(ContextCompat.getColor(context,R.color.white));
                pinduoduo.setEnabled(false);
                pinduoduo.setTextColor(ContextCompat.getColor(context,R.color.red));
                tianmao.setEnabled(true);
                tianmao.setTextColor(ContextCompat.getColor(context,R.color.white));
                platform = 3;
                break;
            case 4:
                taobao.setEnabled(true);
                taobao.setTextColor(ContextCompat.getColor(context,R.color.white));
                jingdong.setEnabled(true);
                jingdong.setTextColor(ContextCompat.getColor(context,R.color.white));
                pinduoduo.setEnabled(true);
                pinduoduo.setTextColor(ContextCompat.getColor(context,R.color.white));
                tianmao.setEnabled(false);
                tianmao.setTextColor(ContextCompat.getColor(context,R.color.red));
                platform = 4;
                break;
        }
    }
}
