/*
 * Drives the device connect screen and the BLE search screen, using the shadow of the default
 * Bluetooth adapter to switch Bluetooth on or off, to capture the LE scan callback and to count
 * the active scans. Each test builds fresh activities and reads the outcome from the started
 * intents and services, the adapter state, toasts, and the application object the search screen
 * writes the chosen device into. Timed steps are reached by advancing the main looper by the
 * needed seconds, not by sleeping.
 */
package com.synevo.haier.activity.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvemex.activity.R;
import com.synevo.haier.ServerTestBase;
import com.synevo.haier.activity.kangfu.KangFuZhiShiActivity;
import com.synevo.haier.activity.todayme.NewTodayMeActivity;
import com.synevo.haier.application.HAIERApplication;
import com.synevo.haier.service.BluetoothLeService;

@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest extends ServerTestBase {

	/**
	 * Default adapter; its shadow sets the enabled state and holds the registered LE scan
	 * callbacks that the assertions count.
	 */
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * Builds a shadow device to feed into onLeScan; the name may be null, which the fourth scan in
	 * the list test uses to check that unnamed devices are left out.
	 */
	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	/** Bluetooth off is turned on; "search now" opens the search, "not now" knowledge when nobody is logged in. */
	@Test
	public void connectScreenTurnsBluetoothOnAndSearches() {
		// Starting with Bluetooth off lets the isEnabled check below show that opening the connect
		// screen switched it on.
		shadowOf(adapter).setEnabled(false);
		ConnectDevicesActivity activity = Robolectric.buildActivity(ConnectDevicesActivity.class).setup().get();
		assertTrue(adapter.isEnabled());
		activity.findViewById(R.id.connect_immediately_button).performClick();
		// getNextStartedActivity takes the intent off the queue, so the second assertion sees only
		// the start caused by the second click.
		assertEquals(BLESearchDeviceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.connect_not_immediately_button).performClick();
		assertEquals(KangFuZhiShiActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Scan results list each named device once with the count; picking one stores it, starts the service, opens home. */
	@Test
	public void scanListsDevicesAndPickingConnects() {
		// Bluetooth is on before setup, so getSingleLeScanCallback can find the screen's one
		// registered callback.
		shadowOf(adapter).setEnabled(true);
		BLESearchDeviceActivity activity = Robolectric.buildActivity(BLESearchDeviceActivity.class).setup().get();
		BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
		// The same address arrives twice with different signal strengths and must count once, and
		// the unnamed device is dropped, so the list ends with two rows, HR-1 and Band-2.
		scan.onLeScan(device("00:11:22:33:44:55", "HR-1"), -50, new byte[0]);
		scan.onLeScan(device("00:11:22:33:44:55", "HR-1"), -52, new byte[0]);
		scan.onLeScan(device("00:11:22:33:44:66", "Band-2"), -60, new byte[0]);
		scan.onLeScan(device("00:11:22:33:44:77", null), -60, new byte[0]);
		ListView list = activity.findViewById(R.id.device_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("已搜索到2个设备", ((TextView) activity.findViewById(R.id.device_search_content)).getText().toString());

		// Position 1 is Band-2, the second distinct named device in scan order, so its address and
		// name are the ones expected in the application below.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// The chosen device's address and name are read back from the application object.
		HAIERApplication app = (HAIERApplication) context;
		assertEquals("00:11:22:33:44:66", app.getMacAddress());
		assertEquals("Band-2", app.getDeviceName());
		assertEquals(BluetoothLeService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertEquals(NewTodayMeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** With no Bluetooth adapter both screens open, and the search says so. */
	@Test
	public void noAdapterOpensBothScreens() {
		// Marks Bluetooth as unsupported for the default adapter; both setups must complete
		// without throwing, and the last toast is the search screen's.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Robolectric.buildActivity(ConnectDevicesActivity.class).setup();
		Robolectric.buildActivity(BLESearchDeviceActivity.class).setup();
		assertEquals(context.getString(R.string.error_bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
	}

	/** Leaving the screen, or the search ending after 135 s, stops the LE scan; coming back starts it again. */
	@Test
	public void leavingOrEndingTheSearchStopsTheScan() {
		shadowOf(adapter).setEnabled(true);
		ActivityController<BLESearchDeviceActivity> controller = Robolectric.buildActivity(BLESearchDeviceActivity.class).setup();
		// Pausing and stopping must unregister the scan callback.
		controller.pause().stop();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// Runs the tasks already posted to the main looper before the screen comes back.
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		// 136 s is one second past the 135 s search window, so the delayed stop has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(136));
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
	}

	/** Cancel, and disconnect once confirmed, turn Bluetooth off and close. */
	@Test
	public void cancelAndDisconnectTurnBluetoothOff() {
		shadowOf(adapter).setEnabled(true);
		BLESearchDeviceActivity activity = Robolectric.buildActivity(BLESearchDeviceActivity.class).setup().get();
		// Cancel turns Bluetooth off at once, but the screen finishes only after a delay; idling 2
		// s lets that delay pass.
		activity.findViewById(R.id.cancel_button).performClick();
		assertFalse(adapter.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());

		shadowOf(adapter).setEnabled(true);
		((HAIERApplication) context).setConnect(true);
		activity = Robolectric.buildActivity(BLESearchDeviceActivity.class).setup().get();
		activity.findViewById(R.id.disconnect_device_button).performClick();
		assertTrue(adapter.isEnabled());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirm click before the adapter and connect flag are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(adapter.isEnabled());
		assertFalse(((HAIERApplication) context).isConnect());
		// 3 s of idling covers the delayed finish after the disconnect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(activity.isFinishing());
	}
}
