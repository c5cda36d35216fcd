/*
 * Hosts two pages, a dialer and a contact list, in a custom pager switched by two text buttons.
 * Each button disables itself, enables the other, and shows the add-contact icon only on the
 * contacts page. The dialer page is kept in a field, so callers can push a number into it or
 * toggle its keypad through this fragment. The add icon opens the system's new-contact editor.
 */
package com.tormeria.activity.phone;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.CallFragment;
import com.tormeria.activity.ContactListFragment;
import com.tormeria.activity.tbk.TitleFragmentPagerAdapter;
import com.tormeria.activity.weight.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class PhoneFragment extends BaseFragment {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private List<String> titleList = new ArrayList<String>();
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private TextView phone,contact;
    private ImageView addContact;
    private CallFragment callFragment;
    private ContactListFragment contactListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is a field inherited from BaseFragment, and getTabView later inflates with it.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_phone,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phone = (TextView) view.findViewById(R.id.phone);
        contact = (TextView) view.findViewById(R.id.contact);

        // These listeners read viewPager and addContact, which are assigned further down. That
        // works because clicks only arrive after this method returns.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
                phone.setEnabled(false);
                contact.setEnabled(true);
                addContact.setVisibility(View.GONE);
            };
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
                contact.setEnabled(false);
                phone.setEnabled(true);
                addContact.setVisibility(View.VISIBLE);
            }
        });
        tabLayout = (TabLayout) view.findViewById(R.id.movies_tablayout);
        viewPager = (CustomViewPager) view.findViewById(R.id.movies_viewpager);
        viewPager.setScanScroll(false);
        titleList.add("拨号");
        titleList.add("通讯录");
        // The fragment list is cleared and refilled, so a recreated view gets exactly two pages,
        // and existing page fragments are reused rather than rebuilt. Order matters: index 0 is
        // the dialer and index 1 the contacts page, matching setCurrentItem in the click handlers
        // and the order of the two titles.
        if (fragments != null) {
            fragments.clear();
        } else {
            fragments = new ArrayList<Fragment>();
        }
        if (callFragment == null) {
            callFragment = new CallFragment();
        }
        if (contactListFragment == null) {
            contactListFragment = new ContactListFragment();
        }
        fragments.add(callFragment);
        fragments.add(contactListFragment);
        // Using the child fragment manager nests the pages in this fragment's lifecycle.
        TitleFragmentPagerAdapter adapter = new TitleFragmentPagerAdapter(getChildFragmentManager(), fragments, titleList);
        viewPager.setAdapter(adapter);

        setupTabIcons();

        addContact = (ImageView) view.findViewById(R.id.addContact);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inserts into the contacts provider's contacts directory with an empty phone
                // extra, so the editor opens with a blank number.
                Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
                intent.setType("vnd.android.cursor.dir/person");
                intent.setType("vnd.android.cursor.dir/contact");
                intent.setType("vnd.android.cursor.dir/raw_contact");

                intent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
                // 调用新建联系人的编辑界面
                startActivity(intent);
            }
        });
    }
    // 当前页为拨号页时，交给拨号页处理拨号盘的显示或隐藏
    public void showOrhideDia() {
        // Does nothing before the view is created or while the contacts page is showing.
        if (viewPager != null && viewPager.getAdapter() != null) {
            if (((TitleFragmentPagerAdapter)viewPager.getAdapter()).getCurrentFragment() instanceof CallFragment) {
                ((CallFragment) ((TitleFragmentPagerAdapter)viewPager.getAdapter()).getCurrentFragment()).showOrhideDia();
            }
        }
    }
    /**
     * Inflates a tab item with a fixed refresh icon and title, using the context stored in
     * onCreateView, so it must not be called before that.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tab, null);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.tabImage);
        TextView tabText = (TextView) view.findViewById(R.id.tabText);
        tabIcon.setImageResource(R.drawable.icon_refresh_white);
        tabText.setText("拨号");
        return view;
    }

    private void setupTabIcons() {
    }

    public void setCallEditText(String callNumber){
        // Creating the fragment here lets a number be set even before this fragment's view exists.
        // onViewCreated then reuses this same instance as the first page.
        if (callFragment == null) {
            callFragment = new CallFragment();
        }
        callFragment.setEditTextString(callNumber);
    }
}
