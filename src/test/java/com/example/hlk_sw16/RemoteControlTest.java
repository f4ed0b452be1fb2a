package com.example.hlk_sw16;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import board.RelayBoard;

import com.vveye.T2u;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Login through T2u, then the MainActivity relay panel through the mapped port. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
	private RelayBoard board;
	private Login login;
	/**
	 * Every text the status view takes, in order; login() never clears it, so a second login in
	 * the same test appends to it.
	 */
	private final List<String> states = new ArrayList<String>();
	private ActivityController<MainActivity> panel;

	@Before
	public void setUp() throws IOException {
		// Pairs are uuid=password; T2u reads the property on each call, so it must be set before
		// any login.
		System.setProperty("t2u.devices", "dev1=secret,dev2=other");
		board = RelayBoard.start(8080);
	}

	@After
	public void tearDown() throws IOException {
		if (panel != null)
			panel.destroy();
		// Exit closes every mapping and sets Status to 0, so no port mapped in one test is left
		// listening for the next.
		T2u.Exit();
		board.close();
	}

	/** Logs in as a user would and returns the intent that Login started, or null. */
	private Intent login(String uuid, String password) throws InterruptedException {
		login = Robolectric.setupActivity(Login.class);
		TextView status = (TextView) login.findViewById(R.id.textView2);
		status.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				states.add(s.toString());
			}
		});
		((EditText) login.findViewById(R.id.login_edit_account)).setText(uuid);
		((EditText) login.findViewById(R.id.login_edit_pwd)).setText(password);
		login.findViewById(R.id.login_btn_login).performClick();
		// Joining Login's connect thread and then running the main looper once lets the status
		// updates it posted land before the started intent is read.
		login.mP2PConnect.join(10000);
		Loop.until(() -> true);
		return shadowOf(login).getNextStartedActivity();
	}

	private String last() {
		return states.isEmpty() ? null : states.get(states.size() - 1);
	}

	@Test
	public void loginMapsDeviceKeepsAccountAndStartsPanel() throws Exception {
		Intent intent = login("dev1", "secret");
		assertEquals(login.getString(R.string.connecting), states.get(0));
		assertEquals(login.getString(R.string.hadconnected), last());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries this host's IPv4 address and the mapped local port as a string;
		// PortStatus 1 means T2u's check connection reached the board.
		assertEquals(Utils.getIPAddress(true), intent.getStringExtra("strIP"));
		// T2u takes ports as char, so the parsed port is cast.
		assertEquals(1, T2u.PortStatus((char) Integer.parseInt(intent.getStringExtra("port"))));

		// A fresh Login fills in the account and password kept from the successful login; the
		// checkbox switches the password between plain and masked.
		Login again = Robolectric.setupActivity(Login.class);
		EditText pwd = (EditText) again.findViewById(R.id.login_edit_pwd);
		assertEquals("dev1", ((EditText) again.findViewById(R.id.login_edit_account)).getText().toString());
		assertEquals("secret", pwd.getText().toString());
		CheckBox show = (CheckBox) again.findViewById(R.id.checkbox);
		show.setChecked(true);
		assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		show.setChecked(false);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void loginErrorsShowTheirStateAndStartNothing() throws Exception {
		// A wrong password for a known device and an unknown uuid each end in their own status and
		// start no activity.
		assertNull(login("dev1", "wrong"));
		assertEquals(login.getString(R.string.pwderror), last());
		assertNull(login("nobody", "secret"));
		assertEquals(login.getString(R.string.Notonline), last());
		// Cleared so the empty-password case can show that it changes no status text at all: the
		// view keeps reading disconnected.
		states.clear();
		assertNull(login("dev1", ""));
		assertEquals(login.getString(R.string.disconnected), ((TextView) login.findViewById(R.id.textView2)).getText().toString());
		assertEquals(0, states.size());
	}

	private MainActivity openPanel() throws InterruptedException {
		// The login intent carries strIP and port, which the panel uses to reach the board through
		// the mapping; keeping the controller lets teardown destroy it.
		panel = Robolectric.buildActivity(MainActivity.class, login("dev1", "secret")).setup();
		return panel.get();
	}

	@Test
	public void panelShowsStateSwitchesRelaysAndRenames() throws Exception {
		// Relay 5 is switched on beforehand through a separate client, so the panel's first state
		// must show only relay 5 on.
		Loop.switchOn(5);
		MainActivity main = openPanel();
		Loop.until(() -> Loop.shown(main.bt[5]) == R.drawable.on);
		for (int i = 0; i < 16; i++)
			assertEquals("relay " + i, i == 5 ? R.drawable.on : R.drawable.off, Loop.shown(main.bt[i]));

		main.bt[3].performClick();
		Loop.until(() -> Loop.shown(main.bt[3]) == R.drawable.on);
		main.findViewById(R.id.AllOFF).performClick();
		Loop.until(() -> Loop.shown(main.bt[3]) == R.drawable.off && Loop.shown(main.bt[5]) == R.drawable.off);
		main.findViewById(R.id.AllON).performClick();
		Loop.until(() -> Loop.shown(main.bt[0]) == R.drawable.on);

		Loop.rename(main.bt[2], " Fan ");
		// Six frames by now: relay 5 on, the panel's opening frame, relay 3 on, all off (0x1E),
		// all on (0x1F), and the rename, 0x82 = 0x80 + relay 2 with sum 0xB3.
		Loop.until(() -> board.frames().size() == 6);
		assertArrayEquals(new byte[] { '#', '*', (byte) 0x82, 0x30, 1, (byte) 0xB3, '*', '#' }, board.frames().get(5));
		assertEquals("Fan", main.getSharedPreferences("lanconfigname", Context.MODE_PRIVATE).getString("2", ""));

		// taps in quick succession each send their own relay
		for (int i = 0; i < 16; i++)
			main.bt[i].performClick();
		// Sixteen taps add frames 6 through 21, and each must name a different relay.
		Loop.until(() -> board.frames().size() == 22);
		Set<Byte> relays = new HashSet<Byte>();
		for (byte[] frame : board.frames().subList(6, 22))
			relays.add(frame[2]);
		assertEquals(16, relays.size());
	}

	@Test
	public void returningToThePanelKeepsOneReaderAndLeavingItClosesIt() throws Exception {
		MainActivity main = openPanel();
		Loop.until(() -> Loop.shown(main.bt[9]) == R.drawable.off);
		// accepted() counts every connection the board has ever taken, including T2u's check
		// connection made while mapping.
		int accepted = board.accepted();
		panel.pause().stop().restart().resume();
		// After the screen stops and comes back, new connections reach the board but only one
		// stays open, so the panel holds a single reader.
		Loop.until(() -> board.accepted() >= accepted + 2 && board.connected() == 1);
		main.bt[9].performClick();
		Loop.until(() -> Loop.shown(main.bt[9]) == R.drawable.on);

		Thread.sleep(600); // past the reader's 500 ms pause: it is blocked in its read again
		panel.pause().stop().destroy();
		panel = null;
		// Destroying the panel must drop its last connection through the tunnel to the board.
		Loop.until(() -> board.connected() == 0);
	}

	@Test
	public void connectMapsTypedUuidAndCloseRemovesIt() throws Exception {
		MainActivity main = openPanel();
		Loop.until(() -> Loop.shown(main.bt[9]) == R.drawable.off);
		Button connect = (Button) main.findViewById(R.id.submit);
		EditText uuid = (EditText) main.findViewById(R.id.uuid);
		connect.performClick();
		// With the uuid empty the panel maps nothing and only sets the title; submit is enabled
		// again once that check is done.
		Loop.until(() -> connect.isEnabled());
		assertEquals("uuid Is Null", main.getTitle().toString());

		uuid.setText("dev1");
		connect.performClick();
		// the click returns at once: the mapping is made on a thread of its own
		assertEquals("Connect", connect.getText().toString());
		Loop.until(() -> connect.getText().toString().equals("Close"));
		// MainActivity.port is static and holds the local port of the new mapping.
		int port = MainActivity.port;
		assertEquals(1, T2u.PortStatus((char) port));
		// The password saved in config preferences is the one given at login, though only the uuid
		// was typed here.
		assertEquals("secret", main.getSharedPreferences("config", Context.MODE_PRIVATE).getString("password", ""));
		Loop.until(() -> board.frames().size() == 2);
		main.bt[9].performClick();
		Loop.until(() -> Loop.shown(main.bt[9]) == R.drawable.on);

		connect.performClick();
		assertEquals("Connect", connect.getText().toString());
		// PortStatus is -1 for a port with no mapping, so DelPort removed it; Status 0 comes only
		// from Exit after Init, so Close also ended the T2u link.
		assertEquals(-1, T2u.PortStatus((char) port));
		assertEquals(0, T2u.Status());
		assertFalse(main.bt[9].isEnabled());
	}
}
