package com.ellavio.httSecurity.IntentServiceWelcomeActivity;

import android.app.IntentService;
import android.content.Intent;

/*
 * Declared for the Intent that WelcomeActivity builds; it is not started and does nothing
 */
public class IntentSerWelcAct extends IntentService {

    public IntentSerWelcAct() {
        super("IntentSerWelcAct");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
