/*
 * Offers three ways to recover a password (phone, email, ID card) and sends the user to the
 * matching screen. `ViewUtils.inject` sets the layout from `@ContentView`, fills the `@ViewInject`
 * button fields and binds each `@OnClick` method to its button. Each handler passes its target
 * screen to the inherited `startActivity(this, Class)` helper.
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

@ContentView(R.layout.find_password_way_layout)
public class SelectFindPasswordWayActivity extends FindPasswordBaseActivity {

	@ViewInject(R.id.phone_number_button)
	private Button phone_number_button;
	@ViewInject(R.id.email_button)
	private Button email_button;
	@ViewInject(R.id.id_card_number_button)
	private Button id_card_number_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection runs first so the layout, button fields and click bindings exist before the
		// base class's `onCreate` runs.
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);
		
		
	}
	
	@OnClick(R.id.phone_number_button)
	private void phoneWay(View v){		
		startActivity(this, FindPasswordPhoneWayActivity.class);
	}
	
	@OnClick(R.id.email_button)
	private void emailWay(View v){
		startActivity(this, FindPasswordEmailWayActivity.class);
	}
	@OnClick(R.id.id_card_number_button)
	private void IDCardWay(View v){
		startActivity(this, FindPasswordIDCardWayActivity.class);
	}
}
