package sk.minotra;

import static sk.minotra.TestAccess.deleteStore;
import static sk.minotra.TestAccess.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;

/**
 * The jobs of the fake call timer, started as the suite starts FakeCall and driven through its canvas.
 */
public class FakeCallTest {
	private static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, DOWN = -2, LEFT = -3, RIGHT = -4;

	private FakeCall midlet;
	private Display2 canvas;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		deleteStore("sound.conf");
		deleteStore("vibrator.conf");
		field(FakeCall.class, "controller").set(null, null);
		midlet = new FakeCall();
		midlet.startApp();
		// no audio device here: opening the MIDI line can take seconds while the canvas waits on it
		SoundSettings.player.setEnabled(false);
		canvas = (Display2) field(CallScreenController.class, "canvas").get(null);
		// the canvas builds its first screen on its own thread
		for (int i = 0; i < 400 && canvas.findById(1) == null; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, top().getId());
	}

	@After
	public void stop() {
		canvas.getRoot().setListener(null);
		canvas.dispose();
	}

	// ---------------------------------------------------------------- helpers

	private static Image image(String name) throws Exception {
		return (Image) field(CallScreenController.class, name).get(null);
	}

	private Object controller() throws Exception {
		return field(FakeCall.class, "controller").get(null);
	}

	private void key(int code) throws Exception {
		TestAccess.key(canvas, code);
	}

	private void keys(int code, int times) throws Exception {
		TestAccess.keys(canvas, code, times);
	}

	private void tap(Widget w) throws Exception {
		TestAccess.tap(canvas, w);
	}

	private RootWidget top() {
		return canvas.getCurrent();
	}

	private Button main(int id) {
		return (Button) canvas.findById(1).findChildById(id);
	}

	private String time() {
		return (String) main(9).getContent();
	}

	/** The words that the text layout put on the first row, joined by spaces. */
	private static String firstRow(Vector words) {
		StringBuffer row = new StringBuffer();
		int y = ((Widget) words.elementAt(0)).getBounds().y;
		for (int i = 0; i < words.size() && ((Widget) words.elementAt(i)).getBounds().y == y; i++) {
			row.append(i == 0 ? "" : " ").append(((Button) words.elementAt(i)).getContent());
		}
		return row.toString();
	}

	private int pixel(Image shot, int x, int y) {
		int[] px = new int[1];
		shot.getRGB(px, 0, 1, x, y, 1, 1);
		return px[0] & 0xFFFFFF;
	}

	private Image paint() throws Exception {
		return TestAccess.paint(canvas);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void startBuildsAndPaintsTheTimerScreen() throws Exception {
		assertEquals("00 00", time());
		assertSame(image("play2Image"), main(5).getContent());
		assertSame(main(5), top().getActiveChild());
		Image shot = paint();
		assertEquals(0x606060, pixel(shot, 120, 160)); // idle call button in the middle
		assertEquals(pixel(Image.createImage("/bg.png"), 120, 250), pixel(shot, 120, 250)); // background
		assertEquals(0xFF0000, pixel(shot, 66, 25)); // the first "0" of the time, centred on the toolbar
	}

	@Test
	public void keysAndTapsSetTheDelayInQuarterMinutes() throws Exception {
		keys(RIGHT, 3);
		assertEquals("00 45", time());
		assertSame(image("playImage"), main(5).getContent());
		key(54); // 6 steps up too: 45 goes to the next minute
		assertEquals("01 00", time());
		tap(main(7));
		assertEquals("00 45", time());
		tap(main(8));
		key(52);
		keys(LEFT, 3);
		assertEquals("00 00", time());
		assertSame(image("play2Image"), main(5).getContent());
		key(LEFT); // never below zero
		assertEquals("00 00", time());
		keys(RIGHT, 400);
		assertEquals("99 45", time());
	}

	@Test
	public void fireStartsThenCancelsTheCountdown() throws Exception {
		keys(RIGHT, 5);
		key(FIRE);
		assertSame(image("stopImage"), main(5).getContent());
		assertSame(image("toolBar2Image"), main(6).getContent());
		long end = field(CallScreenController.class, "timerEnd").getLong(controller());
		assertTrue(Math.abs(end - System.currentTimeMillis() - 75000) < 1000);
		key(RIGHT); // no change while counting
		key(FIRE);
		assertEquals("00 00", time());
		assertSame(image("play2Image"), main(5).getContent());
		assertSame(image("toolBarImage"), main(6).getContent());
		assertEquals(0, field(CallScreenController.class, "timerEnd").getLong(controller()));
	}

	@Test
	public void theScreenShowsTheRemainingTime() throws Exception {
		keys(RIGHT, 1);
		tap(main(5));
		// the canvas's next updates count down from 00 15
		for (int i = 0; i < 400 && "00 15".equals(time()); i++) {
			Thread.sleep(50);
		}
		long left = (field(CallScreenController.class, "timerEnd").getLong(controller()) - System.currentTimeMillis()) / 1000;
		String t = time();
		assertTrue(t, String.format("00 %02d", left).equals(t) || String.format("00 %02d", left + 1).equals(t));
	}

	@Test
	public void theRingStartsWhenTheTimeIsUpAndFireSilencesIt() throws Exception {
		keys(RIGHT, 1);
		key(FIRE);
		field(CallScreenController.class, "timerEnd").setLong(controller(), System.currentTimeMillis());
		for (int i = 0; i < 400 && main(5).getContent() != image("muteImage"); i++) {
			Thread.sleep(50);
		}
		assertSame(image("muteImage"), main(5).getContent());
		assertEquals("00 00", time());
		key(RIGHT); // no time can be set while it rings
		assertSame(image("muteImage"), main(5).getContent());
		key(FIRE);
		assertSame(image("play2Image"), main(5).getContent());
		assertEquals("00 00", time());
	}

	@Test
	public void leftSoftKeyShowsTheInstructionsUntilBack() throws Exception {
		key(LEFT_SOFT);
		assertEquals(101, top().getId());
		assertEquals("", main(4).getContent());
		Vector lines = ((WidgetGroup) top().findChildById(102)).getChildren();
		assertTrue(lines.size() > 3);
		assertEquals("FAKE CALL", firstRow(lines));
		// the words' black boxes touch, so the rows run unbroken behind the text
		assertEquals(((Widget) lines.elementAt(0)).getBounds().getRight(), ((Widget) lines.elementAt(1)).getBounds().x);
		key(DOWN); // the list takes the arrows; the soft key still goes back
		key(LEFT_SOFT);
		assertEquals(1, top().getId());
		assertSame(image("quitImage"), main(4).getContent());
	}

	// Yes (left soft key) is tried by hand only: notifyDestroyed would hand the shared emulator
	// to its launcher under the other tests.
	@Test
	public void rightSoftKeyAsksBeforeQuitting() throws Exception {
		key(RIGHT_SOFT);
		assertEquals(101, top().getId());
		assertNotNull(top().findChildById(202));
		Vector lines = ((WidgetGroup) top().findChildById(102)).getChildren();
		assertEquals("Quit the fake call?", firstRow(lines));
		key(RIGHT_SOFT); // no
		assertEquals(1, top().getId());
	}

	@Test
	public void pauseStopsTheRingAndResumeKeepsTheCountdown() throws Exception {
		keys(RIGHT, 2);
		key(FIRE);
		long end = field(CallScreenController.class, "timerEnd").getLong(controller());
		midlet.pauseApp();
		assertTrue(field(CallScreenController.class, "paused").getBoolean(controller()));
		assertSame(image("stopImage"), main(5).getContent());
		midlet.startApp();
		assertFalse(field(CallScreenController.class, "paused").getBoolean(controller()));
		assertEquals(end, field(CallScreenController.class, "timerEnd").getLong(controller()));
		key(FIRE); // cancel, then a pause with no countdown shows the play picture
		midlet.pauseApp();
		assertSame(image("playImage"), main(5).getContent());
	}

	@Test
	public void firstStartStoresTheSoundAndVibrationSettings() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("sound.conf", false);
		assertEquals(100, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
		rs.closeRecordStore();
		rs = RecordStore.openRecordStore("vibrator.conf", false);
		assertTrue(new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readBoolean());
		rs.closeRecordStore();
	}
}
