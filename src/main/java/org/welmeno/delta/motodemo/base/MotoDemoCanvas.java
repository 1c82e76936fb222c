/*
 * Runs the whole demo on one full-screen canvas whose state field switches painting and key
 * handling between a loading bar, the demo menu and the script player. loadConfig walks
 * /xml/config.xml in a fixed element order: phone, lglist, any number of dlist and font elements,
 * then menu, title, lsk, rsk, list, ftxt and stxt. From these it builds the language texts, the
 * MenuScreen, the ScriptPlayer and a font table that later elements look up by name. While it
 * reads, it redraws a progress bar from the parser's line number. loadConfig must run before
 * pause, resume or any key press, because only it creates the player and the menu. It finishes by
 * calling returnToMenu, so the menu is the first screen after loading.
 */
package org.welmeno.delta.motodemo.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.welmeno.delta.motodemo.player.ScriptPlayer;
import org.welmeno.delta.motodemo.screen.FontRenderer;
import org.welmeno.delta.motodemo.screen.ImageFont;
import org.welmeno.delta.motodemo.screen.TextRenderer;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The single canvas running all the demos.
 */
public final class MotoDemoCanvas extends Canvas {

	/**
	 * These values drive the switches in paint and keyPressed; the constructor sets state to -1,
	 * which matches none of them, so nothing is painted until loadConfig reaches the lglist
	 * element.
	 */
	private final static int STATE_LOADING = 0;
	private final static int STATE_MENU = 1;
	private final static int STATE_DEMO = 2;

	private int state;

	private MotoDemoMidlet midlet;

	// loading progress
	private int loadProgress = 0;
	
	/**
	 * These defaults hold only until selectLanguage copies the texts of the chosen language entry
	 * over them.
	 */
	private String loadingText = "Loading...";
	/**
	 * Appended to the demo queue in keyPressed as one more element after the selected demos.
	 */
	private String closingText;
	private String leftSoftLabel = "EXIT";
	private String rightSoftLabel = "OK";
	/**
	 * Image paths read from the phone element's sndon and sndoff attributes and handed to
	 * player.loadImages.
	 */
	private String soundOnFile;
	private String soundOffFile;
	
	private ScriptPlayer player;
	private MenuScreen menu;
	/**
	 * Filled from the lglist element and emptied by selectLanguage once a language is chosen.
	 */
	private Vector languages;
	/**
	 * Maps each font element's name attribute to its TextRenderer; the menu and screen elements
	 * look fonts up here, and a name that is absent yields null.
	 */
	private Hashtable fonts;
	
	/**
	 * Taken from the phone element's h and w attributes, not from the canvas; the loading screen
	 * is laid out with these values.
	 */
	public static int screenHeight;
	public static int screenWidth;

	/**
	 * looping and selectedItems are handed to player.start and reset by returnToMenu.
	 */
	private boolean looping;
	private Vector selectedItems;

	/**
	 * Half the configured screen width, set in loadConfig; for w = 240 the bar is 120 pixels wide.
	 */
	private static int barWidth;
	
	// this will be set depending on system current locale
	public static String locale = "en";

	/**
	 * Canvas constructor.
	 * @param midlet The midlet container for this canvas.
	 */
	public MotoDemoCanvas(MotoDemoMidlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		// -1 is not a known state, so paint draws nothing before loading starts.
		this.state = -1;
		this.languages = new Vector();
		this.fonts = new Hashtable();
		this.looping = false;
		this.selectedItems = new Vector();
	}

	/**
	 * Loads the config document from xml file and parse it into screen and players.
	 * @param progressUnits The document lines count.
	 * @throws XmlReadException In case of error while reading the xml file.
	 */
	public final void loadConfig(int progressUnits) throws XmlReadException {

		// Read as a classpath resource via getResourceAsStream.
		String configFile = "/xml/config.xml";
		InputStream is = null;
		InputStreamReader isr = null;
		KXmlParser kxmlParser = null;

		try {

			is = this.getClass().getResourceAsStream(configFile);
			isr = new InputStreamReader(is);
			kxmlParser = new KXmlParser();
			kxmlParser.setInput(isr);

			System.out.println("Loading config file: " + configFile);
			
			// Each nextTag moves to the next start or end tag. Every leaf element is therefore
			// passed with two calls: one to reach its end tag and one to reach the following start
			// tag.
			kxmlParser.nextTag();
			
			kxmlParser.require(KXmlParser.START_TAG, null, "config");
			kxmlParser.nextTag();

			if ("phone".equals(kxmlParser.getName())) {

				// A missing or non-numeric attribute makes parseInt throw NumberFormatException,
				// which is not caught here; the midlet's startApp catches it.
				screenHeight = Integer.parseInt(kxmlParser.getAttributeValue(null, "h"));
				screenWidth = Integer.parseInt(kxmlParser.getAttributeValue(null, "w"));
				barWidth = screenWidth / 2;
				
				soundOnFile = kxmlParser.getAttributeValue(null, "sndon");
				soundOffFile = kxmlParser.getAttributeValue(null, "sndoff");
				
				// Moves to </phone>; the nextTag after the log line reaches <lglist>.
				kxmlParser.nextTag();
				
			} else throw new XmlReadException(kxmlParser.getLineNumber());
			
			System.out.println("Loaded phone configuration");
			kxmlParser.nextTag();

			if ("lglist".equals(kxmlParser.getName())) {

				kxmlParser.nextTag();

				// Each lang is a leaf element, so two nextTag calls step over it to the next
				// sibling or to </lglist>.
				while ("lang".equals(kxmlParser.getName())) {
					String name = kxmlParser.getAttributeValue(null, "name");
					String loadText = kxmlParser.getAttributeValue(null, "ld");
					String closingText = kxmlParser.getAttributeValue(null, "closing");
					String leftLabel = kxmlParser.getAttributeValue(null, "lsk");
					String rightLabel = kxmlParser.getAttributeValue(null, "rsk");

					LanguageEntry le = new LanguageEntry(name, loadText, closingText, leftLabel, rightLabel);
					languages.addElement(le);

					kxmlParser.nextTag();
					System.out.println("Loaded language: " + name);
					kxmlParser.nextTag();
				}

				// If anything other than lang sits inside lglist, the parser is not on </lglist>
				// and require throws, which is rethrown as XmlReadException.
				kxmlParser.require(KXmlParser.END_TAG, null, "lglist");

				// Must run before the menu is built, since the soft-key labels come from it, and
				// before the dlist elements, since demos are filtered by the locale it sets.
				selectLanguage();
				
				player = new ScriptPlayer(this);
				player.loadImages(soundOnFile, soundOffFile);

				menu = new MenuScreen();
				menu.setLeftLabel(leftSoftLabel);
				menu.setRightLabel(rightSoftLabel);

				// The loading screen appears only from here on, so it already shows the localized
				// loading text.
				state = STATE_LOADING;
				System.out.println("Starting draw loading screen");

			} else throw new XmlReadException(kxmlParser.getLineNumber());
			
			kxmlParser.nextTag();
			// setProgress receives getLineNumber() as the current count and progressUnits as the total.
			setProgress(kxmlParser.getLineNumber(), progressUnits);

			// dlist blocks may repeat, one per language. For example, with locale "pt" only demos
			// inside a dlist with lang="pt" are added to the menu; demos in the other blocks are
			// skipped but still advance the parser.
			while ("dlist".equals(kxmlParser.getName())) {
				String language = kxmlParser.getAttributeValue(null, "lang");
				kxmlParser.nextTag();
				
				while ("demo".equals(kxmlParser.getName())) {

					String demoName = kxmlParser.getAttributeValue(null, "name");
					String demoFile = kxmlParser.getAttributeValue(null, "file");
					setProgress(kxmlParser.getLineNumber(), progressUnits);

					if (locale.equals(language)) {
						String tag = kxmlParser.getAttributeValue(null, "type");
						menu.addItem(demoName, demoFile, tag);
						System.out.println("Loaded demo " + demoName + " file " + demoFile);
					}
					kxmlParser.nextTag();

					// The first nextTag reaches </demo> and this one the next demo or </dlist>.
					kxmlParser.nextTag();
					setProgress(kxmlParser.getLineNumber(), progressUnits);
				}

				kxmlParser.require(KXmlParser.END_TAG, null, "dlist");
				kxmlParser.nextTag();
			}

			setProgress(kxmlParser.getLineNumber(), progressUnits);

			// Each font element must contain exactly one sfont or ufont child; any other child
			// throws XmlReadException.
			while ("font".equals(kxmlParser.getName())) {
				String name = kxmlParser.getAttributeValue(null, "name");
				TextRenderer textRenderer;

				kxmlParser.nextTag();

				if ("sfont".equals(kxmlParser.getName())) {
					String face = kxmlParser.getAttributeValue(null, "face");
					String size = kxmlParser.getAttributeValue(null, "size");
					String style = kxmlParser.getAttributeValue(null, "style");
					// Color is read as hexadecimal, so "FF0000" becomes 0xFF0000.
					int color = Integer.parseInt(kxmlParser.getAttributeValue(null, "color"), 16);
					
					// Unrecognized face, style or size strings map to 0, which is FACE_SYSTEM,
					// STYLE_PLAIN and SIZE_MEDIUM in MIDP.
					textRenderer = new FontRenderer(name, Font.getFont(parseFontFace(face), parseFontStyle(style), parseFontSize(size)), color);
					kxmlParser.nextTag();
					System.out.println("Loaded system font: " + name);
					setProgress(kxmlParser.getLineNumber(), progressUnits);

				} else if ("ufont".equals(kxmlParser.getName())) {
					String file = kxmlParser.getAttributeValue(null, "imgfile");
					String charset = kxmlParser.getAttributeValue(null, "charset");
					String charw = kxmlParser.getAttributeValue(null, "charw");
					Image image = Image.createImage(file);

					// charw must list exactly one width per character of charset, otherwise
					// parseIntList throws XmlReadException with this line.
					textRenderer = new ImageFont(name, image, charset, parseIntList(charw, charset.length(), kxmlParser.getLineNumber()));
					kxmlParser.nextTag();
					System.out.println("Loaded user font: " + name);
					setProgress(kxmlParser.getLineNumber(), progressUnits);

				} else throw new XmlReadException(kxmlParser.getLineNumber());

				// A repeated font name replaces the earlier renderer in the table.
				fonts.put(name, textRenderer);
				
				// Moves from the child's end tag to </font>.
				kxmlParser.nextTag();

				kxmlParser.require(KXmlParser.END_TAG, null, "font");
				kxmlParser.nextTag();
				setProgress(kxmlParser.getLineNumber(), progressUnits);
			}

			// Handed over only after every font element has been read, so the player sees the
			// complete table.
			player.setFonts(fonts);

			// Reading Menu configuration data
			if ("menu".equals(kxmlParser.getName())) {

				TextRenderer textRenderer;

				// The colour attributes below are hexadecimal RGB strings.
				menu.setTitle(kxmlParser.getAttributeValue(null, "title"));
				menu.setTitleFill(Integer.parseInt(kxmlParser.getAttributeValue(null, "titleBar"), 16));
				menu.setTitleLight(Integer.parseInt(kxmlParser.getAttributeValue(null, "titleLB"), 16));
				menu.setTitleDark(Integer.parseInt(kxmlParser.getAttributeValue(null, "titleDB"), 16));
				menu.setListBorder(Integer.parseInt(kxmlParser.getAttributeValue(null, "panel"), 16));
				menu.setItemFill(Integer.parseInt(kxmlParser.getAttributeValue(null, "sel"), 16));
				menu.setItemLight(Integer.parseInt(kxmlParser.getAttributeValue(null, "selLB"), 16));
				menu.setItemDark(Integer.parseInt(kxmlParser.getAttributeValue(null, "selDB"), 16));
				menu.setSoftkeyFill(Integer.parseInt(kxmlParser.getAttributeValue(null, "btn"), 16));
				menu.setSoftkeyLight(Integer.parseInt(kxmlParser.getAttributeValue(null, "btnLB"), 16));
				menu.setSoftkeyDark(Integer.parseInt(kxmlParser.getAttributeValue(null, "btnDB"), 16));
				
				// The font and softfont attributes name entries in the font table built above.
				textRenderer = (TextRenderer) fonts.get(kxmlParser.getAttributeValue(null, "font"));
				menu.setTitleFont(textRenderer);
				
				textRenderer = (TextRenderer) fonts.get(kxmlParser.getAttributeValue(null, "softfont"));
				menu.setSoftkeyFont(textRenderer);
				
				// Image.createImage throws IOException for a missing resource, which the catch
				// below turns into XmlReadException.
				Image img = Image.createImage(kxmlParser.getAttributeValue(null, "bg"));
				menu.setBackground(img);
				
				String titleBH = kxmlParser.getAttributeValue(null, "titleBH");
				String px = kxmlParser.getAttributeValue(null, "px");
				String py = kxmlParser.getAttributeValue(null, "py");
				String btnH = kxmlParser.getAttributeValue(null, "btnH");
				String btnW = kxmlParser.getAttributeValue(null, "btnW");
				menu.setLayout(titleBH, px, py, btnH, btnW);

				System.out.println("Loaded menu settings");
				
				setProgress(kxmlParser.getLineNumber(), progressUnits);
				
				// Two calls step over the leaf menu element to the title element.
				kxmlParser.nextTag();
				kxmlParser.nextTag();
				setProgress(kxmlParser.getLineNumber(), progressUnits);
				
			} else throw new XmlReadException(kxmlParser.getLineNumber());
			
			
			// Reading Screen Template data
			if ("title".equals(kxmlParser.getName())) {
				String name = kxmlParser.getAttributeValue(null, "font");
				String x = kxmlParser.getAttributeValue(null, "x");
				String y = kxmlParser.getAttributeValue(null, "y");
				
				TextRenderer textRenderer = (TextRenderer) fonts.get(name);

				// The header, banners, status bar and text renderers below configure the player's
				// screen template shared by all demos.
				player.getScreen().setHeader(textRenderer, x, y);
				kxmlParser.nextTag();
				System.out.println("Loaded title settings");

				kxmlParser.nextTag();
				setProgress(kxmlParser.getLineNumber(), progressUnits);
				
			} else throw new XmlReadException(kxmlParser.getLineNumber());

			
			if ("lsk".equals(kxmlParser.getName())) {

				String normalFontName = kxmlParser.getAttributeValue(null, "nfont");
				String highlightFontName = kxmlParser.getAttributeValue(null, "hfont");
				String x = kxmlParser.getAttributeValue(null, "x");
				String y = kxmlParser.getAttributeValue(null, "y");
				String img = kxmlParser.getAttributeValue(null, "himg");

				TextRenderer normalFont = (TextRenderer) fonts.get(normalFontName);
				TextRenderer highlightFont = (TextRenderer) fonts.get(highlightFontName);

				player.getScreen().setBanner(normalFont, highlightFont, img, x, y);
				kxmlParser.nextTag();
				System.out.println("Loaded lsk settings");

				kxmlParser.nextTag();
				setProgress(kxmlParser.getLineNumber(), progressUnits);
				
			} else throw new XmlReadException(kxmlParser.getLineNumber());

			
			if ("rsk".equals(kxmlParser.getName())) {
				
				String normalFontName = kxmlParser.getAttributeValue(null, "nfont");
				String highlightFontName = kxmlParser.getAttributeValue(null, "hfont");
				String x = kxmlParser.getAttributeValue(null, "x");
				String y = kxmlParser.getAttributeValue(null, "y");
				String img = kxmlParser.getAttributeValue(null, "himg");

				TextRenderer normalFont = (TextRenderer) fonts.get(normalFontName);
				TextRenderer highlightFont = (TextRenderer) fonts.get(highlightFontName);

				player.getScreen().setSecondBanner(normalFont, highlightFont, img, x, y);
				kxmlParser.nextTag();
				System.out.println("Loaded rsk settings");

				kxmlParser.nextTag();
				setProgress(kxmlParser.getLineNumber(), progressUnits);
				
			} else throw new XmlReadException(kxmlParser.getLineNumber());

			
			if ("list".equals(kxmlParser.getName())) {
				
				String normalFontName = kxmlParser.getAttributeValue(null, "nfont");
				String highlightFontName = kxmlParser.getAttributeValue(null, "hfont");
				String img;
				int w = Integer.parseInt(kxmlParser.getAttributeValue(null, "w"));
				int h = Integer.parseInt(kxmlParser.getAttributeValue(null, "h"));

				img = kxmlParser.getAttributeValue(null, "himg");

				TextRenderer normalFont = (TextRenderer) fonts.get(normalFontName);
				TextRenderer highlightFont = (TextRenderer) fonts.get(highlightFontName);

				// Only the fonts, the highlight image and the width w are passed; h is parsed but
				// not passed on.
				player.getScreen().setStatusBar(null, normalFont, highlightFont, img, null, null, w);
				kxmlParser.nextTag();
				System.out.println("Loaded list settings");

				kxmlParser.nextTag();
				setProgress(kxmlParser.getLineNumber(), progressUnits);
				
			} else throw new XmlReadException(kxmlParser.getLineNumber());

			
			if ("ftxt".equals(kxmlParser.getName())) {

				String name = kxmlParser.getAttributeValue(null, "font");

				TextRenderer textRenderer = (TextRenderer) fonts.get(name);

				player.getScreen().setDefaultRenderer(textRenderer);
				kxmlParser.nextTag();
				System.out.println("Loaded foreground text settings");

				kxmlParser.nextTag();
				setProgress(kxmlParser.getLineNumber(), progressUnits);
				
			} else throw new XmlReadException(kxmlParser.getLineNumber());

			
			if ("stxt".equals(kxmlParser.getName())) {

				String name = kxmlParser.getAttributeValue(null, "font");
				// Scroll increments are decimal integers.
				int dx = Integer.parseInt(kxmlParser.getAttributeValue(null, "xinc"));
				int dy = Integer.parseInt(kxmlParser.getAttributeValue(null, "yinc"));

				TextRenderer textRenderer = (TextRenderer) fonts.get(name);

				player.getScreen().setScroll(textRenderer, dx, dy);
				kxmlParser.nextTag();
				System.out.println("Loaded scrolling text settings");

				// After </stxt> the parser must stand on </config>, checked next.
				kxmlParser.nextTag();
			} else throw new XmlReadException(kxmlParser.getLineNumber());

			kxmlParser.require(KXmlParser.END_TAG, null, "config");

			setProgress(kxmlParser.getLineNumber(), progressUnits);

			// Switches from the loading bar to the menu.
			returnToMenu();
			
			System.out.println("Finished config file: " + configFile);

		} catch (XmlPullParserException e) {
			System.out.println("XmlPullParserException " + e.toString());
			e.printStackTrace();
			// Uses the line number carried by the parser exception.
			throw new XmlReadException(e.getLineNumber());

		} catch (IOException e) {
			System.out.println("IOException " + e.toString());
			e.printStackTrace();
			throw new XmlReadException(kxmlParser.getLineNumber());
			
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			// Runs after both success and failure; note that only the stream is closed here, not
			// the reader or parser.
			System.gc();
		}
	}

	/**
	 * Pauses this canvas. Typically called when the midlet receives a pauseApp call.
	 */
	public final void pause() {
		// Depends on player, which exists only after loadConfig has reached the lglist element.
		player.pauseSound();
	}

	/**
	 * Resumes this canvas or enable it to run. Typically called when the midlet receives a startApp call.
	 */
	public final void resume() {
		// The menu is invalidated so that it is fully redrawn after the application comes back.
		menu.invalidate();
		player.resumeSound();
		repaint();
	}

	/**
	 * Switches state from demo running to menu
	 */
	public final void returnToMenu() {
		// Also called at the end of loadConfig, so it must work when no demo has started.
		player.stop();
		// keyPressed appends to this shared list, so without clearing it earlier selections would
		// pile up across runs.
		selectedItems.removeAllElements();
		looping = false;
		state = STATE_MENU;
		menu.invalidate();
		repaint();
		System.gc();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected final void paint(Graphics graphics) {
		
		// Any state other than these three, such as the initial -1, paints nothing.
		switch (state) {
		case STATE_LOADING:
			// draw loading screen
			drawLoading(graphics);
			break;
		case STATE_MENU:
			// paint menu screen
			menu.paint(graphics);
			break;
		case STATE_DEMO:
			// paint current demo
			player.draw(graphics);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode) {
		// Keys are matched by getKeyName strings, so behavior depends on the names the device
		// reports.
		String keyName = getKeyName(keyCode);
		System.out.println("Key name: " + keyName);
		
		if (state == STATE_MENU) {
			// items selection
			if ("DOWN".equals(keyName)) {
				menu.selectNext();
				repaint();
			} else if ("UP".equals(keyName)) {
				menu.selectPrevious();
				repaint();
			} else if ("SOFT1".equals(keyName)) {
				// The left soft key in the menu quits the application.
				midlet.exitApp();
			} else if ("SOFT2".equals(keyName) || "SELECT".equals(keyName)) {
				// Tag F queues every item tagged D and then the closing text, in looping mode.
				// Tag D queues the selected item plus the closing text. Tag H queues the item
				// alone. Any other tag starts the player with an empty list.
				String tag = menu.getSelectedTag();
				// Reset for each selection so that only tag F turns looping on.
				looping = false;
				
				// verify selection type
				if (tag.equals("F")) {
					menu.collectItemsByTag(selectedItems, "D");
					selectedItems.addElement(closingText);
					looping = true;
				} else if (tag.equals("D")) {
					selectedItems.addElement(menu.getSelectedItem());
					selectedItems.addElement(closingText);
				} else if (tag.equals("H")) {
					selectedItems.addElement(menu.getSelectedItem());
				}

				// enter demo mode with current selection
				state = STATE_DEMO;
				// The player receives the same Vector that returnToMenu later clears.
				player.start(selectedItems, looping);
			}
			
		} else if (state == STATE_DEMO) {
			// player options
			if ("SOFT1".equals(keyName)) {
				// In a demo, the left soft key goes back to the menu and the right one toggles
				// sound.
				returnToMenu();
			} else if ("SOFT2".equals(keyName)) {
				player.toggleSound();
			}
		}
	}

	/**
	 * Sets the loading progress.
	 * @param current The current progress.
	 * @param total The total expected progress 
	 */
	private final void setProgress(int current, int total) {
		loadProgress = (current * 100) / total;
		repaint();
	}

	/**
	 * Draws the loading screen in the specified graphics. 
	 * @param g The <code>Graphics</code> context to draw.
	 */
	private final void drawLoading(Graphics g) {

		Font font = g.getFont();
		
		int height = font.getHeight();
		int textY = 0;
		// Text height plus a 1-pixel gap plus the 8-pixel bar.
		int totalHeight = height + 1 + 8;
		int centerX = screenWidth / 2;
		// For example, screenHeight 320 and a 16-pixel font give totalHeight 25 and centerY 147.
		int centerY = (screenHeight - totalHeight) / 2;
		// For example, screenWidth 240 and barWidth 120 give barX 60.
		int barX = (screenWidth - barWidth) / 2;
		int barY = centerY + height + 1;

		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0);

		if (loadingText != null && loadingText.length() > 0) {
			g.drawString(loadingText, centerX, centerY, Graphics.HCENTER | Graphics.TOP);
		}

		// The outline sits one pixel outside the filled area on every side.
		g.drawRect(barX - 1, barY - 1, barWidth + 1, 8 + 1);

		g.setColor(0x808080);
		// For example, 120 * 50 / 100 fills 60 pixels.
		g.fillRect(barX, barY, barWidth * loadProgress / 100, 8);
	}

	/**
	 * Get the property set to the current system locale and parses it. 
	 */
	private final void selectLanguage() {
		// Keeps the first two characters of the platform locale, e.g. "pt-BR" becomes "pt".
		locale = System.getProperty("microedition.locale").substring(0, 2);
		LanguageEntry currentLE = null;
		LanguageEntry defaultLE = null;

		int i = 0;
		while (i < languages.size()) {
			LanguageEntry le = (LanguageEntry) languages.elementAt(i);

			// Every entry starting with "en" becomes the fallback, so the last such entry wins.
			if ("en".equals(le.getName().substring(0, 2))) {
				defaultLE = le;
			}

			// The first matching entry ends the loop early, leaving i below the list size.
			if (locale.equals(le.getName().substring(0, 2))) {
				currentLE = le;
				loadingText = currentLE.getLoadingText();
				closingText = currentLE.getClosingText();
				leftSoftLabel = currentLE.getLeftLabel();
				rightSoftLabel = currentLE.getRightLabel();
				break;
			}
			i++;
		}

		// i reaches the size only when no entry matched; then locale becomes "en" and the texts
		// come from the fallback entry.
		if (i == languages.size()) {
			locale = "en";
			currentLE = defaultLE;
			loadingText = currentLE.getLoadingText();
			closingText = currentLE.getClosingText();
			leftSoftLabel = currentLE.getLeftLabel();
			rightSoftLabel = currentLE.getRightLabel();
		}

		// The entries are no longer needed once their texts have been copied into fields.
		languages.removeAllElements();
	}

	/**
	 * Parse the style string from xml and converts it to respective style. 
	 * @param style The style name read from the xml file.
	 * @return
	 * 		The <code>int</code> class constant equivalent to the style string
	 */
	private final int parseFontStyle( String style ) {
		// Anything not matched stays 0, which is Font.STYLE_PLAIN.
		int retorno = 0;
		
		if (style.equals("STYLE_BOLD"))
			retorno = Font.STYLE_BOLD;
		else if (style.equals("STYLE_ITALIC"))
			retorno = Font.STYLE_ITALIC;
		else if (style.equals("STYLE_UNDERLINED"))
			retorno = Font.STYLE_UNDERLINED;
		
		return retorno;
	}

	/**
	 * Parse the size string from xml and converts to respective size.
	 * @param size The size name read from the xml file.
	 * @return
	 * 		The <code>int</code> class constants equivalent to the size string
	 */
	private final int parseFontSize( String size ) {
		// Anything not matched stays 0, which is Font.SIZE_MEDIUM.
		int retorno = 0;
		
		if (size.equals("SIZE_LARGE"))
			retorno = Font.SIZE_LARGE;
		else if (size.equals("SIZE_SMALL"))
			retorno = Font.SIZE_SMALL;
		
		return retorno;
	}
	
	/**
	 * Parse the face string from xml and converts to respective face.
	 * @param face The face name read from the xml file.
	 * @return
	 * 		The <code>int</code> class constants equivalent to the face string
	 */
	private final int parseFontFace( String face ) {
		// Anything not matched stays 0, which is Font.FACE_SYSTEM.
		int retorno = 0;
		
		if (face.equals("FACE_MONOSPACE"))
			retorno = Font.FACE_MONOSPACE;
		else if (face.equals("FACE_PROPORTIONAL"))
			retorno = Font.FACE_PROPORTIONAL;
		
		return retorno;
	}


	/**
	 * Parses charw argument string from xml
	 * @param values Comma separated list of integers.
	 * @param length The number of values expected.
	 * @param line The xml line the values were read from.
	 * @return The parsed values.
	 * @throws XmlReadException If a value is not a number or the count does not match.
	 */
	private final int[] parseIntList(String values, int length, int line)
			throws XmlReadException {

		// j holds the index of the last comma consumed (-1 before the first) and k the next comma
		// found.
		int valuesAsInt[] = new int[length];
		int i = 0;
		int limit = values.length();
		int j = -1;
		int k = 0;

		try {
			while ((i < length)) {
				// Trace for "5,6,7" with length 3: k=1 gives 5, then k=3 gives 6, then k=-1 gives
				// 7 and i=3. For "5,6,7,8", the third value is cut at the next comma, so 8 is
				// never read.
				k = values.indexOf(',', j + 1);
				if (k == -1) {
					valuesAsInt[i] = Integer.parseInt(values.substring(j + 1));
					i++;
					break;
				} else {
					valuesAsInt[i] = Integer
							.parseInt(values.substring(j + 1, k));
					i++;
					j = k;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new XmlReadException(line);
		}

		// Fewer values than length, e.g. "5,6" for three characters, leaves i at 2 and fails here.
		if (i != length) {
			throw new XmlReadException(line);
		}
		return valuesAsInt;
	}

	/**
	 * Entry for a language definition.
	 */
	private final static class LanguageEntry {
		/**
		 * Holds the attributes of one lang element; name is compared by its first two characters
		 * only.
		 */
		private String name;
		private String loadingText;
		private String closingText;
		private String leftLabel;
		private String rightLabel;

		LanguageEntry(String name, String loadingText, String closingText, String leftLabel, String rightLabel) {
			this.name = name;
			this.loadingText = loadingText;
			this.closingText = closingText;
			this.leftLabel = leftLabel;
			this.rightLabel = rightLabel;
		}

		public final String getLoadingText() {
			return loadingText;
		}

		public final String getLeftLabel() {
			return leftLabel;
		}

		public final String getName() {
			return name;
		}

		public final String getRightLabel() {
			return rightLabel;
		}

		public final String getClosingText() {
			return closingText;
		}
	}
}
