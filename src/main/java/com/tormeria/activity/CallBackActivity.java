/*
 * Shows the screen for a server-placed callback. It checks and normalizes the dialed number, then
 * plays a ringback tone: a configured URL is prepared asynchronously, and the bundled tone is used
 * when none is configured or loading fails. It also shows the contact name and an optional ad,
 * then posts the callback request. When the server answers, the status text is filled in, the
 * message is handed to PhoneReceiver and its listener is registered. The ICALLState callbacks stop
 * the tone on ringing, relabel the button on off-hook and close the screen on idle. onDestroy
 * releases the player and tears down PhoneReceiver.
 */
package com.tormeria.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeria.EcallApp;
import com.tormeria.R;
import com.tormeria.broadcast.PhoneReceiver;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.CallBackCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.util.ContactUtil;
import com.tormeria.util.EncryptionUtil;
import com.tormeria.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallBackActivity extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	public static final String KEY_PHONENUMBER = "phone";

	private AppConfigInfo.AdImg adImg;

	private String mCallee;

	TextView mTvStatus;

	public MediaPlayer mediaPlayer;

	private Button btnEndContent;

	/**
	 * mTvStatus is only assigned in the request callback, so onOffHook relies on that callback
	 * having run before it.
	 */
	private PhoneReceiver.ICALLState icallState = new PhoneReceiver.ICALLState() {

		@Override
		public void onRinging() {
			// Resetting also drops a server ringback that is still loading.
			if (mediaPlayer != null) {
				mediaPlayer.reset();
			}
		}

		@Override
		public void onOffHook() {
			mTvStatus.setText("");
			btnEndContent.setText("结束通话");

		}

		@Override
		public void onIdle() {
			finish();
		}
	};
	private String contactName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callback);
		mCallee = getIntent().getStringExtra(KEY_PHONENUMBER);

		// Numbers shorter than 7 characters are rejected before any player or request exists; the
		// return stops the rest of onCreate after finish.
		if (TextUtils.isEmpty(mCallee) || mCallee.length() < 7) {
			ToastUtil.show("号码不正确。");
			finish();
			return;
		}

		String ringback = AppCache.getInstance().getAppConfigInfo().ringback;
		if (!TextUtils.isEmpty(ringback)) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			try {
				mediaPlayer.setDataSource(ringback);
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		} else {
			// With no configured ringback, create prepares the bundled tone synchronously, so it
			// can start at once without an OnPreparedListener.
			mediaPlayer = MediaPlayer.create(context, R.raw.callback_music);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 7- and 8-digit numbers count as local and get the cached area code in front. "+86" is
		// then stripped, separators are removed and '#' becomes %23. For example, "+86 (10)
		// 1234-5678" is 18 characters long, so it gets no area code and ends as "1012345678".
		if (mCallee.length() == 8 || mCallee.length() == 7) {
			mCallee = AppCache.getInstance().getAreaCode() + mCallee;
		}
		if (mCallee.startsWith("+86")) {
			mCallee = mCallee.substring(3);
		}
		mCallee = mCallee.replace(" ", "").replace("(", "").replace(")", "").replace("-", "").replace("#", "%23");

		contactName = ContactUtil.getContactNameByNumber(mCallee);
		((TextView) findViewById(R.id.name)).setText(contactName);
		((TextView) findViewById(R.id.callNum)).setText(mCallee);

		List<AppConfigInfo.AdImg> call = AppCache.getInstance().getAppConfigInfo().ad_config.call;
		if (call != null && call.size() > 0) {
			// Integer.MAX_VALUE % size picks a fixed index for a given list size: with 3 entries,
			// 2147483647 % 3 = 1.
			adImg = call.get(Integer.MAX_VALUE % call.size());
			String img = adImg.img;
			final String url = adImg.url;
			if (!TextUtils.isEmpty(img)) {
				ImageView adpng = (ImageView) findViewById(R.id.adpng);
				ImageLoader.getInstance().displayImage(img, adpng, EcallApp.roundedNoImgOption);
				if(!TextUtils.isEmpty(url)){
					adpng.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							WebViewActivity.startBrowser(context,url);
						}
					});
				}
			}
		}

		btnEndContent = (Button) findViewById(R.id.buttonClose);
		btnEndContent.setOnClickListener(this);

		// PhoneReceiver receives the state callbacks and the call details before the request is
		// sent.
		PhoneReceiver.getInstance().initData(this, icallState, contactName, mCallee, adImg);
		requesCallBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonClose:
			finish();
			break;
		}

	}

	/** The server's ringback is loaded: it plays. */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	/** The server's ringback cannot be loaded or played: the built-in tone plays instead. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The failed player is released before the field is replaced, so onDestroy only releases
		// the fallback. onCreate also calls this directly when setDataSource or prepareAsync
		// throws.
		mp.release();
		mediaPlayer = MediaPlayer.create(context, R.raw.callback_music);
		mediaPlayer.start();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mediaPlayer is still null here when onCreate finished early on a bad number.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		PhoneReceiver.getInstance().destory();
	}

	protected void requesCallBack() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("to", mCallee);
		// The password is MD5-hashed twice before it is sent.
		map.put("pwd", EncryptionUtil.md5Encode(EncryptionUtil.md5Encode(UserDataCache.getInstance().getPassword())));
		map.put("userId", UserDataCache.getInstance().getUserInfo().user.id);

		HttpRequest.getInstance().post("/api/callback",
				map, new HttpCallBackListener<String>() {
			

					@Override
					public void onBack(HttpResult<String> result) {
						// Code 1 means the call was placed, and the number and time are stored in
						// CallBackCache. Codes 10007 and 10010 get a network-error message, and
						// any other code shows the server's msg unchanged.
						if (result.code == 1) {
							CallBackCache.getInstance().setPhone(mCallee);
							CallBackCache.getInstance().setTime(System.currentTimeMillis());
							result.msg = "呼叫成功，请接听...";
						} else if(result.code == 10007 || result.code == 10010 ){
							result.msg = "网络异常，请检测手机网络后重试";
						}

                        mTvStatus = (TextView) findViewById(R.id.textViewStatus);
						mTvStatus.setText(result.msg);
						// The final message goes to PhoneReceiver before its listener is
						// registered.
						PhoneReceiver.getInstance().setCallErrMsg(result.msg);
						PhoneReceiver.getInstance().reisterListener();

					}
				});
	}
}
