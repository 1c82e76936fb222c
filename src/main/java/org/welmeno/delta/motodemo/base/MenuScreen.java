/*
 * Draws a menu screen with a bevelled title bar across the top, a scrolling list of entries under
 * it and two bevelled softkey buttons along the bottom. Entries arrive through addItem and are
 * read back at the current selection, which selectNext and selectPrevious move while keeping the
 * selected row inside the visible window. paint does work only when flagged: after invalidate it
 * clears the screen and runs updateLayout, which resets the selection and sizes the list from the
 * title font, then redraws everything; a selection move only sets the redraw flag. The title font
 * must be set before the first paint.
 */
package org.welmeno.delta.motodemo.base;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.welmeno.delta.motodemo.screen.TextRenderer;

public final class MenuScreen {
	/**
	 * items, names and tags are parallel: index i in each belongs to the same entry, so they must
	 * only grow together through addItem.
	 */
	private Vector items;
	private Vector names;
	private Vector tags;
	private String rightLabel;
	private String leftLabel;
	private TextRenderer titleFont;
	private TextRenderer softkeyFont;
	private String title;
	private Image background;
	/**
	 * Set by invalidate; makes the next paint clear the whole screen and recompute the layout,
	 * which also moves the selection back to the first entry.
	 */
	private boolean needsLayout;
	/**
	 * Set by invalidate and by selection moves; a paint with neither flag set draws nothing.
	 */
	private boolean needsRedraw;
	/**
	 * Colors are 0xRRGGBB; each light and dark pair gives the top-left and bottom-right bevel
	 * lines that drawFrame draws around a fill.
	 */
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
	/**
	 * Title bar height in pixels, one sixth of the screen height unless setLayout overrides it;
	 * softkeyHeight and softkeyWidth stay 0 until setLayout sets them.
	 */
	private int barHeight;
	private int softkeyHeight;
	private int softkeyWidth;
	private int visibleCount;
	private int topIndex;
	private int selectedIndex;
	/**
	 * Pixels of scroll bar per entry, or -1 when every entry fits and no scroll bar is drawn.
	 */
	private int scrollBarHeight;

	public MenuScreen() {
		names = new Vector();
		items = new Vector();
		tags = new Vector();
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
	 * A null argument keeps the current value; others are parsed as decimal ints and throw
	 * NumberFormatException if not numeric. Call invalidate afterwards so visibleCount and the
	 * scroll bar are recomputed from the new heights.
	 */
	public final void setLayout(String titleBH, String px, String py, String btnH,
			String btnW) {
		if (titleBH != null) {
			barHeight = Integer.parseInt(titleBH);
		}
		if (btnH != null) {
			softkeyHeight = Integer.parseInt(btnH);
		}
		if (btnW != null) {
			softkeyWidth = Integer.parseInt(btnW);
		}
	}

	/**
	 * The layout is not touched here, so entries added after a layout are left out of visibleCount
	 * and the scroll bar until invalidate runs.
	 */
	public final void addItem(String name, String file, String tag) {
		items.addElement(file);
		names.addElement(name);
		tags.addElement(tag);
	}

	/**
	 * Returns the file string given to addItem for the highlighted entry.
	 */
	public final String getSelectedItem() {
		return (String) items.elementAt(selectedIndex);
	}

	public final String getSelectedTag() {
		return (String) tags.elementAt(selectedIndex);
	}

	/**
	 * Appends matching entries to list without clearing it first; tag must not be null.
	 */
	public final void collectItemsByTag(Vector list, String tag) {
		int i = tags.size();
		for (int j = 0; j < i; j++) {
			if (tag.equals(tags.elementAt(j))) {
				list.addElement(items.elementAt(j));
			}
		}

	}

	/**
	 * Moving past the last entry wraps to the first. Example: 5 entries, 3 visible, topIndex 0:
	 * going from 2 to 3 sets topIndex to 1 so rows 1 to 3 show; from 4 it wraps to 0 with topIndex
	 * 0.
	 */
	public final void selectNext() {
		if (selectedIndex < names.size() - 1) {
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

	/**
	 * Moving before the first entry wraps to the last and scrolls it into the bottom row: with 5
	 * entries and 3 visible, selection becomes 4 and topIndex 2; with fewer entries than rows,
	 * topIndex is clamped to 0.
	 */
	public final void selectPrevious() {
		if (selectedIndex > 0) {
			selectedIndex--;
			if (selectedIndex < topIndex) {
				topIndex--;
			}
		} else {
			selectedIndex = names.size() - 1;
			topIndex = selectedIndex - visibleCount + 1;
			if (topIndex < 0) {
				topIndex = 0;
			}
		}
		needsRedraw = true;
	}

	private final void updateLayout() {
		topIndex = 0;
		selectedIndex = 0;
		int rowHeight = titleFont.getHeight() + 4;
		int listHeight = MotoDemoCanvas.screenHeight - barHeight - softkeyHeight - 2;
		// Example: screen 320, bar 53, softkeys 30, font 16: rows are 20 px (the 4 matches
		// drawFrame's 2 px text inset on each side), the list is 235 px and 11 rows fit.
		visibleCount = listHeight / rowHeight;
		if (visibleCount < names.size()) {
			// names.size() exceeds visibleCount here, so it is not zero; 20 entries in 235 px give
			// 11 px each.
			scrollBarHeight = listHeight / names.size();
		} else {
			scrollBarHeight = -1;
		}
	}

	/**
	 * Draws a 1 px bevel and fill when framed, then places the text inside a 2 px inset, clipped
	 * to that inset so text wider than the box is cut off.
	 */
	private final void drawFrame(Graphics g, int x, int y, int width, int height, int fill, int light, int dark,
			boolean framed, String text, int align, TextRenderer font) {
		// Border and fill are drawn only when framed is set; otherwise only the text goes over what
		// is already there, as for unselected rows.
		if (framed) {
			// Bordas
			g.setClip(x, y, width, height);
			g.setColor(light);
			g.drawLine(x, y, x + width - 1, y);
			g.drawLine(x, y, x, y + height - 1);
			g.setColor(dark);
			g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
			g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
			x++;
			y++;
			width -= 2;
			height -= 2;
			
			// Fundo
			g.setClip(x, y, width, height);
			g.setColor(fill);
			g.fillRect(x, y, width, height);
		}
		
		// Texto
		x += 2;
		y += 2;
		width -= 4;
		height -= 4;
		g.setClip(x, y, width, height);
		int textWidth = font.measure(text);
		int textHeight = font.getHeight();
		// align takes Graphics anchors; without HCENTER or RIGHT, VCENTER or BOTTOM, text stays left
		// or top.
		if ((align & Graphics.HCENTER) != 0) {
			// Example: a 100 px area and 60 px text give x += 20; text wider than the area gets a
			// negative offset and is cut on both sides by the clip.
			x += (width - textWidth) / 2;
		} else if ((align & Graphics.RIGHT) != 0) {
			x += width - textWidth;
		}
		if ((align & Graphics.VCENTER) != 0) {
			y += (height - textHeight) / 2;
		} else if ((align & Graphics.BOTTOM) != 0) {
			y += height - textHeight;
		}
		// TOP|LEFT because the position was already adjusted above.
		font.draw(g, text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	private final void drawTitle(Graphics g) {
		drawFrame(g, 0, 0, MotoDemoCanvas.screenWidth, barHeight, titleFill,
				titleLight, titleDark, true, title, Graphics.VCENTER | Graphics.LEFT, titleFont);
	}

	/**
	 * Paints the background image under the list, then the scroll bar if needed, then the border
	 * and the visible rows; only the selected row gets a framed box, the others draw their text
	 * straight on the background.
	 */
	private final void drawItems(Graphics g) {
		int width = MotoDemoCanvas.screenWidth;
		int height = MotoDemoCanvas.screenHeight - barHeight;
		g.setClip(0, barHeight, width, height);
		g.drawImage(background, 0, barHeight, Graphics.TOP | Graphics.LEFT);
		int listHeight = height - softkeyHeight;

		if (scrollBarHeight != -1) {
			int scrollBarX = width - 5;
			// The thumb follows the selection, not topIndex: selection 3 with 11 px per entry puts
			// it 33 px below the title bar.
			int thumbY = barHeight + selectedIndex * scrollBarHeight;
			g.setColor(0xffffff);
			g.fillRect(scrollBarX, barHeight, 5, listHeight);
			g.setColor(listBorder);
			g.drawRect(scrollBarX, barHeight, 4, listHeight);
			g.fillRect(scrollBarX, thumbY, 4, scrollBarHeight - 1);
			width -= 5;
		}
		g.setColor(listBorder);
		g.drawRect(0, barHeight, width, listHeight);
		// Clipped to the list so a partial last row is cut at the softkey line.
		g.setClip(0, barHeight, width, listHeight);

		int rowY = barHeight;
		for (int row = 0; row < visibleCount; row++) {
			int index = topIndex + row;
			int rowHeight = titleFont.getHeight() + 4;
			if (index >= names.size()) {
				break;
			}
			String name = (String) names.elementAt(index);
			if (name != null) {
				drawFrame(g, 0, rowY, width, rowHeight, itemFill, itemLight, itemDark,
						index == selectedIndex, name, Graphics.VCENTER | Graphics.LEFT, titleFont);
			}
			rowY += rowHeight;
		}

	}

	private final void drawSoftkeys(Graphics g) {
		drawFrame(g, 0, MotoDemoCanvas.screenHeight - softkeyHeight,
				softkeyWidth, softkeyHeight, softkeyFill, softkeyLight,
				softkeyDark, true, leftLabel, Graphics.VCENTER | Graphics.LEFT, softkeyFont);
		drawFrame(g, MotoDemoCanvas.screenWidth - softkeyWidth,
				MotoDemoCanvas.screenHeight - softkeyHeight, softkeyWidth,
				softkeyHeight, softkeyFill, softkeyLight, softkeyDark, true,
				rightLabel, Graphics.VCENTER | Graphics.RIGHT, softkeyFont);
	}

	/**
	 * Saves the caller's clip because the drawing steps change it; layout runs before drawing
	 * since drawItems uses visibleCount and scrollBarHeight.
	 */
	public final void paint(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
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
