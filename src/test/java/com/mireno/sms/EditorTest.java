/*
 * Drives the message editor and the message lists through the emulator as a user would, with key
 * presses, soft-key commands and list selections. Each test then checks the screen title, the
 * painted pixels or the bytes saved to the Outbox store. The title of an editor counts the bytes
 * still free out of 160, so one typed byte shows "159". savedText presses Save and reads the
 * newest Outbox record, so a test can save more than once and keep typing afterwards.
 */
package com.mireno.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class EditorTest
  extends EmulatorTest
{
private static final byte KA=(byte)0x95, KHA=(byte)0x96, GA=(byte)0x97, HASANTA=(byte)0xCD;

/**
 * Saves an unread message from sender in box, and opens box from the main menu.
 */
private static MessageList openBoxWith(MainMenu menu, int box, String sender, byte... bytes)
  throws Exception
{
  SmsMessage m=new SmsMessage();
  m.setBytes(bytes);
  m.setSender(sender);
  m.setRead(false);
  (box==1? BanglaSMS.instance.getInbox(): BanglaSMS.instance.getOutbox()).saveMessage(m);
  select(menu, box);
  return await(MessageList.class);
}

/**
 * What the screen shows, painted as the host paints it.
 */
private static int[] screen(final MessageEditor editor)
  throws InterruptedException
{
  // Painting into an off-screen image on the event thread keeps it from overlapping the key
  // handling queued there; the returned pixels let two states of the screen be compared exactly.
  final Image image=Image.createImage(editor.getWidth(), editor.getHeight());
  onEventThread(() -> editor.paint(image.getGraphics()));
  int[] rgb=new int[image.getWidth()*image.getHeight()];
  image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
  return rgb;
}

private static byte[] savedText()
  throws Exception
{
  // Save writes a new Outbox record each time, so the last record is the one just saved.
  command("Save");
  return text(records("Outbox").lastElement());
}

@Test
public void digitsTypeALetterFromTheTable()
  throws Exception
{
  MessageEditor editor=createMessage(startAtMainMenu());

  press("11");   // row 1, letter 1
  assertEquals("159", editor.getTitle());
  press("1#12");  // # drops the prompt of row 1, so 1 2 types the second letter
  assertEquals("158", editor.getTitle());

  // Each letter is one byte: "11" gives KA and "12" gives KHA.
  assertArrayEquals(new byte[] {KA, KHA}, savedText());
}

@Test
public void starStarJoinsTwoLettersIntoAConjunct()
  throws Exception
{
  MessageEditor editor=createMessage(startAtMainMenu());

  press("11**11");

  assertEquals("159", editor.getTitle());
  // The pair KA, HASANTA, KA becomes the single conjunct byte 4, so only one of the 160 bytes is
  // used.
  assertArrayEquals(new byte[] {4}, savedText());
}

@Test
public void heldDigitTypesABengaliDigit()
  throws Exception
{
  createMessage(startAtMainMenu());

  hold('3');
  hold('*');

  // Held, '3' types the byte 0xE9, and '*' types HASANTA.
  assertArrayEquals(new byte[] {(byte)0xE9, HASANTA}, savedText());
}

@Test
public void arrowsMoveTheCursorAndBackspaceDeletesBeforeIt()
  throws Exception
{
  MessageEditor editor=createMessage(startAtMainMenu());

  press("1112");
  // "1112" typed KA KHA; LEFT puts the cursor between them, so "13" inserts GA before KHA.
  press(editor.getKeyCode(Canvas.LEFT));
  press("13");
  assertArrayEquals(new byte[] {KA, GA, KHA}, savedText());

  press(editor.getKeyCode(Canvas.RIGHT));
  // RIGHT moved the cursor past KHA, so "<C" deletes KHA and frees one byte: 160-2 = 158.
  command("<C");
  assertEquals("158", editor.getTitle());
  assertArrayEquals(new byte[] {KA, GA}, savedText());
}

@Test
public void nothingIsTypedPast160Bytes()
  throws Exception
{
  MessageEditor editor=createMessage(startAtMainMenu());

  // The 161st letter finds no free byte and is dropped, leaving 160 bytes and the title "0".
  for (int i=0; i<161; ++i) press("11");

  assertEquals("0", editor.getTitle());
  assertEquals(160, savedText().length);
}

/**
 * Types a draft, saves it, goes back to the main menu and opens the Outbox.
 */
private static MessageList saveADraftAndOpenTheOutbox()
  throws Exception
{
  createMessage(startAtMainMenu());
  press("11");
  command("Save");
  command("Back");
  select(await(MainMenu.class), 2);
  return await(MessageList.class);
}

@Test
public void saveListsTheDraftInTheOutbox()
  throws Exception
{
  MessageList outbox=saveADraftAndOpenTheOutbox();

  assertEquals(1, outbox.size());
  assertEquals("Message", outbox.getString(0));
}

@Test
public void openingAMessageShowsItAndMarksItRead()
  throws Exception
{
  MessageList inbox=openBoxWith(startAtMainMenu(), 1, "5551234", KA);
  assertEquals("5551234", inbox.getString(0));
  Image unread=inbox.getImage(0);

  select(inbox, 0);
  assertEquals("5551234", await(MessageEditor.class).getTitle());
  command("Back");

  assertSame(inbox, await(MessageList.class));
  // Viewing marks the message read, so the list swaps the row's icon for another image.
  assertNotSame(unread, inbox.getImage(0));
}

/**
 * Every byte from 0x80 up, which the store keeps through String and back.
 */
@Test
public void editSavesTheViewedMessageAsANewDraftWithTheSameBytes()
  throws Exception
{
  byte[] bytes=new byte[128];
  for (int i=0; i<bytes.length; ++i) bytes[i]=(byte)(0x80+i);
  select(openBoxWith(startAtMainMenu(), 2, "", bytes), 0);
  MessageEditor viewer=await(MessageEditor.class);
  command("Edit");

  // The viewer became an editor of the same 128 bytes: 160-128 = 32 left.
  assertEquals("32", viewer.getTitle());
  command("Save");
  assertEquals(2, records("Outbox").size());
  assertArrayEquals(bytes, text(records("Outbox").lastElement()));
}

@Test
public void upAndDownScrollAViewedMessageAndNothingIsTypedIntoIt()
  throws Exception
{
  // The carriage return gives the message more than the top view, so DOWN must change what is
  // painted.
  select(openBoxWith(startAtMainMenu(), 2, "", KA, (byte)'\r', KHA), 0);
  MessageEditor viewer=await(MessageEditor.class);
  int[] top=screen(viewer);

  press(viewer.getKeyCode(Canvas.DOWN));
  assertFalse(Arrays.equals(top, screen(viewer)));

  press(viewer.getKeyCode(Canvas.UP));
  assertArrayEquals(top, screen(viewer));

  hold('3');
  hold('*');
  // Held keys type into an editor, but a viewed message must paint just as before.
  assertArrayEquals(top, screen(viewer));
}

@Test
public void deleteRemovesTheMessageFromItsList()
  throws Exception
{
  MessageList outbox=saveADraftAndOpenTheOutbox();
  select(outbox, 0);
  await(MessageEditor.class);

  command("Delete");

  // Delete returns to the same list object, which must drop the row and its record.
  assertSame(outbox, await(MessageList.class));
  assertEquals(0, outbox.size());
  assertEquals(0, records("Outbox").size());
}

}
