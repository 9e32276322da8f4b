/*
 * Builds a read-only information screen for one path, branching on whether the path ends in "/".
 * For a file it creates a TrackInfo, loads it, and reads ID3v2 first to keep the cover bytes and
 * MIME type. It then shows the cover, name, duration, size and three tag sections. The ID3v2 text
 * is saved locally because readMetadata and readId3v1 later reuse the same title, artist and album
 * fields. For a folder it queries a FileConnection for directory and memory sizes. When cover
 * bytes exist, a save command writes them beside the track, with an extension chosen from the MIME
 * type.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class InfoForm extends Form implements CommandListener 
{
   private MainMidlet midlet;
   private Display display;
   private String filePath;
   private Command backCommand = new Command("Kembali", Command.BACK, 0);
   private Command saveCommand = new Command("Simp. Gbr", Command.CANCEL, 0);
   private byte[] imageData;
   private String mimeType = "";

   // Digunakan untuk membuat info dari file atau folder
   public InfoForm(MainMidlet midlet, Display display, String filePath) {
      super("Informasi");
      this.midlet = midlet;
      this.display = display;
      this.filePath = filePath;
      if (!this.filePath.endsWith("/")) { //memastikan file, bukan folder
         addCommand(backCommand);
         setCommandListener(this);
         
         // Membaca info file seperti ukuran dan durasi
         TrackInfo info = new TrackInfo(filePath, null);
         // load runs before any tag read; the duration and size shown below are taken from the
         // same object.
         info.load();
         info.readId3v2();
         imageData = info.coverData;
         mimeType = info.mimeType;
         
         // Menyimpan hasil ID3v2 sebelum dibaca ulang
         String v2Title = info.title;
         String v2Artist = info.artist;
         String v2Album = info.album;
   
         // Kalo ada cover ditampilkan
         if (imageData != null) {
           // If decoding fails, a text notice replaces the image, but the save command is still
           // added because the raw bytes remain available to write.
           try {
              Image img = Image.createImage(imageData, 0, imageData.length);
              append(img);
           } 
           catch (Exception err) {
              append("Tidak dapat menampilkan album art");
           }
           addCommand(saveCommand);
         }
         else {
           append(midlet.noCoverImage);
         }
         
         append("\r\n");
         append("Nama: " + filePath);
         append("\r\n");
         // Duration is split into minutes and seconds with / 60 and % 60, so 185 gives 3 and 5,
         // and each part is passed to padLeft with width 2.
         append("Durasi: " + BitmapFont.padLeft((int)(info.duration / 60), 2) +
            ":" + BitmapFont.padLeft((int)(info.duration % 60), 2));
         append("\r\n");
         append("Ukuran: " + BitmapFont.formatSize(info.size));
         
         // Daftar metadata
         append("\r\nMetaData\r\n");
         info.readMetadata();
         append("Judul: " + info.title + "\r\n");
         append("\r\n");
         append("Artis: " + info.artist + "\r\n");
         append("\r\n");
         append("\u0410lbum: " + info.album + "\r\n");
         
         // Daftar ID3v1
         append("\r\nID3v1\r\n");
         info.readId3v1();
         append("Judul: " + info.title + "\r\n");
         append("\r\n");
         append("Artis: " + info.artist + "\r\n");
         append("\r\n");
         append("\u0410lbum: " + info.album + "\r\n");
         
         // Daftar ID3v2
         append("\r\nID3v2\r\n");
         append("Judul: " + v2Title + "\r\n");
         append("\r\n");
         append("Artis: " + v2Artist + "\r\n");
         append("\r\n");
         append("\u0410lbum: " + v2Album + "\r\n");
      }
      else { // menampilkan info mengenai folder
         FileConnection fs = null;
         long folderSize = 0;
         long availableSize = 0;
         long totalSize = 0;
         long usedSize = 0;
         // Mencari ukuran file dan informasi direktori
         try {
            // directorySize(true) includes subdirectories. If any call throws, the remaining sizes
            // stay 0 and are shown as zero.
            fs = (FileConnection) Connector.open("file://" + filePath, Connector.READ);
               folderSize = fs.directorySize(true);
               availableSize = fs.availableSize();
               totalSize = fs.totalSize();
               usedSize = fs.usedSize();
               fs.close();
         }
         catch (IOException err) {
            try {
               if (fs != null) {
                  fs.close();
               }
            }
            catch (IOException e) {}
         }
         
        addCommand(backCommand);
        setCommandListener(this);
         
        append(midlet.folderImage);
        append("\r\n");
        append("Nama: " + filePath);
        append("\r\n");
        append("Ukuran: " + BitmapFont.formatSize(folderSize));
        append("\r\n");
        append("Status Memori:");
        append("\r\n");
        append("Digunakan: " + BitmapFont.formatSize(usedSize));
        append("\r\n");
        append("Bebas: " + BitmapFont.formatSize(availableSize));
        append("\r\n");
        append("Total: " + BitmapFont.formatSize(totalSize));
      }
   }

   public final void commandAction(Command c, Displayable s) {
      if (c == backCommand) {
         display.setCurrent(midlet);
      } 
      else if (c == saveCommand) {
         // The cover file goes in the track's own directory. PNG, JPEG and BMP MIME types get a
         // matching extension, and any other type leaves the name without one.
         String dir = TrackInfo.parentPath(filePath);
         String filename = TrackInfo.baseName(filePath, false);
         if (mimeType.equals("image/png")) {
            filename += ".png";
         }
         else if (mimeType.equals("image/jpeg")) {
            filename += ".jpg";
         }
         else if (mimeType.equals("image/bmp")) {
            filename += ".bmp";
         }
         
         FileConnection fs = null;
         OutputStream os = null;
         try {
            fs = (FileConnection)Connector.open("file://" + dir + filename, Connector.READ_WRITE);
            // Any existing file with that name is deleted and created again, so an earlier saved
            // cover is replaced instead of appended to.
            if (fs.exists()) {
               fs.delete();
            }
            fs.create();
            os = fs.openOutputStream();
            os.write(imageData);
            os.close();
            fs.close();

            Alert alert = new Alert("Informasi");
            alert.setImage(midlet.alertIcon);
            alert.setType(AlertType.INFO);
            alert.setString("Cover telah disimpan di:  " + dir + filename);
            alert.setTimeout(Alert.FOREVER);
            // The alert stays until dismissed and then returns to whatever is current, which is
            // this form.
            midlet.getDisplay().setCurrent(alert, midlet.getDisplay().getCurrent());
         }
         catch (IOException err) {
            // On failure the stream and connection are closed if they were opened, and the
            // exception message is shown through the midlet.
            try {
               if (os != null) {
                  os.close();
               }
               if (fs != null) {
                  fs.close();
               }
            }
            catch (IOException e) {}
            midlet.showAlert("Gagal: " + err.getMessage());
         }
      }
   }
}
