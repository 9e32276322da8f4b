/*
 * Builds a form that shows a track's ID3v1 and ID3v2 title, artist and album in editable text
 * fields, plus three unchecked single-option checkboxes, and makes itself the current screen as
 * soon as it is constructed. Its commands copy one tag set over the other, empty all six fields,
 * return to the midlet, hand the whole form to midlet.saveEditor, or open a FileBrowser for a
 * cover image. FileBrowser reports its result back through setCoverPath, which also brings this
 * form back on screen. Fields are public so the form itself can be passed to the saver.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class EditorForm extends Form implements CommandListener {

   private MainMidlet midlet;

   private Command cancelCommand = new Command("Batal", Command.BACK, 0);
   private Command saveCommand = new Command("Simpan", Command.OK, 0);
   
   private Command id3v1ToId3v2Command = new Command("ID3v1->ID3v2", Command.OK, 1);
   private Command id3v2ToId3v1Command = new Command("ID3v2->ID3v1", Command.OK, 1);
   private Command clearCommand = new Command("Bersihkan", Command.OK, 1);
   private Command addImageCommand = new Command("Tambah Gambar", Command.OK, 1);

   public TextField titleV1Field;
   public TextField artistV1Field;
   public TextField albumV1Field;
   public TextField titleV2Field;
   public TextField artistV2Field;
   public TextField albumV2Field;

   public ChoiceGroup titleFromNameChoice;
   public ChoiceGroup artistFromFolderChoice;
   public ChoiceGroup albumFromFolderChoice;
   
   public String coverPath = null;

   public EditorForm(MainMidlet midlet, String filePath) {
      super("Editor");
      this.midlet = midlet;

      addCommand(cancelCommand);
      addCommand(saveCommand);
      addCommand(id3v1ToId3v2Command);
      addCommand(id3v2ToId3v1Command);
      addCommand(clearCommand);
      addCommand(addImageCommand);
      
      setCommandListener(this);

      // Both reads deliver their results through the same title, artist and album fields, so the
      // ID3v1 values must be copied into text fields before readId3v2 overwrites them.
      TrackInfo trackInfo = new TrackInfo(filePath, midlet);
      // MENAMPILKAN id3v1
      // *****************
      trackInfo.readId3v1();

      append("ID3v1");
      // Each field allows at most 250 characters, and a tag longer than that makes the TextField
      // constructor throw.
      titleV1Field = new TextField("Judul: ", trackInfo.title, 250, TextField.ANY);
      append(titleV1Field);
      artistV1Field = new TextField("Artis: ", trackInfo.artist, 250, TextField.ANY);
      append(artistV1Field);
      albumV1Field = new TextField("\u0410lbu\u043c: ", trackInfo.album, 250, TextField.ANY);
      append(albumV1Field);

      // MENAMPILKAN id3v2
      // *****************
      trackInfo.readId3v2();

      append("ID3v2");
      titleV2Field = new TextField("Judul: ", trackInfo.title, 250, TextField.ANY);
      append(titleV2Field);
      artistV2Field = new TextField("Artis: ", trackInfo.artist, 250, TextField.ANY);
      append(artistV2Field);
      albumV2Field = new TextField("\u0410lbu\u043c: ", trackInfo.album, 250, TextField.ANY);
      append(albumV2Field);
      
      // A MULTIPLE ChoiceGroup with one element works as a single checkbox, and the flag array
      // passed to setSelectedFlags must have exactly one entry to match.
      titleFromNameChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[]{"Judul dari Nama"}, null);
      append(titleFromNameChoice);
      titleFromNameChoice.setSelectedFlags(new boolean[]{false});

      artistFromFolderChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[]{"Artis dari folder"}, null);
      append(artistFromFolderChoice);
      artistFromFolderChoice.setSelectedFlags(new boolean[]{false});

      albumFromFolderChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[]{"Album dari folder"}, null);
      append(albumFromFolderChoice);
      albumFromFolderChoice.setSelectedFlags(new boolean[]{false});
      
      midlet.getDisplay().setCurrent(this);
   }

   /**
    * Dispatches by command identity. The copy commands overwrite every field of the target set,
    * and clear empties all six fields but leaves the checkboxes and coverPath as they are.
    */
   public final void commandAction(Command c, Displayable d) {
      if (c == cancelCommand) {
         midlet.getDisplay().setCurrent(midlet);
      } 
      else if (c == id3v1ToId3v2Command) {
         titleV2Field.setString(titleV1Field.getString());
         artistV2Field.setString(artistV1Field.getString());
         albumV2Field.setString(albumV1Field.getString());
      } 
      else if (c == id3v2ToId3v1Command) {
         titleV1Field.setString(titleV2Field.getString());
         artistV1Field.setString(artistV2Field.getString());
         albumV1Field.setString(albumV2Field.getString());
      } 
      else if (c == clearCommand) {
         titleV1Field.setString("");
         artistV1Field.setString("");
         albumV1Field.setString("");
         titleV2Field.setString("");
         artistV2Field.setString("");
         albumV2Field.setString("");
      } 
      else if (c == saveCommand) {
         // The form itself is handed over, so the saver reads the current field values, checkbox
         // states and coverPath.
         midlet.saveEditor(this);
      } 
      else if (c == addImageCommand) {
         // The browser displays itself on construction and later calls setCoverPath, so no
         // reference to it is kept here.
         new FileBrowser(midlet.getDisplay(), this);
      }
   }

   public final void setCoverPath(String filePath) {
      midlet.getDisplay().setCurrent(this);
      coverPath = filePath;
   }
}
