/*
 * Runs an auto-answered callback call. A full-screen overlay shows the contact and an optional ad
 * while the class listens for call-state changes. It answers the ringing call through the hidden
 * ITelephony interface, falling back to CallUtil, then tracks the call with a timer and a mini
 * overlay until hang-up. One static instance is used: getInstance comes first, and then broadcasts
 * and the PhoneStateListener both feed phoneStatus. callStage steps 0→1→2→0 through ringing, off
 * hook and idle and gates each step. Nothing is done unless CallBackCache holds a pending number.
 * The idle step tears everything down and drops the static instance, so the next call starts
 * fresh.
 */
package com.tormeria.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.tormeria.BaseApplication;
import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.CallBackCache;
import com.tormeria.util.CallUtil;
import com.tormeria.util.ScreenUtility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Method;

public class PhoneReceiver extends BroadcastReceiver {

    private static final int WHAT_CLOSEWINDOW = 1;
    private static PhoneReceiver receiver;

    /**
     * Lazily creates the shared instance. After the idle step clears receiver, the next call gets
     * a new object with fresh fields, overlays and handler.
     */
    public static PhoneReceiver getInstance() {
        if (receiver == null)
            receiver = new PhoneReceiver();
        return receiver;
    }

    /**
     * Registers the static instance, so getInstance must have run first. Call state arrives from
     * both the broadcast and the listener, so each change may be handled twice. The callStage
     * checks turn the second delivery into a no-op.
     */
    public void reisterListener() {
        BaseApplication.appContext.registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        telephonyManager = (TelephonyManager) BaseApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Stores the caller details and the callback, inflates both overlay layouts and shows the full
     * overlay at once. It must run before setCallErrMsg or any off-hook state, because those read
     * mFullContentView and btnEndFull, which are set here.
     */
    public void initData(Activity activity, ICALLState iCALLState, String name, String phone, AppConfigInfo.AdImg adImg) {
        this.iCALLState = iCALLState;
        contactName = name;
        number = phone;
        this.adImg = adImg;
        this.activity = activity;
        mFullContentView = LayoutInflater.from(BaseApplication.appContext).inflate(R.layout.activity_callback, null);
        mMiniContentView = LayoutInflater.from(BaseApplication.appContext).inflate(R.layout.callback_window, null);
        showFullWindow(mFullContentView);
    }

    /**
     * Only detaches the callback. Overlays, registrations and callStage stay as they are, so later
     * states still run but notify nobody.
     */
    public void destory() {
        iCALLState = null;
    }

    /**
     * Writes into the full overlay's status line; the off-hook step passes an empty string to
     * clear an earlier message.
     */
    public void setCallErrMsg(String msg) {
        TextView tvStatus = (TextView) mFullContentView.findViewById(R.id.textViewStatus);
        tvStatus.setText(msg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //拨出的电话
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.d("Phone_State", String.format("call Out : %s", phoneNumber));
        } else {
            // 电话状态变化
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Log.d("Phone_State", String.format("Receiver call State %s, full %s : min %s", tm.getCallState(), isShown, isMiniShown));
            phoneStatus(tm.getCallState());
        }
    }

    /**
     * 电话状态监听
     */
    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.v("Phone_State", String.format("listener call State %s, full %s : min %s",telephonyManager.getCallState(), isShown, isMiniShown));
            // Passes the state delivered with the event, not a fresh query, into the shared
            // handler.
            phoneStatus(state);
        }
    };

    private void phoneStatus(int state) {
        //没有等待中的回拨号码时不处理
        if (TextUtils.isEmpty(CallBackCache.getInstance().getPhone())) {
            return;
        }

        // Any exception in a branch is logged. Steps that ran before it, such as a callStage
        // change, are kept.
        try {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:// 响铃
                    // Rings more than 60 s after the cached request time are ignored. For example,
                    // a request cached at 0 ms and a ring at 61000 ms give 0 + 60000 < 61000, so
                    // the method returns.
                    if (CallBackCache.getInstance().getTime() + (1000 * 60) < System.currentTimeMillis()) {
                        return;
                    }
                    // Only the first ringing report of a session goes on; the duplicate from the
                    // other source finds callStage 1. If no off-hook state follows within 2 s, the
                    // queued message closes both overlays.
                    if (callStage == 0) {
                        callStage = 1;
                        try {
                            answerPhoneAidl(BaseApplication.appContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (iCALLState != null)
                            iCALLState.onRinging();
                        handler.sendEmptyMessageDelayed(WHAT_CLOSEWINDOW, 2 * 1000);
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK://接听
                    if (callStage == 1) {
                        callStage = 2;

                        // Cancels the 2 s close queued on ringing, so the overlays stay up for the
                        // answered call.
                        handler.removeMessages(WHAT_CLOSEWINDOW);

                        if (isShown) {
                            Chronometer timer = (Chronometer) mFullContentView.findViewById(R.id.timer);
                            timer.setVisibility(View.VISIBLE);
                            timer.setBase(SystemClock.elapsedRealtime());
                            timer.start();
                        }

                        // Starts the full overlay's timer from zero elapsed time, whether or not
                        // that overlay is still on screen.
                        Chronometer timer = (Chronometer) mFullContentView.findViewById(R.id.timer);
                        timer.setVisibility(View.VISIBLE);
                        timer.setBase(SystemClock.elapsedRealtime());
                        timer.start();

                        setCallErrMsg("");
                        btnEndFull.setText("结束通话");
                        // When the full overlay has already been closed, a mini overlay with its
                        // own timer shows the call instead.
                        if (!isShown) {
                            showMiniWindow(mMiniContentView);
                            Chronometer timerMin = (Chronometer) mMiniContentView.findViewById(R.id.timer);
                            timerMin.setVisibility(View.VISIBLE);
                            timerMin.setBase(SystemClock.elapsedRealtime());
                            timerMin.start();
                        }

                        if (iCALLState != null)
                            iCALLState.onOffHook();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE://挂断
                    // An answered ring ends the session, whether the call went off hook or was
                    // dropped before that; an IDLE before any ring is ignored.
                    if (callStage != 0) {
                        // Resetting to 0 here, and clearing the cached number below, make any
                        // later idle report return early.
                        callStage = 0;

                        // Both overlays are removed 2 s after hang-up, on the handler's thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeMiniWindow();
                                closeFullWindow();
                            }
                        }, 2000);
                        CallBackCache.getInstance().setPhone("");

                        if (iCALLState != null)
                            iCALLState.onIdle();

                        // Stops both event sources and drops the activity and the static instance.
                        // A later session needs getInstance, initData and reisterListener again.
                        BaseApplication.appContext.unregisterReceiver(receiver);
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

                        activity = null;
                        receiver = null;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 接听电话
    private void answerPhoneAidl(Context context) {
        // Tries the hidden getITelephony method through reflection. Any exception, or a LinkageError
        // where the platform's ITelephony no longer has the method, falls through to answerRingingCall.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class<TelephonyManager> c = TelephonyManager.class;
            Method getITelephonyMethod = c.getDeclaredMethod("getITelephony",
                    (Class[]) null);
            getITelephonyMethod.setAccessible(true);
            ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(
                    telephonyManager, (Object[]) null);
            iTelephony.answerRingingCall();
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            System.out.println("反射不行，改别的方法");
            answerRingingCall(context);
        }
    }

    /**
     * Tries three CallUtil answer routes in order, each only when the one before it threw. A
     * failure of the last one is only logged, and the first exception is printed after the
     * fallbacks have run.
     */
    private void answerRingingCall(Context context) {
        try {
            CallUtil.answerCallHeadset(context);
        } catch (Exception e) {
            try {
                CallUtil.answerCallButton(context);
            } catch (Exception e2) {
                try {
                    CallUtil.answerCallPointer();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Hangs up through the same reflection route; a failure (also a platform without the method) is only logged.
     */
    private void endCall(Context context) {
        TelephonyManager telMag = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Class<TelephonyManager> c = TelephonyManager.class;
        Method getITelephonyMethod = null;
        // 再去反射 TelephonyManager里面的 私有方法 getITelephony 得到 ITelephony对象
        try {
            getITelephonyMethod = c.getDeclaredMethod("getITelephony", (Class[]) null);
            getITelephonyMethod.setAccessible(true);
            ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(telMag, (Object[]) null);
            iTelephony.endCall();
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
        }
    }

    // 手机状态
    private TelephonyManager telephonyManager;
    /**
     * Session stage: 0 means no session, 1 means rang with an answer attempted, 2 means off hook.
     * Each state change checks it, so a duplicate report acts only once.
     */
    private int callStage = 0;
    private String contactName, number;
    private ICALLState iCALLState;
    private AppConfigInfo.AdImg adImg;
    private Activity activity;

    // 弹出页
    private WindowManager mWindowManager = (WindowManager) BaseApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
    /**
     * Boxed flags: isShown tracks the full overlay and isMiniShown the top strip, and each stops
     * its view from being added twice.
     */
    private Boolean isShown = false, isMiniShown = false;
    private View mFullContentView, mMiniContentView;
    private Button btnEndFull;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that created
     * the instance. getInstance therefore needs a thread with a Looper, normally the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_CLOSEWINDOW) {
                closeFullWindow();
                closeMiniWindow();
            }
        }
    };

    /**
     * Returns at once if the full overlay is already shown.
     */
    private void showFullWindow(View view) {
        if (isShown)
            return;

        TextView tvName = (TextView) view.findViewById(R.id.name);
        tvName.setText(contactName);
        TextView tvPhone = (TextView) view.findViewById(R.id.callNum);
        tvPhone.setText(number);

        // The ad image loads only for a non-empty image URL, and tapping it opens a browser page
        // only when a link URL is set as well.
        if (adImg != null && !TextUtils.isEmpty(adImg.img)) {
            final ImageView adView = (ImageView) view.findViewById(R.id.adpng);
            ImageLoader.getInstance().displayImage(adImg.img, adView, EcallApp.roundedNoImgOption);

            if (!TextUtils.isEmpty(adImg.url)) {
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.startBrowser(mFullContentView.getContext(), adImg.url);
                    }
                });
            }
        }

        btnEndFull = (Button) view.findViewById(R.id.buttonClose);
        btnEndFull.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing finishes the host activity. If a call is off hook, it is hung up and the
                // overlays close after 2 s; otherwise they close at once.
                if (activity != null) {
                    activity.finish();
                }

                TelephonyManager tm = (TelephonyManager) BaseApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState()) {
                    endCall(BaseApplication.appContext);
                    handler.sendEmptyMessageDelayed(WHAT_CLOSEWINDOW, 2 * 1000);
                } else {
                    handler.sendEmptyMessage(WHAT_CLOSEWINDOW);
                }
            }
        });


        // Full-screen phone-priority overlay. Without a not-focusable flag it takes focus and
        // touches, and FLAG_ALT_FOCUSABLE_IM keeps it from working with the input method.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        wmParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.gravity = Gravity.CENTER;

        mWindowManager.addView(view, wmParams);
        isShown = true;
    }

    private void closeFullWindow() {
        // A removal failure is logged and the flag is still reset, so the overlay counts as
        // closed.
        if (isShown && mFullContentView != null) {
            try {
                mWindowManager.removeView(mFullContentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isShown = false;
        }
    }

    private void showMiniWindow(View view) {
        if (isMiniShown)
            return;

        TextView mTextView = (TextView) view.findViewById(R.id.callNum);
        mTextView.setText(number);
        TextView tvName = (TextView) view.findViewById(R.id.name);
        tvName.setText(contactName);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // Top strip one third of the screen tall, for example 640 px on a 1920 px screen. The
        // not-focusable and not-touchable flags let keys and touches reach what lies beneath it.
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = ScreenUtility.getInstance().getScreenHeight() / 3;
        wmParams.gravity = Gravity.TOP;
        mWindowManager.addView(view, wmParams);
        isMiniShown = true;
    }

    /**
     * Unlike closeFullWindow, this does not check isMiniShown. If the mini view was never added,
     * the exception removeView throws is caught and logged.
     */
    private void closeMiniWindow() {
        if (mMiniContentView != null) {
            try {
                mWindowManager.removeView(mMiniContentView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isMiniShown = false;
        }
    }

    /**
     * For one callback these fire in the order ringing, off hook, idle; off hook is skipped when the
     * call drops before it.
     */
    public interface ICALLState {
        public void onIdle();

        public void onRinging();

        public void onOffHook();
    }
}
