/*
 * Holds the single app-wide IDialCall implementation and hands it out through getDialCall. The
 * instance is created by class initialization of the ContentInstance holder on the first
 * getInstance call. Its constructor selects LinphoneDialCall.
 */
package com.tormeria.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.linphone.LinphoneDialCall;

/**
 * 模块管理类
 * 所有需要集成的模块需要在这里注册
 */

public class ModuleManager {
    /**
     * The initializer runs before the constructor body, which then replaces this no-op object with
     * LinphoneDialCall.
     */
    private IDialCall dialCall = new EmptyDialCall();

    private ModuleManager() {
        dialCall = new LinphoneDialCall();
    }

    public static ModuleManager getInstance() {
        return ContentInstance.instance;
    }

    /**
     * 呼入呼出模块
     *
     * @return
     */
    public IDialCall getDialCall() {
        return dialCall;
    }

    /**
     * 空实现
     */
    private class EmptyDialCall implements IDialCall {
        @Override
        public void init(Context aContext, Class<? extends Activity> messageClass) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState, Activity cx) {

        }

        @Override
        public void onNewIntent(Intent intent) {

        }

        @Override
        public void login(Context aContext, String username, String passwd, String domain, String ip, Integer expire, Boolean isIPIP) {

        }

        @Override
        public void removeAccount(Context aContext) {

        }

        @Override
        public void refreshRegisterInfo(String ip, String domain, Integer expire, Boolean isIPIP) {

        }

        @Override
        public void onResume() {

        }


        @Override
        public void doCall(Context aContext, String number, String name) {

        }

        @Override
        public void exit() {

        }
    }

    private static final class ContentInstance {
        /**
         * Built when this holder class is first loaded, which happens on the first getInstance
         * call; JVM class initialization runs it once even with several threads.
         */
        public static ModuleManager instance = new ModuleManager();
    }
}
