package com.example.hlk_sw16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import board.RelayBoard;

import com.vveye.T2u;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The terminal, through T2u to the relay board on the device side. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	private RelayBoard board;
	private ActivityController<TestActivity> controller;
	private TestActivity terminal;

	@Before
	public void setUp() throws IOException {
		System.setProperty("t2u.devices", "dev1=secret");
		board = RelayBoard.start(8080);
		controller = Robolectric.buildActivity(TestActivity.class).setup();
		terminal = controller.get();
	}

	@After
	public void tearDown() throws IOException {
		TestActivity.flag = false;
		T2u.Exit();
		board.close();
	}

	private EditText field(int id) {
		return (EditText) terminal.findViewById(id);
	}

	private String label() {
		return ((Button) terminal.findViewById(R.id.test_submit)).getText().toString();
	}

	/** Connects as a user would; the click returns at once, as the mapping is made on a thread of its own. */
	private void connect(String uuid, String password) throws InterruptedException {
		field(R.id.test_uuid).setText(uuid);
		field(R.id.test_password).setText(password);
		Button submit = (Button) terminal.findViewById(R.id.test_submit);
		submit.performClick();
		assertFalse(submit.isEnabled());
		Loop.until(submit::isEnabled);
	}

	@Test
	public void connectSendReceiveClearCloseAndCancel() throws Exception {
		Button send = (Button) terminal.findViewById(R.id.test_send);
		assertFalse(send.isClickable());
		connect("dev1", "secret");
		assertEquals("Close", label());
		assertTrue(send.isClickable());
		// the board has taken T2u's check and then the terminal's reader
		Loop.until(() -> board.accepted() == 2);

		field(R.id.test_txtSend).setText("#*30\u0001d*#");
		send.performClick();
		Loop.until(() -> field(R.id.test_txtReceive).getText().toString().contains("<<aa30\u0001dbb"));
		terminal.findViewById(R.id.test_clear).performClick();
		assertEquals("", field(R.id.test_txtReceive).getText().toString());

		int port = TestActivity.port;
		terminal.findViewById(R.id.test_submit).performClick();
		assertEquals("Connect", label());
		assertEquals(-1, T2u.PortStatus((char) port));
		assertEquals(0, T2u.Status());

		TestActivity next = Robolectric.setupActivity(TestActivity.class);
		assertEquals("dev1", ((EditText) next.findViewById(R.id.test_uuid)).getText().toString());
		assertEquals("secret", ((EditText) next.findViewById(R.id.test_password)).getText().toString());
		CheckBox show = (CheckBox) terminal.findViewById(R.id.checkbox);
		show.setChecked(true);
		assertFalse(field(R.id.test_password).getTransformationMethod() instanceof PasswordTransformationMethod);
		show.setChecked(false);
		assertTrue(field(R.id.test_password).getTransformationMethod() instanceof PasswordTransformationMethod);
		terminal.findViewById(R.id.test_cancel).performClick();
		assertEquals("", field(R.id.test_uuid).getText().toString());
		assertEquals("", field(R.id.test_password).getText().toString());
	}

	@Test
	public void leavingTheScreenClosesTheMapping() throws Exception {
		connect("dev1", "secret");
		Loop.until(() -> board.accepted() == 2);
		int port = TestActivity.port;
		controller.destroy();
		assertEquals(-1, T2u.PortStatus((char) port));
		assertEquals(0, T2u.Status());
		Loop.until(() -> board.connected() == 0);
	}

	@Test
	public void emptyUuidEmptyPasswordAndWrongPasswordStayDisconnected() throws Exception {
		connect("", "secret");
		assertEquals("uuid Is Null", terminal.getTitle().toString());
		connect("dev1", "");
		assertEquals("password Is Null", terminal.getTitle().toString());
		connect("dev1", "wrong");
		assertEquals("Connect", label());
		assertFalse(terminal.findViewById(R.id.test_send).isClickable());
	}
}
