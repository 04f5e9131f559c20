/*
 * Runs on the IntentService worker thread. It copies the server address and guard code held by
 * LocationMessageService into CallsInformation, fetches the calls through CallsInformation.run,
 * and then broadcasts PROCESS_RESPONSE in the default category so that the list screen's receiver
 * can pick up the result.
 */
package com.ellavio.httSecurity.IntentServiceWelcomeActivity;

import android.app.IntentService;
import android.content.Intent;

import com.ellavio.httSecurity.CallsInformation;
import com.ellavio.httSecurity.ListCallers;

/*
 * Fetches the guard's calls and tells the list screen that they are ready
 */
public class IntentserviceListCalls extends IntentService {

    public IntentserviceListCalls() {
        super("IntentserviceListCalls");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CallsInformation.domain2 = LocationMessageService.LocMsgSerDomain;
        CallsInformation.drv_Code = LocationMessageService.dr_vid_LocMesg;
        new CallsInformation().run();
        Intent response = new Intent(ListCallers.IntentSerCallReciver.PROCESS_RESPONSE);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(response);
    }
}
