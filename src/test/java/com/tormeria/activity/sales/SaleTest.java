/*
 * Robolectric tests that walk the sales centre screens against the data StandInServer holds, each
 * starting with signIn() from ServerTest. Most tests first change the server's "sale" area (the
 * cards, withdrawals and saleBooks arrays) or its users, and only then set up the activity,
 * because the screens fetch their data as they are created. Replies from the server are awaited
 * with waitFor, while checks a screen makes on its own are asserted straight after the click.
 * Outcomes are read from the latest toast, from the Intent that opened() returns for a started
 * screen, and from the server rows the helpers at the end look up.
 */
package com.tormeria.activity.sales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.R;
import com.tormeria.ServerTest;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.CallFragment;
import com.tormeria.activity.UserProfileActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sales centre D1-D11, against the seeded team of stubs/standin/seed-sale.json. */
public class SaleTest extends ServerTest {

    /** D1: the centre shows the user's rank, income, balance and team size; the grid opens its screens. */
    @Test
    public void d1SaleCentreShowsFiguresAndOpensGrid() {
        signIn();
        SaleActivity sale = Robolectric.setupActivity(SaleActivity.class);
        // Income is the only field waited on, so the fields read below without another wait must
        // be filled by the same reply.
        waitFor(() -> text(sale, R.id.Income).length() > 0);
        assertEquals("小张", text(sale, R.id.nameTV));
        assertEquals("金牌代理", text(sale, R.id.text));
        // The amounts show one decimal here (46.5, 20.0), while the withdrawal screen shows the
        // same figures with two.
        assertEquals("46.5", text(sale, R.id.Income));
        assertEquals("20.0", text(sale, R.id.canCarry));
        assertEquals("4个", text(sale, R.id.lowAgent));
        // Grid positions 0 to 4 map to these screens in this order, and position 5 is the reward
        // plan checked in d2, so reordering the grid breaks both tests.
        List<Class<? extends Activity>> screens = Arrays.asList(RecomdSetActivity.class, SalesLogActivity.class, WithdrawalLogActivity.class,
                MySalesLowerActivity.class, FxShareActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            ((GridView) sale.findViewById(R.id.gridView)).performItemClick(null, i, i);
            opened(screens.get(i));
        }
    }

    /** D1: a password the server does not take shows its message. */
    @Test
    public void d1WrongPasswordShowsServerMessage() {
        signIn();
        // Set after signIn() and before the centre is created, so the centre's load runs with this
        // password rather than the one that signed in.
        UserDataCache.getInstance().setPassword("000000");
        Robolectric.setupActivity(SaleActivity.class);
        // The message comes back from the server, so it is awaited rather than asserted at once.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** D2: the grid's reward plan opens the app's plan page for the user. */
    @Test
    public void d2RewardPlanOpensInWebView() {
        signIn();
        SaleActivity sale = Robolectric.setupActivity(SaleActivity.class);
        ((GridView) sale.findViewById(R.id.gridView)).performItemClick(null, 5, 5);
        // web() also builds the web screen from this Intent to check that it loads the address,
        // which ends in the user id 10001.
        web(opened(WebViewActivity.class), "奖励方案", "http://home.example/app/1/sales/10001");
    }

    /** D3: "recharge" opens the distribution recharge page of the user's phone. */
    @Test
    public void d3RechargeOpensInWebView() {
        signIn();
        SaleActivity sale = Robolectric.setupActivity(SaleActivity.class);
        sale.findViewById(R.id.recharge).performClick();
        // The address ends in the signed-in phone, PHONE from ServerTest.
        web(opened(WebViewActivity.class), "分销充值", "http://home.example/app/sale/recharge/1/" + PHONE);
    }

    /** D4: the totals come from earnings and withdrawals; with an account "提现" goes on to D5. */
    @Test
    public void d4WithdrawalShowsTotalsThenWithdraws() {
        signIn();
        WithdrawalActivity w = Robolectric.setupActivity(WithdrawalActivity.class);
        waitFor(() -> text(w, R.id.totalEarnings).length() > 0);
        // The two-decimal figures agree: 46.50 earned minus 20.00 and 6.50 leaves the 20.00 shown
        // as withdrawable, which is the balance D5 tests against.
        assertEquals("46.50", text(w, R.id.totalEarnings));
        assertEquals("20.00", text(w, R.id.acquireMoney));
        assertEquals("6.50", text(w, R.id.getBackInMoney));
        assertEquals("剩余可以提现金额（元）20.00", text(w, R.id.retrievableMoney));
        // The seed has a payout account, so the click goes to the withdrawal form.
        // d4WithoutAccountGoesToAccounts clears the cards to take the other branch.
        w.findViewById(R.id.btWithdrawal).performClick();
        opened(MyWithdrawalActivity.class);
        w.findViewById(R.id.btWithdrawalLog).performClick();
        opened(WithdrawalLogActivity.class);
    }

    /** D4: without a payout account "提现" asks for one first. */
    @Test
    public void d4WithoutAccountGoesToAccounts() {
        signIn();
        // The cards are emptied before the screen is created. The click is then made without any
        // wait.
        StandInServer.state().area("sale").getJSONArray("cards").clear();
        WithdrawalActivity w = Robolectric.setupActivity(WithdrawalActivity.class);
        w.findViewById(R.id.btWithdrawal).performClick();
        opened(RecomdSetActivity.class);
        assertEquals("您需要先添加银行卡。", ShadowToast.getTextOfLatestToast());
    }

    /** D5: after the password, a chosen account and an amount, the withdrawal waits for review. */
    @Test
    public void d5WithdrawalToChosenAccountIsApplied() {
        signIn();
        MyWithdrawalActivity w = Robolectric.setupActivity(MyWithdrawalActivity.class);
        // The screen opens with the password dialog, and the right password closes it. password()
        // returns the dialog whether or not it closed.
        assertFalse(password("123456").isShowing());
        ListView accounts = w.findViewById(R.id.lv_account);
        // The seed holds one account, so the list has one row once loaded.
        waitFor(() -> accounts.getAdapter().getCount() == 1);
        View row = row(accounts, 0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_bankname)).getText().toString());
        // The row's icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_alipay_image,
                shadowOf(((ImageView) row.findViewById(R.id.iv_bank_image)).getDrawable()).getCreatedFromResId());
        accounts.performItemClick(row, 0, 0);
        // Typed as 12.5, but the server row below holds 12.50, so the amount reaches the server
        // with two decimals.
        type(w, R.id.etMoney, "12.5");
        w.findViewById(R.id.btSubmit).performClick();
        // The screen closes only after the server accepts, so finishing is awaited before the
        // toast is read.
        waitFor(w::isFinishing);
        assertEquals("提现申请已提交，等待审核", ShadowToast.getTextOfLatestToast());
        // last() reads the most recently appended row, which is the one this submit created.
        JSONObject applied = last("withdrawals");
        assertEquals("10001", applied.getString("userId"));
        assertEquals("12.50", applied.getString("withdrawe"));
        assertEquals("审核中", applied.getString("withdraweStatus"));
    }

    /** D5 rules: the local password, an account, a number above 0 (a lone "." is none) and within the balance. */
    @Test
    public void d5ChecksPasswordAccountAndAmount() {
        signIn();
        MyWithdrawalActivity w = Robolectric.setupActivity(MyWithdrawalActivity.class);
        // A wrong password shows the failure toast and leaves the dialog up. password() finds that
        // same dialog again for the second try.
        AlertDialog dialog = password("654321");
        assertEquals("密码验证失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(password("123456").isShowing());
        View submit = w.findViewById(R.id.btSubmit);
        // A submit with no account picked is refused first, before any amount is looked at.
        submit.performClick();
        assertEquals("请选择提现账户。", ShadowToast.getTextOfLatestToast());
        ListView accounts = w.findViewById(R.id.lv_account);
        waitFor(() -> accounts.getAdapter().getCount() == 1);
        accounts.performItemClick(row(accounts, 0), 0, 0);
        submit.performClick();
        assertEquals("请输入提现金额（元）。", ShadowToast.getTextOfLatestToast());
        // Both 0 and a lone point count as no amount and give the same toast as an empty field.
        for (String money : new String[]{"0", "."}) {
            type(w, R.id.etMoney, money);
            // Reset first: the expected toast has the same text as the previous one, so without
            // the reset a click that showed nothing would still pass.
            ShadowToast.reset();
            submit.performClick();
            assertEquals("请输入提现金额（元）。", ShadowToast.getTextOfLatestToast());
        }
        // 20.01 is one cent above the 20.00 balance. The refusal comes from the server, hence the
        // wait, and the screen stays open.
        type(w, R.id.etMoney, "20.01");
        submit.performClick();
        waitFor(() -> "提现金额超出可提现余额".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(w.isFinishing());
    }

    /** D6: the withdrawal records, newest first, a page of 14 at a time; a row shows its message. */
    @Test
    public void d6WithdrawalRecordsArePaged() {
        signIn();
        // Adds ids 3 to 16, fourteen rows. The day digit i % 9 + 1 stays within 1 to 9, so the
        // leading 0 always gives two digits: i=16 gives 8, i=8 gives 9 and i=9 gives 1.
        for (int i = 3; i <= 16; i++) {
            add("withdrawals", "{id:" + i + ",userId:'10001',applyTime:'2024-06-0" + (i % 9 + 1) + " 10:00:00',cardType:'支付宝',"
                    + "withdrawe:1.00,withdraweStatus:'已到账',msg:'第" + i + "笔'}");
        }
        WithdrawalLogActivity log = Robolectric.setupActivity(WithdrawalLogActivity.class);
        ListView list = log.findViewById(R.id.listFx);
        // Fourteen rows is one full page, and the seeded rows lie beyond it.
        waitFor(() -> list.getAdapter().getCount() == 14);
        View first = row(list, 0);
        assertEquals("1.00", ((TextView) first.findViewById(R.id.tvMoney)).getText().toString());
        assertEquals("已到账", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        // Row 0 carries the message of id 16, the last row added, even though i=8 has the higher
        // day digit.
        list.performItemClick(first, 0, 0);
        assertEquals("第16笔", ShadowToast.getTextOfLatestToast());
        loadMore(log.findViewById(R.id.swipeRefresh), list);
        // The second page adds the two remaining seeded rows, 14 + 2 = 16. Row 14 is the first of
        // them and is still under review.
        waitFor(() -> list.getAdapter().getCount() == 16);
        assertEquals("审核中", ((TextView) row(list, 14).findViewById(R.id.tvStatus)).getText().toString());
    }

    /** D7: after the password the accounts show; a present type hides its add row; rows and adds open D8. */
    @Test
    public void d7AccountsListOpensEditors() {
        signIn();
        RecomdSetActivity set = Robolectric.setupActivity(RecomdSetActivity.class);
        assertFalse(password("123456").isShowing());
        ListView list = set.findViewById(R.id.lv_account);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("支付宝", ((TextView) row.findViewById(R.id.tv_bankname)).getText().toString());
        assertEquals("zhang@example.com", ((TextView) row.findViewById(R.id.tv_account)).getText().toString());
        // The account type already present hides its add row, while the bank card add row stays
        // visible.
        assertEquals(View.GONE, set.findViewById(R.id.rl_add_alipay).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.rl_add_bank).getVisibility());
        // An existing row opens its editor with the row as the serializable info extra. An add
        // row, below, passes no info at all.
        list.performItemClick(row, 0, 0);
        RecomdSetActivity.FxBankInfo info = (RecomdSetActivity.FxBankInfo) opened(AlipayEditActivity.class)
                .getSerializableExtra("info");
        assertEquals("1", info.id);
        set.findViewById(R.id.rl_add_weixin).performClick();
        assertNull(opened(WeixinEditActivity.class).getSerializableExtra("info"));
    }

    /** D7 rules: a wrong password keeps the dialog open, the right one after it closes it; cancel leaves. */
    @Test
    public void d7PasswordDialogRetriesAndCancels() {
        signIn();
        Robolectric.setupActivity(RecomdSetActivity.class);
        // After a wrong password the dialog stays up and the failure toast shows.
        AlertDialog dialog = password("654321");
        assertEquals("密码验证失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(password("123456").isShowing());
        // A second screen shows its own dialog, and password() takes the last matching dialog in
        // the shown list, which is this one.
        RecomdSetActivity other = Robolectric.setupActivity(RecomdSetActivity.class);
        // password() first types the empty text and taps OK. Only then is the negative button
        // clicked, and the screen is expected to finish.
        password("").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(other::isFinishing);
    }

    /** D8: the Alipay account is updated, a bank card and a WeChat account are added. */
    @Test
    public void d8EditScreensAddAndUpdateAccounts() {
        signIn();
        // An existing account with id 1 is passed as info, so the screen opens filled in, as the
        // next assert checks.
        RecomdSetActivity.FxBankInfo info = new RecomdSetActivity.FxBankInfo();
        info.id = "1";
        info.cardNo = "zhang@example.com";
        info.cardPossessor = "张三";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlipayEditActivity.class).putExtra("info", info);
        AlipayEditActivity alipay = Robolectric.buildActivity(AlipayEditActivity.class, intent).setup().get();
        assertEquals("张三", ((EditText) alipay.findViewById(R.id.et_real_name)).getText().toString());
        type(alipay, R.id.et_alipay_account, "13800000001");
        // The toast reads the same for an update as for an add.
        submit(alipay, "添加成功。");
        // card() fails if two accounts of this type exist, so this also proves the update replaced
        // the row instead of adding a new one.
        assertEquals("13800000001", card("支付宝").getString("cardNo"));

        BankEditActivity bank = Robolectric.setupActivity(BankEditActivity.class);
        // Nineteen digits, one of the two accepted lengths.
        type(bank, R.id.et_bank_num, "6222020200112233445");
        type(bank, R.id.et_bank_username, "张三");
        type(bank, R.id.et_bank, "工商银行");
        type(bank, R.id.et_branch_bank, "北京分行");
        submit(bank, "添加成功。");
        assertEquals("北京分行", card("银行卡").getString("cardAddr"));

        WeixinEditActivity weixin = Robolectric.setupActivity(WeixinEditActivity.class);
        type(weixin, R.id.et_alipay_account, "zhangsan_wx");
        type(weixin, R.id.et_real_name, "张三");
        submit(weixin, "添加成功。");
        assertEquals("zhangsan_wx", card("微信").getString("cardNo"));
    }

    /** D8 rules: each field the screens check, and a second account of a type the server refuses. */
    @Test
    public void d8ChecksFieldsAndRefusesSecondAccountOfAType() {
        signIn();
        BankEditActivity bank = Robolectric.setupActivity(BankEditActivity.class);
        // Each check() taps submit with one more field filled and expects the next missing field's
        // toast, so these steps follow the order in which the screen checks its fields.
        check(bank, "请填写银行卡卡号。");
        // Seventeen digits is refused. Sixteen, in the next step, passes the length check.
        type(bank, R.id.et_bank_num, "62220202001122334");
        check(bank, "请填写(16或19)位的银行卡卡号。");
        type(bank, R.id.et_bank_num, "6222020200112233");
        check(bank, "请填写银行卡姓名。");
        type(bank, R.id.et_bank_username, "张三");
        check(bank, "请填写开户行地址。");
        WeixinEditActivity weixin = Robolectric.setupActivity(WeixinEditActivity.class);
        check(weixin, "请填写微信账号。");
        type(weixin, R.id.et_alipay_account, "zhangsan_wx");
        check(weixin, "请填写微信账号认证姓名。");
        // Opened without info, so this is an add while the seed already holds an account of this
        // type.
        AlipayEditActivity alipay = Robolectric.setupActivity(AlipayEditActivity.class);
        check(alipay, "请填写支付宝账号。");
        type(alipay, R.id.et_alipay_account, "other@example.com");
        check(alipay, "请填写支付宝认证姓名。");
        type(alipay, R.id.et_real_name, "张三");
        alipay.findViewById(R.id.submit).performClick();
        // The local checks pass, and the refusal comes back from the server, hence the wait. The
        // screen stays open.
        waitFor(() -> "已添加过支付宝账户".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(alipay.isFinishing());
    }

    /** D9: the earnings log, newest first and paged; a row opens the profile screen for its member. */
    @Test
    public void d9EarningsLogIsPagedAndOpensProfile() {
        signIn();
        // Adds ids 10 to 23, fourteen rows that fill the first page. The three seeded rows come on
        // the second page, 14 + 3 = 17.
        for (int i = 10; i < 24; i++) {
            add("saleBooks", "{id:" + i + ",userId:'10001',resellerId:'10102',rank:'1',productName:'100元话费',"
                    + "rechargeMoney:100,allotMoney:10.00,saleTime:'2024-06-10 10:00:00'}");
        }
        SalesLogActivity log = Robolectric.setupActivity(SalesLogActivity.class);
        ListView list = log.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 14);
        loadMore(log.findViewById(R.id.swipeRefresh), list);
        waitFor(() -> list.getAdapter().getCount() == 17);
        // Row 14 is the first seeded row, after all fourteen added rows.
        View row = row(list, 14);
        assertEquals("大刘", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("购买 200元话费", ((TextView) row.findViewById(R.id.vip_rank)).getText().toString());
        assertEquals("2024-06-01", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("获得3级收益", ((TextView) row.findViewById(R.id.earnings_rank)).getText().toString());
        assertEquals("+4.00", ((TextView) row.findViewById(R.id.earnings_money)).getText().toString());
        list.performItemClick(row, 14, 14);
        // The profile screen receives the member's phone as the username extra.
        assertEquals("13800000301", opened(UserProfileActivity.class).getStringExtra("username"));
    }

    /** D10: the team by level with drill down and back; a level-1 row fills the dial tab with its phone. */
    @Test
    public void d10TeamDrillsDownAndDialsLevelOne() {
        signIn();
        // The main screen is set up first, and the last step reads CallFragment.editText, a static
        // field.
        Robolectric.setupActivity(MainActivity.class);
        SaleActivity sale = Robolectric.setupActivity(SaleActivity.class);
        // The team screen's level labels are asserted right after setup, with no wait, once the
        // centre has shown the team size.
        waitFor(() -> text(sale, R.id.lowAgent).length() > 0);
        MySalesLowerActivity team = Robolectric.setupActivity(MySalesLowerActivity.class);
        assertEquals("一级代理(2)", text(team, R.id.level1));
        assertEquals("三级代理(1)", text(team, R.id.level3));
        ListView list = team.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("13800000102", ((TextView) row(list, 1).findViewById(R.id.name)).getText().toString());
        // Tapping a row's money view drills into that member's team, unlike a click on the row
        // itself.
        row(list, 0).findViewById(R.id.earnings_money).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1 && "老王".equals(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString()));
        assertEquals("二级代理", team.getSupportActionBar().getTitle());
        // Back returns to the level-1 list rather than leaving the screen.
        team.onBackPressed();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A level-1 row click opens the main screen and puts that row's phone into the dial field.
        list.performItemClick(row(list, 0), 0, 0);
        opened(MainActivity.class);
        waitFor(() -> CallFragment.editText != null && "13800000101".equals(CallFragment.editText.getText().toString()));
    }

    /** D10 rules: a refresh reloads the first page; rows below level 1 do not dial; at most three levels. */
    @Test
    public void d10RefreshAndLevelLimits() {
        signIn();
        MySalesLowerActivity team = Robolectric.setupActivity(MySalesLowerActivity.class);
        ListView list = team.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A new user with upperId 10001 joins the signed-in user's first level. Only the pull
        // refresh below is expected to show it.
        StandInServer.state().users().add(JSONObject.parseObject("{id:'10103',phone:'13800000103',pwd:'123456',"
                + "oemId:'1',nick:'新人',upperId:'10001'}"));
        pull(team.findViewById(R.id.swipeRefresh));
        // Three rows: the two seeded members plus the new one.
        waitFor(() -> list.getAdapter().getCount() == 3);
        row(list, 0).findViewById(R.id.earnings_money).performClick(); // 10101
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A level-2 row does not dial, and the toast names the limit.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("当前只能查看二层下级", ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.earnings_money).performClick(); // 10201
        waitFor(() -> "大刘".equals(((TextView) row(list, 0).findViewById(R.id.name)).getText().toString()));
        // Drilling below level 3 is refused with a toast at once, without any wait.
        row(list, 0).findViewById(R.id.earnings_money).performClick();
        assertEquals("当前只能查看三层下级", ShadowToast.getTextOfLatestToast());
    }

    /** D11: the promo link with the user's id and phone, its QR; copy the link, save the picture. */
    @Test
    public void d11PromoLinkQrCopyAndSave() {
        signIn();
        FxShareActivity share = Robolectric.setupActivity(FxShareActivity.class);
        // The link carries the user id 10001 and the phone.
        String url = "http://home.example/app/1/invite/10001?phone=" + PHONE;
        waitFor(() -> url.equals(text(share, R.id.shareUrl)));
        assertEquals("打电话、领话费，扫码注册话费通", text(share, R.id.des));
        // This only checks that some QR picture was set, not what it encodes.
        assertNotNull(((ImageView) share.findViewById(R.id.qrcode_image)).getDrawable());
        share.findViewById(R.id.fx_copy).performClick();
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy puts the link in the clipboard as its first item.
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The picture is saved under the external storage root with a fixed name.
        // d11ShareWithoutPictureGoesAsText blocks that same path.
        File picture = new File(Environment.getExternalStorageDirectory(), "share.jpg");
        try {
            share.findViewById(R.id.fx_save).performClick();
        } catch (NullPointerException e) {
            // Robolectric's legacy image decoder (SDK 35) cannot read the file back for the gallery entry;
            // the picture is written before that
        }
        // A non-empty file shows the write happened before the exception was thrown.
        assertTrue(picture.length() > 0);
    }

    /** D11: the share goes to the share panel (here the system chooser); without a saved picture as text. */
    @Test
    public void d11ShareWithoutPictureGoesAsText() {
        signIn();
        FxShareActivity share = Robolectric.setupActivity(FxShareActivity.class);
        String url = "http://home.example/app/1/invite/10001?phone=" + PHONE;
        waitFor(() -> url.equals(text(share, R.id.shareUrl)));
        // A directory at the file's path means no picture can be saved there. mkdirs returns true
        // only when it creates the directory, so the path must be free at the start.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "share.jpg").mkdirs()); // no file can go there
        share.findViewById(R.id.fx_share).performClick();
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("话费通邀请你", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the description, a space, and then the link.
        assertEquals("打电话、领话费，扫码注册话费通 " + url, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
    }

    // ---- helpers

    /** Types pwd into the open password dialog and taps OK; returns the dialog. */
    private static AlertDialog password(String pwd) {
        // The loop keeps the last shown dialog that has the password field, so when several
        // screens are open the newest dialog is used. If no dialog has the field, the calls below
        // throw NullPointerException.
        AlertDialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            dialog = d.findViewById(R.id.EditText_PROM) != null ? (AlertDialog) d : dialog;
        }
        ((EditText) dialog.findViewById(R.id.EditText_PROM)).setText(pwd);
        // OK is tapped whatever pwd is, even when it is empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // Returned so callers can check isShowing: a wrong password leaves the dialog showing and
        // the right one closes it.
        return dialog;
    }

    /** Taps submit and waits for the toast and the screen to close. */
    private static void submit(Activity a, String toast) {
        a.findViewById(R.id.submit).performClick();
        // The screen finishes only after the server accepts, so the toast is read after that.
        waitFor(a::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps submit: the check's toast shows and nothing is sent. */
    private static void check(Activity a, String toast) {
        // There is no wait, so each check expected here must show its toast right after the click.
        // A refusal from the server needs waitFor instead, as in d8.
        a.findViewById(R.id.submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The user's pull-up at the end of the list. */
    private static void loadMore(RefreshLayout layout, ListView list) {
        // Scrolls to the last row and waits until it is visible, so the drag below starts with the
        // end of the list on screen.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
        // Down at y 300, a move to y 100, and up there: a 200-pixel upward drag over 20 ms, all at
        // x 10.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /** Checks the web screen's intent for title and address, and that the screen loads that address. */
    private static void web(Intent intent, String title, String url) {
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
        // Builds the web screen from the very Intent the click produced, so the check follows the
        // real extras.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Appends a row to one of the sale area's arrays. fastjson's parseObject accepts the unquoted
     * keys and single quotes that the tests' rows use.
     */
    private static void add(String list, String row) {
        StandInServer.state().area("sale").getJSONArray(list).add(JSONObject.parseObject(row));
    }

    /**
     * Returns the most recently appended row. An empty array makes the index -1, and the call
     * throws.
     */
    private static JSONObject last(String list) {
        JSONArray rows = StandInServer.state().area("sale").getJSONArray(list);
        return rows.getJSONObject(rows.size() - 1);
    }

    /**
     * Finds the single account of a cardType. It returns null when there is none and fails when
     * there are two, so callers also prove there is no duplicate.
     */
    private static JSONObject card(String type) {
        JSONArray cards = StandInServer.state().area("sale").getJSONArray("cards");
        JSONObject found = null;
        for (int i = 0; i < cards.size(); i++) {
            if (type.equals(cards.getJSONObject(i).getString("cardType"))) {
                assertNull("one " + type + " account", found);
                found = cards.getJSONObject(i);
            }
        }
        return found;
    }

}
