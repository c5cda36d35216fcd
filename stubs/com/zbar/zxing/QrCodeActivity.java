// Stand-in for the camera QR-code scanner screen: there is no camera here, so it says so and closes without a result (RESULT_CANCELED).
package com.zbar.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class QrCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "未检测到摄像头，无法扫描二维码", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
