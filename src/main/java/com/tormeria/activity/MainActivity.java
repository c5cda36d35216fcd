/*
 * Runs the app's five-tab bottom bar, switching between fragments kept in one container by hiding
 * the old one and showing the new, so a tab's fragment stays alive once it has been added.
 * onCreate reads the cached app config, may load contacts on a background thread, wires the tab
 * views, builds the fragment list in tab order, and then either adds the start tab or rebinds the
 * fragments the manager restored. selectMenu recolors the bar and changeCurrentFragment runs the
 * transaction; both rely on the shared currentTabIndex. A static field lets other code reach the
 * live activity through instance().
 */
package com.tormeria.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormeria.R;
import com.tormeria.activity.movies.fragment.MoviesFragment;
import com.tormeria.activity.phone.PhoneFragment;
import com.tormeria.activity.tbk.ShopFragment;
import com.tormeria.activity.view.myview.MyDialog;
import com.tormeria.data.bean.AppConfigInfo;
import com.tormeria.data.bean.VersionInfo;
import com.tormeria.data.cache.AppCache;
import com.tormeria.data.cache.UserDataCache;
import com.tormeria.http.HttpCallBackListener;
import com.tormeria.http.HttpRequest;
import com.tormeria.http.HttpResult;
import com.tormeria.push.PushMsgInfo;
import com.tormeria.service.T9Service;
import com.tormeria.util.AppInfoUtil;
import com.tormeria.util.DateUtil;
import com.tormeria.util.PrefersUtil;
import com.tormeria.util.SystemContactUtils;
import com.tormeria.util.UpdateManager;
import com.zbar.lib.ZbarManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in onCreate and not cleared anywhere in this class, so instance() throws only until the
	 * first onCreate has run.
	 */
	private static MainActivity instance;
	private ImageView imgMain, tbkImg, moviesImg, findImg, imgMore,imgUnread,callLogUnread;
	private TextView txtMain,  tbkTxt, moviesTxt,findTxt, txtMore;
	/**
	 * These values double as positions in the fragments list, so the order of the adds in onCreate
	 * must match them.
	 */
	private static final int MENU_KEYBORD = 0,MENU_TBK = 1,MENU_MOVIES=2,MENU_FIND=3,MENU_MORE = 4;
	
	private View tbkTab;
	/**
	 * Index of the fragment now shown; changeCurrentFragment hides fragments.get(currentTabIndex),
	 * so it must point at a fragment already added to the container.
	 */
	private int currentTabIndex;
	private LinearLayout mTabBar;
	private RelativeLayout layout;
	private boolean isShow = true;
	/**
	 * Kept in tab order, so fragments.get(MENU_MORE) is the more tab's fragment.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Fragment.SavedState dialerSavedState ;
	
	public static final boolean isInstanciated() {
		return instance != null;
	}

	/**
	 * Returns the live activity or throws a RuntimeException; callers can check isInstanciated()
	 * first to avoid the throw.
	 */
	public static final MainActivity instance() {
		if (instance != null) {
			return instance;
		}
		throw new RuntimeException("MainActivity not instantiated yet");
	}
	PhoneFragment phoneFragment;
	MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppConfigInfo info = AppCache.getInstance().getAppConfigInfo();
		// A displayDial of "0" skips the permission request and contact load.
		if(info!=null && "0".equals(info.getDisplayDial())) {
			isShow = false;
		} else {
			isShow = true;
			// The contact query runs off the main thread, and only when T9Service holds no
			// contacts and READ_CONTACTS is granted, so a later onCreate does not reload a filled
			// list.
			new Thread(new Runnable() {
				@Override
				public void run() {
					requestPermissions();
					if(T9Service.getInstance().getContactList().isEmpty()){
						if(selfPermissionGranted(Manifest.permission.READ_CONTACTS)){
							T9Service.getInstance().queryContact();
						}
					}
				}
			}).start();
		}

		// Assigned before LinphoneHelper.onCreate, because that call is handed this same instance.
		instance = this;
		ZbarManager.initContext(context);
		LinphoneHelper.onCreate(savedInstanceState, instance);
		
		mTabBar = (LinearLayout) findViewById(R.id.footer);
		layout = (RelativeLayout) findViewById(R.id.relativeLayoutMain);
		findViewById(R.id.main).setOnClickListener(this);
		tbkTab = findViewById(R.id.call_log);
		tbkTab.setOnClickListener(this);
		findViewById(R.id.contacts).setOnClickListener(this);
		findViewById(R.id.find).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);

		imgMain = (ImageView) findViewById(R.id.main_img);
		tbkImg = (ImageView) findViewById(R.id.call_log_img);
		moviesImg = (ImageView) findViewById(R.id.contacts_img);
		findImg = (ImageView) findViewById(R.id.find_img);
		imgMore = (ImageView) findViewById(R.id.more_img);
		txtMain = (TextView) findViewById(R.id.main_txt);
		tbkTxt = (TextView) findViewById(R.id.call_log_txt);
		moviesTxt = (TextView) findViewById(R.id.contacts_txt);
		findTxt = (TextView) findViewById(R.id.find_txt);
		txtMore = (TextView) findViewById(R.id.more_txt);
		imgUnread = (ImageView) findViewById(R.id.icon_unread_msg);
		callLogUnread = (ImageView) findViewById(R.id.call_log_unread_img);
		// moviesTab is the same view as the contacts tab clicked above, kept so it can be hidden
		// when show_movies is "0".
		moviesTab = (RelativeLayout) findViewById(R.id.contacts);
		tbkTabLayout = (RelativeLayout) findViewById(R.id.call_log);
		moviesTab.setOnClickListener(this);
		// The system contact list is refreshed only when a logged-in account exists, that is, a
		// non-empty account.
		if(!TextUtils.isEmpty(UserDataCache.getInstance().getAccount())) {
			SystemContactUtils.refreshContectList(this);
		}
		
		//发现页配置文件
		if(info != null) {
			// The find tab label keeps its layout text unless the config supplies a non-empty
			// title.
			AppConfigInfo.FindConfigInfo find_config = info.find_config;
			if(!TextUtils.isEmpty(find_config.title)){
				findTxt.setText(find_config.title);
			}
		}
		String show_movies = getResources().getString(R.string.show_movies);
		// Hiding the movies tab still leaves its fragment in the list, so the indexes of the tabs
		// after it do not shift.
		if(show_movies!=null && "0".equals(show_movies.trim())) {
			moviesTab.setVisibility(View.GONE);
		}
		if(phoneFragment == null) {
			phoneFragment = new PhoneFragment();
		}
		fragments.add(phoneFragment);
		fragments.add(new ShopFragment());
		fragments.add(new MoviesFragment());
		fragments.add(new FindNewFragment());
		fragments.add(new MoreFragment());

		// Only a fresh start adds the first fragment here, and it opens on the shop tab (index 1).
		// On restore, the fragments the manager brings back take the place of the new ones, and the
		// one not hidden is the current tab.
		if (savedInstanceState == null) {
			currentTabIndex = MENU_TBK;
			if (findViewById(R.id.fragmentContainer) != null) {
				// The launching intent's extras become the arguments of the start fragment, which
				// is the shop fragment at index 1.
				fragments.get(currentTabIndex).setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragments.get(currentTabIndex))
						.show(fragments.get(currentTabIndex)).commitAllowingStateLoss();
				selectMenu(MENU_TBK);
			}
		} else {
			// Each restored fragment replaces the list slot of the same class, and currentTabIndex
			// ends at the last one that is not hidden; for example, a hidden shop and a shown more
			// fragment give 4. If every restored fragment is hidden it keeps its default of 0, the
			// keypad.
			for (Fragment restored : getSupportFragmentManager().getFragments()) {
				for (int i = 0; i < fragments.size(); i++) {
					if (fragments.get(i).getClass() == restored.getClass()) {
						fragments.set(i, restored);
						currentTabIndex = restored.isHidden() ? currentTabIndex : i;
					}
				}
			}
			// The field is pointed at the restored keypad so that setCall writes into the fragment
			// the user actually sees.
			phoneFragment = (PhoneFragment) fragments.get(MENU_KEYBORD);
			selectMenu(currentTabIndex);
		}
		promptUpdate();
	}

	/**
	 * 提示更新
	 */
	private void promptUpdate() {
		VersionInfo versionInfo = AppCache.getInstance().getVersionInfo();
		int promptDataTime = PrefersUtil.getSingle().getIntValue("promptUpdateTime", 0);
		// The day as an eight-digit yyyyMMdd number, so any later day compares greater; with the
		// stored default of 0 the first check always passes.
		int dataNow = Integer.valueOf(DateUtil.getCurDateStr("yyyyMMdd"));
		// The prompt appears only when the server version is newer than the installed version
		// code, a download URL exists, and no prompt has been shown yet today.
		if(versionInfo.version > AppInfoUtil.getInstance().getVersionCode() && !TextUtils.isEmpty(versionInfo.downloadUrl) && (dataNow-promptDataTime)>0) {
			// The day is saved before the prompt is shown, so a recreate on the same day does not
			// prompt again.
			PrefersUtil.getSingle().setValue("promptUpdateTime", dataNow);
			UpdateManager um = new UpdateManager(this,versionInfo.description,versionInfo.downloadUrl);
			um.updatePrompt(true);
		}
	}
	
	

	@Override
	public void onClick(View view) {
		// Every tab click switches the fragment and then calls querydata; the movies and find tabs
		// also hide the unread badge.
		switch (view.getId()) {
		case R.id.main:
			changeCurrentFragment(MENU_KEYBORD,null);
			querydata(null);
			break;
		case R.id.call_log:
			changeCurrentFragment(MENU_TBK,null);
			querydata(null);
			break;
		case R.id.contacts:
			changeCurrentFragment(MENU_MOVIES,null);
			querydata(null);
			imgUnread.setVisibility(View.GONE);
			break;
		case R.id.find:
			changeCurrentFragment(MENU_FIND,null);
			querydata(null);
			imgUnread.setVisibility(View.GONE);
			break;
		case R.id.more:
			changeCurrentFragment(MENU_MORE,null);
			querydata(null);
			break;
		default:
			break;
		}
	}
	/**
	 * Switches to the keypad tab and puts the number into its input field.
	 */
	public void setCall(String number){
		changeCurrentFragment(MENU_KEYBORD,null);
		querydata(null);
		if(phoneFragment == null) {
			phoneFragment = new PhoneFragment();
		}
		phoneFragment.setCallEditText(number);
	}

	private void querydata(HttpCallBackListener httpCallBackListener) {
		Map<String, String> map = new HashMap<>();
		map.put("username",UserDataCache.getInstance().getAccount());
	}

	/**
	 * 跟前端匹配的推送消息。
	 */
	private void getMsg() {
		// Shows a server notice at most until it is acknowledged: an empty id, an id of "0", or
		// the id last acknowledged all return without a request.
		final String msgId = AppCache.getInstance().getAppConfigInfo().msgId;
		if(TextUtils.isEmpty(msgId))
			return;
		String notifyMsgId = PrefersUtil.getSingle().getStrValue("notifyMsgId");
		if(msgId.equals("0") || msgId.equals(notifyMsgId)) {
			return;
		}
		Map<String,String> map =  new HashMap<>();
		map.put("msgId",msgId);
		HttpRequest.getInstance().post("/api/notify/queryById", map, new HttpCallBackListener<PushMsgInfo>() {
			@Override
			public void onBack(HttpResult<PushMsgInfo> result) {
				// Code 1 marks a successful response; the notice title and description fill the
				// dialog.
				if(result.code == 1) {
					View view= LayoutInflater.from(context).inflate(R.layout.textview, null);
					TextView content = (TextView) view.findViewById(R.id.textv_content);
					content.setText(result.data.description);
					myDialog = new MyDialog(context, result.data.title, view, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The id is stored only in the button handler, so until that button is
							// clicked each onResume fetches the notice and shows it again.
							PrefersUtil.getSingle().setValue("notifyMsgId", msgId);
							myDialog.dismiss();
						}
					});
					myDialog.show();
				}
			}
		});
	}



	private void changeCurrentFragment(int newTabIndex,Bundle bundle) {
		// The bar is recolored before the early return, so a click on the tab already shown still
		// updates it.
		selectMenu(newTabIndex);
		Fragment newFragment = fragments.get(newTabIndex);
		// A click on the tab already shown toggles the keypad's dialpad when that tab is the
		// keypad and does nothing for the other tabs.
		if (currentTabIndex == newTabIndex) {
			if(newTabIndex==MENU_KEYBORD){
				PhoneFragment dialerFragment = (PhoneFragment)newFragment;
				if(dialerFragment!=null){
					dialerFragment.showOrhideDia();
				}
			}
			return;
		}
		//点击键盘时，保存fragment状态
		if(newTabIndex==MENU_KEYBORD){
			// The fragment manager throws when the keypad is not attached to it, which happens
			// before its first display because a fresh start opens on the shop tab; the empty
			// catch ignores that case.
			try {
				dialerSavedState = getSupportFragmentManager().saveFragmentInstanceState(newFragment);
			} catch (Exception e) {}
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(fragments.get(currentTabIndex));
		// Fragments are added on their first visit and are only hidden and shown after that, which
		// keeps their views and state.
		if (!fragments.get(newTabIndex).isAdded()) {
			transaction.add(R.id.fragmentContainer, fragments.get(newTabIndex));
		}
		// commitAllowingStateLoss lets the switch run even after the state has been saved, at the
		// cost of losing it if the activity is later restored.
		transaction.show(fragments.get(newTabIndex)).commitAllowingStateLoss();
		// Updated only after the commit, so the next switch hides this fragment.
		currentTabIndex = newTabIndex;
	}

	/**
	 * Gives the tab at index its pressed icon and primary text color, and gives every other tab
	 * its normal icon and grey text; an index outside 0 to 4 leaves all five grey.
	 */
	public void selectMenu(int index) {
		imgMain.setImageResource(index == MENU_KEYBORD ? R.drawable.ic_keybord_up : R.drawable.ic_keybord_normal);
		txtMain.setTextColor(ContextCompat.getColor(context, index == MENU_KEYBORD ? R.color.colorPrimary : R.color.font_grey));

		tbkImg.setImageResource(index == MENU_TBK ? R.drawable.ic_tbk_pressed : R.drawable.ic_tbk_normal);
		tbkTxt.setTextColor(ContextCompat.getColor(context, index == MENU_TBK ? R.color.colorPrimary : R.color.font_grey));
		
		moviesImg.setImageResource(index == MENU_MOVIES ? R.drawable.ic_movies_pressed : R.drawable.ic_movies_normal);
		moviesTxt.setTextColor(ContextCompat.getColor(context, index == MENU_MOVIES ? R.color.colorPrimary : R.color.font_grey));
		
		findImg.setImageResource(index == MENU_FIND ? R.drawable.ic_find_pressed : R.drawable.ic_find_normal);
		findTxt.setTextColor(ContextCompat.getColor(context, index == MENU_FIND ? R.color.colorPrimary : R.color.font_grey));
		
		imgMore.setImageResource(index == MENU_MORE ? R.drawable.ic_more_pressed : R.drawable.ic_more_normal);
		txtMore.setTextColor(ContextCompat.getColor(context, index == MENU_MORE ? R.color.colorPrimary : R.color.font_grey));
	}

	public void hideTabBar(boolean hide) {
		mTabBar.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public TextView getTxtMain() {
		return txtMain;
	}
	
	private RelativeLayout tbkTabLayout,moviesTab;
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Writes isFirstIn as false on every resume, using a synchronous commit.
		SharedPreferences sharedPreferences = getSharedPreferences("first_pref" , Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("isFirstIn",false).commit();

		LinphoneHelper.onResume();
		// Runs on every resume, so a notice that has not been acknowledged comes back each time
		// the activity returns to the front.
		getMsg();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LinphoneHelper.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background rather than finishing, so the activity and
		// its static instance stay alive.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
