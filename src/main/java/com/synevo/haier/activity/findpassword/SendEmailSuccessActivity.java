/*
 * Shown after a recovery email is sent, with two buttons. One goes back to the email recovery
 * screen to send the email again, and the other goes to the login screen. xUtils sets the layout
 * and binds both button ids to the single `onClick` method, which tells them apart by view id.
 */
package com.synevo.haier.activity.findpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvemex.activity.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.synevo.haier.activity.BaseActivity;
import com.synevo.haier.activity.LoginActivity;

@ContentView(R.layout.find_password_send_email_success_layout)
public class SendEmailSuccessActivity extends BaseActivity {
	
	@ViewInject(R.id.re_send_email_to_find_password_button)
	private Button re_send_email_to_find_password_button;
	@ViewInject(R.id.return_to_login_button)
	private Button return_to_login_button;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		
		
	}
	
	/**
	 * Both ids are listed in one annotation, so both buttons call this method. Any other id falls
	 * through the switch and does nothing.
	 */
	@OnClick({R.id.re_send_email_to_find_password_button,R.id.return_to_login_button})
	private void onClick(View v){
		
		switch(v.getId()){
		
		case R.id.re_send_email_to_find_password_button:
			startActivity(this,FindPasswordEmailWayActivity.class);
			break;
			
		case R.id.return_to_login_button:
			startActivity(this, LoginActivity.class);
			break;
		}
	}
}
