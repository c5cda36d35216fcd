package com.tormeria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormeria.module.IDialCall;

import org.linphone.LinphoneDialCall;

/**
 * Singleton that holds the IDialCall used by the app.
 */
public class ModuleManager {
    private IDialCall dialCall = new EmptyDialCall();

    /**
     * The holder class creates the instance lazily and thread-safely when first loaded.
     */
    private static final class ContentInstance {
        public static ModuleManager instance = new ModuleManager();
    }

    public static ModuleManager getInstance() {
        return ContentInstance.instance;
    }

    private ModuleManager() {
        // Replaces the EmptyDialCall default, so getDialCall returns a LinphoneDialCall.
        dialCall = new LinphoneDialCall();
    }

    public IDialCall getDialCall() {
        return dialCall;
    }

    /**
     * IDialCall whose every method does nothing.
     */
    public static class EmptyDialCall implements IDialCall {

        @Override
        public void exit() {

        }

        @Override
        public void refreshRegisterInfo(String address, String port, Integer expires, Boolean isLan) {

        }

        @Override
        public void init(Context context, Class<? extends Activity> activity) {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void doCall(Context context, String number, String isCheckWifi) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState, Activity activity) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void login(Context context, String username, String password, String domain, String port, Integer expires, Boolean isLan) {
        }

        @Override
        public void removeAccount(Context context) {

        }
    }
}
