/*
 * Exercises MainActivity's device flow with two advertised headbands. A player row's connect
 * button opens a TipDialog picker that scans, and tapping a picker row assigns that headband and
 * closes the picker. The activity's deviceManager connects picked devices one at a time, holding
 * waiting ones in pendingDevices. The tests read player state codes directly: 3 goes with a
 * connected player, 4 with a failed or refused one, and 2 with one still queued. Row texts, the
 * home device status and the CONNECTIVITY messages relayed to an H5Page are checked after the main
 * looper has been idled.
 */
package com.prisaro.mindarena;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.devices.ScanDeviceViewHolder;
import app.devices.PlayerViewHolder;

import dialog.TipDialog;

import host.H5Page;
import host.Headband;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Scan and pick (A5), connect queue and live state (A6), disconnect (A7), with two stand-in headbands. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    MainActivity activity;
    Headband first, second;

    @Before
    public void launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        first = new Headband("C0:FF:EE:00:00:01", "LC_EEG_01");
        second = new Headband("C0:FF:EE:00:00:02", "LC_EEG_02");
        first.advertise();
        second.advertise();
        // HomeTest.launch idles the looper, so the player rows are bound before row() looks them
        // up.
        activity = HomeTest.launch();
    }

    PlayerViewHolder row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only the bound rows 0 and 1 are used.
        return PlayersTest.row(activity, position);
    }

    /** Taps the player's connect button; the picker scans. */
    TipDialog open(int position) {
        row(position).connectButton.performClick();
        // Idling lets the picker's scan report both advertised bands before the dialog is
        // returned.
        shadowOf(getMainLooper()).idle();
        return activity.tipDialog;
    }

    /** Taps the picker row of the headband; the picker closes. */
    void pick(TipDialog picker, Headband band) {
        RecyclerView list = picker.dialog.findViewById(R.id.picker_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ScanDeviceViewHolder holder = (ScanDeviceViewHolder) list.findViewHolderForAdapterPosition(i);
            // Rows are matched by address and the loop does not stop after a click. The final idle
            // runs the connect work the click posted.
            if (holder.addressView.getText().toString().equals(band.device.getAddress())) {
                holder.itemView.performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    String status() {
        return HomeTest.text(activity, R.id.home_device_status_text);
    }

    @Test
    public void scanPickAndConnectBoth() {
        TipDialog picker = open(0);
        assertTrue(picker.dialog.isShowing());
        assertEquals("正在搜索附近的 LC_EEG 设备", picker.statusView.getText().toString());
        RecyclerView list = picker.dialog.findViewById(R.id.picker_list);
        assertEquals(2, list.getAdapter().getItemCount());
        String rows = "";
        for (int i = 0; i < 2; i++) {
            ScanDeviceViewHolder holder = (ScanDeviceViewHolder) list.findViewHolderForAdapterPosition(i);
            rows += holder.nameView.getText() + " " + holder.signalView.getText() + ";";
        }
        assertTrue(rows, rows.contains("LC_EEG_01 信号很好;") && rows.contains("LC_EEG_02 信号很好;"));
        // Advancing the clock 12 seconds lets the scan run out, and the status then shows its
        // finished message.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("搜索完成", picker.statusView.getText().toString());

        pick(picker, first);
        assertFalse(picker.dialog.isShowing());
        assertNull(activity.tipDialog);
        pick(open(1), second);
        // The first band sends data before the asserts, so its row has battery and contact details
        // to show.
        first.stream(1);
        shadowOf(getMainLooper()).idle();
        assertEquals("已连接", row(0).statusText.getText().toString());
        assertEquals("电量 80%  ·  佩戴接触正常", row(0).detailText.getText().toString());
        assertEquals("LC_EEG_02", row(1).deviceText.getText().toString());
        // The device count reads 2/2 because both players now have a connected device.
        assertEquals("设备 2/2\n已就绪", status());
    }

    @Test
    public void silentHeadbandTimesOutAndTheQueueMovesOn() throws Exception {
        // The page connects on the relay server's port, so the test can read the CONNECTIVITY
        // events the activity sends.
        H5Page page = H5Page.open("https://h5-game.example/?wsPort=" + activity.relayServer.port);
        // The silent first band keeps its connection from completing, so the second pick waits in
        // pendingDevices.
        first.silent = true;
        pick(open(0), first);
        pick(open(1), second);
        // Player 2 waits behind the silent headband.
        assertEquals(1, activity.deviceManager.pendingDevices.size());
        assertEquals(2, activity.players.get(1).state);
        assertFalse(second.isConnected());

        // After 20 seconds of looper time, player 1 has failed (state 4) and the queue has moved
        // on to connect player 2 (state 3).
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(4, activity.players.get(0).state);
        assertEquals("连接失败", row(0).statusText.getText().toString());
        assertEquals(3, activity.players.get(1).state);
        JSONObject event = page.next("CONNECTIVITY");
        // Earlier CONNECTIVITY events carry other states, so events are read until one reports
        // ERROR.
        while (!event.getJSONObject("data").getString("state").equals("ERROR")) {
            event = page.next("CONNECTIVITY");
        }
        assertEquals(1, event.getInt("playerId"));
        assertEquals("C0:FF:EE:00:00:01", event.getString("deviceId"));
    }

    @Test
    public void disconnectReturnsTheRowToWaiting() {
        pick(open(0), first);
        assertTrue(first.isConnected());
        // Tapping actionsRow disconnects the band. snackbar() idles the looper, so the later
        // asserts see the updated row and status.
        row(0).actionsRow.performClick();
        assertEquals("选手1的设备已断开", PlayersTest.snackbar(activity));
        assertFalse(first.isConnected());
        assertEquals("待连接", row(0).statusText.getText().toString());
        assertEquals("设备 0/2\n待连接", status());
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        // With the adapter off, opening the picker starts an enable request for a result. After
        // enabling and returning RESULT_OK, the picker scans and lists both bands.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TipDialog picker = open(0);
        assertEquals("蓝牙尚未开启", picker.statusView.getText().toString());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) picker.dialog.findViewById(R.id.picker_list)).getAdapter().getItemCount());
    }

    @Test
    public void deviceTakenByAnotherPlayerIsRefused() {
        pick(open(0), first);
        // Picking a band already assigned to player 1 fails player 2 (state 4). Player 1 stays
        // connected (state 3) and nothing is queued.
        pick(open(1), first);
        assertEquals(4, activity.players.get(1).state);
        assertEquals("该设备已分配给其他选手", row(1).detailText.getText().toString());
        assertEquals(3, activity.players.get(0).state);
        assertTrue(activity.deviceManager.pendingDevices.isEmpty());
    }
}
