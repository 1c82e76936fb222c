package org.welmeno.delta.motodemo.base;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Display;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the real MIDlet in MicroEmulator's headless mode and drives its canvas as the phone does:
 * its keys, its paint, and reads of the state the jobs leave behind.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, SELECT = -5, SOFT1 = -6, SOFT2 = -7;

	/** The pixels of the last frame, row by row, copied once the emulator has painted it whole. */
	private static volatile int[] frame;

	/** Starts the app if it is not running, leaves any demo and returns the canvas on its menu, the first item selected. */
	static MotoDemoCanvas menu() throws Exception {
		if (!(MIDletBridge.getCurrentMIDlet() instanceof MotoDemoMidlet)) {
			System.setProperty("microedition.locale", "en-US");
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", MotoDemoMidlet.class.getName() });
			EmulatorContext context = (EmulatorContext) get(DeviceFactory.getDevice().getDeviceDisplay(), "context");
			context.getDisplayComponent().addDisplayRepaintListener(
					image -> frame = ((BufferedImage) ((J2SEMutableImage) image).getImage()).getRGB(0, 0, 176, 220, null, 0, 176));
		}
		waitFor(5000, () -> MIDletBridge.getCurrentMIDlet() instanceof MotoDemoMidlet
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof MotoDemoCanvas);
		final MotoDemoCanvas canvas = (MotoDemoCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		waitFor(5000, () -> get(canvas, "player") != null && (Integer) get(canvas, "state") > 0);
		if (((Integer) get(canvas, "state")).intValue() != 1) {
			press(canvas, SOFT1);
		}
		waitFor(5000, () -> !(Boolean) get(get(canvas, "player"), "running"));
		Thread.sleep(300);
		int[] before = frame;
		onPhone(() -> {
			((MenuScreen) get(canvas, "menu")).invalidate();
			canvas.repaint();
		});
		waitFor(1000, () -> frame != before);
		return canvas;
	}

	/** Presses the key on the emulator's event thread, as the phone does, and waits for its handling. */
	static void press(MotoDemoCanvas canvas, int key) throws InterruptedException {
		onPhone(() -> canvas.keyPressed(key));
	}

	/** Runs the action on the emulator's event thread, where the phone paints, and waits for it. */
	static void onPhone(Runnable action) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
			try {
				action.run();
			} finally {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
	}

	/** The colour of a pixel on the phone's screen in the last whole frame the emulator painted. */
	static int pixel(int x, int y) {
		return frame[y * 176 + x] & 0xFFFFFF;
	}

	/** Whether any pixel of the rectangle from (x0, y0) to (x1, y1), both included, matches. */
	static boolean shows(int x0, int y0, int x1, int y1, IntPredicate colour) {
		int[] pixels = frame;
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				if (colour.test(pixels[y * 176 + x] & 0xFFFFFF)) {
					return true;
				}
			}
		}
		return false;
	}

	static IntPredicate is(int rgb) {
		return c -> c == rgb;
	}

	/** Text drawn in black or dark blue. */
	static final IntPredicate DARK = c -> (c >> 16) < 0x50 && ((c >> 8) & 0xFF) < 0x50 && (c & 0xFF) < 0x90;

	/**
	 * Moves the menu's selection down to the item at index and plays it with SELECT. Returns the
	 * scripts the player then loads, in order, until it has loaded count of them, the app is back on
	 * its menu or the time has run out.
	 */
	static List<String> play(MotoDemoCanvas canvas, int index, int count, long millis) throws InterruptedException {
		Object player = get(canvas, "player");
		Object stream = get(player, "scriptStream");
		for (int i = 0; i < index; i++) {
			press(canvas, DOWN);
		}
		press(canvas, SELECT);
		List<String> paths = new ArrayList<String>();
		long end = System.currentTimeMillis() + millis;
		while (paths.size() < count && System.currentTimeMillis() < end
				&& !(paths.size() > 0 && ((Integer) get(canvas, "state")).intValue() == 1)) {
			if (get(player, "scriptStream") != stream) {
				stream = get(player, "scriptStream");
				paths.add((String) get(player, "scriptPath"));
			}
			Thread.sleep(5);
		}
		return paths;
	}

	/** Waits until the condition holds, polling every 10 ms; false when the time ran out. */
	static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(10);
		}
		return true;
	}

	/** Reads a field of the object, whatever its access. */
	static Object get(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// declared higher up
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
