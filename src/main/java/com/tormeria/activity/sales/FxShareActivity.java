/*
 * Promotion screen that, on open, posts the user's id and hashed password to fetch share settings.
 * It fills the user's id and phone into the returned link, shows the link and description, and
 * draws a QR code of the link with the app icon in its middle. Copy puts the link text on the
 * clipboard. Share and save both render the QR layout to a bitmap and write it to share.jpg at the
 * external storage root, and share then hands that file, the title, text and link to the one-key
 * share sheet.
 */
package com.tormeria.activity.sales;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.tormeria.R;
import com.tormeria.activity.BaseActivity;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.BitmapUtil;
import com.tormeria.util.ScreenUtility;
import com.tormeria.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class FxShareActivity extends BaseActivity {
    /**
     * The four share values stay empty strings until the request succeeds, so sharing before then
     * sends an empty title, text and link.
     */
    private String title = "";
    private String shareUrl = "";
    private String icon = "";
    private String des = "";
    private ImageView qrcodeImage;
    private TextView txtShareUrl;
    private TextView desTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fxshare);
        setToolbarTitle("我要推广");
        txtShareUrl = (TextView) findViewById(R.id.shareUrl);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_image);
        desTv = (TextView) findViewById(R.id.des);
        TextView desFooter = (TextView) findViewById(R.id.desFooter);
        desFooter.setText("用手机扫一扫二维码，注册 " + AppInfoUtil.getInstance().getAppName());

        // Integer division runs first: a 1080-pixel-wide screen gives 1080 / 3 = 360, then 720,
        // and a 1000-pixel screen gives 333, then 666. createQRImage uses the same formula for the
        // code's size.
        int leastWidth = ScreenUtility.getInstance().getScreenWidth() / 3 * 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(leastWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(4, 4, 4, 4);
        desTv.setLayoutParams(params);
        requestData();

        findViewById(R.id.fx_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("simple text", txtShareUrl.getText().toString());
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtil.show("复制成功。");
            }
        });

        findViewById(R.id.fx_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name is fixed, so each share or save overwrites the previous image.
                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "share.jpg");
                // The layout must already be measured and laid out, because createViewBitmap uses
                // its current width and height.
                Bitmap bitmap = createViewBitmap(findViewById(R.id.qrcodeLayout));
                BitmapUtil.getInstance().saveImageToGallery(context, bitmap, f.getAbsolutePath());
                showShare(title, des, f.getAbsolutePath(), shareUrl);
            }
        });

        findViewById(R.id.fx_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "share.jpg");
                Bitmap bitmap = createViewBitmap(findViewById(R.id.qrcodeLayout));
                BitmapUtil.getInstance().saveImageToGallery(context, bitmap, f.getAbsolutePath());
                ToastUtil.show("已保存到" + f.getAbsolutePath());
            }
        });
    }

    private void requestData() {
        showProgressDialog("请求数据中...");
        Map<String, String> map = new HashMap();
        map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);
        map.put("userPassword", UserDataCache.getInstance().getMD5Password());
        HttpRequest.getInstance().post("/api/sale/share", map, new HttpCallBackListener<HashMap>() {
            @Override
            public void onBack(HttpResult<HashMap> result) {
                FxShareActivity.this.cancelProgressDialog();
                // On any other code nothing is shown, and the fields keep their empty values.
                if (result.code == 1) {
                    HashMap map = result.data;
                    shareUrl = (String) map.get("url");
                    icon = (String) map.get("icon");
                    title = (String) map.get("title");
                    des = (String) map.get("message");
                    // Replaces the ${id} and ${phone} placeholders in the template with the cached
                    // user's id and phone. For example, a template ending in ?u=${id} becomes
                    // ?u=42 for user id 42.
                    shareUrl = shareUrl.replace("${id}", UserDataCache.getInstance().getUserInfo().user.id).replace("${phone}", UserDataCache.getInstance().getUserInfo().user.phone);
                    txtShareUrl.setText(shareUrl);
                    desTv.setText(des);
                    // The launcher icon is decoded fresh for each response and scaled down before
                    // it is drawn into the code.
                    Bitmap icoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
                    createQRImage(shareUrl, icoBitmap);
                }
            }
        });
    }

    // 启动分享GUI
    private void showShare(String title, String msg, String imagePath, String url) {
        ShareSDK.initSDK(this);
        // The same link serves as the title link, content link and site link. The text gets the
        // link appended after a space when the link is non-empty.
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(url);
        // text是分享文本
        // 如果url不为空,则追加
        oks.setText(!TextUtils.isEmpty(url) ? msg + " " + url : msg);

        // imagePath是图片的本地路径
        oks.setImagePath(imagePath);

        oks.setUrl(url);

        // site是分享此内容的网站名称
        oks.setSite(AppInfoUtil.getInstance().getAppName());
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);

        // 启动分享GUI
        oks.show(FxShareActivity.this);
    }

    /**
     * Draws the view as it currently appears into a new ARGB bitmap of its size.
     * Bitmap.createBitmap throws if the width or height is zero, so the view must have been laid
     * out.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    private static final int IMAGE_HALFWIDTH = 48;// 二维码中心图片宽度的一半

    private void createQRImage(String url, Bitmap icoBitmap) {
        // Only a non-null icon is scaled; a null icon leaves the whole square to the code.
        if (icoBitmap != null) {
            icoBitmap = zoomBitmap(icoBitmap, IMAGE_HALFWIDTH);// 缩放图片
        }
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        // 保证二维码不被遮挡
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置编码

        try {
            int leastWidth = ScreenUtility.getInstance().getScreenWidth() / 3 * 2;
            // The encoder is asked for a square of the given size. Reading the width and height
            // back from the matrix keeps the pixel loops matched to what it returned.
            BitMatrix matrix = new MultiFormatWriter().encode(url,
                    BarcodeFormat.QR_CODE, leastWidth, leastWidth, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // Pixels strictly within IMAGE_HALFWIDTH of the centre take the icon's pixel instead
            // of the code's. With a 720-pixel matrix, halfW is 360, so x runs from 313 to 407 and
            // maps to icon columns x - 360 + 48 = 1 to 95. That range lies inside the 96-pixel
            // icon from zoomBitmap, and column and row 0 of the icon are never used.
            int halfW = width / 2;
            int halfH = height / 2;
            // The buffer is row-major: pixel (x, y) sits at y * width + x, which is the layout
            // setPixels expects with a stride of width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {

                    // 该区域为二维码图片
                    if (icoBitmap != null
                            && x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH
                            && y < halfH + IMAGE_HALFWIDTH) {
                        // 取二维码下图片的对应点颜色值
                        pixels[y * width + x] = icoBitmap.getPixel(x - halfW
                                + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else {
                        // 设置二维码图片颜色值
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = Color.BLACK;
                        } else {
                            // 可以为其他颜色
                            pixels[y * width + x] = Color.WHITE;
                        }
                    }
                }
            }

            Bitmap bmp = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);
            qrcodeImage.setImageBitmap(bmp);

        } catch (WriterException e) {
            // If encoding fails, the stack trace is printed and the image view keeps whatever it
            // showed before.
            e.printStackTrace();
        }
    }

    /***
     * 图片的缩放方法
     * 
     * @param bgimage   ：源图片资源
     * @param halfWidth ：缩放后宽高的一半
     * @return 缩放后的图片
     */
    private Bitmap zoomBitmap(Bitmap bgimage, int halfWidth) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        // Floats make 2 * halfWidth / width a float division; with ints, 96 / 144 would truncate
        // to 0.
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放比例
        float sx = 2 * halfWidth / width;
        // Each axis is scaled separately to exactly 2 * halfWidth, so a non-square icon is
        // stretched. For example, a 144 x 144 icon gives 96 / 144 ≈ 0.67 on both axes.
        float sy = 2 * halfWidth / height;
        // 计算宽高缩放率
        matrix.setScale(sx, sy);
        // 缩放图片动作
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height,
                matrix, false);
    }
}
