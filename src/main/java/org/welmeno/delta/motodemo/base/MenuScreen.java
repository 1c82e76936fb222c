package org.welmeno.delta.motodemo.base;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.welmeno.delta.motodemo.screen.TextRenderer;

/**
 * Scrollable menu with a title bar, a list of entries and two softkey frames. Drawing is lazy:
 * paint only lays out or redraws when the matching flag is set.
 */
public final class MenuScreen {
	/**
	 * items, ids and tags are parallel: index i in each belongs to the same entry, so they must
	 * only grow together through addItem.
	 */
	private Vector items;
	private Vector ids;
	private Vector tags;
	private String rightLabel;
	private String leftLabel;
	private TextRenderer titleFont;
	private TextRenderer softkeyFont;
	private String title;
	private Image background;
	private boolean needsLayout;
	private boolean needsRedraw;
	private int titleFill = 0x324f8c;
	private int titleLight = 0x5a79ae;
	private int titleDark = 0x0a246a;
	private int listBorder = 0x839ed4;
	private int itemFill = 0xB5DEEF;
	private int itemLight = 0xd6f7ff;
	private int itemDark = 0x839ed4;
	private int softkeyFill = 0x324f8c;
	private int softkeyLight = 0x324f8c;
	private int softkeyDark = 0x0a246a;
	private int barHeight;
	private int softkeyHeight;
	private int softkeyWidth;
	private int visibleCount;
	private int topIndex;
	private int selectedIndex;
	private int scrollBarHeight;

	public MenuScreen() {
		ids = new Vector();
		items = new Vector();
		tags = new Vector();
		// Default title bar height, e.g. a 240 px screen gives 40 px; setLayout can override it.
		barHeight = MotoDemoCanvas.screenHeight / 6;
		invalidate();
	}

	public final void invalidate() {
		needsLayout = true;
		needsRedraw = true;
	}

	public final void setTitle(String s) {
		title = s;
	}

	public final void setSoftkeyFill(int i) {
		softkeyFill = i;
	}

	public final void setSoftkeyDark(int i) {
		softkeyDark = i;
	}

	public final void setSoftkeyLight(int i) {
		softkeyLight = i;
	}

	public final void setListBorder(int i) {
		listBorder = i;
	}

	public final void setTitleFill(int i) {
		titleFill = i;
	}

	public final void setTitleDark(int i) {
		titleDark = i;
	}

	public final void setTitleLight(int i) {
		titleLight = i;
	}

	public final void setItemDark(int i) {
		itemDark = i;
	}

	public final void setItemLight(int i) {
		itemLight = i;
	}

	public final void setItemFill(int i) {
		itemFill = i;
	}

	public final void setTitleFont(TextRenderer textrenderer) {
		titleFont = textrenderer;
	}

	public final void setLeftLabel(String s) {
		leftLabel = s;
	}

	public final void setRightLabel(String s) {
		rightLabel = s;
	}

	public final void setBackground(Image image) {
		background = image;
	}

	/**
	 * Non-null arguments are parsed as decimal pixel counts, so other text throws
	 * NumberFormatException; null keeps the current value.
	 */
	public final void setLayout(String s, String s1, String s2, String s3,
			String s4) {
		if (s != null) {
			barHeight = Integer.parseInt(s);
		}
		if (s3 != null) {
			softkeyHeight = Integer.parseInt(s3);
		}
		if (s4 != null) {
			softkeyWidth = Integer.parseInt(s4);
		}
	}

	/**
	 * The first argument is the text drawn in the list, the second is what getSelectedItem returns
	 * and the third is the tag.
	 */
	public final void addItem(String s, String s1, String s2) {
		items.addElement(s1);
		ids.addElement(s);
		tags.addElement(s2);
	}

	public final String getSelectedItem() {
		return (String) items.elementAt(selectedIndex);
	}

	public final String getSelectedTag() {
		return (String) tags.elementAt(selectedIndex);
	}

	/**
	 * Appends matching entries to vector without clearing it first; s must not be null.
	 */
	public final void collectItemsByTag(Vector vector, String s) {
		int i = tags.size();
		for (int j = 0; j < i; j++) {
			if (s.equals(tags.elementAt(j))) {
				vector.addElement(items.elementAt(j));
			}
		}

	}

	/**
	 * Wraps to the first entry at the end; otherwise scrolls one row when the selection leaves the
	 * visible window.
	 */
	public final void selectNext() {
		if (selectedIndex < ids.size() - 1) {
			selectedIndex++;
			if (selectedIndex >= topIndex + visibleCount) {
				topIndex++;
			}
		} else {
			selectedIndex = 0;
			topIndex = 0;
		}
		needsRedraw = true;
	}

	public final void selectPrevious() {
		if (selectedIndex > 0) {
			selectedIndex--;
			if (selectedIndex < topIndex) {
				topIndex--;
			}
		} else {
			// Wraps to the last entry and puts it on the bottom row; topIndex is clamped when the
			// list fits on screen. On an empty list selectedIndex becomes -1.
			selectedIndex = ids.size() - 1;
			topIndex = selectedIndex - visibleCount + 1;
			if (topIndex < 0) {
				topIndex = 0;
			}
		}
		needsRedraw = true;
	}

	/**
	 * Runs only from paint, so visibleCount stays 0 until the first paint, and it resets the
	 * selection to the top. titleFont must be set. Example: a 12 px font gives 16 px rows; a 220
	 * px screen with barHeight 36 and softkeyHeight 20 leaves 162 px, so 10 rows fit, and with 15
	 * entries the thumb is 162/15 = 10 px.
	 */
	private final void updateLayout() {
		topIndex = 0;
		selectedIndex = 0;
		int i = titleFont.getHeight() + 4;
		int j = ((MotoDemoCanvas.screenHeight - barHeight - softkeyHeight) - 2);
		visibleCount = j / i;
		if (visibleCount < ids.size()) {
			scrollBarHeight = j / ids.size();
			return;
		} else {
			scrollBarHeight = -1;
			return;
		}
	}

	private final void drawFrame(Graphics g, int x, int y, int width, int height, int fill, int light, int dark,
			boolean flag, String s, int align, TextRenderer textrenderer) {
		int j = x;
		int k = y;
		int l = width;
		int i1 = height;
		// Border and fill are drawn only when flag is set; otherwise only the text goes over what
		// is already there, as for unselected rows.
		if (flag) {
			// Bordas
			g.setClip(j, k, l, i1);
			g.setColor(light);
			g.drawLine(j, k, j + l - 1, k);
			g.drawLine(j, k, j, k + i1 - 1);
			g.setColor(dark);
			g.drawLine(j, k + i1 - 1, j + l - 1, k + i1 - 1);
			g.drawLine(j + l - 1, k, j + l - 1, k + i1 - 1);
			j++;
			k++;
			l -= 2;
			i1 -= 2;
			
			// Fundo
			g.setClip(j, k, l, i1);
			g.setColor(fill);
			g.fillRect(j, k, l, i1);
		}
		
		// Texto
		j += 2;
		k += 2;
		l -= 4;
		i1 -= 4;
		g.setClip(j, k, l, i1);
		int j1 = textrenderer.measure(s);
		int k1 = textrenderer.getHeight();
		// align uses the Graphics anchor bits: HCENTER 1, RIGHT 8, VCENTER 2, BOTTOM 0x20; without
		// them text stays left or top. Callers pass 6 (VCENTER|LEFT) or 10 (VCENTER|RIGHT).
		if ((align & 1) != 0) {
			j += (l - j1) / 2;
		} else if ((align & 8) != 0) {
			j += l - j1;
		}
		if ((align & 2) != 0) {
			k += (i1 - k1) / 2;
		} else if ((align & 0x20) != 0) {
			k += i1 - k1;
		}
		// 20 is TOP|LEFT because the position was already adjusted above.
		textrenderer.draw(g, s, j, k, 20);
	}

	private final void drawTitle(Graphics g) {
		drawFrame(g, 0, 0, MotoDemoCanvas.screenWidth, barHeight, titleFill,
				titleLight, titleDark, true, title, 6, titleFont);
	}

	private final void drawItems(Graphics g) {
		int i = 0;
		int j = barHeight;
		int k = MotoDemoCanvas.screenWidth;
		int l = MotoDemoCanvas.screenHeight - j;
		g.setClip(0, j, k, l);
		g.drawImage(background, 0, j, 20);
		int lmenos = l - softkeyHeight;

		// A 5 px column at the right holds the scroll bar and narrows the list by 5 px. The thumb
		// follows selectedIndex, not topIndex.
		if (scrollBarHeight != -1) {
			int j1 = i + k - 5;
			int k1 = j + selectedIndex * scrollBarHeight;
			g.setColor(0xffffff);
			g.fillRect(j1, j, 5, lmenos);
			g.setColor(listBorder);
			g.drawRect(j1, j, 4, lmenos);
			g.fillRect(j1, k1, 4, scrollBarHeight - 1);
			k -= 5;
		}
		g.setColor(listBorder);
		g.drawRect(i, j, k, lmenos);
		g.setClip(i, j, k, lmenos);

		int l1 = j;
		for (int i2 = 0; i2 < visibleCount; i2++) {
			int j2 = topIndex + i2;
			int k2 = titleFont.getHeight() + 4;
			if (j2 >= ids.size()) {
				break;
			}
			String s = (String) ids.elementAt(j2);
			// A null label leaves an empty row; the row offset still advances.
			if (s != null) {
				drawFrame(g, i, l1, k, k2, itemFill, itemLight, itemDark,
						j2 == selectedIndex, s, 6, titleFont);
			}
			l1 += k2;
		}

	}

	private final void drawSoftkeys(Graphics g) {
		drawFrame(g, 0, MotoDemoCanvas.screenHeight - softkeyHeight,
				softkeyWidth, softkeyHeight, softkeyFill, softkeyLight,
				softkeyDark, true, leftLabel, 6, softkeyFont);
		drawFrame(g, MotoDemoCanvas.screenWidth - softkeyWidth,
				MotoDemoCanvas.screenHeight - softkeyHeight, softkeyWidth,
				softkeyHeight, softkeyFill, softkeyLight, softkeyDark, true,
				rightLabel, 10, softkeyFont);
	}

	/**
	 * The caller's clip is saved and restored because drawFrame and drawItems change it.
	 */
	public final void paint(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// A relayout first clears the whole screen to white.
		if (needsLayout) {
			g.setColor(0xffffff);
			g.setClip(0, 0, MotoDemoCanvas.screenWidth,
					MotoDemoCanvas.screenHeight);
			g.fillRect(0, 0, MotoDemoCanvas.screenWidth, MotoDemoCanvas.screenHeight);
			updateLayout();
			needsLayout = false;
		}
		if (needsRedraw) {
			drawTitle(g);
			drawItems(g);
			drawSoftkeys(g);
			needsRedraw = false;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);

	}

	public final void setSoftkeyFont(TextRenderer textrenderer) {
		softkeyFont = textrenderer;
	}
}
