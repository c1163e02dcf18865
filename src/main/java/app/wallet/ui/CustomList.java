/*
 * A scrolling, filterable list item drawn row by row in the default font. It keeps every item in
 * allItems and the rows that pass the current filter in visibleItems, and selection, scrolling and
 * painting all work on visibleItems. Callers load items with appendItems, narrow them with filter,
 * and read the choice through getSelectedItemIndex, which maps the selected visible row back to
 * its place in the full list. traverse moves the selection on key presses and asks for a repaint.
 * paint then scrolls so the selection stays on screen, draws the rows, and draws a scroll bar when
 * more rows match than fit.
 */
package app.wallet.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

import unnamed.AppLog;

final class CustomList extends CustomItem {
   private static Font font;
   /**
    * Row height in pixels, the default font height plus 2, set once in the static block and read
    * by SearchForm to turn a height into rows.
    */
   static final int rowHeight;
   private static int fontHeightPadded;
   /**
    * Static, so it is shared by every instance; paint sets it to 8 when the rows overflow and to 0
    * otherwise, and the row and icon widths subtract it.
    */
   private static int scrollBarWidth = 8;
   private static int foregroundColor;
   private static int highlightColor;
   private static int highlightTextColor;
   private int prefWidth;
   /**
    * Index into visibleItems, not allItems; it is -1 after clear or after the last visible row is
    * deleted.
    */
   private int selectedIndex;
   /**
    * First visible row drawn at the top; paint adjusts it to follow the selection.
    */
   private int topIndex;
   /**
    * Number of rows that fit; the preferred height and the scroll bar size both come from it.
    */
   private int visibleCount;
   private Vector allItems;
   /**
    * Holds the same objects as allItems, in full-list order, so indexOf can map a row in one
    * vector to its place in the other.
    */
   private Vector visibleItems;
   /**
    * Set by the first traverse call after focus arrives, and cleared again by traverseOut.
    */
   private boolean traversed;
   private Display display;

   public CustomList() {
      super("");
      this.prefWidth = 0;
      this.selectedIndex = 0;
      this.topIndex = 0;
      this.visibleCount = 1;
      this.traversed = false;
   }

   public CustomList(Display display) {
      this(display, null, null);
   }

   private CustomList(Display display, String[] texts, Image[] icons) {
      super("");
      this.prefWidth = 0;
      this.selectedIndex = 0;
      this.topIndex = 0;
      this.visibleCount = 1;
      this.traversed = false;
      this.display = display;
      // The list takes a full row of its own.
      this.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE);

      try {
         // The fallback uses black text, a black highlight and white highlighted text.
         foregroundColor = this.display.getColor(Display.COLOR_FOREGROUND);
         highlightColor = this.display.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);
         highlightTextColor = this.display.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
      } catch (Exception e) {
         foregroundColor = 0;
         highlightColor = 0;
         highlightTextColor = 16777215;
      }

      // The visible vector starts with the same capacity, 15, as the full list.
      this.allItems = new Vector(15);
      this.visibleItems = new Vector(this.allItems.capacity());
   }

   protected final void paint(Graphics graphics, int width, int height) {
      AppLog.log("CWCustomList.makeSelectedVisible:^ selectedIndex=" + this.selectedIndex + " _top=" + this.topIndex + " _visible=" + this.visibleCount);
      // Scrolls so the selection is on screen. If it is above the top row it becomes the top; if
      // it is past the last visible row the top moves down just enough. Example: selected 7, top
      // 2, visible 4 gives 7-2+1 = 6 > 4, so the top becomes 4 and rows 4 to 7 show.
      if(this.selectedIndex >= 0) {
         if(this.selectedIndex < this.topIndex) {
            this.topIndex = this.selectedIndex;
         } else if(this.selectedIndex - this.topIndex + 1 > this.visibleCount) {
            this.topIndex = this.selectedIndex - this.visibleCount + 1;
         }
      }

      scrollBarWidth = this.visibleItems.size() > this.visibleCount?8:0;
      int y = 2;
      // The number of rows drawn comes from the given height, not from visibleCount, and is capped
      // at the number of matching items.
      int rows = height / rowHeight;
      int first = this.topIndex;
      int last = this.topIndex + rows;
      last = Math.min(last, this.visibleItems.size());
      AppLog.log("CWCustomList.paint: curr=" + first + " last=" + last);

      // y starts 2 pixels down and advances by one row height per drawn row.
      for(int index = first; index < last; y += rowHeight) {
         RecordItem item = (RecordItem)this.visibleItems.elementAt(index);
         // The selected row gets a rounded highlight that stops short of the scroll bar column,
         // and its text is drawn in the highlight text colour.
         if(index == this.selectedIndex) {
            graphics.setColor(highlightColor);
            graphics.fillRoundRect(0, y, width - scrollBarWidth, rowHeight, 10, 10);
            graphics.setColor(highlightTextColor);
         } else {
            graphics.setColor(foregroundColor);
         }

         int iconSpace = 0;
         if(item.icon != null) {
            iconSpace = fontHeightPadded + 2;
            // The icon sits against the scroll bar column, centred on
            // the row.
            graphics.drawImage(item.icon, width - scrollBarWidth, 1 + y + fontHeightPadded / 2, Graphics.RIGHT | Graphics.VCENTER);
         }

         // The text is cut to the width left after the icon space and the scroll bar.
         String text = item.fitText(font, width - iconSpace - scrollBarWidth);
         graphics.drawString(text, 2, 1 + y, Graphics.TOP | Graphics.LEFT);
         ++index;
      }

      if(scrollBarWidth != 0) {
         graphics.setColor(highlightColor);
         graphics.drawLine(width - 3, 0, width - 3, height);
         // The slider height is the visible share of the track, and its position is scaled by the
         // selection over the last index. Example: height 100 with 4 of 10 rows visible gives a
         // slider of 40; selection 9 gives (100-40)*9/9 = 60, so the slider touches the bottom.
         int sliderArea = height * this.visibleCount;
         int sliderHeight = sliderArea / this.visibleItems.size();
         int sliderOffset = (height - sliderHeight) * this.selectedIndex;
         int sliderY = sliderOffset / (this.visibleItems.size() - 1);
         AppLog.log("CWCustomList.drawScrollBar: sliderH=" + sliderHeight + " sliderY=" + sliderY);
         graphics.fillRect(width - 5, sliderY, 5, sliderHeight);
      }

   }

   protected final int getPrefContentWidth(int height) {
      return this.prefWidth;
   }

   protected final int getPrefContentHeight(int width) {
      return rowHeight * this.visibleCount;
   }

   protected final int getMinContentWidth() {
      return this.prefWidth;
   }

   protected final int getMinContentHeight() {
      return rowHeight;
   }

   /**
    * The first call only marks the item as
    * entered. Returning false at either end or on an empty list lets focus leave. Left jumps to
    * the first row and right to the last.
    */
   protected final boolean traverse(int direction, int viewportWidth, int viewportHeight, int[] visibleRect) {
      AppLog.log("CWCustomList.traverse:^ dir=" + direction + " "
            + (direction == Canvas.UP ? "Up" : direction == Canvas.DOWN ? "Down" : "NO") + " traversedIn=" + this.traversed + " size="
            + this.visibleItems.size() + " selectedIndex=" + this.selectedIndex + " top=" + this.topIndex + " visible=" + this.visibleCount + " lh=" + rowHeight + " vpW=" + viewportWidth + " vpH=" + viewportHeight + " visRect={"
            + visibleRect[0] + ", " + visibleRect[1] + ", "
            + visibleRect[2] + ", " + visibleRect[3] + "}");
      if(this.visibleItems.size() <= 0) {
         return false;
      } else {
         if(!this.traversed) {
            this.traversed = true;
         } else if(direction == Canvas.UP) {
            if(this.selectedIndex <= 0) {
               return false;
            }

            --this.selectedIndex;
         } else if(direction == Canvas.DOWN) {
            if(this.selectedIndex >= this.visibleItems.size() - 1) {
               return false;
            }

            ++this.selectedIndex;
         } else if(direction == Canvas.LEFT) {
            if(this.selectedIndex > 0) {
               this.selectedIndex = 0;
            }
         } else {
            // Any direction other than the four arrows returns false without moving the selection.
            if(direction != Canvas.RIGHT) {
               return false;
            }

            if(this.selectedIndex < this.visibleItems.size() - 1) {
               this.selectedIndex = this.visibleItems.size() - 1;
            }
         }

         // Returning true keeps focus on this item, and the repaint lets paint scroll the new
         // selection into view.
         this.repaint();
         return true;
      }
   }

   protected final void traverseOut() {
      AppLog.log("CWCustomList.traverseOut:^ ");
      // Because the flag is cleared, the next entry again takes one press that does not move the
      // selection.
      this.traversed = false;
   }

   /**
    * Changes the selection only when select is true, index is not -1 and index differs from the
    * current one. checkIndex throws IndexOutOfBoundsException for an index outside the visible
    * rows. No repaint is requested here.
    */
   final void selectIndex(int index, boolean select) {
      AppLog.log("CWCustomList.setSelectedIndex:^ elementNum=" + index);
      if(index != -1 && this.selectedIndex != index) {
         if(select) {
            if(index == -1 && this.visibleItems.size() > 0) {
               this.selectedIndex = this.visibleItems.size() - -1;
            } else {
               this.checkIndex(index);
               this.selectedIndex = index;
            }

         }
      }
   }

   /**
    * Throws NullPointerException for a null item or an item with null text; items inserted before
    * that one stay. Each item goes into both vectors at its index within the given vector, so a
    * batch lands in front of existing items in its own order. The first row is then selected, and
    * the method returns true.
    */
   final boolean appendItems(int position, Vector items) {
      for(int index = 0; index < items.size(); ++index) {
         RecordItem item;
         if((item = (RecordItem)items.elementAt(index)) == null || item.text == null) {
            throw new NullPointerException();
         }

         this.allItems.insertElementAt(item, index);
         this.visibleItems.insertElementAt(item, index);
      }

      if(this.visibleItems.size() > 0) {
         this.selectIndex(0, true);
      }
      return true;
   }

   final void clear() {
      // Both vectors are emptied and the selection becomes -1, then invalidate asks for a new
      // layout.
      this.selectedIndex = -1;
      this.visibleItems.removeAllElements();
      this.allItems.removeAllElements();
      this.invalidate();
   }

   /**
    * The index is a position in the full list. The same item is removed from the visible rows at
    * its own position, which the selection follows.
    */
   final void deleteItem(int index) {
      int visibleIndex = this.visibleItems.indexOf(this.allItems.elementAt(index));
      this.visibleItems.removeElementAt(visibleIndex);
      this.allItems.removeElementAt(index);
      // An earlier row removed shifts the selection down so it stays on the same item. If the
      // selected last row goes, the selection moves up one. Example: rows 0 to 4 with 4 selected;
      // deleting row 4 leaves 4 rows, so the selection becomes 3.
      if(this.visibleItems.size() == 0) {
         this.selectedIndex = -1;
      } else if(visibleIndex < this.selectedIndex) {
         --this.selectedIndex;
      } else if(visibleIndex == this.selectedIndex && this.selectedIndex == this.visibleItems.size()) {
         this.selectedIndex = this.visibleItems.size() - 1;
      }

      this.invalidate();
   }

   /**
    * Needs a selection: with -1, elementAt throws ArrayIndexOutOfBoundsException. Vector.indexOf
    * finds the item in allItems using equals.
    */
   final int getSelectedItemIndex() {
      return this.allItems.indexOf(this.visibleItems.elementAt(this.selectedIndex));
   }

   private void checkIndex(int index) {
      if(index < 0 || index >= this.visibleItems.size()) {
         throw new IndexOutOfBoundsException();
      }
   }

   final void setVisibleCount(int count, int width) {
      AppLog.log("CWCustomList.setVisibleCount:^ count=" + count);
      // A count of -1 means as many rows as fit in the current screen's height. The preferred
      // width only grows.
      this.visibleCount = count == -1?this.display.getCurrent().getHeight() / rowHeight:count;
      this.prefWidth = Math.max(width, this.prefWidth);
   }

   /**
    * Matches case-insensitive substrings over allItems and keeps the full-list order. The first
    * match is then selected; with no match, the old selection index is left as it was.
    */
   final void filter(String query) {
      this.visibleItems.removeAllElements();

      for(int index = 0; index < this.allItems.size(); ++index) {
         RecordItem item = (RecordItem)this.allItems.elementAt(index);
         boolean matches = item.text.toLowerCase().indexOf(query.toLowerCase()) >= 0;
         if(matches) {
            this.visibleItems.addElement(item);
         }
      }

      this.invalidate();
      if(this.visibleItems.size() > 0) {
         this.selectIndex(0, true);
      }

   }

   static {
      // The row height and the padded font height are both the default font height plus 2 pixels.
      font = Font.getDefaultFont();
      rowHeight = fontHeightPadded = font.getHeight() + 2;
   }
}
