package com.tormeria.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.WebView;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.movies.activity.DisplayActivity;
import com.tormeria.activity.movies.activity.LookHistoryActivity;
import com.tormeria.activity.movies.activity.MoviesActivity;
import com.tormeria.activity.movies.activity.XWebViewActivity;
import com.tormeria.activity.movies.fragment.MoviesFragment;
import com.tormeria.activity.movies.fragment.MoviesNativeFragment;
import com.tormeria.activity.movies.fragment.MoviesWebFragment;
import com.tormeria.util.PrefersUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import okhttp3.Dispatcher;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The movies jobs V1-V9. Under Robolectric the X5 WebView finds no X5 core and wraps the system WebView, whose
 * shadow records what is loaded; a test plays the page engine's part (a page entering history, its title, its
 * load finishing, and its script calling the app's "huaqiAndroid" bridge).
 */
public class MoviesTest extends ServerTest {

    /**
     * Film f1 of site s1. The player intent, seeded history entries and the line URLs in the
     * player tests are all built from it.
     */
    static final String FILM = "http://shop.example/movies/site/s1/f1";

    /** V1: the movies tab shows one tab per category from /movies/main and caches the answer. */
    @Test
    public void v1MoviesTabShowsCategoryTabs() {
        // pager() blocks until the adapter is bound, so the titles read below already come from
        // the category answer.
        ViewPager pager = pager(openMovies());
        assertEquals("精选", pager.getAdapter().getPageTitle(0));
        assertEquals("综艺", pager.getAdapter().getPageTitle(1));
        // The two categories get different fragment classes, one native page and one web page.
        assertTrue(page(pager, 0) instanceof MoviesNativeFragment);
        assertTrue(page(pager, 1) instanceof MoviesWebFragment);
        // The cache key holds the server's raw answer, so the check looks for a site name in it
        // rather than comparing exact JSON.
        assertTrue(PrefersUtil.getSingle().getStrValue(MoviesFragment.CACHE_MOVIES_STRING_NAME).contains("星光视频"));
    }

    /** V1: the cached page shows first (five categories scroll) and stays when the server answers an error. */
    @Test
    public void v1CachedTabsStayWhenServerFails() {
        // All five categories are "url" type pointing at FILM; five is enough for the tab strip to
        // switch to scrolling, as asserted below.
        JSONArray five = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            five.add(new JSONObject().fluentPut("text", "分类" + i).fluentPut("type", "url").fluentPut("url", FILM));
        }
        PrefersUtil.getSingle().setValue(MoviesFragment.CACHE_MOVIES_STRING_NAME,
                new JSONObject().fluentPut("categoryList", five).toJSONString());
        // Without "categories" in the server's movies area, /movies/main answers an error, so only
        // the seeded cache can supply the tabs.
        StandInServer.state().area("movies").remove("categories");
        MoviesFragment movies = openMovies();
        ViewPager pager = movies.getView().findViewById(R.id.movies_viewpager);
        // The adapter is already bound from the cache, so waiting on it would prove nothing;
        // instead wait until OkHttp has no running or queued calls, meaning the failing answer has
        // come back.
        Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // Runs any main-thread work the error answer posted before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(TabLayout.MODE_SCROLLABLE, ((TabLayout) movies.getView().findViewById(R.id.movies_tablayout)).getTabMode());
        // The cache still holds the seeded categories, so the error answer did not overwrite it.
        assertTrue(PrefersUtil.getSingle().getStrValue(MoviesFragment.CACHE_MOVIES_STRING_NAME).contains("分类5"));
    }

    /** V1: a single category hides the tab strip. */
    @Test
    public void v1SingleCategoryHidesTabStrip() {
        // Drops the second category, leaving one.
        StandInServer.state().area("movies").getJSONArray("categories").remove(1);
        MoviesFragment movies = openMovies();
        // Waits for the count itself, not just a bound adapter, so the check sees the one-category
        // answer.
        waitFor(() -> pager(movies).getAdapter().getCount() == 1);
        assertEquals(View.GONE, movies.getView().findViewById(R.id.movies_tablayout).getVisibility());
    }

    /** V2: the native page shows the LED, banner and site grids; a site or a banner opens the X5 browser. */
    @Test
    public void v2NativePageOpensSitesInBrowser() {
        MoviesFragment movies = openMovies();
        // Page 0 is the native page, whose view holds the LED text, the banner and the site
        // sections.
        View view = page(pager(movies), 0).getView();
        assertEquals("新片上线：流浪星球，六条线路高清播放", ((TextView) view.findViewById(R.id.ledTextView)).getText().toString());
        ViewGroup content = view.findViewById(R.id.content);
        // Section 0 holds the sites grid; section 1 is titled with the second category's name.
        assertEquals(2, content.getChildCount());
        assertEquals("综艺", ((TextView) content.getChildAt(1).findViewById(R.id.title)).getText().toString());
        GridView sites = content.getChildAt(0).findViewById(R.id.gridView);
        // Position 1 is the second site, which is why the extras below carry s2.
        sites.performItemClick(null, 1, 0);
        Intent site = opened(XWebViewActivity.class);
        assertEquals("青橙影院", site.getStringExtra("title"));
        assertEquals("s2", site.getStringExtra("btn_id"));
        assertEquals("http://shop.example/movies/img/s2.png", site.getStringExtra("historyIcon"));
        // Building the browser from the captured intent checks that it loads the site's URL during
        // setup.
        XWebViewActivity browser = Robolectric.buildActivity(XWebViewActivity.class, site).setup().get();
        assertEquals("http://shop.example/movies/site/s2", engine(browser.findViewById(R.id.xweb_view)).getLastLoadedUrl());
        // The banner is the first child of ad_view; bannerPage picks its pages by content
        // description.
        ViewGroup banner = (ViewGroup) ((ViewGroup) view.findViewById(R.id.ad_view)).getChildAt(0);
        // Clears earlier starts so the next check sees only what the first banner click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        bannerPage(banner, "会员专享").performClick();
        // This banner page starts nothing.
        assertNull(shadowOf(movies.getActivity()).getNextStartedActivity());
        bannerPage(banner, "流浪星球").performClick();
        Intent film = opened(XWebViewActivity.class);
        assertEquals(FILM, film.getStringExtra("url"));
        // A film opened from the banner carries an empty btn_id, unlike a site, which carries its
        // id.
        assertEquals("", film.getStringExtra("btn_id"));
    }

    /** V3: a "url" category browses its site in place; app links are left alone; back, forward, home, refresh. */
    @Test
    public void v3CategorySiteBrowsesInPlace() {
        MoviesFragment movies = openMovies();
        ViewPager pager = pager(movies);
        // Switching to page 1 and idling lets the web fragment build its view and load its site's
        // home.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        WebView web = page(pager, 1).getView().findViewById(R.id.movies_item_web_view);
        ShadowWebView engine = engine(web);
        String home = "http://shop.example/movies/site/s3";
        assertEquals(home, engine.getLastLoadedUrl());
        // Each URL is pushed into the shadow's history by hand, so back and forward have entries
        // to move through.
        engine.pushEntryToHistory(home);
        for (String link : new String[]{"http://shop.example/movies/site/s3/f4", FILM}) {
            // An http link is loaded by the client itself, which returns true, so the last loaded
            // URL follows each link.
            assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(system(web), link));
            assertEquals(link, engine.getLastLoadedUrl());
            engine.pushEntryToHistory(link);
        }
        // App-scheme links return false and are not loaded, so FILM stays the last load.
        assertTrue(!engine.getWebViewClient().shouldOverrideUrlLoading(system(web), "youku://play?vid=f4"));
        assertTrue(!engine.getWebViewClient().shouldOverrideUrlLoading(system(web), "letvclient://play?vid=f4"));
        assertEquals(FILM, engine.getLastLoadedUrl());
        View bar = page(pager, 1).getView();
        // Back from FILM reaches f4 and forward returns to FILM; web.getUrl reports the shadow's
        // current history entry.
        bar.findViewById(R.id.web_bottom_back).performClick();
        assertEquals("http://shop.example/movies/site/s3/f4", web.getUrl());
        bar.findViewById(R.id.web_bottom_forward).performClick();
        assertEquals(FILM, web.getUrl());
        // Refresh reloads instead of loading again, so exactly one reload is counted.
        bar.findViewById(R.id.web_bottom_refresh).performClick();
        assertEquals(1, engine.getReloadInvocations());
        // Home loads the category's home URL again rather than stepping back through history.
        bar.findViewById(R.id.web_bottom_back_home).performClick();
        assertEquals(home, engine.getLastLoadedUrl());
    }

    /** V4: "会员充值" opens the signed-in user's membership top-up page. */
    @Test
    public void v4BuyProductOpensMembershipPage() {
        MoviesFragment movies = openMovies();
        movies.getView().findViewById(R.id.buy_product).performClick();
        Intent web = opened(WebViewActivity.class);
        assertEquals("会员充值", web.getStringExtra("title"));
        // The URL carries the encoded home domain, ids 1 and 1, and the signed-in PHONE as
        // ecallUser.
        assertEquals("https://api.shop.example/movies/product?ecallDomain=http%3A%2F%2Fhome.example&ecallAgentId=1&ecallOemId=1&ecallUser="
                + PHONE, web.getStringExtra("url"));
    }

    /** V5: "播放" on a film's page plays its site's default line with the script config; lines switch, refresh reloads. */
    @Test
    public void v5PlayerPlaysLinesOfTheFilm() {
        // Mirrors the extras a site click sends; "i.png" is checked again when history is saved.
        Intent site = new Intent(RuntimeEnvironment.getApplication(), XWebViewActivity.class).putExtra("title", "星光视频")
                .putExtra("url", "http://shop.example/movies/site/s1").putExtra("btn_id", "s1").putExtra("historyIcon", "i.png");
        XWebViewActivity browser = Robolectric.buildActivity(XWebViewActivity.class, site).setup().get();
        WebView page = browser.findViewById(R.id.xweb_view);
        // Following a link to FILM, entering it in history and giving it a title tells the browser
        // which film and title to pass when play is pressed.
        engine(page).getWebViewClient().shouldOverrideUrlLoading(system(page), FILM);
        engine(page).pushEntryToHistory(FILM);
        engine(page).getWebChromeClient().onReceivedTitle(system(page), "流浪星球");
        browser.findViewById(R.id.xweb_play).performClick();
        Intent play = opened(DisplayActivity.class);
        assertEquals("流浪星球", play.getStringExtra("title"));
        // Builds the player from the captured intent.
        DisplayActivity player = Robolectric.buildActivity(DisplayActivity.class, play).setup().get();
        WebView web = player.findViewById(R.id.display_web_view);
        String line1 = "http://shop.example/movies/line/1?url=" + FILM;
        waitFor(() -> line1.equals(engine(web).getLastLoadedUrl()));
        // Finishing the page makes the player load the script config, here the snippet that hides
        // the page's ad element.
        finished(web);
        assertEquals("javascript: var ad=document.getElementById('ad');if(ad){ad.style.display='none';}",
                engine(web).getLastLoadedUrl());
        player.findViewById(R.id.display_line_four).performClick();
        assertEquals("http://shop.example/movies/line/4?url=" + FILM, engine(web).getLastLoadedUrl());
        // The chosen line's label takes the main_bg color.
        assertEquals(ContextCompat.getColor(player, R.color.main_bg),
                ((TextView) player.findViewById(R.id.display_line_four)).getCurrentTextColor());
        player.findViewById(R.id.right_image_refresh).performClick();
        assertEquals(1, engine(web).getReloadInvocations());
    }

    /**
     * V5: opened at a saved position, the player seeks once the video runs, with the chosen line's play script.
     * The poll and the bridge leave the WebView to the UI thread; a page that finishes twice leaves no poll running.
     */
    @Test
    public void v5ResumeSeeksWithTheLinesPlayScript() throws Exception {
        // play("1800") asks the player to resume at saved position 1800.
        DisplayActivity player = Robolectric.buildActivity(DisplayActivity.class, play("1800")).setup().get();
        WebView web = player.findViewById(R.id.display_web_view);
        waitFor(() -> engine(web).getLastLoadedUrl() != null);
        // Finishing twice must still leave a single poll.
        finished(web);
        finished(web);
        String poll = "javascript:window.huaqiAndroid.getCurrent(document.getElementsByTagName('video')[0].currentTime)";
        // 300 ms after finishing, the poll has not been loaded yet, so it does not start at once
        // on finish.
        Thread.sleep(300);
        assertTrue(!poll.equals(engine(web).getLastLoadedUrl()));
        waitFor(() -> poll.equals(engine(web).getLastLoadedUrl()));
        // A current time of 0 means the video is not running, so no seek is loaded and the poll
        // stays the last load.
        script(web, "getCurrent", 0);
        assertEquals(poll, engine(web).getLastLoadedUrl());
        player.findViewById(R.id.display_line_two).performClick();
        script(web, "getCurrent", 3);
        assertEquals("http://shop.example/movies/line/2?url=" + FILM, engine(web).getLastLoadedUrl());
        waitFor(() -> engine(web).getLastLoadedUrl().matches("javascript: function huaqiPlay.*querySelector.* huaqiPlay\\(1800\\);"));
        Thread.sleep(300);
        player.findViewById(R.id.display_line_three).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("http://shop.example/movies/line/3?url=" + FILM, engine(web).getLastLoadedUrl());
        script(web, "getCurrent", 3);
        waitFor(() -> engine(web).getLastLoadedUrl().matches("javascript: function huaqiPlay.*getElementsByTagName.* huaqiPlay\\(1800\\);"));
    }

    /** V5: a page that is no film is refused by the server; its message is shown and nothing plays. */
    @Test
    public void v5RefusedPageShowsServerMessage() {
        // Points the player at a site's home, which is not a film page.
        Intent play = play("0").putExtra("url", "http://shop.example/movies/site/s1");
        DisplayActivity player = Robolectric.buildActivity(DisplayActivity.class, play).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未找到该影片，请打开影片页面后播放", ShadowToast.getTextOfLatestToast());
        // The player's WebView never loaded anything.
        assertNull(engine(player.findViewById(R.id.display_web_view)).getLastLoadedUrl());
    }

    /** V6: the history lists what was watched; a row resumes it, a long press deletes it, "清空" clears all. */
    @Test
    public void v6HistoryListsResumesAndDeletes() {
        // Two stored entries; FILM first, at position 1800 and 25%.
        saveHistory(entry("流浪星球", FILM, "1800", "25%"), entry("海上琴声", "http://shop.example/movies/site/s2/f3", "60", "01%"));
        MoviesFragment movies = openMovies();
        movies.getView().findViewById(R.id.watch_history).performClick();
        Intent open = opened(LookHistoryActivity.class);
        LookHistoryActivity history = Robolectric.buildActivity(LookHistoryActivity.class, open).setup().get();
        ListView list = history.findViewById(R.id.listView);
        // Rows follow the stored order, so row 0 is FILM.
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row to inspect.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("流浪星球", ((TextView) row.findViewById(R.id.history_title)).getText().toString());
        assertEquals("25%", ((TextView) row.findViewById(R.id.history_look_position)).getText().toString());
        // Clicking row 0 resumes with the stored URL, position and site id.
        list.performItemClick(row, 0, 0);
        Intent resume = opened(DisplayActivity.class);
        assertEquals(FILM, resume.getStringExtra("url"));
        assertEquals("1800", resume.getStringExtra("lookWhere"));
        assertEquals("s1", resume.getStringExtra("btn_id"));
        // A long press on row 0 opens a popup, read below as the app's latest popup window.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete_history).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // Deleting row 0 removes it from both the list and the stored preferences, leaving the
        // second entry.
        assertEquals("海上琴声", histories().getJSONObject(0).getString("historyTitle"));
        history.findViewById(R.id.set_empty).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, histories().size());
    }

    /** V7: casting finds no TV; the mirror then fails and the result dialog says so; a quick second tap is refused. */
    @Test
    public void v7CastFindsNoTvAndShowsMirrorFailure() {
        DisplayActivity player = Robolectric.buildActivity(DisplayActivity.class, play("0")).setup().get();
        player.findViewById(R.id.right_image_screen).performClick();
        // The first dialog is the search window; after idling, a different dialog shows the
        // result.
        Dialog window = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(window != result && result.isShowing());
        assertEquals("镜像失败", ((TextView) result.findViewById(R.id.text_log)).getText().toString());
        // A second tap right away is refused with a toast instead of a new search.
        player.findViewById(R.id.right_image_screen).performClick();
        assertEquals("投屏点击太频繁,请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    /** V8: leaving the player saves the film's progress, asked from the page's video, as the newest history entry. */
    @Test
    public void v8LeavingSavesProgress() throws Exception {
        saveHistory(entry("海上琴声", "http://shop.example/movies/site/s2/f3", "60", "01%"));
        ActivityController<DisplayActivity> player = Robolectric.buildActivity(DisplayActivity.class, play("0")).setup();
        WebView web = player.get().findViewById(R.id.display_web_view);
        waitFor(() -> engine(web).getLastLoadedUrl() != null);
        // Pausing and stopping makes the player ask the page for progress through the bridge's
        // getInfoFormJs.
        player.pause().stop();
        assertTrue(engine(web).getLastLoadedUrl().startsWith("javascript:window.huaqiAndroid.getInfoFormJs("));
        // Position 1800 of duration 7200 gives 1800/7200 = 25%, stored as "25%" with the raw 1800,
        // as the newest entry at index 0.
        script(web, "getInfoFormJs", 1800, 7200);
        JSONObject saved = histories().getJSONObject(0);
        assertEquals("流浪星球", saved.getString("historyTitle"));
        assertEquals("1800", saved.getString("historyLookWhere"));
        assertEquals("25%", saved.getString("historyLookPosition"));
        assertEquals(FILM, saved.getString("movieUrl"));
        assertEquals("s1", saved.getString("btn_id"));
        assertEquals("i.png", saved.getString("historyIcon"));
        assertEquals("海上琴声", histories().getJSONObject(1).getString("historyTitle"));
    }

    /** V8: a film watched again replaces its older entry; an unstarted video (no duration) is saved as 01%. */
    @Test
    public void v8RewatchReplacesEntryAndUnstartedSavesOnePercent() throws Exception {
        // FILM already has an entry, second in the list.
        saveHistory(entry("海上琴声", "http://shop.example/movies/site/s2/f3", "60", "01%"), entry("流浪星球", FILM, "1800", "25%"));
        ActivityController<DisplayActivity> player = Robolectric.buildActivity(DisplayActivity.class, play("1800")).setup();
        WebView web = player.get().findViewById(R.id.display_web_view);
        waitFor(() -> engine(web).getLastLoadedUrl() != null);
        player.pause().stop();
        // Duration 0 means the video never started, which is stored as "01%".
        script(web, "getInfoFormJs", 0, 0);
        player.destroy();
        // Still two entries: the older FILM entry is gone and the new one is first.
        assertEquals(2, histories().size());
        assertEquals("流浪星球", histories().getJSONObject(0).getString("historyTitle"));
        assertEquals("01%", histories().getJSONObject(0).getString("historyLookPosition"));
        assertEquals("海上琴声", histories().getJSONObject(1).getString("historyTitle"));
    }

    /** V9: the old movies screen builds the same category tabs from /movies/main. */
    @Test
    public void v9OldMoviesScreenShowsCategoryTabs() {
        // The old activity is set up directly rather than through the main screen's tabs.
        MoviesActivity old = Robolectric.setupActivity(MoviesActivity.class);
        ViewPager pager = old.findViewById(R.id.movies_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("综艺", pager.getAdapter().getPageTitle(1));
        // The old screen caches under the "movies" key, not MoviesFragment's cache key.
        assertTrue(PrefersUtil.getSingle().getStrValue("movies").contains("综艺"));
    }

    // ---- helpers

    /** The signed-in main screen on its movies tab. */
    static MoviesFragment openMovies() {
        // signIn and fragment are inherited; the movies tab is opened through MoneyTest.openTab
        // with the tab id R.id.contacts.
        signIn();
        return fragment(MoneyTest.openTab(R.id.contacts).getSupportFragmentManager(), MoviesFragment.class);
    }

    /** The movies tab's pager once its categories are bound. */
    static ViewPager pager(MoviesFragment movies) {
        ViewPager pager = movies.getView().findViewById(R.id.movies_viewpager);
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    /**
     * Returns the fragment the adapter holds for position i; the cast holds while the adapter
     * hands out fragments.
     */
    static Fragment page(ViewPager pager, int i) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    /**
     * Missing banners fail with an AssertionError naming the text, rather than returning null.
     */
    static View bannerPage(ViewGroup banner, String text) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (text.equals(banner.getChildAt(i).getContentDescription())) {
                return banner.getChildAt(i);
            }
        }
        throw new AssertionError("no banner " + text);
    }

    /** The player's intent for film f1 of site s1, at this position. */
    static Intent play(String lookWhere) {
        return new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class).putExtra("url", FILM)
                .putExtra("title", "流浪星球").putExtra("btn_id", "s1").putExtra("historyIcon", "i.png")
                .putExtra("lookWhere", lookWhere);
    }

    /** The system WebView the X5 view wraps here. */
    static android.webkit.WebView system(WebView web) {
        // The cast only holds while the X5 view wraps a system WebView, as it does when no X5 core
        // is found.
        return (android.webkit.WebView) web.getView();
    }

    static ShadowWebView engine(WebView web) {
        return shadowOf(system(web));
    }

    /** The engine: the page now loaded has finished. */
    static void finished(WebView web) {
        // Progress 100 comes before onPageFinished, in the order a page engine reports them, using
        // the URL loaded last.
        engine(web).getWebChromeClient().onProgressChanged(system(web), 100);
        engine(web).getWebViewClient().onPageFinished(system(web), engine(web).getLastLoadedUrl());
    }

    /** The page's script calls a method of the app's "huaqiAndroid" bridge, on the engine's own thread. */
    static void script(WebView web, String method, Object... args) throws Exception {
        // Every declared method with that name is invoked with the same arguments; with no match
        // nothing runs.
        Object bridge = engine(web).getJavascriptInterface("huaqiAndroid");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                // Opened for reflection so the call works whatever the bridge method's visibility.
                m.setAccessible(true);
                // Runs on a new thread, as a page's script would, while get() blocks until it
                // returns, so a bridge failure surfaces as an ExecutionException in the test.
                FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, args));
                new Thread(call).start();
                call.get();
            }
        }
    }

    static JSONObject entry(String title, String url, String where, String position) {
        return new JSONObject().fluentPut("historyTitle", title).fluentPut("historyIcon", "").fluentPut("movieUrl", url)
                .fluentPut("btn_id", url.split("/")[5]).fluentPut("historyLookWhere", where).fluentPut("historyLookPosition", position);
    }

    /** Stores the watch history as the player keeps it. */
    static void saveHistory(JSONObject... entries) {
        JSONArray list = new JSONArray();
        for (JSONObject e : entries) {
            list.add(e);
        }
        // commit() writes synchronously, so the screens opened next read the seeded list.
        RuntimeEnvironment.getApplication().getSharedPreferences("lookHistory", Context.MODE_PRIVATE).edit()
                .putString("lookHistory", new JSONObject().fluentPut("moviesHistories", list).toJSONString()).commit();
    }

    /**
     * Parses the stored object and returns its moviesHistories array in stored order, newest first
     * as the player keeps it.
     */
    static JSONArray histories() {
        return JSON.parseObject(RuntimeEnvironment.getApplication().getSharedPreferences("lookHistory", Context.MODE_PRIVATE)
                .getString("lookHistory", "")).getJSONArray("moviesHistories");
    }
}
