/*
 * Top-level implicit list whose selection opens the message editor, the inbox or outbox list, or a
 * help or about alert; Back exits the application. Each box list is reloaded from storage and told
 * to return here before it is shown. commandAction logs every exception instead of propagating it.
 */
package com.mireno.sms;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenu
  extends List
  implements CommandListener
{
/**
 * Order matters: the switch in commandAction maps indexes 0 to 4 onto these entries.
 */
private static String[] items={
  "Create Message",
  "Inbox",
  "Outbox",
  "Help",
  "About"
};

private Command backCommand, okCommand;
/**
 * Created on the first Create Message, after which the same editor object is shown each time.
 */
private MessageEditor editor=null; //reuse the shared instance

public MainMenu()
{
  super("Bangla SMS", List.IMPLICIT, items, null);

  backCommand=new Command("Back", Command.BACK, 1);
  okCommand=new Command("OK", Command.OK, 1);

  try
  {
    initCommands();
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
}//CONS

private void initCommands()
  throws Exception
{
  // Routes both Back and the implicit SELECT_COMMAND of a selection to commandAction.
  this.setCommandListener(this);
  addCommand(backCommand);
}//METHOD

public void commandAction(Command c, Displayable d)
{
  try
  {
    if (c==backCommand)
    {
      BanglaSMS.exit();
    }//if
    else if (c==List.SELECT_COMMAND)
    {
      int mode=getSelectedIndex();

      switch (mode)
      {
      case 0:
        //-- create message
        if (editor==null) editor=new MessageEditor(true);
        editor.setBackScreen(this);
        BanglaSMS.show(editor);
        break;

      case 1:
        //-- inbox
      {
        MessageList ml=BanglaSMS.instance.getInbox();

        ml.reload();

        // Overrides the selection that reload() restores, so a non-empty box always opens on its
        // first entry.
        if (ml.size()>0) ml.setSelectedIndex(0, true);

        // Set before showing, so the list's Back returns to this menu.
        ml.setReturnScreen(this);
        BanglaSMS.show(ml);
      }//case 1
      break;

      case 2:
        //-- outbox
      {
        MessageList ml=BanglaSMS.instance.getOutbox();

        ml.reload();

        if (ml.size()>0) ml.setSelectedIndex(0, true);

        ml.setReturnScreen(this);
        BanglaSMS.show(ml);
      }//case 2
      break;

      case 3:
        //-- help
      {
        // No alert type is given, and FOREVER below keeps the alert up until the user dismisses
        // it.
        Alert alrt=new Alert(
          "Help",
          "1. To input a letter, press row & column number of the table.\n"+
          "2. For 'Juktakkhor', press ** between the related letters.\n"+
          "3. To remove the letter-prompt, just press #.",
          null,
          null);

        alrt.setTimeout(Alert.FOREVER);
        BanglaSMS.showAlert(alrt);
      }//case 3
      break;

      case 4:
        //-- about
      {
        // Stays null if the icon fails to load; the alert is then shown without an image.
        Image img=null;
        try
        {
          img=Image.createImage("/icons/logolarge.png");
        }//try
        catch (Exception ee)
        {
          BanglaSMS.instance.logError(ee);
        }//catch

        Alert alrt=new Alert(
          "About",
          "Bangla SMS v1.0.04\n"+
          "Date of release: February 01, 2006\n"+
          "Copyright: 2005-2006, Example Soft Ltd\n"+
          "http://www.product.example\n"+
          "support@vendor.example",
          img,
          AlertType.INFO);

        alrt.setTimeout(Alert.FOREVER);
        BanglaSMS.showAlert(alrt);
      }//case 4
      break;
      }//switch
    }//else if
    else if (c==okCommand)
    {
      BanglaSMS.show(this);
    }//else if
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
}//METHOD

}//CLASS
