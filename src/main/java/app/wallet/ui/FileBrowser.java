/*
 * A list screen for walking the device file system and choosing an entry. At the path "/" it lists
 * the file system roots; deeper, it opens a file connection on the path and lists its contents.
 * Each listing has an "Up .." row first, then sorted directories, then sorted files. Picking a row
 * or the Choose command records the row's text and continues on a new thread. Exit returns to the
 * screen given at construction, and other commands go to the listener set through
 * setCommandListener. The static accessors expose the display, path, chosen name, root name and
 * return screen to those helper tasks.
 */
package app.wallet.ui;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class FileBrowser extends List implements CommandListener {
   private static Command browseCommand = new Command("Browse", Command.OK, 1);
   private static Command chooseCommand = new Command("Choose", Command.ITEM, 2);
   private static Command exitCommand = new Command("Выход", Command.SCREEN, 2);
   private Image upIcon = null;
   private Image dirIcon = null;
   private Image fileIcon = null;
   /**
    * Set by setCommandListener. It receives the commands this screen does not handle itself, and
    * receives Browse from notifyFileChosen.
    */
   private CommandListener commandListener;
   private Display display;
   private String rootName = null;
   /**
    * "/" for the root listing; otherwise built by changeDirectory from the listed names.
    */
   private String path;
   private String selectedName;
   /**
    * Title given through setTitle; while it is null, populateList shows the current path as the
    * title.
    */
   private String title;
   private Displayable returnScreen;

   public FileBrowser(Display display, Displayable returnScreen, String title, String rootName) {
      // Picking a row fires the select command. That command is browseCommand.
      super(title, List.IMPLICIT);
      this.path = "/";
      this.display = display;
      this.returnScreen = returnScreen;
      this.rootName = rootName;
      super.setCommandListener(this);
      this.setSelectCommand(browseCommand);
      this.addCommand(exitCommand);
      this.addCommand(chooseCommand);

      // A failed load leaves that icon and any later ones null, and rows then show without an
      // icon.
      try {
         this.upIcon = Image.createImage("/images/up16.png");
         this.dirIcon = Image.createImage("/images/dir16.png");
         this.fileIcon = Image.createImage("/images/file.png");
      } catch (IOException e) {
      }

      this.refresh();
   }

   private void refresh() {
      // The listing work runs on a new thread, so the constructor and the command handlers return
      // without waiting on the file system.
      new Thread(new AuthCheckRunnable(this)).start();
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(command.equals(exitCommand)) {
         this.display.setCurrent(this.returnScreen);
      } else if(command.equals(chooseCommand)) {
         // Choose and Browse both take the highlighted row's text, which may be "Up ..", and
         // continue on a new thread.
         List list = (List)displayable;
         this.selectedName = list.getString(list.getSelectedIndex());
         new Thread(new PathSelectTask(this)).start();
      } else if(command.equals(browseCommand)) {
         List list = (List)displayable;
         this.selectedName = list.getString(list.getSelectedIndex());
         new Thread(new FileClickAction(this)).start();
      } else {
         this.commandListener.commandAction(command, displayable);
      }

   }

   public final void setTitle(String title) {
      this.title = title;
      super.setTitle(title);
   }

   // Insertion sort of the names, written back into the given vector.
   private static void sortStrings(Vector source) {
      Vector sorted = new Vector(source.size());
      Enumeration elements = source.elements();

      while(elements.hasMoreElements()) {
         String value;
         int position;
         // Moves past every name that is not greater than the new one, so equal names keep their
         // order.
         for(value = (String)elements.nextElement(), position = 0; position < sorted.size() && value.compareTo((String)sorted.elementAt(position)) >= 0; ++position) {
            ;
         }

         sorted.insertElementAt(value, position);
      }

      for(int i = 0; i < sorted.size(); ++i) {
         source.setElementAt(sorted.elementAt(i), i);
      }

   }

   /**
    * The List keeps this browser as its listener; the given listener only receives forwarded
    * commands.
    */
   public final void setCommandListener(CommandListener listener) {
      this.commandListener = listener;
   }

   /**
    * Rebuilds the rows for the current path. A failed open leaves entries null, so only the "Up
    * .." row shows.
    */
   static void populateList(FileBrowser browser) {
      if(browser.title == null && !"/".equals(browser.path)) {
         browser.setListTitle(browser.path);
      }

      Enumeration entries = null;
      FileConnection connection = null;
      browser.deleteAll();
      if("/".equals(browser.path)) {
         // The root listing also gets an "Up .." row, though changeDirectory ignores it at the
         // root.
         browser.append("Up ..", browser.upIcon);
         entries = FileSystemRegistry.listRoots();
      } else {
         try {
            connection = (FileConnection)Connector.open("file:///" + browser.path);
            entries = connection.list();
         } catch (IOException e) {
         }

         browser.append("Up ..", browser.upIcon);
      }

      if(entries != null) {
         Vector files = new Vector();
         Vector dirs = new Vector();

         while(entries.hasMoreElements()) {
            String name;
            // Names ending in "/" are directories.
            if((name = (String)entries.nextElement()).endsWith("/")) {
               dirs.addElement(name);
            } else {
               files.addElement(name);
            }
         }

         sortStrings(files);
         sortStrings(dirs);
         Enumeration dirElements = dirs.elements();

         while(dirElements.hasMoreElements()) {
            browser.append((String)dirElements.nextElement(), browser.dirIcon);
         }

         Enumeration fileElements = files.elements();

         while(fileElements.hasMoreElements()) {
            browser.append((String)fileElements.nextElement(), browser.fileIcon);
         }

         // The connection is closed after listing; at the root none was opened.
         if(connection != null) {
            try {
               connection.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      } else if(connection != null) {
         try {
            connection.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   static Display getDisplay(FileBrowser browser) {
      return browser.display;
   }

   static String getPath(FileBrowser browser) {
      return browser.path;
   }

   static String getSelectedName(FileBrowser browser) {
      return browser.selectedName;
   }

   static String getRootName(FileBrowser browser) {
      return browser.rootName;
   }

   static Displayable getReturnScreen(FileBrowser browser) {
      return browser.returnScreen;
   }

   static void changeDirectory(FileBrowser browser, String name) {
      // At the root, "Up .." does nothing and any other name becomes the whole path; deeper, a
      // name is appended to the path.
      if(browser.path.equals("/")) {
         if(name.equals("Up ..")) {
            return;
         }

         browser.path = name;
      } else if(name.equals("Up ..")) {
         // The search starts before the trailing slash. For example, "root/docs/"
         // becomes "root/", and "root/" finds no slash and becomes "/".
         int lastSlash = browser.path.lastIndexOf('/', browser.path.length() - 2);
         if(lastSlash != -1) {
            browser.path = browser.path.substring(0, lastSlash + 1);
         } else {
            browser.path = "/";
         }
      } else {
         browser.path = browser.path + name;
      }

      // Relists for the new path.
      browser.refresh();
   }

   /**
    * Reports the choice to the outside listener as the Browse command, with this browser as the
    * displayable. Without a listener nothing happens.
    */
   static void notifyFileChosen(FileBrowser browser) {
      CommandListener listener;
      if((listener = browser.commandListener) != null) {
         listener.commandAction(browseCommand, browser);
      }

   }

   // Sets the list title without remembering it as a caller-supplied title.
   private void setListTitle(String title) {
      super.setTitle(title);
   }
}
