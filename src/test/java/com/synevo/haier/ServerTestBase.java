package com.synevo.haier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synevo.haier.bean.User;
import com.synevo.haier.http.HttpClient;
import com.synevo.haier.util.Utils;

import healthserver.HealthServer;

/** Base of the tests: a fresh stand-in server on a free port, the app's server setting pointed at it, nobody logged in. */
public abstract class ServerTestBase {

	protected HealthServer server;
	protected Context context;

	@Before
	public void startServer() {
		context = org.robolectric.RuntimeEnvironment.getApplication();
		server = HealthServer.start(0);
		context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString(HttpClient.SERVER_KEY, "http://127.0.0.1:" + server.getPort() + "/").commit();
		Utils.setUser(context, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Makes the stand-in's demo user 13800000000 the current user. */
	protected void logIn() {
		Utils.setUser(context, new Gson().fromJson(server.store().getUser("13800000000"), User.class));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive there), or fails after 10 s. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met in 10 s");
	}
}
