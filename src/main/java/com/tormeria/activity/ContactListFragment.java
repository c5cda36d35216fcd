/*
 * Lists the contacts that T9Service holds, with letter headers, a side letter index, a search box
 * and pull-to-refresh. Data moves one way: a pull, or onResume on an empty list, calls
 * T9Service.queryContact(); T9Service announces ACTION_CONTACTS_LOADED; receiver then copies
 * getContactList() into listMembers and on into SortAdapter. Typing filters through SortAdapter's
 * ContactFilter, which searches the list T9Service gave when the adapter was built and replaces
 * the shown rows. Both receivers are registered in onCreateView and unregistered in onDestroy.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.data.bean.ContactInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.service.T9Service;
import com.tormeria.util.Log;
import com.tormeria.view.IndexView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ContactListFragment extends BaseFragment {

    private List<ContactInfo> listMembers;
    private IndexView indexView;
    private SortAdapter adapter;
    private ListView sortListView;
    private EditText mEditText;
    private LinearLayout progress;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * listMembers is created once per fragment instance and outlives any view rebuilt by
     * onCreateView; it is cleared before every refill.
     */
    public ContactListFragment() {
        listMembers = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.contact_main, null);
        // Both receivers run on the main thread, as does this method, so no broadcast can reach
        // them before initViews below has set the views and adapter they touch.
        context.registerReceiver(updateBroadcastReceiver, new IntentFilter(UserDataCache.UPDATE_LOGIN_DATA));// 注册广播

        adapter = new SortAdapter(context);
        // 注册广播
        context.registerReceiver(receiver, new IntentFilter(T9Service.ACTION_CONTACTS_LOADED));
        initViews(view);
        return view;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Full reload: replaces the rows with T9Service's current list, rebinds the index and
            // stops the refresh spinner.
            progress.setVisibility(View.GONE);
            listMembers.clear();
            listMembers.addAll(T9Service.getInstance().getContactList());
            // updateListView replaces the rows, so a filter that was applied gives way to the full
            // list even while the search box still holds text.
            adapter.updateListView(listMembers);
            indexView.setAdapter(adapter);

            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserDataCache.UPDATE_LOGIN_DATA.equals(intent.getAction())) {
                // Guarded so an empty list never reaches remove(0); only the fragment's own copy
                // loses its first entry, and the adapter is then rebound.
                if (listMembers.size() > 0) {
                    listMembers.remove(0);
                    adapter.updateListView(listMembers);
                    sortListView.setAdapter(adapter);
                    indexView.setAdapter(adapter);
                }
            }
        }
    };

    private void initViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.content);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner keeps turning until receiver gets ACTION_CONTACTS_LOADED and calls
                // setRefreshing(false).
                T9Service.getInstance().queryContact();
            }
        });
        progress = (LinearLayout) view.findViewById(R.id.progress);
        mEditText = (EditText) view.findViewById(R.id.filter_edit);
        indexView = (IndexView) view.findViewById(R.id.indexView);
        sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ContactInfo contactInfo = (ContactInfo) adapter.getItem(i);
                // The direct-dial case needs both position 0 and a name equal to the configured
                // service_phone; any other row, including one with that name further down, opens
                // the detail screen.
                if (i == 0 && !TextUtils.isEmpty(contactInfo.name) &&
                        contactInfo.name.equals(AppCache.getInstance().getAppConfigInfo().service_phone)) {

                    // ACTION_CALL dials without a confirmation screen and needs the CALL_PHONE
                    // permission at run time.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + contactInfo.phone));
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(context, ContactDetailActivity.class);
                    // ContactInfo travels as a Serializable extra; ContactDetailActivity reads it
                    // back under the same "contact" key.
                    intent.putExtra("contact", contactInfo);
                    startActivity(intent);
                }

            }
        });
        progress.setVisibility(View.GONE);
        // Initial fill uses whatever T9Service already holds, replacing what a former view of this
        // fragment showed. If that is empty, onResume() starts a query.
        listMembers.clear();
        listMembers.addAll(T9Service.getInstance().getContactList());
        adapter.updateListView(listMembers);
        sortListView.setAdapter(adapter);
        indexView.setAdapter(adapter);
        // 根据输入框输入值的改变来过滤搜索
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on the Filter's worker thread and its result is applied later on
                // the main thread, so the rows can briefly lag the text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The count is taken once here; later reloads and filtering leave the hint unchanged.
        mEditText.setHint("共" + listMembers.size() + "位联系人");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be a BaseActivity. A search with no match also
        // leaves zero rows, so it too triggers a query on the next resume.
        if (adapter != null && adapter.getCount() == 0 && ((BaseActivity) context).selfPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            T9Service.getInstance().queryContact();
        }
    }

    @Override
    public void onDestroy() {
        // Uses the context saved in onCreateView, the one both receivers were registered on.
        context.unregisterReceiver(receiver);
        context.unregisterReceiver(updateBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 适配器
     */
    private class SortAdapter extends BaseAdapter implements SectionIndexer, Filterable {
        /**
         * Section letters for the index: '!' then 'A' to 'Z', 27 entries. '!' sorts below '#' and
         * every letter, so section 0 matches the first row of any non-empty list.
         */
        private final char[] mSections = {'!', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        private List<ContactInfo> list = new ArrayList<>();

        /**
         * The list object T9Service returned when this adapter was built; ContactFilter searches
         * it, not the rows currently shown in list.
         */
        private List<ContactInfo> allContactList;

        private ContactFilter contactFilter;

        private Context mContext;

        public SortAdapter(Context mContext) {
            allContactList = T9Service.getInstance().getContactList();

            this.mContext = mContext;
        }

        /**
         * Copies the given rows into the adapter's own list, so later changes to the caller's list
         * show only after the next call; null or empty leaves no rows.
         */
        public void updateListView(List<ContactInfo> list) {
            this.list.clear();
            if (list != null && list.size() > 0) {
                this.list.addAll(list);
            }
            notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * getDrawable(int) on a Context needs API 21, hence the annotation.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            final ContactInfo contactInfo = list.get(position);
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
                viewHolder.photo = (ImageView) view.findViewById(R.id.photo);
                viewHolder.title_name = (TextView) view.findViewById(R.id.title_name);
                viewHolder.first_name = (TextView) view.findViewById(R.id.first_name);
                viewHolder.title_phone = (TextView) view.findViewById(R.id.title_number);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == 0 || contactInfo.sortLetters.charAt(0) != list.get(position - 1).sortLetters.charAt(0)) {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(contactInfo.sortLetters);
            } else {
                viewHolder.tvLetter.setVisibility(View.GONE);
            }

            viewHolder.title_name.setText(this.list.get(position).name);
            // substring(0, 1) needs a non-empty name on every row.
            viewHolder.first_name.setText(this.list.get(position).name.substring(0, 1));
            // The background colour is drawn at random once on each bind, so it can change whenever
            // a row is redrawn.
            int color = new Random().nextInt(20) % 4;
            // nextInt(20) gives 0 to 19, and % 4 sends five of them to each of 0 to 3, so the four
            // backgrounds are equally likely; the mixed if/else-if chain still sets just one,
            // since color has a single value.
            if (color == 0)
                viewHolder.first_name.setBackground(getActivity().getDrawable(R.drawable.yuan_color0_bg));
            else if (color == 1)
                viewHolder.first_name.setBackground(getActivity().getDrawable(R.drawable.yuan_color1_bg));
            if (color == 2)
                viewHolder.first_name.setBackground(getActivity().getDrawable(R.drawable.yuan_color2_bg));
            if (color == 3)
                viewHolder.first_name.setBackground(getActivity().getDrawable(R.drawable.yuan_color3_bg));
            viewHolder.title_phone.setText(this.list.get(position).phone);

            return view;
        }

        final class ViewHolder {
            ImageView photo;
            TextView title_name;
            TextView first_name;
            TextView title_phone;
            TextView tvLetter;
        }

        @Override
        public int getPositionForSection(int section) {
            // Returns the first row whose leading sort character is at or after the section
            // letter, also scrolling the list there. Example: for section 3 ('C') and rows
            // starting "A", "B", "D" it returns 2; with no such row it returns 0 and does not
            // scroll.
            for (int i = 0; i < list.size(); i++) {
                char firstChar = list.get(i).sortLetters.charAt(0);
                if (firstChar >= mSections[section]) {
                    sortListView.setSelection(i);
                    Log.d("section " + i);
                    return i;
                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Exact match only: a row whose leading character is not in mSections, such as '#',
            // maps to section 0.
            for (int i = 0; i < mSections.length; i++) {
                if (mSections[i] == list.get(position).sortLetters.charAt(0)) {
                    return i;
                }
            }
            return 0;
        }

        private String getAlpha(String contact) {
            // The trimmed input needs at least one character, or substring throws. Example: " bob"
            // gives "B", while "7zip" gives "#".
            String sortStr = contact.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            }
            return "#";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object[] getSections() {
            // Same order as mSections, so section indices passed to getPositionForSection line up
            // with these strings.
            String[] sections = new String[mSections.length];
            for (int i = 0; i < mSections.length; i++) {
                sections[i] = String.valueOf(mSections[i]);
            }
            return sections;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused afterwards, so every call returns the same filter.
            if (contactFilter == null) {
                contactFilter = new ContactFilter();
            }
            return contactFilter;
        }

        private class ContactFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<ContactInfo> filterList = new ArrayList<>();
                // An empty query restores every contact from allContactList; otherwise a contact
                // matches when it has a phone and its searchStr contains the upper-cased query,
                // e.g. "li" matches a searchStr containing "LI".
                if (TextUtils.isEmpty(constraint)) {
                    filterList.addAll(allContactList);
                } else {
                    for (ContactInfo contact : allContactList) {
                        if (!TextUtils.isEmpty(contact.phone) && contact.searchStr.contains(constraint.toString().toUpperCase())) {
                            filterList.add(contact);
                        }
                    }
                }
                filterResults.values = filterList;
                filterResults.count = filterList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                list.clear();
                // The cast holds because performFiltering always stores an ArrayList; an empty
                // result leaves no rows.
                if (results.values != null && ((ArrayList<ContactInfo>) results.values).size() > 0) {
                    list.addAll((ArrayList<ContactInfo>) results.values);
                }
                notifyDataSetChanged();
            }
        }
    }
}
