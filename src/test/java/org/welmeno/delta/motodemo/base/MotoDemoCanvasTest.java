/*
 * Drives the running MIDlet through the Phone helpers and covers the app's own jobs: loading its
 * config, picking a language, working the menu, exiting, playing demos, leaving them, sound and
 * pause. Each test calls menu() to bring the shared app back to its menu, whatever the previous
 * test left behind. It then presses keys on the emulator's event thread and checks private fields
 * read by reflection, or pixels of the last painted frame. Tests that change the locale, the menu
 * layout or the config file restore them in finally blocks, because later tests use the same
 * emulator.
 */
package org.welmeno.delta.motodemo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.welmeno.delta.motodemo.base.Phone.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.welmeno.delta.motodemo.player.ScriptPlayer;
import org.welmeno.delta.motodemo.player.sound.SoundManager;

/** The app's jobs: start, language, fonts, menu, exit, the three kinds of item, leaving, sound and pause. */
public class MotoDemoCanvasTest {

	@Test
	public void startsOnTheMenuOfTheConfig() throws Exception {
		MotoDemoCanvas canvas = menu();
		// State 1 is the value menu() waits for and reaches with SOFT1, so it stands for being on
		// the menu.
		assertEquals(1, get(canvas, "state"));
		assertEquals(0x839ED4, pixel(100, 4));
		assertTrue("menu font", shows(5, 5, 100, 25, DARK));
		// The same selection colour is checked at row 166 once the last row is selected.
		assertEquals("first item selected", 0xB5DEEF, pixel(3, 40));
	}

	@Test
	public void aConfigOutOfOrderOrWithTooFewCharWidthsGivesItsLineAndNoMenu() throws Exception {
		menu();
		String config;
		try (InputStream in = MotoDemoCanvas.class.getResourceAsStream("/xml/config.xml")) {
			// The \A delimiter makes the Scanner return the whole stream as one token.
			config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// Removing the menu line puts the config out of order, so the error must name the first
		// line of the edited text that holds "<title ".
		assertLoadFails(config.replaceFirst("\\s*<menu [^\n]*", ""), "<title ");
		// Three widths where ten are needed must fail on the line of the shortened charw
		// attribute.
		assertLoadFails(config.replace("charw=\"8,8,8,8,8,8,8,8,8,8\"", "charw=\"8,8,8\""), "charw=");
	}

	/** Loads the config with the changes into a new canvas, from a copy that stands first on the class path. */
	private static void assertLoadFails(String config, String failingLine) throws Exception {
		// Counts from 1 to match the error message and stops at the first line holding the text;
		// text that never occurs runs past the array's end.
		int line = 1;
		while (!config.split("\n")[line - 1].contains(failingLine)) {
			line++;
		}
		// Written into the root of the test classes' code source, so getResourceAsStream finds
		// this copy before the packaged one.
		File copy = new File(new File(MotoDemoCanvasTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "xml/config.xml");
		copy.getParentFile().mkdirs();
		Files.write(copy.toPath(), config.getBytes(StandardCharsets.UTF_8));
		MotoDemoCanvas canvas = new MotoDemoCanvas((MotoDemoMidlet) MIDletBridge.getCurrentMIDlet());
		try {
			canvas.loadConfig(36);
			fail("loaded");
		} catch (XmlReadException e) {
			assertEquals("XML Read Error in line: " + line, e.getMessage());
			// A failed load must not leave the canvas in its menu state.
			assertFalse(1 == (Integer) get(canvas, "state"));
		} finally {
			// Deleting the copy lets later canvases load the packaged config again.
			copy.delete();
		}
	}

	@Test
	public void theLocalePicksItsLanguageAndItsDemosOrFallsBackToEnglish() throws Exception {
		menu();
		try {
			// Set before the new canvas loads its config, so that load picks the Portuguese
			// entries.
			System.setProperty("microedition.locale", "pt-BR");
			MotoDemoCanvas canvas = new MotoDemoCanvas((MotoDemoMidlet) MIDletBridge.getCurrentMIDlet());
			canvas.loadConfig(36);
			assertEquals(Arrays.asList("Todas", "Textos"), get(get(canvas, "menu"), "names"));
			assertEquals("/xml/closing_pt.xml", get(canvas, "closingText"));
			assertEquals("Sair", get(get(canvas, "menu"), "leftLabel"));

			System.setProperty("microedition.locale", "de-DE");
			canvas = new MotoDemoCanvas((MotoDemoMidlet) MIDletBridge.getCurrentMIDlet());
			canvas.loadConfig(36);
			// A locale with no entries of its own gets the English menu with all eight items, the
			// English closing script and the English loading text.
			assertEquals(8, ((Vector<?>) get(get(canvas, "menu"), "names")).size());
			assertEquals("/xml/closing_en.xml", get(canvas, "closingText"));
			assertEquals("Loading...", get(canvas, "loadingText"));
			assertEquals("the loading bar full", 100, get(canvas, "loadProgress"));
		} finally {
			// Back to en-US, the locale menu() starts the app with, so later canvases load
			// English.
			System.setProperty("microedition.locale", "en-US");
		}
	}

	@Test
	public void theMenuWrapsAtBothEndsAndScrollsTheLongList() throws Exception {
		MotoDemoCanvas canvas = menu();
		Object menu = get(canvas, "menu");
		// Seven presses from index 0 reach the last of the eight items.
		for (int i = 0; i < 7; i++) {
			press(canvas, DOWN);
		}
		assertEquals(7, get(menu, "selectedIndex"));
		assertEquals("scrolled one row", 1, get(menu, "topIndex"));
		// Waits because the repaint after the key press happens later, on the event thread.
		assertTrue("scroll bar thumb at the end", waitFor(1000, () -> shows(172, 170, 173, 175, is(0x324F8C))));
		assertEquals("last row selected", 0xB5DEEF, pixel(3, 166));
		// One more DOWN wraps to the first item and scrolls back to the top; UP from there wraps
		// back to the last item and scrolls again.
		press(canvas, DOWN);
		assertEquals(0, get(menu, "selectedIndex"));
		assertEquals(0, get(menu, "topIndex"));
		press(canvas, UP);
		assertEquals(7, get(menu, "selectedIndex"));
		assertEquals(1, get(menu, "topIndex"));

		// a title bar taller than the soft-key bar: the list and its scroll bar still reach down to the soft keys
		onPhone(() -> {
			((MenuScreen) menu).setLayout("40", null, null, "20", null);
			((MenuScreen) menu).invalidate();
			canvas.repaint();
		});
		try {
			// The colour sampled at row 4 at start now reaches row 37, so the taller title has
			// been painted.
			assertTrue(waitFor(1000, () -> pixel(100, 37) == 0x839ED4));
			assertEquals("scroll bar track", 0xFFFFFF, pixel(173, 195));
		} finally {
			// Restores the layout that menu() and the other pixel checks expect.
			onPhone(() -> ((MenuScreen) menu).setLayout("30", null, null, "30", null));
		}
	}

	@Test
	public void soft1OnTheMenuExits() throws Exception {
		MotoDemoCanvas canvas = menu();
		press(canvas, SOFT1);
		// Exiting ends the MIDlet, so the next menu() call starts a fresh one.
		assertTrue(waitFor(3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof MotoDemoMidlet)));
	}

	@Test
	public void aDemoPlaysThenTheClosingScriptThenTheMenu() throws Exception {
		MotoDemoCanvas canvas = menu();
		ScriptPlayer player = (ScriptPlayer) get(canvas, "player");
		// a start while the demo plays waits for its end and leaves its scripts as they were
		Thread next = new Thread(() -> {
			try {
				waitFor(5000, () -> (Boolean) get(player, "running"));
			} catch (InterruptedException e) {
				return;
			}
			// Issued while text.xml plays; the assertions below require the demo and its closing
			// script to play out in full, with about.xml loading only after them.
			player.start(new Vector<Object>(Arrays.asList("/xml/about.xml")), false);
		});
		next.start();
		// Index 3 is recorded until its two scripts have loaded.
		assertEquals(Arrays.asList("/xml/text.xml", "/xml/closing_en.xml"), play(canvas, 3, 2, 15000));
		assertTrue(waitFor(5000, () -> 1 == (Integer) get(canvas, "state")));
		next.join(5000);
		assertTrue("then the next start", waitFor(10000, () -> "/xml/about.xml".equals(get(player, "scriptPath")) && !(Boolean) get(player, "running")));
	}

	@Test
	public void allDemosPlayInOrderThenTheClosingScriptAndStartOverUntilSoft1() throws Exception {
		MotoDemoCanvas canvas = menu();
		// Index 0 plays the six demos in order, then the closing script, then starts over with
		// keys.xml; a count of 8 stops the recording at that first repeat.
		assertEquals(Arrays.asList("/xml/keys.xml", "/xml/images.xml", "/xml/text.xml", "/xml/scroll.xml", "/xml/list.xml",
				"/xml/sound.xml", "/xml/closing_en.xml", "/xml/keys.xml"), play(canvas, 0, 8, 60000));
		press(canvas, SOFT1);
		assertEquals(1, get(canvas, "state"));
	}

	@Test
	public void aSingleItemPlaysAloneThenTheMenu() throws Exception {
		MotoDemoCanvas canvas = menu();
		// Asks for 3 paths, but play() stops once the app is back on its menu after one.
		assertEquals(Arrays.asList("/xml/about.xml"), play(canvas, 7, 3, 10000));
		assertEquals(1, get(canvas, "state"));
	}

	@Test
	public void soft1LeavesAPlayingDemoAndItsSound() throws Exception {
		MotoDemoCanvas canvas = menu();
		SoundManager sound = (SoundManager) get(get(canvas, "player"), "sound");
		// A count of 0 makes play() return right after SELECT, while the sound demo is still
		// playing.
		play(canvas, 6, 0, 0);
		assertTrue(waitFor(5000, () -> get(sound, "currentPlayer") != null && ((Player) get(sound, "currentPlayer")).getState() == Player.STARTED));
		press(canvas, SOFT1);
		assertEquals(1, get(canvas, "state"));
		assertFalse((Boolean) get(get(canvas, "player"), "running"));
		assertFalse(((Player) get(sound, "currentPlayer")).getState() == Player.STARTED);
	}

	@Test
	public void soft2InADemoMutesOrUnmutesAndShowsItsIconForTwoSeconds() throws Exception {
		MotoDemoCanvas canvas = menu();
		SoundManager sound = (SoundManager) get(get(canvas, "player"), "sound");
		play(canvas, 1, 0, 0);
		Thread.sleep(300);
		press(canvas, SOFT2);
		// Read after the first press, so the test works whichever mute state earlier tests left.
		boolean muted = (Boolean) get(sound, "muted");
		assertTrue(waitFor(1000, () -> pixel(158, 201) == (muted ? 0xC00000 : 0x00A000)));
		press(canvas, SOFT2);
		assertEquals(!muted, get(sound, "muted"));
		assertTrue(waitFor(1000, () -> pixel(158, 201) == (muted ? 0x00A000 : 0xC00000)));
		// 1700 ms after the second press the icon is still shown, so its two seconds count from
		// the latest press.
		Thread.sleep(1700);
		assertTrue("icon shown for two seconds", pixel(158, 201) == (muted ? 0x00A000 : 0xC00000));
		assertTrue("then gone", waitFor(800, () -> pixel(158, 201) == 0xDDE8F5));
	}

	@Test
	public void pauseStopsTheSoundAndItsFadeAndStartResumesThem() throws Exception {
		MotoDemoCanvas canvas = menu();
		SoundManager sound = (SoundManager) get(get(canvas, "player"), "sound");
		Object fader = get(sound, "fader");
		play(canvas, 6, 0, 0);
		// Catches the fade midway, with the volume still below 50, so it has room to rise once the
		// app resumes.
		assertTrue(waitFor(5000, () -> (Integer) get(fader, "direction") == 1 && (Integer) get(sound, "volume") > 10
				&& (Integer) get(sound, "volume") < 50));
		Player player = (Player) get(sound, "currentPlayer");
		// Calls pauseApp on the event thread through the emulator's MIDlet access, as the phone
		// would.
		onPhone(() -> MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp());
		// Taken right after the pause; 300 ms later the volume must be unchanged.
		int volume = (Integer) get(sound, "volume");
		Thread.sleep(300);
		// Pausing stops the player, which drops back to REALIZED.
		assertEquals(Player.REALIZED, player.getState());
		assertEquals("the fade waits", volume, get(sound, "volume"));
		onPhone(() -> {
			try {
				MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();
			} catch (MIDletStateChangeException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(Player.STARTED, player.getState());
		assertTrue("the fade goes on", waitFor(500, () -> (Integer) get(sound, "volume") > volume));
	}
}
