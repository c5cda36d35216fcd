/*
 * Base for Robolectric tests that talk to StandInServer. Before each test the server state is
 * reset. After each test, pending OkHttp calls are drained and every activity the ActivityThread
 * still tracks is paused and destroyed. FreshProcess runs before each application is created: it
 * interrupts leftover threads blocked in a SharedPreferences commit, clears FileProvider's root
 * cache, and resets self-typed static fields found by scanning compiled classes once. The static
 * helpers drive screens through their views and listeners, and most of them rest on waitFor, which
 * idles the main looper between polls so that callbacks posted from OkHttp threads run.
 */
package com.tormeria;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tormeria.activity.LoginActivity;
import com.tormeria.activity.SplashActivity;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that reach the stand-in server: starts it once, gives each test the seeded state
 * and a fresh app (the app's singletons are dropped, as in a new process), and waits for asynchronous
 * answers while running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /**
     * Filled by singletons() on the first FreshProcess run and reused by every later one, so the
     * class-directory scan happens once per JVM; null means not scanned yet.
     */
    private static List<Field> singletons;

    @Before
    public void startServer() {
        // Runs before every test, so server-side records that an earlier test changed (passwords,
        // wallets, sms codes, users) are not seen by this one.
        StandInServer.state().reset();
    }

    /**
     * When a test ends, its OkHttp requests still on their way are answered, and then the screens it
     * opened close, as when the user leaves the app, so that their timers stop: no answer or tick of
     * this test reaches the next one's main looper.
     */
    @After
    public void closeScreens() throws Exception {
        // The dispatcher of the shared OkHttpUtils client; its running plus queued call counts
        // reach zero only when no request of this test is still in flight.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // waitFor idles the main looper on every poll, so answers delivered there while draining
        // are handled here rather than in the next test.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // One more idle runs callbacks that the last finishing calls posted after the count
        // already read zero.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityThread app = (ActivityThread) RuntimeEnvironment.getActivityThread();
        // Private ActivityThread state: mActivities maps tokens to ActivityClientRecord objects,
        // and each record's activity field holds the screen instance.
        Field screens = ActivityThread.class.getDeclaredField("mActivities");
        Field screen = Class.forName("android.app.ActivityThread$ActivityClientRecord").getDeclaredField("activity");
        screens.setAccessible(true);
        screen.setAccessible(true);
        // Iterates a snapshot of the records rather than the live map while the lifecycle calls
        // below run.
        for (Object record : new ArrayList<>(((Map<?, ?>) screens.get(app)).values())) {
            Activity open = (Activity) screen.get(record);
            // Each step is taken only when still due, so a screen the test already paused or
            // finished is not paused or destroyed a second time.
            if (open.isResumed()) {
                app.getInstrumentation().callActivityOnPause(open);
            }
            if (!open.isDestroyed()) {
                app.getInstrumentation().callActivityOnDestroy(open);
            }
        }
    }

    /**
     * Before each test's application is created: drops the static fields of the app's classes that
     * hold an instance of their own (or, for a holder class, its outer) class, as a new process starts
     * without them.
     */
    public static class FreshProcess implements TestEnvironmentLifecyclePlugin {
        /**
         * Steps run in order: stuck threads first, then the FileProvider cache, then the static
         * fields. Any reflective failure becomes an IllegalStateException that stops the setup.
         */
        @Override
        public void onSetupApplicationState() {
            // a thread left from the last test (the X5 SDK's) may wait for a prefs write that test's loopers
            // never did, holding the SDK's locks; a new process has no such thread
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                // Every frame of every live thread is checked, so a thread is interrupted whenever
                // a SharedPreferencesImpl.commit call appears anywhere on its stack.
                for (StackTraceElement frame : t.getValue()) {
                    if (frame.getClassName().equals("android.app.SharedPreferencesImpl") && frame.getMethodName().equals("commit")) {
                        t.getKey().interrupt();
                    }
                }
            }
            // FileProvider's sCache is static, so without clearing it a later test would resolve
            // roots computed for an earlier test's folders.
            try {
                // the support FileProvider keeps each authority's roots, which name the last test's folders
                Field roots = FileProvider.class.getDeclaredField("sCache");
                roots.setAccessible(true);
                ((Map<?, ?>) roots.get(null)).clear();
                // Fields whose type is the declaring class itself are set to null. Fields whose
                // type is the enclosing class get a fresh instance.
                for (Field f : singletons()) {
                    Object fresh = null;
                    // Example: a static field of type Outer declared in Outer.Holder gets new
                    // Outer(), because Holder's class initialisation will not run again to fill
                    // it.
                    if (f.getType() != f.getDeclaringClass()) {
                        // a holder class's instance is made anew, as its class initialisation would
                        Constructor<?> make = f.getType().getDeclaredConstructor();
                        make.setAccessible(true);
                        // The outer type must have a no-argument constructor of any visibility;
                        // otherwise the NoSuchMethodException ends up as the IllegalStateException
                        // below.
                        fresh = make.newInstance();
                    }
                    // The fields are static, so the receiver is null.
                    f.set(null, fresh);
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Scans target/classes, a path relative to the working directory, so tests must run from the
     * module root. Only the two package trees listed are searched.
     */
    private static List<Field> singletons() throws Exception {
        if (singletons == null) {
            singletons = new ArrayList<>();
            File root = new File("target/classes");
            for (String dir : new String[]{"com/tormeria", "com/hpplay"}) {
                // The prefix is the root path plus its separator: "target/classes" has 14
                // characters, so 15 are cut. That turns "target/classes/com/tormeria/A.class" into
                // "com/tormeria/A.class".
                collect(new File(root, dir), root.getPath().length() + 1);
            }
        }
        return singletons;
    }

    private static void collect(File dir, int prefix) throws Exception {
        for (File f : dir.listFiles()) {
            String name = f.getPath();
            if (f.isDirectory()) {
                collect(f, prefix);
            } else if (name.endsWith(".class") && !name.contains("/R$") && !name.endsWith("/R.class")) {
                // Six characters drop ".class", and slashes become dots. Nested classes keep their
                // "$" binary names, which Class.forName accepts. Passing false loads the class
                // without running its static initialisers during the scan.
                Class<?> c = Class.forName(name.substring(prefix, name.length() - 6).replace('/', '.'), false,
                        FreshProcess.class.getClassLoader());
                for (Field field : c.getDeclaredFields()) {
                    int m = field.getModifiers();
                    // Only static, non-final fields typed as the class itself or as its enclosing
                    // class are kept; final ones are left as they are.
                    if (Modifier.isStatic(m) && !Modifier.isFinal(m)
                            && (field.getType() == c || field.getType() == c.getEnclosingClass())) {
                        field.setAccessible(true);
                        singletons.add(field);
                    }
                }
            }
        }
    }

    /** The seeded user's phone and password (stubs/standin/seed.json). */
    public static final String PHONE = "13800000001", PASSWORD = "123456";

    /** Signs the seeded user in through the login screen's own code (job A1). */
    public static void signIn() {
        // Uses the login screen's static doLogin rather than the form, so the agreement box and
        // input checks are not involved.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        LoginActivity.doLogin(login, PHONE, PASSWORD);
        // The account cache holds PHONE only once the login answer has been stored, which is the
        // sign that the session exists.
        waitFor(() -> PHONE.equals(UserDataCache.getInstance().getAccount()));
    }

    /** Gives the seeded user's wallet one unexpired item of this many yuan of call credit. */
    public static JSONObject credit(double yuan) {
        // fastjson's lenient parser accepts the unquoted keys and single quotes. The amount is
        // concatenated as Java prints a double, so credit(5) writes balance:5.0.
        JSONObject item = JSON.parseObject("{id:1, userId:'10001', smType:'充值金额', balance:" + yuan
                + ", expireTime:'2099-12-31 23:59:59'}");
        JSONArray wallet = new JSONArray();
        wallet.add(item);
        // Replaces the whole wallet of user id "10001" with this single item. The returned item is
        // the same object placed in the array, so a test can change it afterwards.
        StandInServer.state().area("wallets").put("10001", wallet);
        return item;
    }

    /** What the seeded user's wallet holds, e.g. "5.00". */
    public static String balance() {
        // Sums the balance of every wallet item: items of 3.5 and 1.5 give "5.00".
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : StandInServer.state().area("wallets").getJSONArray("10001")) {
            sum = sum.add(((JSONObject) o).getBigDecimal("balance"));
        }
        // setScale(2) without a rounding mode throws ArithmeticException if the sum has more than
        // two decimals, so balances must stay in whole cents.
        return sum.setScale(2).toPlainString();
    }

    /** Waits until a screen of this class is started and returns its intent (earlier ones are dropped). */
    public static Intent opened(Class<? extends Activity> screen) {
        // An AtomicReference lets the lambda keep the match across polls.
        AtomicReference<Intent> found = new AtomicReference<>();
        waitFor(() -> {
            // Each poll pops started intents from the application's queue. Non-matching ones are
            // consumed and lost, and popping stops at the first match, so later starts stay queued
            // for the next read.
            for (Intent i; found.get() == null
                    && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Runs the main looper until done holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        // Wall-clock deadline. The looper is idled before the check so that work already posted is
        // seen; the 10 ms sleep gives OkHttp's worker threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, so the loop ends here when the deadline has passed.
                fail("no answer within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt during the sleep also fails the test.
                throw new AssertionError(e);
            }
        }
    }

    // ---- what the tests do on the screens, as the user does

    /** Runs the start (S3) so that the app holds the server's config. */
    public static void loadConfig() {
        Robolectric.setupActivity(SplashActivity.class);
        // Done when the cached config carries oem id "1", which the server's config answer
        // supplies once the splash has loaded it.
        waitFor(() -> "1".equals(AppCache.getInstance().getAppConfigInfo().getOemId()));
    }

    /** The screen started next (the started list is emptied by reading it). */
    public static Intent next(Activity from) {
        // Reads the queue of this activity's shadow, not the application's; an empty queue fails
        // at once without waiting.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", i);
        return i;
    }

    /** Skips the started screens until one with this action (a chooser, a call...) and returns it. */
    public static Intent started(String action) {
        // Does not wait: it pops only what is already queued, drops non-matching starts, and fails
        // once the queue is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    /** The first fragment of this type in the manager or in its fragments' child managers. */
    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // Depth first: a fragment is tested before its children, and the managers are searched in
        // list order. Returns null when nothing matches.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only added fragments are descended into.
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * The view must be a TextView or a subclass such as EditText; any other view throws
     * ClassCastException.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, so listeners fire as for a text change, but there are no key events.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps row i of a list or grid as the user does. */
    public static void tapRow(AdapterView<?> list, int i) {
        // The row view is made fresh from the adapter. The position is passed as both position and
        // id. On a ListView with headers, getAdapter returns the wrapping adapter, so i counts the
        // header rows as the listener does.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Waits for a toast that starts with text, then forgets it, so that the same text can be awaited again. */
    public static void waitForToast(String text) {
        // Matches by prefix, so a toast with a trailing count or detail still counts.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(text));
        // Clearing the toast record makes a later wait for the same text need a new toast rather
        // than see this one again.
        ShadowToast.reset();
    }

    /** Pulls the list down: the refresh listener the gesture fires. */
    public static void pull(SwipeRefreshLayout layout) {
        try {
            // The listener is SwipeRefreshLayout's private mListener. The spinner is switched on
            // first, as a real pull shows it before the listener runs.
            Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends an upward pull at the end of the list as a user's finger does: the screen must have left pull-up on,
     * and the listener it set loads more.
     */
    @SuppressWarnings("unchecked")
    public static void pullUp(PullToRefreshBase<?> list) {
        try {
            // Private fields of PullToRefreshBase: mode holds the enabled pull directions, and
            // onRefreshListener2 is the listener with separate pull-down and pull-up callbacks.
            Field mode = PullToRefreshBase.class.getDeclaredField("mode");
            Field listener = PullToRefreshBase.class.getDeclaredField("onRefreshListener2");
            mode.setAccessible(true);
            listener.setAccessible(true);
            // Pull-up exists only in Mode.BOTH here, so a screen that turned it off after the last
            // page fails this assertion instead of loading.
            assertTrue("pull-up is off", mode.get(list) == PullToRefreshBase.Mode.BOTH);
            ((PullToRefreshBase.OnRefreshListener2<View>) listener.get(list)).onPullUpToRefresh((PullToRefreshBase<View>) list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen's own rows of a list, without the pull labels or a loading footer. */
    public static ListAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added.
        // Unwrapping makes index 0 the screen's first own row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    public static View row(ListView list, int i) {
        // Builds a new view for own row i, without a recycled view.
        return rows(list).getView(i, null, list);
    }
}
