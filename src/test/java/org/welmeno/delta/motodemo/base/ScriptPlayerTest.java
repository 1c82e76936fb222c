/*
 * Checks the script language by playing single demos from the menu and polling the painted frames
 * for what each command shows, within the timing its delays allow. play() is called with a count
 * of 0, so it returns right after SELECT and the test samples the screen while the demo runs. The
 * colour constants are exact RGB values with the alpha masked off, as pixel() returns them. Two
 * tests do their work away from the canvas: one drives a fresh SoundManager, and one draws a fresh
 * ScreenManager into a mutable Image.
 */
package org.welmeno.delta.motodemo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.welmeno.delta.motodemo.base.Phone.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.function.IntBinaryOperator;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.welmeno.delta.motodemo.player.sound.SoundManager;
import org.welmeno.delta.motodemo.screen.ScreenManager;

/** The script language, through the demos of the menu as the player plays them. */
public class ScriptPlayerTest {

	private static final int BACKGROUND = 0xDDE8F5, HIGHLIGHT = 0x0A246A, LOGO = 0xF0A000, DIGITS = 0x7F3F00;

	@Test
	public void titleAndSoftKeysShowTheirTextsAndAHighlightForOneSecond() throws Exception {
		MotoDemoCanvas canvas = menu();
		play(canvas, 1, 0, 0);
		assertTrue("title", waitFor(2000, () -> shows(40, 8, 136, 20, DARK)));
		// The measured time starts at the first polled frame that shows the highlight.
		assertTrue("rsk highlighted", waitFor(3000, () -> pixel(127, 207) == HIGHLIGHT));
		long start = System.currentTimeMillis();
		assertTrue("in the highlight font", shows(130, 202, 169, 213, is(0xFFFFFF)));
		assertTrue("rsk back to normal", waitFor(1500, () -> pixel(127, 207) == BACKGROUND));
		long shown = System.currentTimeMillis() - start;
		// The check is above 800 ms rather than 1000, leaving room for polling and frame lag.
		assertTrue(shown + " ms", shown > 800);
		assertTrue("in the normal font", shows(130, 202, 169, 213, DARK));
		// Both the title and the soft-key text are then cleared.
		assertTrue("all cleared", waitFor(2000, () -> !shows(40, 8, 136, 20, DARK) && !shows(130, 202, 169, 213, DARK)));
	}

	@Test
	public void backgroundAndNamedForegroundImagesShowAtTheirPlacesUntilCleared() throws Exception {
		MotoDemoCanvas canvas = menu();
		play(canvas, 2, 0, 0);
		// A centred 48 x 48 image on the 176 x 220 screen spans x 88 - 24 = 64 to 111 and y 110 -
		// 24 = 86 to 133; x 63 shows that the left edge sits where expected.
		assertTrue("centred image", waitFor(2000, () -> pixel(64, 86) == LOGO && pixel(111, 133) == LOGO && pixel(63, 86) == BACKGROUND));
		assertTrue("corner image", waitFor(2000, () -> pixel(10, 30) == LOGO && pixel(57, 77) == LOGO));
		// The screen's centre returns to the background while the corner image stays.
		assertTrue("centre one cleared", waitFor(2000, () -> pixel(88, 110) == BACKGROUND));
		assertEquals(LOGO, pixel(10, 30));
		// Once the background image is cleared too, the bare screen shows white.
		assertTrue("background cleared", waitFor(2000, () -> pixel(88, 110) == 0xFFFFFF));
	}

	@Test
	public void textBlocksAreCentredOrAnchoredAtTheBottomInTheirFonts() throws Exception {
		MotoDemoCanvas canvas = menu();
		play(canvas, 3, 0, 0);
		// the digits sheet font: ten chars 8 px wide, centred, 5 px above the bottom
		assertTrue("bitmap font", waitFor(2000, () -> pixel(48, 203) == DIGITS && pixel(127, 214) == DIGITS));
		// These pixels lie one past each edge: left, right and bottom.
		assertEquals(BACKGROUND, pixel(47, 203));
		assertEquals(BACKGROUND, pixel(128, 203));
		assertEquals(BACKGROUND, pixel(88, 215));
		// three lines of the default 14 px font, centred: rows 89 to 130
		assertTrue("centred lines", shows(20, 89, 156, 130, DARK));
		assertFalse(shows(20, 30, 156, 88, DARK) || shows(20, 131, 156, 195, DARK));
		assertTrue("block cleared", waitFor(3000, () -> !shows(20, 89, 156, 130, DARK)));
		// The digits line outlives the cleared block.
		assertEquals(DIGITS, pixel(48, 203));
	}

	@Test
	public void scrollingLinesSlideInFromTheirEdgeOneAtATime() throws Exception {
		MotoDemoCanvas canvas = menu();
		play(canvas, 4, 0, 0);
		// "0123" from the right edge to its place right-aligned at 166, on rows 100 to 111
		List<Integer> lefts = new ArrayList<Integer>();
		assertTrue(waitFor(5000, () -> {
			int left = leftmost(105);
			// Only changes of the leftmost x are recorded; 176 means the row shows no digit yet.
			if (left < 176 && (lefts.isEmpty() || lefts.get(lefts.size() - 1) != left)) {
				lefts.add(left);
			}
			if (left != 134) {
				assertEquals("the second line waits", 176, leftmost(117));
			}
			return left == 134;
		}));
		// More than two distinct positions shows that the line slid in steps rather than jumping
		// to its place.
		assertTrue("slid in steps: " + lefts, lefts.size() > 2);
		for (int i = 1; i < lefts.size(); i++) {
			assertTrue("moves left: " + lefts, lefts.get(i) < lefts.get(i - 1));
		}
		assertTrue("then the second line", waitFor(2000, () -> leftmost(117) == 134));
		assertTrue("then the corner line, in letters, at its place", waitFor(4000, () -> shows(10, 140, 20, 155, DARK)));
	}

	@Test
	public void theListHighlightMovesDownAndUpAndHoldsAtBothEnds() throws Exception {
		MotoDemoCanvas canvas = menu();
		play(canvas, 5, 0, 0);
		// rows of 14 px from y 50; -1: no row highlighted
		List<Integer> rows = new ArrayList<Integer>();
		// Samples x 150 in the middle of each 14 px row, at y 57 + 14 * i; a repeated row is not
		// recorded, so holding at an end adds nothing.
		waitFor(8000, () -> {
			int row = -1;
			for (int i = 0; i < 4; i++) {
				if (pixel(150, 57 + 14 * i) == HIGHLIGHT) {
					row = i;
				}
			}
			if (rows.isEmpty() || rows.get(rows.size() - 1) != row) {
				rows.add(row);
			}
			return rows.size() == 7;
		});
		assertEquals(Arrays.asList(-1, 0, 1, 2, 1, 0, -1), rows);
	}

	@Test
	public void soundsLoadPlayLoopFadeInAndOutMuteStopAndUnload() throws Exception {
		MotoDemoCanvas canvas = menu();
		SoundManager sound = (SoundManager) get(get(canvas, "player"), "sound");
		Hashtable<?, ?> players = (Hashtable<?, ?>) get(sound, "players");
		// Unmutes first, since earlier tests can leave the manager muted.
		sound.setMuted(false);
		play(canvas, 6, 0, 0);
		// Both sounds sit in the players table, keyed by their paths.
		assertTrue("loaded", waitFor(2000, () -> players.size() == 2));
		Player beep = (Player) players.get("/snd/beep.mid");
		Player tune = (Player) players.get("/snd/tune.mid");
		assertTrue("played", waitFor(2000, () -> beep.getState() == Player.STARTED));
		assertTrue("fading in", waitFor(3000, () -> tune.getState() == Player.STARTED && volume(sound) > 0 && volume(sound) < 50));
		assertTrue("faded in", waitFor(2000, () -> volume(sound) == 100));
		assertTrue("fading out", waitFor(2000, () -> volume(sound) < 100 && volume(sound) > 50));
		assertEquals("looped", Player.STARTED, tune.getState());
		assertTrue("faded out", waitFor(2000, () -> volume(sound) == 0));
		assertTrue("muted", waitFor(2000, () -> (Boolean) get(sound, "muted")));
		assertTrue("unloaded", waitFor(1000, players::isEmpty));
		assertFalse("stopped", tune.getState() == Player.STARTED);

		// a sound stopped midway plays again from its start
		SoundManager again = new SoundManager();
		again.loadSound("/snd/tune.mid", 1);
		Player whole = (Player) ((Hashtable<?, ?>) get(again, "players")).get("/snd/tune.mid");
		// The player may not yet be realized when loadSound returns, so the test waits for it.
		assertTrue(waitFor(2000, () -> whole.getState() >= Player.REALIZED));
		again.playSound("/snd/tune.mid");
		Thread.sleep(600);
		again.playSound("/snd/tune.mid");
		long at = whole.getMediaTime();
		again.stopAll();
		// About 600 ms of play ended by a second play must leave the media time under 0.3 s, so
		// the sound restarted from its beginning.
		assertTrue(at + " us", at < 300000);
	}

	private static int volume(SoundManager sound) {
		return (Integer) get(sound, "volume");
	}

	@Test
	public void aGroupRunsInOneFrameADelayWaitsAndClearEmptiesTheScreen() throws Exception {
		MotoDemoCanvas canvas = menu();
		play(canvas, 3, 0, 0);
		// lsk "Back" and rsk "Sound" are set in one grp: no frame shows one without the other; the
		// block of lines stays for its 2000 ms delay and two frames
		assertTrue(waitFor(1000, () -> pixel(2, 60) == BACKGROUND));
		long[] block = new long[2];
		assertTrue(waitFor(4000, () -> {
			// Fails inside the poll if any sampled frame shows one soft-key text without the
			// other.
			assertEquals("one frame", shows(6, 202, 40, 213, DARK), shows(130, 202, 169, 213, DARK));
			boolean shown = shows(20, 89, 156, 130, DARK);
			// The block's time runs from the first polled frame that shows it to the first later
			// frame that lacks it.
			if (shown && block[0] == 0) {
				block[0] = System.currentTimeMillis();
			} else if (!shown && block[0] != 0) {
				block[1] = System.currentTimeMillis();
			}
			return block[1] != 0;
		}));
		long shown = block[1] - block[0];
		// The script delays 2000 ms; the window from 1900 to 2600 allows for polling and frame
		// lag.
		assertTrue(shown + " ms", shown > 1900 && shown < 2600);
		// After clear, no pixel of the whole 176 x 220 screen is other than white.
		assertTrue("cleared", waitFor(2000, () -> !shows(0, 0, 175, 219, c -> c != 0xFFFFFF)));
	}

	@Test
	public void positionsTakeOneAnchorLetterPerAxisAndANullPositionKeepsItsAxis() throws Exception {
		menu();
		// A fresh manager rather than the canvas's; menu() only makes sure the emulator is
		// running.
		ScreenManager screen = new ScreenManager();
		// each placing below puts the 48 x 48 image on x 10 to 57, y 20 to 67
		screen.setPanelContent("logo", "/img/logo.png", "10", "20");
		assertImageAt10And20(screen);
		// Right and bottom anchors give 58 - 48 = 10 and 68 - 48 = 20.
		screen.setPanelContent("logo", null, "58R", "68B");
		assertImageAt10And20(screen);
		// A centred x gives 34 - 24 = 10, and the null y keeps 20 with its bottom anchor.
		screen.setPanelContent("logo", null, "34C", null);
		assertImageAt10And20(screen);
		// A centred y gives 44 - 24 = 20, and the null x keeps 10 with its centre anchor.
		screen.setPanelContent("logo", null, null, "44C");
		assertImageAt10And20(screen);
		screen.setPanelContent("logo", null, "10L", "20T");
		assertImageAt10And20(screen);
	}

	/** Draws the screen: the image's corners (10, 20) and (57, 67) are in it, the pixels beyond them not. */
	private static void assertImageAt10And20(ScreenManager screen) {
		// A new mutable image starts white, so any pixel the draw leaves untouched reads 0xFFFFFF.
		Image image = Image.createImage(176, 220);
		screen.draw(image.getGraphics());
		IntBinaryOperator rgb = (x, y) -> {
			int[] pixel = new int[1];
			image.getRGB(pixel, 0, 1, x, y, 1, 1);
			// The alpha byte is masked off so the result compares with the plain RGB constants.
			return pixel[0] & 0xFFFFFF;
		};
		assertEquals(LOGO, rgb.applyAsInt(10, 20));
		assertEquals(LOGO, rgb.applyAsInt(57, 67));
		assertEquals(0xFFFFFF, rgb.applyAsInt(9, 19));
		assertEquals(0xFFFFFF, rgb.applyAsInt(58, 68));
	}

	private static int leftmost(int y) {
		for (int x = 0; x < 176; x++) {
			if (pixel(x, y) == DIGITS) {
				return x;
			}
		}
		// 176 is one past the last column and means no pixel of the row has the digits' colour.
		return 176;
	}
}
