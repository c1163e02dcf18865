/*
 * A form with a text field above a CustomList that narrows the list as the user types. Each change
 * to the field reaches itemStateChanged, which passes the text to applyFilter, supplied by a
 * subclass; setFilter applies a query to the list. Loading, deletion and selection go straight to
 * the list, and getSelectedIndex returns a position in the full, unfiltered list. sizeChanged
 * resizes the list to the height left under the field.
 */
package app.wallet.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import unnamed.AppLog;

abstract class SearchForm extends Form implements ItemStateListener, SelectableList {
   static final Command cancelCommand = new Command("Отмена поиска", Command.ITEM, 2);
   /**
    * defaultCommand and actionCommand are the same object, with an empty label, assigned in this
    * initializer.
    */
   private static final Command defaultCommand = actionCommand = new Command("", Command.SCREEN, 0);
   static final Command actionCommand;
   private TextField searchField;
   private CustomList resultList;
   /**
    * Width handed to the list; it only grows.
    */
   private int prefWidth = 0;

   public SearchForm(Display display, String title) {
      super(title + " - Search");
      this.resultList = new CustomList(display);
      // The field takes at most 16 characters.
      this.searchField = new TextField("", "", 16, TextField.SENSITIVE | TextField.NON_PREDICTIVE);
      this.searchField.setLayout(Item.LAYOUT_EXPAND);
      this.append(this.searchField);
      this.append(this.resultList);
      this.addCommand(cancelCommand);
      this.addCommand(defaultCommand);
      this.setItemStateListener(this);
      this.prefWidth = (new WidthProbe(this)).getWidth();
   }

   protected void sizeChanged(int width, int height) {
      AppLog.log("CWFilteredList.sizeChanged:^ h=" + height + " _prefWidth=" + this.prefWidth);
      this.prefWidth = Math.max(this.prefWidth, width);
      // The height left below the field is split into whole rows. Example: height 200, field 30
      // and row height 16 give 170/16 = 10 rows.
      int listHeight = height - this.searchField.getPreferredHeight();
      this.resultList.setVisibleCount(listHeight / CustomList.rowHeight, this.prefWidth);
   }

   public final void setItems(Vector items) {
      // Items are inserted at the front of the list, and the first row is selected.
      this.resultList.appendItems(0, items);
   }

   public void delete(int index) {
      this.resultList.deleteItem(index);
   }

   public void deleteAll() {
      this.resultList.clear();
   }

   public int getSelectedIndex() {
      // A position in the full list, not the visible row.
      int index = this.resultList.getSelectedItemIndex();
      AppLog.log("CWFilteredList.getSelectedIndex: idx=" + index);
      return index;
   }

   public void setSelectedIndex(int index, boolean select) {
      this.resultList.selectIndex(index, select);
   }

   public static SearchForm create(Display display, String title) {
      return new SearchFormImpl(display, title);
   }

   public final void setFilter(String query) {
      // Only an empty query is written back to the field; the list is filtered either way.
      if(query.equals("")) {
         this.searchField.setString(query);
      }

      this.resultList.filter(query);
   }

   public abstract void applyFilter(String query);

   public void itemStateChanged(Item item) {
      AppLog.log("CWFilteredList.itemStateChanged:^");
      // Other items are ignored.
      if(item instanceof TextField) {
         this.applyFilter(((TextField)item).getString());
      }

   }
}
