package com.mireno.sms;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.InvalidRecordIDException;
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
  // A folder for each test, so messages left by one test are not found waiting by the next MIDlet
  // start.
  System.setProperty("carrier.dir", carrier.getRoot().getPath());
  // Reset because SmsTest.phone changes this property, and the carrier reads it on every call.
  System.setProperty("carrier.number", "5550100");
}

@After
public void exitMidlet()
  throws InterruptedException
{
  // Only when a MIDlet was started. After exit, BanglaSMS.instance is null, as
  // MainMenuTest.backExits checks.
  if (display()!=null) onEventThread(BanglaSMS::exit);
}

static void start()
{
  Headless.main(new String[] {"--quiet", "--usesystemclassloader", "--impl", "carrier.SmsCarrier",
    "com.mireno.sms.BanglaSMS", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
}

static DisplayAccess display()
{
  return BanglaSMS.instance==null? null: MIDletBridge.getMIDletAccess(BanglaSMS.instance).getDisplayAccess();
}

/**
 * The screen shown. The MIDlet makes its Display on its own thread, and Display.getDisplay from a
 * second thread at the same time would make another, so this only reads the one made.
 */
static Displayable current()
{
  return display()==null? null: display().getCurrent();
}

/**
 * Display.setCurrent takes effect later, so this waits for a screen of that type.
 */
static <T> T await(Class<T> type)
  throws InterruptedException
{
  // 400 tries of 25 ms each, about 10 seconds, before the test fails.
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

/**
 * Runs r on the MIDlet's event thread, after the events already queued there, as the host runs
 * key presses, commands and painting, and waits for it.
 */
static void onEventThread(final Runnable r)
  throws InterruptedException
{
  final CountDownLatch done=new CountDownLatch(1);
  display().getDisplay().callSerially(() -> { r.run(); done.countDown(); });
  assertTrue("event thread", done.await(10, TimeUnit.SECONDS));
}

static void select(final List list, final int index)
  throws InterruptedException
{
  onEventThread(() -> {
    // Selecting the row and then sending SELECT_COMMAND is what an implicit List gets when the
    // user picks a row.
    list.setSelectedIndex(index, true);
    display().commandAction(List.SELECT_COMMAND, list);
  });
}

/**
 * Presses the soft key of the current screen that carries label.
 */
static void command(String label)
  throws InterruptedException
{
  for (Object o: display().getCurrentUI().getCommandsUI())
  {
    final Command c=((CommandUI)o).getCommand();
    if (c.getLabel().equals(label))
    {
      onEventThread(() -> display().commandAction(c, current()));
      return;
    }
  }
  fail("no command "+label+" on "+current());
}

/**
 * Presses a key: '0' to '9', '*', '#', or a key code.
 */
static void press(int key)
  throws InterruptedException
{
  display().keyPressed(key);
  // Returns only after the key, which was queued ahead of this runnable, has been handled.
  onEventThread(() -> {});
}

static void press(String keys)
  throws InterruptedException
{
  // A char is passed as its own key code. '1' is 49, the same as Canvas.KEY_NUM1, and '*' and '#'
  // match KEY_STAR and KEY_POUND.
  for (int i=0; i<keys.length(); ++i) press(keys.charAt(i));
}

/**
 * Holds a key down long enough for it to repeat.
 */
static void hold(char key)
  throws InterruptedException
{
  display().keyPressed(key);
  // The repeat between press and release is what makes the editor treat it as held.
  display().keyRepeated(key);
  display().keyReleased(key);
  onEventThread(() -> {});
}

static MessageEditor createMessage(MainMenu menu)
  throws InterruptedException
{
  select(menu, 0);
  return await(MessageEditor.class);
}

/**
 * The records of a box's store, oldest first, as MessageList.saveMessage wrote them: text, sender
 * and timestamp, each followed by a zero byte, then the read flag.
 */
static Vector records(String box)
  throws Exception
{
  Vector result=new Vector();
  RecordStore rs=RecordStore.openRecordStore("bsms"+box, true);
  // Record ids start at 1, and a deleted id throws, so ids are tried until as many records as the
  // store counts are found.
  for (int id=1; result.size()<rs.getNumRecords(); ++id)
  {
    try
    {
      result.addElement(rs.getRecord(id));
    }
    catch (InvalidRecordIDException deleted)
    {
    }
  }
  rs.closeRecordStore();
  return result;
}

static byte[] text(Object record)
{
  // The text is everything before the first zero byte.
  String s=new String((byte[])record);
  return s.substring(0, s.indexOf(0)).getBytes();
}

}
