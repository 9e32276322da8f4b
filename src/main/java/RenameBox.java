/*
 * Text box prefilled with an existing name and limited to 255 characters. Both commands first
 * return the display to the midlet, and only OK then passes the edited text to midlet.renameTo.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class RenameBox extends TextBox implements CommandListener
{
   private MainMidlet midlet;
   private Command cancelCommand = new Command("Batal", Command.BACK, 0);
   private Command okCommand = new Command("OK", Command.OK, 0);

   public RenameBox(MainMidlet midlet, String name) {
      super("Nama Baru:", name, 255, TextField.ANY);
      this.midlet = midlet;
      
      addCommand(okCommand);
      addCommand(cancelCommand);
      
      setCommandListener(this);
   }

   public final void commandAction(Command c, Displayable d) {
      // The display is switched back before renaming on both paths, so cancelling needs nothing
      // more.
      midlet.getDisplay().setCurrent(midlet);
      if (c == okCommand) {
         midlet.renameTo(getString());
      }
   }
}
