/*
 * Shows the registered phone number and password, and lets the user either go on to login or text
 * those credentials to that same number. The values come from the user object returned by
 * Utils.getUser. The back key does nothing here, so the login button, which starts LoginActivity
 * through startActivityClearTask, is the screen's own way forward.
 */
package com.synevo.haier.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.util.Utils;

@ContentView(R.layout.regist_success_layout)
public class RegistSuccessActivity extends BaseActivity {

	@ViewInject(R.id.username_textview)
	private TextView username_textview;
	
	@ViewInject(R.id.password_textview)
	private TextView password_textview;
	
	@ViewInject(R.id.in_app_button)
	private Button in_app_button;
	
	@ViewInject(R.id.send_to_phone_button)
	private Button send_to_phone_button;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before the setText calls, since the text views are null until it
		// fills them.
		ViewUtils.inject(this);
		username_textview.setText(Utils.getUser(this).getTelephone());
		password_textview.setText(Utils.getUser(this).getPassword());
	};
	
	/**
	 * The empty body swallows the back press, so the default finish from super never runs.
	 */
	@Override
	public void onBackPressed() {
	};
	
	@OnClick(R.id.in_app_button)
	private void inAPP(View view){
		startActivityClearTask(this, LoginActivity.class);
	}
	
	@OnClick(R.id.send_to_phone_button)
	private void sendToPhone(View view){
        String SENT = "sms_sent";     
        String DELIVERED = "sms_delivered";  
        // Both PendingIntents broadcast a plain action string with request code 0 and no flags.
        // The receivers below are registered for those exact actions, so the broadcasts SmsManager
        // fires later reach them.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,new Intent(SENT), 0);         
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,new Intent(DELIVERED), 0);  
        //---当短信发出的时候执行---  
         registerReceiver(new BroadcastReceiver(){  
           @Override  
           public void onReceive(Context arg0, Intent arg1) {  
              // getResultCode carries the send outcome that SmsManager sets when it fires sentPI.
              // Only RESULT_OK gets a visible toast; the listed error codes are only logged, and
              // any other code does nothing.
              switch (getResultCode())  
              {                    
                 case Activity.RESULT_OK:  
                	 Utils.toast(RegistSuccessActivity.this, "已发送信息到手机上");
                     break;  
                 case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  
                     Log.i("====>", "RESULT_ERROR_GENERIC_FAILURE");
                     break;  
                 case SmsManager.RESULT_ERROR_RADIO_OFF:  
                	 Log.i("====>", "RESULT_ERROR_RADIO_OFF");
                    break;  
                 case SmsManager.RESULT_ERROR_NULL_PDU:  
                	 Log.i("====>", "RESULT_ERROR_NULL_PDU");
                    break;  
                 case SmsManager.RESULT_ERROR_NO_SERVICE:  
                	 Log.i("====>", "RESULT_ERROR_NO_SERVICE");
                    break;          
               }  
             }  
       }, new IntentFilter(SENT));  
        //---当短信被对方收到的时候执行---  
       registerReceiver(new BroadcastReceiver(){  
          @Override  
          public void onReceive(Context arg0, Intent arg1) {  
              // This is the delivery report result; both handled outcomes are only logged, with no
              // message to the user.
              switch (getResultCode())  
              {  
                 case Activity.RESULT_OK:  
                	 Log.i("====>", "RESULT_OK");
                    break;  
                 case Activity.RESULT_CANCELED:  
                	 Log.i("=====>", "RESULT_CANCELED");
                    break;                          
              }      
         }  
      }, new IntentFilter(DELIVERED));  
        //---发送短信---  
        SmsManager.getDefault().sendTextMessage(Utils.getUser(this).getTelephone(), null,
        		"用户名：" + Utils.getUser(this).getTelephone() + " , 密码: " + Utils.getUser(this).getPassword(), 
        		sentPI, 
        		deliveredPI);        
        
        // This toast appears as soon as the message is handed to SmsManager, before the sent
        // receiver reports the outcome. The text goes to the stored telephone number and contains
        // both that number and the password.
        Utils.toast(this, "正在发送信息到手机上...");
	}
}
