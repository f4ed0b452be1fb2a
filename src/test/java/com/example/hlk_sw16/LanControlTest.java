package com.example.hlk_sw16;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import board.RelayBoard;

import java.io.IOException;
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

@RunWith(RobolectricTestRunner.class)
public class LanControlTest {
	private RelayBoard board;
	private ActivityController<LanControl> controller;
	private LanControl lan;

	@Before
	public void setUp() throws IOException {
		board = RelayBoard.start(8080);
		// setup() takes the activity through create, start and resume, so its views and relay
		// buttons exist before any click.
		controller = Robolectric.buildActivity(LanControl.class).setup();
		lan = controller.get();
	}

	@After
	public void tearDown() throws IOException {
		// Tests that destroy the screen themselves set controller to null, so it is not destroyed
		// a second time here.
		if (controller != null)
			controller.destroy();
		// Closing the board drops every client it still holds, so no connection outlives the test.
		board.close();
	}

	private ImageTextButton1 bt(int i) {
		return lan.bt[i];
	}

	private String label() {
		return ((Button) lan.findViewById(R.id.submit)).getText().toString();
	}

	private void connect(String host) {
		((EditText) lan.findViewById(R.id.uuid)).setText(host);
		lan.findViewById(R.id.submit).performClick();
	}

	private void connectAndWaitForState() throws InterruptedException {
		connect("127.0.0.1");
		Loop.until(() -> Loop.shown(bt(7)) != R.drawable.disable);
	}

	private byte[] lastFrame() {
		List<byte[]> frames = board.frames();
		// Throws when the board has taken no well-formed frame yet; frames() hands back a copy, so
		// frames arriving later do not change this list.
		return frames.get(frames.size() - 1);
	}

	@Test
	public void connectSendsQueryShowsStateKeepsHostAndCloses() throws Exception {
		// Relays 0 and 15 are switched on through a separate client before the screen connects, so
		// the state reply must show exactly those two on.
		Loop.switchOn(0);
		Loop.switchOn(15);
		connect("127.0.0.1");
		// the click returns at once: the connect runs on a thread of its own
		assertEquals("Connect", label());
		Loop.until(() -> Loop.shown(bt(7)) != R.drawable.disable);
		assertEquals("Close", label());
		// The query frame: command 0x4F, 0x30, 1, and the sum 0x4F + 0x30 + 1 = 0x80.
		assertArrayEquals(new byte[] { '#', '*', 0x4F, 0x30, 1, (byte) 0x80, '*', '#' }, lastFrame());
		for (int i = 0; i < 16; i++) {
			assertEquals("relay " + i, i == 0 || i == 15 ? R.drawable.on : R.drawable.off, Loop.shown(bt(i)));
			assertTrue(bt(i).isEnabled());
		}

		lan.findViewById(R.id.submit).performClick();
		assertEquals("Connect", label());
		assertFalse(bt(0).isEnabled());
		assertEquals(R.drawable.disable, Loop.shown(bt(0)));
		// The host used on connect is kept under key username in the lanconfig preferences, and a
		// fresh screen fills it back in.
		assertEquals("127.0.0.1", lan.getSharedPreferences("lanconfig", Context.MODE_PRIVATE).getString("username", ""));
		LanControl next = Robolectric.setupActivity(LanControl.class);
		assertEquals("127.0.0.1", ((EditText) next.findViewById(R.id.uuid)).getText().toString());

		// leaving the screen while connected closes the connection
		connectAndWaitForState();
		controller.destroy();
		controller = null;
		// connected() counts sockets the board still serves, so zero means the screen's connection
		// was really closed.
		Loop.until(() -> board.connected() == 0);
	}

	@Test
	public void relayClickSwitchesOnThenOff() throws Exception {
		connectAndWaitForState();
		bt(3).performClick();
		Loop.until(() -> Loop.shown(bt(3)) == R.drawable.on);
		// Relay 3 on is 0x33 with 0x30, sum 0x33 + 0x30 + 1 = 0x64; the off frame below uses 0x20,
		// giving 0x54.
		assertArrayEquals(new byte[] { '#', '*', 0x33, 0x30, 1, 0x64, '*', '#' }, lastFrame());
		assertTrue(bt(3).getStatusFlag());

		bt(3).performClick();
		Loop.until(() -> Loop.shown(bt(3)) == R.drawable.off);
		assertArrayEquals(new byte[] { '#', '*', 0x33, 0x20, 1, 0x54, '*', '#' }, lastFrame());
		assertEquals(R.drawable.off, Loop.shown(bt(4)));

		// clicks in quick succession each send their own relay
		int sent = board.frames().size();
		for (int i = 0; i < 16; i++)
			bt(i).performClick();
		// Each click sends from another thread, so wait for all sixteen frames; a set of sixteen
		// distinct frame[2] bytes shows no two frames named the same relay.
		Loop.until(() -> board.frames().size() == sent + 16);
		Set<Byte> relays = new HashSet<Byte>();
		for (byte[] frame : board.frames().subList(sent, sent + 16))
			relays.add(frame[2]);
		assertEquals(16, relays.size());
	}

	@Test
	public void allOnThenAllOff() throws Exception {
		connectAndWaitForState();
		lan.findViewById(R.id.AllON).performClick();
		// The board answers all on (0x1F) with one 19-byte state of every relay, so once relay 0
		// shows on the rest are checked directly.
		Loop.until(() -> Loop.shown(bt(0)) == R.drawable.on);
		for (int i = 0; i < 16; i++)
			assertEquals("relay " + i, R.drawable.on, Loop.shown(bt(i)));

		lan.findViewById(R.id.AllOFF).performClick();
		Loop.until(() -> Loop.shown(bt(0)) == R.drawable.off);
		for (int i = 0; i < 16; i++)
			assertEquals("relay " + i, R.drawable.off, Loop.shown(bt(i)));
	}

	private String text(ImageTextButton1 button) {
		return ((TextView) button.findViewById(R.id.textview)).getText().toString();
	}

	@Test
	public void longPressRenamesKeepsNameAndSendsIdPlus80() throws Exception {
		connectAndWaitForState();
		// The name is trimmed before it is shown and stored under the relay index in
		// lanconfigname.
		Loop.rename(bt(2), "  Pump ");
		assertEquals("Pump", text(bt(2)));
		assertEquals("Pump", lan.getSharedPreferences("lanconfigname", Context.MODE_PRIVATE).getString("2", ""));
		// The rename frame is sent off the main thread: 0x82 is 0x80 plus relay 2, with sum 0x82 +
		// 0x30 + 1 = 0xB3; the board keeps it but sends no reply.
		Loop.until(() -> (lastFrame()[2] & 0xff) == 0x82);
		assertArrayEquals(new byte[] { '#', '*', (byte) 0x82, 0x30, 1, (byte) 0xB3, '*', '#' }, lastFrame());
		assertEquals("Pump", text(Robolectric.setupActivity(LanControl.class).bt[2]));

		// A blank name falls back to the DEVICE string followed by the relay index.
		Loop.rename(bt(2), " ");
		assertEquals(lan.getString(R.string.DEVICE) + "2", text(bt(2)));
	}

	@Test
	public void emptyHostCancelBoardClosingAndNothingListening() throws Exception {
		connect("");
		// An empty host only sets the title; the label stays Connect.
		assertEquals("uuid Is Null", lan.getTitle().toString());
		assertEquals("Connect", label());

		((EditText) lan.findViewById(R.id.uuid)).setText("somewhere");
		lan.findViewById(R.id.cancel).performClick();
		assertEquals("", ((EditText) lan.findViewById(R.id.uuid)).getText().toString());

		connectAndWaitForState();
		// Closing the board drops the screen's socket; the screen must return to Connect with its
		// relays disabled.
		board.close();
		Loop.until(() -> label().equals("Connect"));
		assertFalse(bt(0).isEnabled());

		// Nothing listens now, so the attempt fails; submit being enabled again marks its end.
		connect("127.0.0.1");
		Loop.until(() -> lan.findViewById(R.id.submit).isEnabled());
		assertEquals("Connect", label());
		assertFalse(bt(0).isEnabled());
		assertEquals(R.drawable.disable, Loop.shown(bt(0)));
	}
}
