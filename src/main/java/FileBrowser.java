/*
 * Lets the user walk the file system, starting from the list of roots, and shows only folders and
 * files ending in .bmp, .png or .jpg. The shared state is currentPath, which always ends in "/" so
 * entry names can be appended to it directly. Each navigation step changes currentPath and calls
 * showList, which builds a new List and makes it current. Picking a file or cancelling returns to
 * the editor through setCoverPath, with the full path or with null.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FileBrowser implements CommandListener {
   
   private Display display;
   private EditorForm editor;
   private List list;
   private Image folderIcon;
   private Image fileIcon;
   private String currentPath = "/";

   private Command backCommand = new Command("Batal", Command.BACK, 0);
   private Command selectCommand = new Command("Pilih", Command.OK, 0);

   public FileBrowser(Display display, EditorForm editor)
   {
      this.display = display;
      this.editor = editor;
      //icon
      try {
         folderIcon = Image.createImage("/folder.png");
         fileIcon = Image.createImage("/art.png");
      }
      catch (IOException err) {}
      showList();
   }
   
   // daftar folder/file image pada list
   private void showList()
   {
      list = new List(currentPath, List.IMPLICIT);

      list.addCommand(backCommand);
      list.setSelectCommand(selectCommand);
      list.setCommandListener(this);

      Enumeration en = null;
      // At the root, entries come from FileSystemRegistry and no "../" entry is added, so the user
      // cannot go above the roots.
      if (currentPath.equals("/")) {
         try {
            en = FileSystemRegistry.listRoots();
         }
         catch (Exception err) {}
      }
      else {
         FileConnection conn = null;
         try {
            conn = (FileConnection)
               Connector.open("file://" + currentPath, Connector.READ);
            en = conn.list("*", true);
            conn.close();
            // The "../" entry is added only when opening and listing the directory succeeded, so a
            // failed listing shows an empty list.
            list.append("../", folderIcon);
         }
         catch (Exception err) {
            try {
               if (conn != null) {
                  conn.close();
               }
            }
            catch (Exception e) {}
         }
      }
      if (en != null)
      {
         while (en.hasMoreElements())
         {
            String entry = "" + en.nextElement();
            // Directory entries end with "/"; the text after the last inner slash is kept and the
            // slash is put back, so "E:/" stays "E:/" and "Music/" stays "Music/".
            if (entry.endsWith("/")) {
               String folder = entry.substring(0, entry.length() - 1);
               list.append(folder.substring(folder.lastIndexOf('/') + 1) + "/", folderIcon);
            }
            else {
               String name = entry.substring(entry.lastIndexOf('/') + 1);
               String lowerName = name.toLowerCase();
               // The extension check is case-insensitive, but the name is shown with its original
               // case.
               if (lowerName.endsWith(".bmp") || lowerName.endsWith(".png") || lowerName.endsWith(".jpg")) {
                  list.append(name, fileIcon);
               }
            }
         }
      }
      display.setCurrent(list);
   }

   public final void commandAction(Command c, Displayable d) {
      if (c == backCommand) {
         editor.setCoverPath(null);
      }
      else if (c == selectCommand) {
         int selIndex = list.getSelectedIndex();
         if (selIndex != -1) {
            // The upper-cased copy is used only for comparisons; paths are built from the
            // unmodified list text so the original case is kept.
            String selectedFile = list.getString(selIndex).toUpperCase();
            if (selectedFile.equals("../")) {
               // Goes up one level: "/E:/Music/" loses its trailing slash to give "/E:/Music",
               // whose last '/' is at index 3, so the path becomes "/E:/". Doing the same from
               // "/E:/" gives "/", the root view.
               selectedFile = currentPath.substring(0, currentPath.length() - 1);
               int sep = selectedFile.lastIndexOf('/') + 1;
               currentPath = selectedFile.substring(0, sep);
               showList();
            }
            else if (selectedFile.endsWith("/")) {
               currentPath += list.getString(selIndex);
               showList();
            }
            else {
               editor.setCoverPath(currentPath + list.getString(selIndex));
            }
         }
      }
   }
}
