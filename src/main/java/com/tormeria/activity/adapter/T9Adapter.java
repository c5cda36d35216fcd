/*
 * Filters a contact list set by assignment into Rows for display. getFilter's T9Filter runs match
 * on each contact for the typed digits, and publishResults passes the rows to setList, which
 * redraws the list. toKeys and toInitialKeys turn a spelling into keypad digits for the name
 * match.
 */
package com.tormeria.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.tormeria.BaseAdapter;
import com.tormeria.R;
import com.tormeria.data.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Dial-pad matches: the filter keeps the contacts whose number contains the typed digits, or whose
 * name (its pinyin when there is one) spelled on the keypad contains them, either the whole
 * spelling or the initials of its words. Each row shows the name and the number to dial
 * (TvNumAddr): the matching number, or the contact's first number for a name match.
 */
public class T9Adapter extends BaseAdapter<T9Adapter.Row> implements Filterable {
    /**
     * Keypad digit per letter, indexed by the letter minus 'a'. For example, 'w' is index 22 and
     * maps to '9'.
     */
    private static final String KEYS = "22233344455566677778889999";

    private List<ContactInfo> contacts = new ArrayList<>();
    private Filter filter;

    public static class Row {
        public final ContactInfo contact;
        public final String number;

        Row(ContactInfo contact, String number) {
            this.contact = contact;
            this.number = number;
        }
    }

    public T9Adapter(Context context) {
        super(context);
    }

    /**
     * The contacts the filter searches.
     */
    public void assignment(List<ContactInfo> contacts) {
        // A null argument becomes an empty list, so the filter never iterates null.
        this.contacts = contacts == null ? new ArrayList<ContactInfo>() : contacts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_t9, parent, false);
        }
        Row row = getItem(position);
        TextView name = ViewHolder.getViewID(convertView, R.id.t9_name);
        TextView number = ViewHolder.getViewID(convertView, R.id.TvNumAddr);
        // A contact with an empty name shows its number in the name line as well.
        name.setText(TextUtils.isEmpty(row.contact.name) ? row.number : row.contact.name);
        number.setText(row.number);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new T9Filter();
        }
        return filter;
    }

    /**
     * The keypad digits of the letters in text; other characters are dropped.
     */
    static String toKeys(String text) {
        StringBuilder keys = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toLowerCase().toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                // For example, "wang" becomes w→9, a→2, n→6, g→4, giving "9264". Digits, spaces
                // and other characters add nothing.
                keys.append(KEYS.charAt(c - 'a'));
            }
        }
        return keys.toString();
    }

    /**
     * The keypad digits of the first letter of each word in text.
     */
    static String toInitialKeys(String text) {
        StringBuilder initials = new StringBuilder();
        if (text != null) {
            // Words are split on runs of whitespace after trimming. For example, "zhang san" gives
            // the initials "zs", which becomes "97".
            for (String word : text.trim().split("\\s+")) {
                if (word.length() > 0) {
                    initials.append(word.charAt(0));
                }
            }
        }
        return toKeys(initials.toString());
    }

    static Row match(ContactInfo contact, String typed) {
        List<String> numbers = new ArrayList<>(contact.numberList);
        // When numberList is empty, the single phone field stands in as the only number.
        if (numbers.isEmpty() && !TextUtils.isEmpty(contact.phone)) {
            numbers.add(contact.phone);
        }
        for (String number : numbers) {
            // Only digits, *, # and + are kept before comparing. For example, "138-0013 8000"
            // becomes "13800138000", which contains "0013".
            if (number != null && number.replaceAll("[^0-9*#+]", "").contains(typed)) {
                return new Row(contact, number);
            }
        }
        // The name match needs a number to dial, and typed text made only of 2-9, since letters
        // map only to those keys. So "20" can match numbers only.
        if (numbers.isEmpty() || !typed.matches("[2-9]+")) {
            return null;
        }
        String spelling = TextUtils.isEmpty(contact.pinyin) ? contact.name : contact.pinyin;
        if (toKeys(spelling).contains(typed) || toInitialKeys(spelling).contains(typed)) {
            // A name match always dials the first number in the list.
            return new Row(contact, numbers.get(0));
        }
        return null;
    }

    private class T9Filter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Row> rows = new ArrayList<>();
            // Whitespace in the typed text is removed. Empty input gives no rows, which clears the
            // list.
            String typed = constraint == null ? "" : constraint.toString().replaceAll("\\s", "");
            if (typed.length() > 0) {
                // The loop runs over a copy, so a change to the contacts list during filtering
                // does not disturb it.
                for (ContactInfo contact : new ArrayList<>(contacts)) {
                    Row row = match(contact, typed);
                    if (row != null) {
                        rows.add(row);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = rows;
            results.count = rows.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread, so the rows can replace the adapter's list and notify
            // the view here.
            setList((List<Row>) results.values);
        }
    }
}
