/*
 * Shows the saved viewing history as a pull-to-refresh list and lets the user open, delete or
 * clear its entries. The history is one JSON string, {"moviesHistories":[...]}, kept under the key
 * "lookHistory" in the SharedPreferences file of the same name. resolveJson clears and refills the
 * shared moviesHistoryList from that string, and requestData calls it before refreshing the
 * adapter, which holds that same list object. Clearing and deleting each build a new JSON object,
 * store it with saveJson, and then reload through requestData. A long press stores the row index
 * in finalPosition and shows one shared popup, whose delete button later removes that index.
 */
package com.tormeria.activity.movies.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.activity.movies.bean.MoviesHistoryBean;
import com.tormeria.view.RefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookHistoryActivity extends BaseActivity {

    private RefreshLayout refreshLayout;
    private ListView listView;
    private SharedPreferences sp;
    private MyAdapter myAdapter;
    /**
     * The single list that resolveJson refills and MyAdapter holds; it is cleared and refilled but
     * never replaced, so notifyDataSetChanged is enough for the ListView to show new contents.
     */
    private List<MoviesHistoryBean> moviesHistoryList = new ArrayList<>();
    private TextView setEmpty;
    private int mScreenHeight;
    /**
     * Row index from the latest long press; the popup's delete button reads it, and it is set
     * before the popup is shown.
     */
    int finalPosition ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_history);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // resolveJson and saveJson read and write the whole history under the key "lookHistory" in
        // this preferences file.
        sp = getSharedPreferences("lookHistory",MODE_PRIVATE);
        init();
    }

    private void init() {
        setEmpty = (TextView) findViewById(R.id.set_empty);
        setEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the stored history with an empty "moviesHistories" array and then
                // reloads, so the list empties.
                saveJson(setEmptyHistory());
                refreshLayout.setRefreshing(true);
                requestData();
            }
        });
        refreshLayout = (RefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);

        // requestData reads preferences synchronously and turns the spinner off at once, so it
        // shows only briefly.
        refreshLayout.setRefreshing(true);
        requestData();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
        //获取屏幕高度
        mScreenHeight = getScreenHeight();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popwindow_history_delete, null);
        TextView deleteView = (TextView) view.findViewById(R.id.delete_history);
        // Built once and captured by both the long-press listener and the delete button, so every
        // row shares this one popup.
        final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT
                ,ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true); // 设置让popupwindow外部区域可点击
        // A non-null background lets touches outside the popup dismiss it. A transparent color keeps
        // that background invisible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ListView设置监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DisplayActivity.class);
                intent.putExtra("url",moviesHistoryList.get(position).getMovieUrl());
                intent.putExtra("title",moviesHistoryList.get(position).getHistoryTitle());
                intent.putExtra("btn_id",moviesHistoryList.get(position).getBtn_id());
                intent.putExtra("lookWhere",moviesHistoryList.get(position).getHistoryLookWhere());
                intent.putExtra("historyIcon",moviesHistoryList.get(position).getHistoryIcon());
                intent.putExtra("isNotSave",true);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                finalPosition = position;
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // With BOTTOM gravity the y offset counts up from the screen bottom, so the
                // popup's bottom edge lands at the pressed row's top: for a 1920 px screen and a
                // row whose top is at 800, y is 1120. Returning true consumes the long press, so
                // the row's click listener does not also open it.
                mPopupWindow.showAtLocation(listView, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0,mScreenHeight-location[1]);
                return true;
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePosition(finalPosition);
                // Stores the history without the chosen entry, then requestData re-reads it so the
                // list and the shared data match what is stored.
                saveJson(deletePosition(finalPosition));
                requestData();
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * Returns {"moviesHistories":[]}, the same shape resolveJson expects, with no entries.
     */
    private JSONObject setEmptyHistory(){
        resolveJson();
        JSONObject jsonObject = null;
        try {
            JSONArray jsonArray = new JSONArray();
            jsonObject = new JSONObject();
            jsonObject.put("moviesHistories", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * Re-reads the stored entries and copies every one except index position into a new array,
     * using the six keys that resolveJson reads. For entries A, B, C and position 1 the result is
     * [A, C]; an index outside the list keeps all entries.
     */
    private JSONObject deletePosition(int position){
        List<MoviesHistoryBean> list = resolveJson();
        JSONObject jsonObject = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for(int i = 0;i<list.size();i++){
                if(i != position){
                    JSONObject json = new JSONObject();
                    json.put("historyTitle",list.get(i).getHistoryTitle());
                    json.put("historyIcon",list.get(i).getHistoryIcon());
                    json.put("historyLookWhere",list.get(i).getHistoryLookWhere());
                    json.put("movieUrl",list.get(i).getMovieUrl());
                    json.put("btn_id",list.get(i).getBtn_id());
                    json.put("historyLookPosition",list.get(i).getHistoryLookPosition());
                    jsonArray.put(json);
                }
            }
            jsonObject = new JSONObject();
            jsonObject.put("moviesHistories", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Clears the shared list first, so its contents always come from the stored string alone. When
     * nothing is stored, the empty default string makes the JSONObject constructor throw, and the
     * list stays empty. getString throws when a key is missing, so an entry without one of the six
     * keys stops parsing there, and only the entries before it stay in the list.
     */
    private List<MoviesHistoryBean> resolveJson(){
        if(moviesHistoryList != null){
            moviesHistoryList.clear();
        }
        String json = sp.getString("lookHistory","");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("moviesHistories");
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                MoviesHistoryBean historyBean = new MoviesHistoryBean();
                historyBean.setHistoryTitle(jsonObj.getString("historyTitle"));
                historyBean.setHistoryIcon(jsonObj.getString("historyIcon"));
                historyBean.setHistoryLookWhere(jsonObj.getString("historyLookWhere"));
                historyBean.setHistoryLookPosition(jsonObj.getString("historyLookPosition"));
                historyBean.setBtn_id(jsonObj.getString("btn_id"));
                historyBean.setMovieUrl(jsonObj.getString("movieUrl"));
                moviesHistoryList.add(historyBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moviesHistoryList;

    }

    private void saveJson(JSONObject jsonObject){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("lookHistory",jsonObject.toString());
        // commit writes synchronously and does not return until the new history is stored.
        editor.commit();
    }

    /**
     * Reloads the shared list and then either creates the adapter on the first call or tells the
     * existing one that its data changed.
     */
    private void requestData() {
        resolveJson();
        refreshLayout.setRefreshing(false);
        if (myAdapter == null) {
            myAdapter = new MyAdapter(this,moviesHistoryList);
            listView.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Binds each history entry to an item_look_history row. getCount reads the shared list, so it
     * reflects each resolveJson refill.
     */
    private class MyAdapter extends BaseAdapter {


        private LayoutInflater mInflater;
        private List<MoviesHistoryBean> mDatas;

        public MyAdapter(Context context, List<MoviesHistoryBean> list) {
            mInflater = LayoutInflater.from(context);
            mDatas = list;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and looks up the views only for a new row; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_look_history, parent, false);
                viewHolder.historyTitle = (TextView) convertView.findViewById(R.id.history_title);
                viewHolder.historyLookWhere = (TextView) convertView.findViewById(R.id.history_look_where);
                viewHolder.historyLookPosition = (TextView) convertView.findViewById(R.id.history_look_position);
                viewHolder.historyIcon = (ImageView) convertView.findViewById(R.id.history_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final MoviesHistoryBean data = mDatas.get(position);
            viewHolder.historyTitle.setText(data.getHistoryTitle());
            viewHolder.historyLookWhere.setText(data.getHistoryLookWhere());
            viewHolder.historyLookPosition.setText(data.getHistoryLookPosition());
            // A null or empty icon URL shows the img_normal drawable. Otherwise ImageLoader loads
            // the URL, and setting an image on every bind keeps a recycled row from keeping the
            // previous entry's icon.
            if(data.getHistoryIcon() != null&&!"".equals(data.getHistoryIcon())){
                ImageLoader.getInstance().displayImage(data.getHistoryIcon(),viewHolder.historyIcon);
            } else {
               viewHolder.historyIcon.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.img_normal));
            }

            return convertView;
        }

        class ViewHolder {
            TextView historyTitle;
            TextView historyLookWhere;
            TextView historyLookPosition;
            ImageView historyIcon;
        }
    }

    // 获取屏幕高度，单位为px
    private int getScreenHeight() {

        // Reads the display size in pixels; the long-press popup uses this height to turn the
        // row's screen position into an offset from the bottom.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
