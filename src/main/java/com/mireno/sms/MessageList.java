/*
 * List screen for one message box, backed by a record store named "bsms" plus the box name. Each
 * record holds text, sender and timestamp as strings, each followed by a NUL, then one read-flag
 * char. saveMessage and updateMessage write that layout, and reload() parses it into a Vector that
 * stays index-aligned with the list entries. Selecting an entry marks it read, rewrites its record
 * and opens a new MessageEditor on it. Back shows the screen given to setReturnScreen, which must
 * be set first.
 */
package com.mireno.sms;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MessageList
  extends List
  implements CommandListener
{
private String boxName;
/**
 * messages.elementAt(i) is the message shown at list index i; reload() rebuilds it.
 */
private Vector messages;
private Displayable returnScreen;
/**
 * Stay null if loading fails, in which case entries are appended without an image.
 */
private Image readIcon=null, unreadIcon=null;

private Command backCommand;

public MessageList(String boxName)
{
  super(boxName, List.IMPLICIT);

  this.boxName=boxName;
  messages=new Vector();

  backCommand=new Command("Back", Command.BACK, 1);

  try
  {
    initCommands();
    readIcon=Image.createImage("/icons/read.png");
    unreadIcon=Image.createImage("/icons/unread.png");
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
}//CONS

private void initCommands()
  throws Exception
{
  this.setCommandListener(this);

  addCommand(backCommand);
}//METHOD

public void reload()
{
  try
  {
    messages=new Vector();
    // Captured before deleteAll() clears the list, and restored at the end if still in range.
    int selected=getSelectedIndex();
    deleteAll();

    RecordStore rs=RecordStore.openRecordStore("bsms"+boxName, true);
    RecordEnumeration re=rs.enumerateRecords(null, null, false);

    while (re.hasNextElement())
    {
      SmsMessage m=new SmsMessage();

      int recId=re.nextRecordId();
      m.setRecordId(recId);

      byte[] b=rs.getRecord(recId);
      // ii marks the start of a field and i scans to its NUL. For example, "hi\0+123\0ts\0" plus 1
      // gives text "hi", sender "+123", timestamp "ts", and read.
      int i=0, ii=0;

      //-- load text
      for (; i<b.length; ++i) if (b[i]==0) break;
      m.setBytes(new String(b, ii, i-ii).getBytes());

      //-- load sender
      for (ii=i+1, ++i; i<b.length; ++i) if (b[i]==0) break;
      m.setSender(new String(b, ii, i-ii));

      //-- load timestamp
      for (ii=i+1, ++i; i<b.length; ++i) if (b[i]==0) break;
      m.setTimestamp(new String(b, ii, i-ii));

      //-- load read-status
      m.setRead(b[b.length-1]!=0);

      // Appending to both the Vector and the list in the same step keeps their indexes aligned.
      messages.addElement(m);
      String s=m.getSender();
      // An empty sender is shown under a placeholder label.
      if (s==null || s.equals("")) s="Message";
      append(s, m.isRead()? readIcon: unreadIcon);
    }//while

    rs.closeRecordStore();

    if (selected>=0 && selected<size()) setSelectedIndex(selected, true);
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
}//METHOD

public void setReturnScreen(Displayable scr)
{
  this.returnScreen=scr;
}//METHOD

public void commandAction(Command c, Displayable d)
{
  if (c==List.SELECT_COMMAND)
  {
    int index=getSelectedIndex();

    if (index>=0)
    {
      SmsMessage m=(SmsMessage)messages.elementAt(index);
      // Persisted before the editor opens, so the entry shows the read icon after the next reload.
      m.setRead(true);
      updateMessage(m);

      MessageEditor ed=new MessageEditor(false);
      ed.setBackScreen(this);
      ed.setBuffer(m);
      BanglaSMS.show(ed);
    }//if
  }//if
  else if (c==backCommand)
  {
    BanglaSMS.show(returnScreen);
  }//else if
}//METHOD

public void saveMessage(SmsMessage m)
{
  try
  {
    RecordStore rs=RecordStore.openRecordStore("bsms"+boxName, true);
    String s1=m.getText(), s2=m.getSender(), s3=m.getTimestamp();
    boolean b=m.isRead();

    // The read flag becomes char 0 or 1 after the third NUL, matching what reload() reads from the
    // last byte.
    byte[] data=(s1+(char)0+s2+(char)0+s3+(char)0+(char)(b? 1: 0)).getBytes();
    // addRecord assigns a new ID that is not stored in the message; a message learns its ID only
    // through reload().
    rs.addRecord(data, 0, data.length);
    rs.closeRecordStore();
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
}//METHOD

public void updateMessage(SmsMessage m)
{
  try
  {
    RecordStore rs=RecordStore.openRecordStore("bsms"+boxName, true);
    String s1=m.getText(), s2=m.getSender(), s3=m.getTimestamp();
    boolean b=m.isRead();

    byte[] data=(s1+(char)0+s2+(char)0+s3+(char)0+(char)(b? 1: 0)).getBytes();
    // Overwrites the record whose ID reload() stored in the message.
    rs.setRecord(m.getRecordId(), data, 0, data.length);
    rs.closeRecordStore();
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
}//METHOD

public void deleteMessage(SmsMessage m)
{
  try
  {
    RecordStore rs=RecordStore.openRecordStore("bsms"+boxName, true);
    rs.deleteRecord(m.getRecordId());
    rs.closeRecordStore();
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
}//METHOD

}//CLASS
