/*
 * A phone dialer screen that shows a 12-key dial pad, a number field, T9 contact matches, an ad
 * banner with an optional scrolling LED line, and a swipe-to-refresh call history list. Dial pad
 * taps play a DTMF tone and edit the shared static number field. Each edit triggers a TextWatcher
 * that filters T9 matches and swaps the banner for the results list. The call button and result
 * taps pass the number to LinphoneHelper.call, and showOrhideDia switches between the pad and the
 * history. A receiver registered from onStart to onStop rebinds banners on login updates and
 * refreshes the history when call logs change.
 */
package com.tormeria.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.BaseFragment;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.adapter.CallHistoryAdapter;
import com.tormeria.activity.adapter.T9Adapter;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.CallLogInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.service.T9Service;
import com.tormeria.util.CallLogHelper;
import com.tormeria.util.Log;
import com.tormeria.util.ToastUtil;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CallFragment extends BaseFragment implements View.OnClickListener {

    private GridView gvDia;
    /**
     * Static and shared by every instance, so it points at the field from the most recently
     * created view.
     */
    public static EditText editText;
    private MyTextView ledTextView;

    /**
     * How long each key tone lasts, in milliseconds, passed to ToneGenerator.startTone.
     */
    static final private int DTMF_DURATION_MS = 100;
    private ToneGenerator mToneGenerator;
    /**
     * Guards mToneGenerator, which playInit creates, playTone uses and onDestroy releases.
     */
    private Object mToneGeneratorLock = new Object();
    /**
     * Static, so the value read by the most recent playInit holds for every instance; playTone
     * checks it first.
     */
    private static boolean mDTMFToneEnabled;
    private ImageView imageViewCall;
    private ListView listView;
    private T9Adapter adapter;
    private View bannerLayout;
    private Banner banner;
    private View keyboard;
    private ClipboardManager mClipboardManager;
    private RelativeLayout linear_bottom;
    private LinearLayout toolbar;
    /**
     * Last primary clip read by the paste key; it is replaced on each press.
     */
    private ClipData mClipData;
    private PhoneNumberAdapter phoneNumberAdapter;

    SwipeRefreshLayout swipeRefreshLayout;
    ListView historyList;

    CallHistoryAdapter callLogAdapter;

    /**
     * Handles only the two actions added in onStart; it is registered only between onStart and
     * onStop, so updates sent while stopped are not seen here.
     */
    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserDataCache.UPDATE_LOGIN_DATA.equals(intent.getAction())) {
                bindBanners();
            } else if (CallLogHelper.CALLLOG_CHANGED.equals(intent.getAction())) {
                // The list is read on the main thread here, unlike the background read in
                // onResume.
                List<CallLogInfo> list = CallLogHelper.getInstance().callLogInfoList();

                callLogAdapter.setList(list);

                // Ends the pull-to-refresh spinner started in initCallLog once the new log list is
                // in the adapter.
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initview reads context for the clipboard and for playInit, so it must be set before
        // initview runs.
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_call, null);
        initview(view);
        initCallLog(view);

        // An empty LED string from the app config hides the LED view; onResume, onStop and the
        // TextWatcher all repeat this check.
        if (!TextUtils.isEmpty(AppCache.getInstance().getAppConfigInfo().ad_config.led)) {
            ledTextView.setText(AppCache.getInstance().getAppConfigInfo().ad_config.led);
            ledTextView.init(getActivity()
                    .getWindowManager());
        } else {
            ledTextView.setVisibility(View.GONE);
        }

        return view;
    }

    private void initCallLog(View view) {
        // The adapter is only filled and attached to historyList in onResume, and only when
        // READ_CALL_LOG is granted.
        callLogAdapter = new CallHistoryAdapter(getActivity());

        historyList = (ListView) view.findViewById(R.id.history_list);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked CallLogInfo goes to HistoryDetailActivity as the "info" extra.
                Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
                CallLogInfo info = (CallLogInfo) parent.getItemAtPosition(position);
                intent.putExtra("info", info);
                startActivity(intent);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.content);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This only asks for a reload; the spinner is cleared by the receiver when a
                // CALLLOG_CHANGED broadcast arrives.
                CallLogHelper.getInstance().loadCallLogs();
            }
        });
    }

    /**
     * Waits 500 ms on a background thread, then sets the text on the UI thread, because views may
     * only be touched there. Nothing is set when the fragment is no longer attached by then.
     */
    public void setEditTextString(final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The delay runs off the main thread so the UI does not stall.
                    Thread.sleep(500);
                    // After the delay the fragment may be detached; then getActivity is null and
                    // nothing is set.
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // editText is static, so this writes to the field of the most recently
                            // created view, which may belong to another instance.
                            if (editText != null) {
                                editText.setText(phone);
                            } else {
                                ToastUtil.show("编辑框为空");
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupt during the delay leaves the text unchanged.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserDataCache.UPDATE_LOGIN_DATA);
        filter.addAction(CallLogHelper.CALLLOG_CHANGED);
        // Paired with unregisterReceiver in onStop; registering twice without it would leave a
        // duplicate registration.
        context.registerReceiver(updateBroadcastReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay is started here and stopped in onStop, so the banner only rotates while
        // visible.
        banner.startAutoPlay();
        if (!TextUtils.isEmpty(AppCache.getInstance().getAppConfigInfo().ad_config.led)) {
            ledTextView.startScroll();
        }

        // The reload is requested on every resume, whether or not the permission below is granted.
        CallLogHelper.getInstance().loadCallLogs();

        // Without READ_CALL_LOG the history adapter is never attached to the list.
        if (((BaseActivity) context).selfPermissionGranted(Manifest.permission.READ_CALL_LOG)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The list is fetched on a worker thread; only setList and setAdapter run on
                    // the UI thread.
                    final List<CallLogInfo> mLogs = CallLogHelper.getInstance()
                            .callLogInfoList();
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callLogAdapter.setList(mLogs);
                            // The adapter is attached again on each resume, after setList has
                            // filled it.
                            historyList.setAdapter(callLogAdapter);
                        }
                    });

                }
            }).start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The LED check mirrors onResume, so stopScroll is only called when scrolling was started.
        banner.stopAutoPlay();
        if (!TextUtils.isEmpty(AppCache.getInstance().getAppConfigInfo().ad_config.led)) {
            ledTextView.stopScroll();
        }

        if (updateBroadcastReceiver != null) {
            context.unregisterReceiver(updateBroadcastReceiver);
        }
    }

    private void initview(View view) {
        // Fetched once here; the paste key fetches it again if this is null.
        mClipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Needs context, which onCreateView has already set.
        playInit();

        toolbar = (LinearLayout) view.findViewById(R.id.toolbar);
        linear_bottom = (RelativeLayout) view
                .findViewById(R.id.linear_bottom);

        gvDia = (GridView) view.findViewById(R.id.gv_dia);
        phoneNumberAdapter = new PhoneNumberAdapter(context);
        gvDia.setAdapter(phoneNumberAdapter);
        // Returning true for ACTION_MOVE consumes drags so the grid never scrolls; other touch
        // events still reach the item click and long-click handling.
        gvDia.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        // Only position 11, the backspace key, does anything on long press: it clears the whole
        // number. Returning true for every position means a long press never also fires the click
        // handler.
        gvDia.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                switch (position) {
                    case 11:
                        CallFragment.editText.setText("");
                        break;
                }
                return true;
            }
        });
        gvDia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click sound plays for every key, even when the DTMF tone is off.
                view.playSoundEffect(SoundEffectConstants.CLICK);

                // Grid positions follow PhoneNumberAdapter: 0 to 8 are digits 1 to 9, 9 is the
                // paste key (drawn over "*"), 10 is "0" and 11 is backspace (drawn over "#").
                String dialStr = "0";

                switch (position) {
                    case 0:
                        playTone(ToneGenerator.TONE_DTMF_1);
                        dialStr = "1";
                        break;
                    case 1:
                        playTone(ToneGenerator.TONE_DTMF_2);
                        dialStr = "2";
                        break;
                    case 2:
                        playTone(ToneGenerator.TONE_DTMF_3);
                        dialStr = "3";
                        break;
                    case 3:
                        playTone(ToneGenerator.TONE_DTMF_4);
                        dialStr = "4";
                        break;
                    case 4:
                        playTone(ToneGenerator.TONE_DTMF_5);
                        dialStr = "5";
                        break;
                    case 5:
                        playTone(ToneGenerator.TONE_DTMF_6);
                        dialStr = "6";
                        break;
                    case 6:
                        playTone(ToneGenerator.TONE_DTMF_7);
                        dialStr = "7";
                        break;
                    case 7:
                        playTone(ToneGenerator.TONE_DTMF_8);
                        dialStr = "8";
                        break;
                    case 8:
                        playTone(ToneGenerator.TONE_DTMF_9);
                        dialStr = "9";
                        break;
                    case 9: {
                        // The paste key plays the "*" tone, since it sits where "*" would be.
                        playTone(ToneGenerator.TONE_DTMF_S);
                        // get the clipboard content
                        if (mClipboardManager == null) {
                            // Fetched again in case initview's lookup gave null.
                            mClipboardManager = (ClipboardManager) context
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                        }

                        // With no clip the key does nothing more; the field is unchanged.
                        mClipData = mClipboardManager.getPrimaryClip();
                        if (mClipData == null) {
                            return;
                        }
                        // Only the first clip item is read; a non-text item gives null, which
                        // becomes "".
                        CharSequence clipText = mClipData.getItemAt(0).getText();
                        String number = clipText == null ? "" : clipText.toString();
                        // Both checks only show a toast. The clip text is still put in the field,
                        // so an empty clip clears the number, and e.g. "abc" is inserted after the
                        // second toast.
                        if (TextUtils.isEmpty(number)) {
                            ToastUtil.show("剪切板里面没有内容");
                        }
                        if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                            ToastUtil.show("剪切板内容不是一个电话号码");
                        }
                        CallFragment.editText.setText(number);
                        // Returning here skips the shared append at the end of the switch.
                        return;
                    }

                    case 10:
                        playTone(ToneGenerator.TONE_DTMF_0);
                        dialStr = "0";
                        break;
                    case 11: {
                        // Backspace plays the pause tone, since it sits where "#" would be.
                        playTone(ToneGenerator.TONE_DTMF_P);
                        String dialText = CallFragment.editText.getText().toString();
                        int length = dialText.length();
                        // remove the last char
                        if (length == 1) {
                            // Removing the only character gives an empty field. With an empty
                            // field neither branch runs and nothing changes.
                            dialStr = "";
                            CallFragment.editText.setText(dialStr);
                        } else if (length > 1) {
                            // E.g. "1234" gives "123".
                            String newDigits = dialText.substring(0, length - 1);
                            CallFragment.editText.setText(newDigits);
                        }
                        // Returns so the shortened text is not appended to.
                        return;
                    }
                    default:
                        break;
                }
                // getText returns the field's Editable, and append changes it in place before
                // setText stores it again, e.g. "12" plus "3" gives "123". Each setText fires the
                // TextWatcher.
                CallFragment.editText.setText(CallFragment.editText.getText().append(
                        dialStr));
            }
        });
        imageViewCall = (ImageView) view.findViewById(R.id.imageViewCall);
        imageViewCall.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.lv_call_contacts);
        // Assigned to the static field, so the most recently created view's field replaces any
        // earlier one.
        editText = (EditText) view.findViewById(R.id.edite_text);
        ledTextView = (MyTextView) view.findViewById(R.id.ledTextView);
        bannerLayout = (View) view.findViewById(R.id.bannerLayout);
        keyboard = view.findViewById(R.id.keyboard);
        view.findViewById(R.id.tvAccount).setOnClickListener(this);

        banner = (Banner) view.findViewById(R.id.ad_view);
        // Needs banner from the line above.
        bindBanners();

        // Input comes only from the dial pad, never the soft keyboard
        editText.setInputType(InputType.TYPE_NULL);
        // With focus disabled as well, taps on the field never bring up a cursor or keyboard.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);

        // The T9 adapter is created lazily on the first text change once T9Service has contacts.
        // It searches T9Service's live list, so later reloads reach it.
        adapter = null;

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is skipped entirely while T9Service has no contacts; the adapter is
                // built on the first change after contacts appear.
                if (T9Service.getInstance().getContactList().size() > 0) {
                    if (adapter == null) {
                        adapter = new T9Adapter(getActivity());
                        adapter.assignment(T9Service.getInstance().getContactList());
                        listView.setAdapter(adapter);
                        listView.setTextFilterEnabled(true);
                    }
                    // Filters with the whole current text, not just the last key.
                    adapter.getFilter().filter(s);
                }

                // Empty text shows the banner and LED line and hides the toolbar and results. Any
                // text does the reverse. The banner becomes INVISIBLE rather than GONE, so its
                // space is kept.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(AppCache.getInstance().getAppConfigInfo().ad_config.led)) {
                        ledTextView.setVisibility(View.VISIBLE);
                    }
                    listView.setVisibility(View.GONE);
                } else {
                    bannerLayout.setVisibility(View.INVISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(AppCache.getInstance().getAppConfigInfo().ad_config.led)) {
                        ledTextView.setVisibility(View.INVISIBLE);
                    }
                    listView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialed number is read from the row's TvNumAddr view, not from the adapter's
                // data.
                TextView tv = (TextView) view.findViewById(R.id.TvNumAddr);
                String strNumber = tv.getText().toString().trim();
                call(strNumber);
            }
        });

    }

    private void bindBanners() {
        // One image per entry in ad_config.dial; an empty config gives an empty banner.
        List<String> images = new ArrayList<String>();
        for (AppConfigInfo.AdImg adImg : AppCache.getInstance().getAppConfigInfo().ad_config.dial) {
            images.add(adImg.img);
        }
        // Loading is handed to Universal Image Loader with the app's default display options.
        banner.setImageLoader(new ImageLoader() {

            @Override
            public void displayImage(Context context, Object path,
                                     ImageView imageView) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                        (String) path, imageView, EcallApp.defaultOptions);
            }
        });
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImages(images);
        banner.setIndicatorGravity(BannerConfig.CENTER);

        banner.setOnBannerListener(new OnBannerListener() {

            @Override
            public void OnBannerClick(int position) {
                // The position indexes the same dial list that built the images, so clicks match
                // only while the config is unchanged. A banner with no url does nothing on click.
                if (!TextUtils.isEmpty(AppCache.getInstance().getAppConfigInfo().ad_config.dial
                        .get(position).url)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", "商家推荐");
                    intent.putExtra("url", AppCache.getInstance().getAppConfigInfo().ad_config.dial
                            .get(position).url);
                    startActivity(intent);
                }
            }

        });
        // Called last so the loader, style, images and listener are all in place when the banner
        // starts.
        banner.start();
    }

    /**
     * The banner's visibility is the toggle state: visible means the pad is showing, so the call
     * history is shown next, and the reverse. A null banner means onCreateView has not run yet, so
     * nothing is done.
     */
    public void showOrhideDia() {
        if (banner == null) {
            return;
        }

        if (banner.getVisibility() == View.VISIBLE) {
            banner.setVisibility(View.INVISIBLE);
            keyboard.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(AppCache.getInstance().getAppConfigInfo().ad_config.led)) {
                ledTextView.setVisibility(View.GONE);
            }
            linear_bottom.setVisibility(View.GONE);
            // The main activity's title is switched to match the view shown.
            MainActivity.instance().getTxtMain().setText("通话记录");
        } else {
            banner.setVisibility(View.VISIBLE);
            keyboard.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(AppCache.getInstance().getAppConfigInfo().ad_config.led)) {
                ledTextView.setVisibility(View.VISIBLE);
            }
            linear_bottom.setVisibility(View.VISIBLE);
            MainActivity.instance().getTxtMain().setText("拨号");
        }
    }

    /**
     * Cells come from two parallel arrays; index i gives the digit and letters of cell i, and
     * positions 9 and 11 are shown as the paste and backspace icons.
     */
    public class PhoneNumberAdapter extends BaseAdapter {

        private Context context;
        private String[] number = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
        private String[] letter = {"", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ",
                "", "+", ""};

        public PhoneNumberAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            // Always 12, one per entry of number.
            return number.length > 0 ? number.length : 0;
        }

        /**
         * The item is just its position; click handlers switch on position, not on data.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are reused, so every visibility below is set on each call, not only when a
            // view is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_number, null);
                holder = new ViewHolder();

                holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                holder.callNum = (ImageView) convertView.findViewById(R.id.callNum);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_letter.setText(letter[position]);
            holder.tv_number.setText(number[position]);
            // The "*" and "#" cells get their icon in place of text.
            if (position == 9 || position == 11) {
                if (position == 9) {
                    holder.callNum.setImageResource(R.drawable.ic_paste);
                    holder.tv_number.setText("");
                    holder.tv_letter.setVisibility(View.GONE);
                    holder.tv_number.setVisibility(View.GONE);
                    holder.callNum.setVisibility(View.VISIBLE);
                } else {
                    holder.callNum.setImageResource(R.drawable.ic_back);
                    holder.tv_number.setText("");
                    holder.tv_letter.setVisibility(View.GONE);
                    holder.tv_number.setVisibility(View.GONE);
                    holder.callNum.setVisibility(View.VISIBLE);
                }


            } else {
                // Resets visibility in case this recycled view was last an icon cell.
                holder.tv_letter.setVisibility(View.VISIBLE);
                holder.tv_number.setVisibility(View.VISIBLE);
                holder.callNum.setVisibility(View.GONE);
            }

            // Each cell is a quarter of the grid's current height, so four rows fill it; a grid
            // not yet laid out has height 0, giving 0-height cells.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, parent.getHeight() / 4);
            convertView.setLayoutParams(lp);
            return convertView;
        }


        public class ViewHolder {
            TextView tv_number;
            TextView tv_letter;
            ImageView callNum;
        }

    }

    @Override
    public void onClick(View v) {
        // With an empty field and a non-empty history, the first press only fills in the first
        // history entry's number; a second press dials it.
        if (v.getId() == R.id.imageViewCall) {
            String strNumber = editText.getText().toString().trim();
            if (TextUtils.isEmpty(strNumber) && callLogAdapter.getCount() > 0) {
                CallLogInfo call = callLogAdapter.getItem(0);
                editText.setText(call.number);
                return;
            } else {
                call(strNumber);
            }
        }

    }

    /**
     * An empty number is ignored; after dialing, the field is cleared, which fires the TextWatcher
     * and brings the banner back.
     */
    private void call(String strNumber) {
        if (TextUtils.isEmpty(strNumber)) {
            return;
        }
        LinphoneHelper.call(imageViewCall, strNumber, null);
        editText.setText("");
    }

    private void playInit() {
        try {
            // Reads the system "DTMF tone when dialing" setting, treating an unset value as on.
            mDTMFToneEnabled = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
            synchronized (mToneGeneratorLock) {
                if (mDTMFToneEnabled && mToneGenerator == null) {
                    // Volume 50 on ToneGenerator's 0 to 100 scale; the activity's volume keys are
                    // then tied to the DTMF stream.
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
                    context.setVolumeControlStream(AudioManager.STREAM_DTMF);
                }
            }
        } catch (Exception e) {
            // Any failure turns tones off for good, so playTone returns at once.
            Log.d("callfragment", e.getMessage());
            mDTMFToneEnabled = false;
            mToneGenerator = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released under the lock so playTone cannot use a released generator.
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    private void playTone(int tone) {
        // Tones stay silent when the system setting is off or playInit failed.
        if (!mDTMFToneEnabled) {
            return;
        }
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // The ringer mode is read again on every key, so changing it takes effect at once.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }
        synchronized (mToneGeneratorLock) {
            // With tones enabled but no generator, for example after onDestroy, only a warning is
            // logged.
            if (mToneGenerator == null) {
                Log.w("callfragment", "playTone: mToneGenerator == null, tone: " + tone);
                return;
            }

            // Start the new tone (will stop any playing tone)
            mToneGenerator.startTone(tone, DTMF_DURATION_MS);
        }
    }

}
