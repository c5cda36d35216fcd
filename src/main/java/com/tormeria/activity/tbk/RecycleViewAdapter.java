/*
 * Fills a RecyclerView with product items plus one footer row that says whether more pages can
 * load. getItemCount is the data size plus one, and getItemViewType gives the last position the
 * footer type. onCreateViewHolder and onBindViewHolder therefore branch between NormalHolder and
 * FootHolder. Callers append pages with updateList or change only the more-data flag with
 * updatehasMore; both redraw everything. Tapping a product opens ItemNewActivity with its ids.
 */
package com.tormeria.activity.tbk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.tbk.bean.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor keeps the caller's list itself, so updateList appends into that same list
     * until resetDatas swaps in a new one.
     */
    private List<Item> datas;

    private Context context;

    private int normalType = 0; // 第一种ViewType，正常的item
    private int footType = 1; // 第二种ViewType，底部的提示view
    /**
     * Read when the footer is bound. True shows the load-more text; false shows the end text and
     * then a timed fade.
     */
    private boolean hasMore = true; //变量，是否有更多数据
    private boolean fadeTips = false; //变量，是否隐藏了底部的提示

    /**
     * Bound to the main looper, so the delayed footer fade runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public RecycleViewAdapter(List<Item> datas, Context context, boolean hasMore) {
        this.datas = datas;
        this.context = context;
        this.hasMore = hasMore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType == normalType){
            return new NormalHolder(LayoutInflater.from(context).inflate(R.layout.item_new_goods, null));
        }else{
            return new FootHolder(LayoutInflater.from(context).inflate(R.layout.recycleview_footview_loadmore, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {

        if(viewHolder instanceof NormalHolder){
            // Here i is a real data index, because only the last position maps to the footer.
            final Item home = datas.get(i);
            NormalHolder holder = (NormalHolder) viewHolder;

            holder.title.setText(home.getTitle());
            ImageLoader.getInstance().displayImage(home.getPicUrl(), holder.itemPic, EcallApp.roundedOption);
            holder.price.setText(home.getPrice());
            holder.couponPrice.setText(home.getCouponPrice());
            holder.quan.setText("返现" + home.getQuan() + "元");
            holder.get_quan.setText("可抵扣" + home.getQuan() + "元");

            // The sales count is hidden when it is null, empty or "0". For example, "25" shows as
            // 25 followed by the paid label.
            if (TextUtils.isEmpty(home.getVolume()) || "0".equals(home.getVolume())) {
                holder.volume.setVisibility(View.GONE);
            } else {
                holder.volume.setVisibility(View.VISIBLE);
                holder.volume.setText(home.getVolume() + "人付款");
            }

            // For platform "1", shop type "B" shows R.drawable.tmall and anything else shows
            // R.drawable.taobao. Codes "2" and "3" have their own icons, and any other code hides
            // the icon.
            if (home.getPlatform() != null && !"".equals(home.getPlatform())) {
                holder.ecall_classify.setVisibility(View.VISIBLE);
                if ("1".equals(home.getPlatform())) {
                    if (home.getShopType() != null) {
                        //区分天猫
                        if ("B".equals(home.getShopType())) {
                            holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tmall));
                        } else {
                            holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                        }
                    } else {
                        holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                    }
                } else if ("2".equals(home.getPlatform())) {
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.jd));
                } else if("3".equals(home.getPlatform())){
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.pinduoduo));
                } else {
                    holder.ecall_classify.setVisibility(View.GONE);
                }
            }else {
                // With no platform, the shop type alone decides. A non-null shop type shows tmall
                // for "B" and taobao otherwise. A null shop type sets the taobao image while the
                // icon stays hidden.
                holder.ecall_classify.setVisibility(View.GONE);
                if (home.getShopType() != null) {
                    holder.ecall_classify.setVisibility(View.VISIBLE);
                    if ("B".equals(home.getShopType())) {
                        holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.tmall));
                    } else {
                        holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                    }
                } else {
                    holder.ecall_classify.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.taobao));
                }
            }

            holder.after_quan.setVisibility(View.VISIBLE);
            // setFlags replaces the paint's flags with strike-through only, so the original price
            // is drawn crossed out.
            holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            holder.rl_item_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again at click time, using the position i captured
                    // when the row was bound.
                    Item home = datas.get(i);
                    Intent intent = new Intent(context, ItemNewActivity.class);
                    // Both ids are sent as strings. ID is added only when the item has one.
                    intent.putExtra("NUM_IID", "" + home.getNumIid());
                    if (home.getId() != null) {
                        intent.putExtra("ID", "" + home.getId());
                    }
                    context.startActivity(intent);
                }
            });
        }else{
            FootHolder holder = (FootHolder) viewHolder;
            holder.tips.setVisibility(View.VISIBLE);
            // With more data, the footer shows the loading text only if at least one item exists.
            // With an empty list the text stays as inflated or as last set.
            if (hasMore == true) { //有更多数据
                fadeTips = false;
                if (datas.size() > 0) {
                    holder.tips.setText("加载更多...");
                }
            } else {
                // With no more data and at least one item, the end text shows. 500 ms later the
                // footer hides, fadeTips becomes true and hasMore is set back to true, so the next
                // bind shows the loading text again.
                if (datas.size() > 0) {
                    //这里显示一个到底了的提示
                    holder.tips.setText("没有更多数据了");
                    //500毫秒后，提示消失
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.tips.setVisibility(View.GONE);
                            fadeTips = true;
                            hasMore = true;
                        }
                    }, 500);

                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 items give 11 rows: positions 0-9 are products and 10 is the footer. An
        // empty list still has the footer at position 0.
        return datas.size() + 1; // 比处理的数据条数多一条，这里多出来的那条就是底部的提示view
    }

    /**
     * @return 返回数据的条数，不算上加载更多的那条数据
     */
    public int getRealLastPosition() {
        return datas.size();
    }

    /**
     * @param datasList 刷新适配器的数据
     * @param hasMore   是否还有下一页，还有就是true ，没有就是false
     */
    public void updateList(List<Item> datasList, boolean hasMore) {
        if (datasList != null) {
            // Appends rather than replaces. A null list leaves the data unchanged but still
            // applies hasMore and redraws.
            datas.addAll(datasList);
        }
        this.hasMore = hasMore;
        this.notifyDataSetChanged();
    }

    /**
     * @param hasMore true ，还有下一页，false 没有下一页
     */
    public void updatehasMore(boolean hasMore) {
        this.hasMore = hasMore;
        this.notifyDataSetChanged();

    }

    public boolean isFadeTips() {
        return fadeTips;
    }

    /**
     * 清空数据集合
     */
    public void resetDatas() {
        // Swaps in a new empty list without notifying. The next updateList or updatehasMore call
        // triggers the redraw.
        datas = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footType
        if (position == getItemCount() - 1) {
            // With 10 items getItemCount is 11, so position 10 gets footType.
            return footType;
        }

        return normalType;
    }


    /**
     * Looks up the product row's views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class NormalHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_item_goods;

        private ImageView itemPic;
        private TextView title;
        private TextView price;
        private TextView couponPrice;
        private TextView volume;//付款人数
        private TextView quan;//返现金额
        private TextView get_quan;//可抵扣金额
        private ImageView ecall_classify;//渠道分类
        private LinearLayout after_quan;

        public NormalHolder(View itemView) {
            super(itemView);
            rl_item_goods = (RelativeLayout) itemView.findViewById(R.id.rl_item_goods);
            itemPic = (ImageView) itemView.findViewById(R.id.itemPic);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            couponPrice = (TextView) itemView.findViewById(R.id.couponPrice);
            volume = (TextView) itemView.findViewById(R.id.volume);
            quan = (TextView) itemView.findViewById(R.id.quan);
            get_quan = (TextView) itemView.findViewById(R.id.get_quan);
            ecall_classify = (ImageView) itemView.findViewById(R.id.ecall_classify);
            after_quan = (LinearLayout) itemView.findViewById(R.id.after_quan);
        }
    }

    /**
     * Holds the footer's single tips view, whose text and visibility onBindViewHolder changes.
     */
    class FootHolder extends RecyclerView.ViewHolder {
        private TextView tips;//显示加载或显示没有更多的布局

        public FootHolder(View itemView) {
            super(itemView);
            tips = (TextView) itemView.findViewById(R.id.tips);
        }
    }
}
