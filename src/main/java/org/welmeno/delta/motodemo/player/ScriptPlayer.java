/*
 * Plays a list of XML demo scripts on its own thread, turning each tag into calls on a
 * ScreenManager and a SoundManager. start waits for any earlier run to end, then launches run,
 * which loads the first script through advance and, every 50 ms, either counts down a pending
 * delay or reads one more tag and dispatches it in processTag. When the closing demo tag arrives,
 * advance loads the next script, wraps to the first if loop is set, or the run stops. Each pass
 * ticks the screen with the elapsed time and repaints; every run ends by returning the canvas to
 * its menu.
 */
package org.welmeno.delta.motodemo.player;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.welmeno.delta.motodemo.base.MotoDemoCanvas;
import org.welmeno.delta.motodemo.player.sound.SoundManager;
import org.welmeno.delta.motodemo.screen.ScreenManager;
import org.welmeno.delta.motodemo.screen.TextRenderer;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ScriptPlayer implements Runnable
{
	private MotoDemoCanvas canvas;
	private ScreenManager screen;
	private SoundManager sound;
	private KXmlParser parser;
	private boolean running;
	/**
	 * Set by processTag on the closing demo tag and cleared by run once the next script is loaded.
	 */
	private boolean demoReached;
	private boolean soundOff;
	private Image soundOnImage;
	private Image soundOffImage;
	/**
	 * Milliseconds left to show the sound on or off icon; counted down in update.
	 */
	private int overlayTimer;
	/**
	 * Milliseconds before the next tag is read; set by a delay tag and counted down in run.
	 */
	private int delayMillis;
	private InputStream scriptStream;
	private String scriptPath;
	private int eventType;
	private String tagName;
	private String attributeName;
	private String valueText;
	private Hashtable fonts;
	private long now;
	/**
	 * Real time since the previous loop pass, so it covers the 50 ms sleep plus the work done.
	 */
	private int frameDelta;
	private long lastTime;
	private Vector scriptList;
	/**
	 * Position in scriptList; -1 before the first script so advance moves to 0.
	 */
	private int scriptIndex;
	private boolean loop;

	public ScriptPlayer(MotoDemoCanvas canvas)
	{
		this.canvas = canvas;
		screen = new ScreenManager();
		sound = new SoundManager();
		parser = new KXmlParser();
		soundOff = false;
		delayMillis = 0;
		overlayTimer = 0;
	}

	public final void run()
	{
		try
		{
			this.running = true;
			demoReached = false;

			// An empty list without loop makes advance return false, so the thread ends at once
			// and only the finally block runs.
			if(advance())
			{
				lastTime = System.currentTimeMillis();
				while (this.running)
				{
					now = System.currentTimeMillis();
					frameDelta = (int)(now - lastTime);
					lastTime = now;

					if(delayMillis > 0)
					{
						// A delay can end below zero; the next tag is then read on the following
						// pass. Example: a 500 ms delay with 55 ms passes lasts 10 passes.
						delayMillis -= frameDelta;
					}
					else
					{
						// Moves to the next start or end tag, skipping whitespace; without delays
						// one tag is handled per pass, so a simple element such as title uses one
						// pass for its start tag and another for its end tag.
						parser.nextTag();

						processTag();
					}

					if (!demoReached)
					{
						this.update(frameDelta);
						this.canvas.repaint();
					}
					else
					{
						// With loop set this never returns false, so the run lasts until stop is
						// called.
						if(!advance())
							this.stop();
						demoReached = false;
					}
					Thread.sleep(50L);
				}
			}
		} catch (Exception ex)
		{
			// Any parse, number or I/O error ends the run here.
			ex.printStackTrace();
			this.stop();
		} finally
		{
			// Runs after a normal stop and after an error alike.
			canvas.returnToMenu();
		}
	}

	/**
	 * Closes the previous script's stream and clears screen and sound so nothing carries from one
	 * script into the next; leaves the parser on the demo start tag, so the next nextTag reads its
	 * first child.
	 */
	public final void loadScript() throws IOException, XmlPullParserException
	{
		if (scriptStream != null)
			scriptStream.close();
		scriptStream = this.getClass().getResourceAsStream(scriptPath);
		parser.setInput(new InputStreamReader(scriptStream));
		parser.nextTag();
		// The root element must be demo, or require throws and the run ends.
		parser.require(KXmlParser.START_TAG, null, "demo");
		screen.clearAll();
		sound.stopAll();
		delayMillis = 0;
		System.gc();
	}

	public final ScreenManager getScreen()
	{
		return this.screen;
	}

	public final void pauseSound()
	{
		if (this.running)
			this.sound.pausePlayback();
	}

	public final void resumeSound()
	{
		if (this.running)
			this.sound.resumePlayback();
	}

	public final void toggleSound()
	{
		// Turning the sound off mutes it; the sound off or on image is shown for 2000 ms, counted
		// down in update.
		soundOff = !soundOff;
		sound.setMuted(soundOff);
		overlayTimer = 2000;
	}

	public final void loadImages(String soundOnPath, String soundOffPath)
	{
		try
		{
			if(soundOnPath!=null)
				soundOnImage = Image.createImage(soundOnPath);
			if(soundOffPath!=null)
				soundOffImage = Image.createImage(soundOffPath);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Polls every 50 ms until the previous run has cleared running, so a playing run must be
	 * stopped first or the caller blocks until it ends on its own; an interrupt returns without
	 * starting.
	 */
	public final void start(Vector scriptList, boolean loop)
	{
		while(this.running)
		{
			try
			{
				Thread.sleep(50);
			} catch (InterruptedException ie)
			{
				ie.printStackTrace();
				return;
			}
		}

		this.scriptList = scriptList;
		scriptIndex = -1;
		this.loop   = loop;
		new Thread(this).start();
	}

	/**
	 * Example with three scripts: scriptIndex goes -1, 0, 1, 2, then back to 0 if loop is set;
	 * otherwise it returns false and loads nothing.
	 */
	private final boolean advance() throws IOException, XmlPullParserException
	{
		boolean loaded = false;

		if((scriptIndex + 1) < scriptList.size())
		{
			scriptIndex++;
			loaded = true;
		}
		else if(this.loop)
		{
			scriptIndex = 0;
			loaded = true;
		}

		if(loaded)
		{
			scriptPath = (String) scriptList.elementAt(scriptIndex);

			this.loadScript();
		}

		return loaded;
	}

	public final void stop()
	{
		running = false;
		sound.stopPlayback();
	}

	/**
	 * Unknown start tags and end tags other than demo are ignored, so the children of an unknown
	 * tag are read on later passes as if they stood at the outer level.
	 */
	private final void processTag() throws XmlPullParserException, IOException
	{
		eventType = parser.getEventType();

		if (eventType == KXmlParser.START_TAG)
		{
			tagName = parser.getName();
			System.out.println("TAG: " + tagName);

			if ("title".equals(tagName))
				handleTitle();
			else if ("lsk".equals(tagName))
				handleLeftSoftkey();
			else if ("rsk".equals(tagName))
				handleRightSoftkey();
			else if ("bgimg".equals(tagName))
				handleBackground();
			else if ("fgimg".equals(tagName))
				handleForeground();
			else if ("fgtxt".equals(tagName))
				handleFormattedText();
			else if ("sctxt".equals(tagName))
				handleScrollText();
			else if ("list".equals(tagName))
				handleList();
			else if ("snd".equals(tagName))
				handleSound();
			else if ("grp".equals(tagName))
				handleGroup();
			else if ("delay".equals(tagName))
				handleDelay();
			else if ("clear".equals(tagName))
				handleClear();
		}
		else if (eventType == KXmlParser.END_TAG)
			if ("demo".equals(parser.getName()))
				demoReached = true;
	}

	private final void handleTitle()
	{
		// Only the first attribute is checked, so value or event must come first on the element;
		// the same holds for lsk, rsk and bgimg.
		attributeName = parser.getAttributeName(0);

		if ("value".equals(attributeName))
		{
			valueText = parser.getAttributeValue(0);

			screen.setHeaderItem(valueText);
		} else if ("event".equals(attributeName))
		{
			screen.clearHeader();
		}
	}

	private final void handleLeftSoftkey()
	{
		attributeName = parser.getAttributeName(0);

		if ("value".equals(attributeName))
		{
			valueText = parser.getAttributeValue(0);
			screen.setBannerText(valueText);
		} else if ("event".equals(attributeName))
		{
			valueText = parser.getAttributeValue(0);

			if ("highlight".equals(valueText))
				screen.startBanner();
			else if ("clear".equals(valueText))
				screen.resetBanner();
		}
	}

	private final void handleRightSoftkey()
	{
		attributeName = parser.getAttributeName(0);

		if ("value".equals(attributeName))
		{
			valueText = parser.getAttributeValue(0);
			screen.setSecondBannerText(valueText);
		} else if ("event".equals(attributeName))
		{
			valueText = parser.getAttributeValue(0);

			if ("highlight".equals(valueText))
				screen.startSecondBanner();
			else if ("clear".equals(valueText))
				screen.resetSecondBanner();
		}
	}

	private final void handleBackground()
	{
		attributeName = parser.getAttributeName(0);

		if ("file".equals(attributeName))
		{
			valueText = parser.getAttributeValue(0);
			screen.setBackground(valueText);
		} else if ("event".equals(attributeName))
		{
			valueText = parser.getAttributeValue(0);

			if ("clear".equals(valueText))
				screen.clearBackground();
		}
	}

	private final void handleForeground()
	{
		// Attributes here are read by name, so their order does not matter; any event other than
		// clear sets the panel.
		String panelId = parser.getAttributeValue(null, "id");
		String event   = parser.getAttributeValue(null, "event");
		String panelFile, panelX, panelY;

		if (event != null && "clear".equals(event))
		{
			screen.removePanel(panelId);
		} else
		{
			panelFile = parser.getAttributeValue(null, "file");
			panelX    = parser.getAttributeValue(null, "x");
			panelY    = parser.getAttributeValue(null, "y");
			screen.setPanelContent(panelId, panelFile, panelX, panelY);
		}
	}

	private final void handleFormattedText() throws XmlPullParserException, IOException
	{
		String textId = parser.getAttributeValue(null, "id");
		String event = parser.getAttributeValue(null, "event");
		String fontName = parser.getAttributeValue(null, "font");
		String x = parser.getAttributeValue(null, "x");
		String y = parser.getAttributeValue(null, "y");

		if (event != null && "clear".equals(event))
		{
			screen.removeTextList(textId);
		} else
		{
			Vector lines = new Vector();
			TextRenderer textRenderer = null;
			int type;

			// Reads each child line element's trimmed text in order and leaves the parser on the
			// closing fgtxt tag, so the next pass continues after the element.
			type = parser.nextTag();

			while (true)
			{
				if (type == KXmlParser.END_TAG)
				{
					String tagName = parser.getName();

					if ("fgtxt".equals(tagName))
					{
						// Without a font attribute the renderer passed on is null; with one,
						// setFonts must have been called first.
						if (fontName != null)
							textRenderer = (TextRenderer) fonts.get(fontName);

						screen.setTextList(textId, lines, textRenderer, x, y);
						return;
					}
				} else if (type == KXmlParser.START_TAG)
				{
					String innerTag = parser.getName();

					if("line".equals(innerTag))
					{
						// nextText leaves the parser on the line end tag, which the following
						// nextTag steps past.
						String lineText = parser.nextText().trim();

						lines.addElement(lineText);
					}

					type = parser.nextTag();
				}
			}
		}
	}

	private final void handleScrollText() throws XmlPullParserException, IOException
	{
		String scroll   = parser.getAttributeValue(null, "scroll");
		String event    = parser.getAttributeValue(null, "event");
		String textFont = parser.getAttributeValue(null, "font");

		String x = parser.getAttributeValue(null, "x");
		String y = parser.getAttributeValue(null, "y");

		if (event != null && "clear".equals(event))
		{
			screen.clearScrollingList();
		} else
		{
			Vector lines = new Vector();
			TextRenderer textRenderer = null;
			int type;

			type = parser.nextTag();

			while (true)
			{
				if (type == KXmlParser.END_TAG)
				{
					String tagName = parser.getName();

					if ("sctxt".equals(tagName))
					{
						if (textFont != null)
							textRenderer = (TextRenderer) fonts.get(textFont);

						screen.setScrollList(lines, scroll, textRenderer, x, y);
						return;
					}
				} else if (type == KXmlParser.START_TAG)
				{
					String innerTag = parser.getName();

					if("line".equals(innerTag))
					{
						String lineText = parser.nextText().trim();

						lines.addElement(lineText);
					}

					type = parser.nextTag();
				}
			}
		}
	}

	private final void handleList() throws XmlPullParserException, IOException
	{
		String event = parser.getAttributeValue(null, "event");

		if (event != null)
		{
			if ("prev".equals(event))
				screen.selectPreviousStatusBarLine();
			else if ("next".equals(event))
				screen.selectNextStatusBarLine();
			else if ("clear".equals(event))
				screen.clearStatusBar();
		} else
		{
			// nfont, hfont and linew are needed: Hashtable.get throws on a null key and parseInt
			// throws on null.
			String hImg  = parser.getAttributeValue(null, "hImg");
			String nFont = parser.getAttributeValue(null, "nfont");
			String hFont = parser.getAttributeValue(null, "hfont");
			String x     = parser.getAttributeValue(null, "x");
			String y     = parser.getAttributeValue(null, "y");
			String lineW = parser.getAttributeValue(null, "linew");
			TextRenderer normalFont    = (TextRenderer)fonts.get(nFont);
			TextRenderer highlightFont = (TextRenderer)fonts.get(hFont);
			Vector lines = new Vector();
			int type;

			type = parser.nextTag();

			while (true)
			{
				if (type == KXmlParser.END_TAG)
				{
					String tagName = parser.getName();

					if ("list".equals(tagName))
					{
						screen.setStatusBar(lines, normalFont, highlightFont, hImg, x, y, Integer.parseInt(lineW));
						return;
					}
				} else if (type == KXmlParser.START_TAG)
				{
					String innerTag = parser.getName();

					if("line".equals(innerTag))
					{
						String lineText = parser.nextText().trim();
						lines.addElement(lineText);
					}

					type = parser.nextTag();
				}
			}
		}
	}

	private final void handleSound()
	{
		String fileName = parser.getAttributeValue(null, "file");
		String event = parser.getAttributeValue(null, "event");
		String eventValue = parser.getAttributeValue(null, "value");
		int    fade = 0;

		if (eventValue != null)
			fade = Integer.parseInt(eventValue.trim());

		if (event != null)
		{
			// stop is checked apart from the chain below; value is parsed as an int and passed as
			// the second argument for fadeout, fadein and load.
			if (event.equals("stop"))
				sound.stopPlayback();

			if (event.equals("play"))
				sound.playSound(fileName);
			else if (event.equals("mute"))
				sound.setMuted(true);
			else if (event.equals("fadeout"))
				sound.fadeOut(fade);
			else if (event.equals("fadein"))
				sound.loopSound(fileName, fade);
			else if (event.equals("load"))
				sound.loadSound(fileName, fade);
			else if (event.equals("unload"))
				sound.unloadSound(fileName);
		}
	}

	/**
	 * Handles every child of a grp in the same pass by calling processTag for each, recursing for
	 * nested groups; handlers that read their own children leave the parser on their end tag,
	 * which the loop then steps past. A delay inside a group only takes effect after the whole
	 * group is done.
	 */
	private final void handleGroup() throws XmlPullParserException, IOException
	{
		int type;

		type = parser.nextTag();

		while (true)
		{
			if (type == KXmlParser.END_TAG)
			{
				String tagName = parser.getName();

				if ("grp".equals(tagName))
					return;
			} else if (type == KXmlParser.START_TAG)
				processTag();

			type = parser.nextTag();
		}
	}

	private final void handleDelay() throws XmlPullParserException, IOException
	{
		// The element text is a whole number of milliseconds; its countdown in run starts on the
		// next pass.
		this.delayMillis = Integer.parseInt(parser.nextText().trim());
	}

	private final void handleClear()
	{
		// Clears the screen only; sound keeps playing.
		screen.clearAll();
		System.gc();
	}

	/**
	 * Called once per pass from run with the measured frame time; the 2000 ms overlay from
	 * toggleSound lasts about 37 passes of 55 ms.
	 */
	public final void update(int delta)
	{
		this.screen.tick(delta);

		if(overlayTimer > 0)
			overlayTimer -= delta;
	}

	public final void setFonts(Hashtable ht)
	{
		fonts = ht;
	}

	/**
	 * The sound icon is drawn over the screen while overlayTimer is positive, so loadImages must
	 * have loaded the matching image before toggleSound is used.
	 */
	public final void draw(Graphics g)
	{
		screen.draw(g);

		if(overlayTimer > 0)
		{
			// The image's bottom-right corner sits 10 px in from the screen corner.
			if(soundOff)
				g.drawImage(soundOffImage, MotoDemoCanvas.screenWidth - 10, MotoDemoCanvas.screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT);
			else
				g.drawImage(soundOnImage, MotoDemoCanvas.screenWidth - 10, MotoDemoCanvas.screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}
}
