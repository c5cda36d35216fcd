/*
 * Shows one contact passed in the launching intent: the avatar when one exists, the name with its
 * first character as an initial, and a list of the contact's numbers. Each number row shows a
 * location text from PhoneLocalUtil and a call button that hands the number to LinphoneHelper.
 */
package com.tormeria.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.bean.ContactInfo;
import com.tormeria.util.PhoneLocalUtil;

public class ContactDetailActivity extends BaseActivity {
    private ImageView avatarIV;
    private TextView name;
    private TextView first_name;

    private ListView listView;
    private ContactInfo contactInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        avatarIV = (ImageView) findViewById(R.id.avatarIV);
        listView = (ListView) findViewById(R.id.listView);
        name = (TextView) findViewById(R.id.name);
        first_name = (TextView) findViewById(R.id.first_name);
        listView.setFocusable(false);
        // The caller must put a ContactInfo under "contact", as ContactListFragment does on row
        // click; the lines below use it without a null check.
        contactInfo = (ContactInfo) getIntent().getSerializableExtra("contact");
        Bitmap bitmap = contactInfo.getAvator(context);
        // Without a bitmap the ImageView keeps whatever the layout sets.
        if (bitmap != null) {
            avatarIV.setImageBitmap(bitmap);
        }
        setToolbarTitle("联系人");
        name.setText(contactInfo.name);
        // The guard keeps substring(0, 1) from throwing on a null or empty name; in that case the
        // initial stays as the layout set it.
        if (!TextUtils.isEmpty(contactInfo.name)) {
            first_name.setText(contactInfo.name.substring(0, 1));
        }

        ContactPhoneAdapter contactPhoneAdapter = new ContactPhoneAdapter(context);
        // One row per entry of numberList, in that list's order.
        contactPhoneAdapter.setList(contactInfo.numberList);
        listView.setAdapter(contactPhoneAdapter);
    }

    public class ContactPhoneAdapter extends BaseAdapter<String> {

        public ContactPhoneAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered; a recycled row carries
            // its ViewHolder in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_detail, null);
                ViewHolder viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            // Binding runs on every call, reused or not, so a recycled row gets the new number and
            // a fresh click listener.
            initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(String phone, ViewHolder holder) {
            holder.phone.setText(phone);
            holder.location.setText(PhoneLocalUtil.getInstance().queryVestIn(phone));
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is passed as both the second and the third argument.
                    LinphoneHelper.call(listView, phone, phone);
                }
            });
        }

        protected class ViewHolder {
            private TextView phone;
            private TextView location;
            private ImageView call;

            public ViewHolder(View view) {
                phone = (TextView) view.findViewById(R.id.phone);
                location = (TextView) view.findViewById(R.id.location);
                call = (ImageView) view.findViewById(R.id.call);
            }
        }
    }
}
