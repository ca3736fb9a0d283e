package com.mireno.sms;

import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet as the phone does, in MicroEmulator's Headless host with the suite's attributes
 * and the SMS network stand-in (stubs/), and drives it as a user does.
 */
public abstract class EmulatorTest
{
@Rule
public TemporaryFolder carrier=new TemporaryFolder();

@Before
public void useOwnCarrierFolder()
{
  System.setProperty("carrier.dir", carrier.getRoot().getPath());
  System.setProperty("carrier.number", "5550100");
}

@After
public void exitMidlet()
{
  if (BanglaSMS.instance!=null) BanglaSMS.exit();
}

static void start()
{
  Headless.main(new String[] {"--usesystemclassloader",
    "com.mireno.sms.BanglaSMS", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
}

/**
 * The screen shown. The MIDlet makes its Display on its own thread, and Display.getDisplay from a
 * second thread at the same time would make another, so this only reads the one made.
 */
static Displayable current()
{
  DisplayAccess display=BanglaSMS.instance==null? null: MIDletBridge.getMIDletAccess(BanglaSMS.instance).getDisplayAccess();
  return display==null? null: display.getCurrent();
}

/**
 * Display.setCurrent takes effect later, so this waits for a screen of that type.
 */
static <T> T await(Class<T> type)
  throws InterruptedException
{
  for (int i=0; i<400; ++i)
  {
    Displayable d=current();
    if (type.isInstance(d)) return type.cast(d);
    Thread.sleep(25);
  }
  fail("no "+type.getSimpleName()+" shown, but "+current());
  return null;
}

static MainMenu startAtMainMenu()
  throws InterruptedException
{
  start();
  return await(MainMenu.class);
}

static void select(List list, int index)
{
  list.setSelectedIndex(index, true);
  ((CommandListener)list).commandAction(List.SELECT_COMMAND, list);
}

/**
 * Presses the soft key of the current screen that carries label.
 */
static void command(String label)
{
  for (Object o: MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrentUI().getCommandsUI())
  {
    Command c=((CommandUI)o).getCommand();
    if (c.getLabel().equals(label))
    {
      MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, current());
      return;
    }
  }
  fail("no command "+label+" on "+current());
}

static MessageEditor createMessage(MainMenu menu)
  throws InterruptedException
{
  select(menu, 0);
  return await(MessageEditor.class);
}

static void type(MessageEditor editor, String keys)
{
  for (int i=0; i<keys.length(); ++i) editor.keyPressed(keys.charAt(i));
}

/**
 * The records of a box's store, as MessageList.saveMessage wrote them: text, sender and
 * timestamp, each followed by a zero byte, then the read flag.
 */
static Vector records(String box)
  throws Exception
{
  Vector result=new Vector();
  RecordStore rs=RecordStore.openRecordStore("bsms"+box, true);
  for (RecordEnumeration re=rs.enumerateRecords(null, null, false); re.hasNextElement(); )
  {
    result.addElement(re.nextRecord());
  }
  rs.closeRecordStore();
  return result;
}

static byte[] text(Object record)
{
  String s=new String((byte[])record);
  return s.substring(0, s.indexOf(0)).getBytes();
}

}
