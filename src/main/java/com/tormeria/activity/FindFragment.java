/*
 * Builds a screen from the find section of the cached app config: an optional title, a scrolling
 * text strip, an image carousel, and one titled grid per module. Tapping a grid cell opens a web
 * page, the wallet or the recharge screen, or shows a call prompt, depending on the cell's type
 * string. onViewCreated stores the config in findConfigInfo, which bindBanners and the click
 * listeners read later. Carousel autoplay and text scrolling start in onResume and stop in onStop.
 * Dialogs built by showAlertDialog are kept in alertDialog so that button listeners can dismiss
 * them.
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeria.BaseFragment;
import com.tormeria.R;
import com.tormeria.activity.adapter.SimpleGridViewAdapter;
import com.tormeria.activity.view.textview.MyTextView;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpRequest;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.ScreenUtility;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment {
    private Toolbar toolbar;
    private TextView titlebarTv;
    private MyTextView ledTextView;
    private Banner banner;
    private LinearLayout content;
    /**
     * Holds the most recently built dialog. Each showAlertDialog call replaces it, and listeners
     * dismiss whatever it refers to when the click happens, not the dialog that existed when they
     * were created.
     */
    public AlertDialog alertDialog;
    /**
     * Set in onViewCreated. The banner and grid listeners read it later, so it must be assigned
     * before either can fire.
     */
    private AppConfigInfo.FindConfigInfo findConfigInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored before inflation because module inflation, the adapters and every Intent built
        // later use this context.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_find, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes AppCache already holds a config whose find_config, modules and find_imgs are
        // present. Each field below is dereferenced directly.
        findConfigInfo = AppCache.getInstance().getAppConfigInfo().find_config;
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        banner = (Banner) view.findViewById(R.id.ad_view);
        ledTextView = (MyTextView) view.findViewById(R.id.ledTextView);
        content = (LinearLayout) view.findViewById(R.id.content);
        // When the title is empty, the toolbar keeps whatever title the layout gives it.
        if (!TextUtils.isEmpty(findConfigInfo.title))
            toolbar.setTitle(findConfigInfo.title);
        // Empty text hides the strip, but init still runs below, so startScroll in onResume is
        // always preceded by init.
        if (TextUtils.isEmpty(findConfigInfo.led)) {
            ledTextView.setVisibility(View.GONE);
        } else {
            ledTextView.setText(findConfigInfo.led);
            ledTextView.setVisibility(View.VISIBLE);
        }
        ledTextView.init(getActivity().getWindowManager());
        bindBanners();
        // Counts modules so the last one can be spotted. With three modules, count becomes 3 on
        // the third pass, which equals size().
        int count = 0;
        for (AppConfigInfo.Module module : findConfigInfo.modules) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_find, null);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            GridView gridView = (GridView) itemView.findViewById(R.id.gridView);
            gridView.setBackgroundColor(getResources().getColor(R.color.white_pressed));
            title.setVisibility(TextUtils.isEmpty(module.title) ? View.GONE : View.VISIBLE);
            title.setText(module.title);
            // The adapter and the click listener get the same features list, so a grid position
            // selects the same Feature in both.
            SimpleGridViewAdapter adapter = new SimpleGridViewAdapter(context, module.features);
            gridView.setAdapter(adapter);
            itemClick(gridView, module.features);
            count++;
            // Only the last module's divider is reset to a 1px full-width line with no margins.
            // Earlier modules keep the divider parameters from item_find.
            if (count == findConfigInfo.modules.size()) {
                View line = itemView.findViewById(R.id.line);
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                lineParams.setMargins(0, 0, 0, 0);
                line.setLayoutParams(lineParams);

            }
            content.addView(itemView);
        }
    }

    private void bindBanners() {
        List<String> images = new ArrayList<>();
        // Image URLs are added in find_imgs order, so the carousel index passed to OnBannerClick
        // maps straight back to find_imgs.get(i).
        for (AppConfigInfo.AdImg adImg : findConfigInfo.find_imgs) {
            images.add(adImg.img);
        }
        // Paths arrive as Object but are always the Strings collected above, so the cast holds.
        // Loading is delegated to the shared Universal Image Loader instance.
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage((String) path, imageView);
            }
        });
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        banner.setImages(images);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                Intent intentWeb = new Intent(context, WebViewActivity.class);
                intentWeb.putExtra("title", "商家推荐");
                intentWeb.putExtra("url", findConfigInfo.find_imgs.get(i).url);
                startActivity(intentWeb);
            }
        });
        // start() is called only after the loader, style, images and listener are set, so the
        // carousel is configured when it begins.
        banner.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onStop rather than onPause, so autoplay and scrolling continue while the
        // fragment is paused but still visible.
        banner.startAutoPlay();
        ledTextView.startScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
        ledTextView.stopScroll();
    }

    /**
     * Chooses an action from the feature's type string. Unrecognised types fall through every
     * branch and do nothing. A type match is case-sensitive because equals is used.
     */
    private void itemClick(GridView gridView, final List<AppConfigInfo.Feature> features) {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                AppConfigInfo.Feature item = features.get(position);
                if ("url".equals(item.type)) {
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", item.text);
                    intent.putExtra("url", item.url);
                    startActivity(intent);
                } else if ("money".equals(item.type)) {
                    intent = new Intent(context, WalletActivity.class);
                    startActivity(intent);
                } else if ("card_recharge".equals(item.type)) {
                    intent = new Intent(context, RechargeActivity.class);
                    startActivity(intent);
                } else if ("recharge".equals(item.type)) {
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", item.text);
                    // Built as domain + "/app/recharge/" + appId + "/" + phone. For example, appId
                    // 7 and phone 555 give D/app/recharge/7/555. This needs logged-in user info in
                    // UserDataCache.
                    String url = HttpRequest.getInstance().getApiDomain() + "/app/recharge/" + AppInfoUtil.getInstance().getAppId() + "/" + UserDataCache.getInstance().getUserInfo().user.phone;
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if ("hotline".equals(item.type)) {
                    // Declared final so the nested click and permission callbacks can capture it.
                    // Appending "" turns a null number into the text "null" for the dialog title.
                    final String phone = AppCache.getInstance().getAppConfigInfo().service_phone;
                    // Uses the short overload, which adds a cancel button that dismisses the
                    // dialog.
                    showAlertDialog(phone + "", "", "呼叫", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses the prompt before requesting permission. The cast requires
                            // the host activity to be a MainActivity.
                            if (null != alertDialog) {
                                alertDialog.dismiss();
                                ((MainActivity) getActivity()).requestPermission("是否现在呼叫服务热线",Manifest.permission.CALL_PHONE, new BaseActivity.PermissionCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        // Checked again because starting ACTION_CALL needs
                                        // CALL_PHONE granted. If it is not granted, the tap ends
                                        // silently.
                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                        context.startActivity(callIntent);
                                    }
                                });
                            }
                        }
                    });
                } else if ("guide".equals(item.type)) {
                    // The help page is keyed by the OEM id, unlike the recharge page, which uses
                    // the app id and the user's phone.
                    String url = HttpRequest.getInstance().getApiDomain() + "/app/" + AppInfoUtil.getInstance().getOemId() + "/help";
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", item.text);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Inflates custom_dialog, fills its title, content and buttons, then shows it at a fixed
     * width. The button listeners are responsible for dismissing the dialog. Neither button
     * dismisses it automatically.
     */
    public void showAlertDialog(String title, String content, String confirmButton, View.OnClickListener confirmListener, String cancelButton, View.OnClickListener mCancelListener, boolean isCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View layout = View.inflate(getActivity(), R.layout.custom_dialog, null);
        TextView mTitleTv = (TextView) layout.findViewById(R.id.title);
        mTitleTv.setText(title);
        TextView mContentTv = (TextView) layout.findViewById(R.id.dialog_content);
        // Empty or null content removes the content view entirely instead of leaving a blank gap.
        if (!TextUtils.isEmpty(content)) {
            mContentTv.setText(content);
        } else {
            mContentTv.setVisibility(View.GONE);
        }
        TextView mConfirmBtn = (TextView) layout.findViewById(R.id.btn_comfirm);
        mConfirmBtn.setText(confirmButton);
        mConfirmBtn.setOnClickListener(confirmListener);
        TextView mCancelBtn = (TextView) layout.findViewById(R.id.btn_cancel);
        mCancelBtn.setText(cancelButton);
        View line = layout.findViewById(R.id.line);
        mCancelBtn.setOnClickListener(mCancelListener);
        // The cancel button and its divider line are shown or hidden together, so a single-button
        // dialog has no stray separator.
        if (isCancel) {
            mCancelBtn.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            mCancelBtn.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        builder.setView(layout);
        alertDialog = builder.create();
        alertDialog.show();

        // Window attributes are changed after show(). The width is 250dp converted to pixels
        // through dip2px.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = ScreenUtility.getInstance().dip2px(250.0F);
        // A transparent window background leaves only the custom layout visible around the
        // content.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Convenience form with a fixed cancel label and a cancel button that is always visible. That
     * button dismisses alertDialog, which by then refers to the dialog this call creates.
     */
    public void showAlertDialog(String title, String content, String confirmButton, View.OnClickListener confirmListener) {
        showAlertDialog(title, content, confirmButton, confirmListener, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        }, true);
    }
}
