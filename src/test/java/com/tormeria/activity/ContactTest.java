package com.tormeria.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.tormeria.R;
import com.tormeria.activity.phone.PhoneFragment;
import com.tormeria.data.bean.ContactInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.service.T9Service;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts: the list C9, a contact C10, adding one C11, the upload C12, the hotline C13, loading them G4. */
public class ContactTest extends PhoneTest {

    /**
     * Set by contactsPage(); c11AddContactOpensEditor reads the PhoneFragment from it.
     */
    private MainActivity main;

    /** The contacts page of the dial tab. */
    private ContactListFragment contactsPage(int contacts) {
        // Opens the dial tab, taps the contact button on PhoneFragment, then returns the
        // ContactListFragment that this shows.
        main = dialTab(contacts);
        fragment(main.getSupportFragmentManager(), PhoneFragment.class).getView().findViewById(R.id.contact).performClick();
        return fragment(main.getSupportFragmentManager(), ContactListFragment.class);
    }

    /**
     * Builds a fresh row view and returns "" for a hidden text. Letter headers shown only on the
     * first row of each letter thus read as "A,,B".
     */
    private static String rowText(ListView rows, int i, int id) {
        View row = rows.getAdapter().getView(i, null, rows);
        TextView text = row.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /** C9: contacts under their letters, the count, the search box, a pull reload (G4), a row -> the contact. */
    @Test
    public void c9ContactListIndexSearchAndReload() throws Exception {
        // Added out of order; Alice has two numbers but still counts as one contact.
        PhoneData.addContact("Bob", "13700000002");
        PhoneData.addContact("Amy", "13700000003");
        PhoneData.addContact("Alice", "13700000001", "010-8888 6666");
        login();
        ContactListFragment page = contactsPage(3);
        // the pager drops the page's view and makes it again: each contact still once
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        ListView rows = page.getView().findViewById(R.id.country_lvcountry);
        // Three rows and a count of three in the search hint, both after the view is rebuilt.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("共3位联系人", ((EditText) page.getView().findViewById(R.id.filter_edit)).getHint().toString());
        assertEquals("Alice Amy Bob", rowText(rows, 0, R.id.title_name) + " " + rowText(rows, 1, R.id.title_name)
                + " " + rowText(rows, 2, R.id.title_name));
        assertEquals("A,,B", rowText(rows, 0, R.id.catalog) + "," + rowText(rows, 1, R.id.catalog) + ","
                + rowText(rows, 2, R.id.catalog));
        ((EditText) page.getView().findViewById(R.id.filter_edit)).setText("bo");
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals("13700000002", rowText(rows, 0, R.id.title_number));
        // A contact added after loading only appears once a pull reloads the list, giving four
        // rows.
        PhoneData.addContact("Carl", "13700000004");
        pull(page.getView().findViewById(R.id.content));
        waitFor(() -> rows.getAdapter().getCount() == 4);
        // Tapping a row opens ContactDetailActivity with that ContactInfo as the "contact" extra;
        // row 0 is Alice, first in sorted order.
        tapRow(rows, 0);
        Intent detail = started();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Alice", ((ContactInfo) detail.getSerializableExtra("contact")).name);
    }

    /** C10: the contact's numbers, and the call icon of one calls it in the chosen mode (callback here). */
    @Test
    public void c10ContactDetailCallsANumber() {
        PhoneData.addContact("Alice", "13700000001", "010-8888 6666");
        login();
        callType(LinphoneHelper.RADIO_DEFAULT_CALLBACK);
        // Loads contacts into T9Service directly and waits, so the detail screen gets a
        // ContactInfo as the app builds it.
        T9Service.getInstance().queryContact();
        waitFor(() -> T9Service.getInstance().getContactList().size() == 1);
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(app, ContactDetailActivity.class).putExtra("contact", T9Service.getInstance().getContactList().get(0)))
                .setup().get();
        assertEquals("Alice", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        ListView numbers = detail.findViewById(R.id.listView);
        assertEquals(2, numbers.getAdapter().getCount());
        View second = numbers.getAdapter().getView(1, null, numbers);
        // "010-8888 6666" is shown with its dash and space stripped, as 01088886666.
        assertEquals("01088886666", ((TextView) second.findViewById(R.id.phone)).getText().toString());
        // In callback mode the number's call icon starts CallBackActivity with the stripped number
        // and logs it.
        second.findViewById(R.id.call).performClick();
        Intent callback = started();
        assertEquals(CallBackActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals("01088886666", callback.getStringExtra(CallBackActivity.KEY_PHONENUMBER));
        assertEquals("01088886666", callLog());
    }

    /** C11: on the contacts page "add" opens the system contact editor. */
    @Test
    public void c11AddContactOpensEditor() {
        login();
        contactsPage(0);
        // The add button belongs to PhoneFragment and shows on the contacts page; it starts an
        // ACTION_INSERT for a raw contact with a phone extra.
        View add = fragment(main.getSupportFragmentManager(), PhoneFragment.class).getView().findViewById(R.id.addContact);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent editor = started();
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals("vnd.android.cursor.dir/raw_contact", editor.getType());
        assertTrue(editor.hasExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /** C12: settings "upload" sends the address book to the config's up_contacts; the server keeps it and says so. */
    @Test
    public void c12UploadAddressBook() {
        PhoneData.addContact("Alice", "13700000001", "01088886666");
        PhoneData.addContact("Bob", "13700000002");
        login();
        // loadConfig after login supplies the config with the up_contacts address; without it the
        // next test shows a refusal.
        loadConfig();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.uploadPhone).performClick();
        // Two contacts with three numbers give a count of three. The server keeps one entry per
        // number, so entry 1 is Alice's second number.
        waitFor(() -> "通讯录已同步，共3个号码".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray book = StandInServer.state().area("addressBooks").getJSONArray("10001");
        assertEquals("Alice", book.getJSONObject(1).getString("name"));
        assertEquals("01088886666", book.getJSONObject(1).getString("phone"));
    }

    /** C12: without an up_contacts address in the config the upload is refused. */
    @Test
    public void c12UploadRefusedWithoutUpContactsAddress() {
        login();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.uploadPhone).performClick();
        // Only login(), no loadConfig, so the config has no up_contacts address and the toast
        // refuses.
        waitFor(() -> "未开放通讯录同步".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** C13: settings "service hotline" -> confirm -> the system dialer calls config.service_phone. */
    @Test
    public void c13ServiceHotlineCalls() {
        login();
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.servicePhone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call is started asynchronously after confirming, so the test waits for it; the data
        // is "tel:" plus config.service_phone.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + AppCache.getInstance().getAppConfigInfo().service_phone, call.getDataString());
    }

    /** C13: without CALL_PHONE the hotline asks for it instead of calling; a contacts row 0 named as the hotline calls it. */
    @Test
    public void c13HotlinePermissionAndContactRow() {
        String hotline = AppCache.getInstance().getAppConfigInfo().service_phone;
        // A contact named and numbered as the hotline, which the test expects at row 0 of the
        // list.
        PhoneData.addContact(hotline, hotline);
        PhoneData.addContact("Bob", "13700000002");
        login();
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.servicePhone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With CALL_PHONE denied, confirming requests that permission instead of starting a call.
        waitFor(() -> shadowOf(settings).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).clearNextStartedActivities();
        ListView rows = contactsPage(2).getView().findViewById(R.id.country_lvcountry);
        // Row 0 then starts an ACTION_CALL to the hotline, rather than the contact detail a row
        // opens in c9ContactListIndexSearchAndReload.
        tapRow(rows, 0);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + hotline, call.getDataString());
    }

    /** G4: the start (splash) loads the device contacts with all their numbers and tells the screens (MY_ACTION). */
    @Test
    public void g4SplashLoadsContacts() {
        PhoneData.addContact("Bob", "13700000002");
        PhoneData.addContact("Alice", "+86 137-0000-0001", "01088886666");
        // Stores isFirstIn as false before the splash starts.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        Robolectric.setupActivity(SplashActivity.class);
        waitFor(() -> T9Service.getInstance().getContactList().size() == 2);
        List<ContactInfo> list = T9Service.getInstance().getContactList();
        assertEquals("Alice", list.get(0).name);
        // "+86 137-0000-0001" is loaded as 13700000001, with the +86 and dashes dropped, and Alice
        // sorts before Bob.
        assertEquals("[13700000001, 01088886666]", list.get(0).numberList.toString());
        boolean told = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Any ACTION_CONTACTS_LOADED broadcast sent so far sets told.
            told |= T9Service.ACTION_CONTACTS_LOADED.equals(i.getAction());
        }
        assertTrue(told);
    }

    /** G4: without READ_CONTACTS nothing is read. */
    @Test
    public void g4NoContactsWithoutPermission() {
        PhoneData.addContact("Bob", "13700000002");
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        Robolectric.setupActivity(SplashActivity.class);
        // Idles one second so any contact loading the splash posts would have run; the list stays
        // empty.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(T9Service.getInstance().getContactList().isEmpty());
    }
}
