package com.tormeria.push;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.bean.MessageInfo;
import com.tormeria.data.cache.DataCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.TimeUtil;
import com.tormeria.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged message list. The cached first page is shown at once, then /api/getmsg is queried with
 * maxid as the cursor.
 */
public class PushMsgListActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;

    private ListView listView;
    private MessageAdapter messageAdapter;
    private int pagesize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.message_listview);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setDividerHeight(1);
        messageAdapter = new MessageAdapter(context);
        listView.setAdapter(messageAdapter);
        //优先载入缓存的消息列表
        List<MessageInfo> dataArray = DataCache.getInstance().getDataArray("messageFirstList",
                MessageInfo.class);
        if (dataArray != null && dataArray.size() > 0) {
            messageAdapter.setList(dataArray);
        }
        // Starts from the stored "maxid" or "0" when there is none. "0" loads a first page that
        // replaces the whole list.
        getRefeshData();
        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        getRefeshData();
                    }

                    // The id of the last loaded row is sent with refresh false, so the reply is
                    // appended. This needs a non-empty list.
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        //获取最后一条记录的ID
                        requestData(
                                messageAdapter.getList().get(messageAdapter.getCount() - 1).id,
                                false);
                    }
                });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are one higher than adapter indexes. deleteMessage uses the same
                // offset, so its index must be a list position.
                MessageInfo message = messageAdapter.getItem(position - 1);

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dialogMessageDel(position);
                return true;
            }
        });
    }

    private void getRefeshData() {
        String lastMaxid = DataCache.getInstance().getData("maxid");
        requestData(TextUtils.isEmpty(lastMaxid) ? "0" : lastMaxid, true);
    }

    private void dialogAllDel() {

    }

    private void dialogMessageDel(int index) {

    }

    public void deleteMessage(final AlertDialog dialog, final int index) {
        Map<String, String> params = new HashMap<>();
        params.put("username", UserDataCache.getInstance().getAccount());
        params.put("ids", messageAdapter.getItem(index - 1).id);
        HttpRequest.getInstance().post("/api/cleanmsg", params, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> result) {
                if (result.code == 1) {
                    dialog.cancel();
                    if (messageAdapter.getList() != null && messageAdapter.getList().size() > 0) {
                        // The row is removed locally before the refresh, so it disappears without
                        // waiting for the server list.
                        messageAdapter.getList().remove(index - 1);
                        messageAdapter.notifyDataSetChanged();
                    }
                    ToastUtil.show("删除成功！");
                    getRefeshData();
                } else
                    ToastUtil.show(result.msg);
            }
        });
    }

    public void deleteAll(final AlertDialog dialog) {
        Map<String, String> params = new HashMap<>();
        params.put("username", UserDataCache.getInstance().getAccount());
        params.put("ids", "-1");
        HttpRequest.getInstance().post("/api/cleanmsg", params, new HttpCallBackListener<String>() {
            @Override
            public void onBack(HttpResult<String> result) {
                if (result.code == 1) {
                    dialog.cancel();
                    if (messageAdapter.getList() != null && messageAdapter.getList().size() > 0) {
                        DataCache.getInstance().clearFirstMsg();
                        // The first row's id is kept as maxid before clearing, so the following
                        // getRefeshData sends it instead of "0".
                        DataCache.getInstance().setData("maxid", messageAdapter.getList().get(0).id);
                        messageAdapter.getList().clear();
                        messageAdapter.notifyDataSetChanged();
                        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    ToastUtil.show("删除成功！");
                    getRefeshData();
                } else
                    ToastUtil.show(result.msg);
            }
        });
    }

    private void requestData(final String maxid, final boolean refresh) {
        Map<String, String> params = new HashMap<>();
        params.put("username", UserDataCache.getInstance().getAccount());
        params.put("pagesize", pagesize + "");
        params.put("maxid", maxid);
        // onBack dismisses this dialog on errors too, because onError also goes through
        // onResponse.
        showProgressDialog("正在请求......");
        HttpRequest.getInstance().post("/api/getmsg", params, new HttpCallBackListener<MessageInfo>() {
            @Override
            public void onBack(HttpResult<MessageInfo> result) {
                cancelProgressDialog();
                mPullRefreshListView.onRefreshComplete();
                if (result.code == 1) {
                    // The cast holds because a JSON array is parsed into a List of MessageInfo. An
                    // object payload would throw here, and onResponse catches that and shows it as
                    // a toast.
                    List<MessageInfo> messageInfos = (List<MessageInfo>) result.data;
                    if (null != messageInfos && messageInfos.size() > 0) {
                        // Any non-empty reply clears the stored maxid, so the next pull-down
                        // starts from "0" and replaces the list.
                        DataCache.getInstance().setData("maxid", "");
                        if ("0".equals(maxid)) {
                            messageAdapter.setList(messageInfos);
                            //首次载入，保存最新消息列表
                            DataCache.getInstance().setData("messageFirstList", result.text);
                        } else {
                            // This branch is reached only with a non-"0" maxid: paging, or a
                            // refresh after deleteAll stored an id.
                            if (refresh)
                                messageAdapter.addListTop(messageInfos);
                            else
                                messageAdapter.addList(messageInfos);
                        }
                        // Pull-up stays on only when the reply filled a whole page. With pagesize
                        // 20, 20 rows give BOTH, while 13 rows give PULL_FROM_START. An empty
                        // reply leaves the mode and the list unchanged.
                        if (pagesize != messageInfos.size())
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
            }
        });
    }

    private class MessageAdapter extends BaseAdapter<MessageInfo> {

        public MessageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            }
            MessageInfo item = getItem(position);
            SelectableRoundedImageView msgImg = ViewHolder.getViewID(convertView, R.id.item_msg_img);
            TextView title = ViewHolder.getViewID(convertView, R.id.item_msg_title);
            TextView msg = ViewHolder.getViewID(convertView, R.id.item_msg_desc);
            TextView time = ViewHolder.getViewID(convertView, R.id.item_msg_time);
            // String concatenation shows "null" when the title is missing.
            title.setText("" + item.title);
            if (!TextUtils.isEmpty(item.sub_title))
                msg.setText(item.sub_title);
            else
                msg.setText("");
            if (!TextUtils.isEmpty(item.sender_pic)) {
                msgImg.setVisibility(View.VISIBLE);
                msgImg.setOval(true);
                ImageLoader.getInstance().displayImage(item.sender_pic, msgImg);
            } else {
                msgImg.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(item.created))
                time.setText("未知");
            else
                time.setText(TimeUtil.getChatTime(Long.valueOf(item.created) * 1000));
            return convertView;
        }
    }

}
