/*
 * Sends from the editor and receives into the Inbox through the file-backed SmsCarrier, then
 * checks the alert shown, the box store and what the other number's folder holds. Another phone is
 * imitated by switching the carrier.number property before opening an SmsCarrier connection. That
 * works because SmsCarrier reads the property at each call, so the test must switch it back to
 * 5550100 before the MIDlet starts or sends.
 */
package com.mireno.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

import org.junit.Test;

import carrier.SmsCarrier;

/**
 * Sending and receiving through the SMS network stand-in; this phone is 5550100, the MIDlet's port
 * is 16001.
 */
public class SmsTest
  extends EmulatorTest
{
private static final byte KA=(byte)0x95, KHA=(byte)0x96;

/**
 * A connection of the phone with that number.
 */
private static MessageConnection phone(String number, String address)
  throws Exception
{
  // The connection reads and writes the folders of whichever number this property holds when it is
  // used, not when it is opened.
  System.setProperty("carrier.number", number);
  return (MessageConnection)new SmsCarrier().open(address, Connector.READ_WRITE, false);
}

private static void send(String number)
  throws InterruptedException
{
  // The editor's Send opens SendForm; its own Send command then sends to the number typed into it.
  command("Send");
  await(SendForm.class).setString(number);
  command("Send");
}

/**
 * The alert that ends sending, after "Sending message...".
 */
private static String sendResult()
  throws InterruptedException
{
  // Polls for up to 400 x 25 ms = 10 s, passing over the "Sending..." alert until the final one
  // appears.
  for (int i=0; i<400; ++i)
  {
    Displayable d=current();
    if (d instanceof Alert && !((Alert)d).getString().startsWith("Sending")) return ((Alert)d).getString();
    Thread.sleep(25);
  }
  fail("no result shown, but "+current());
  return null;
}

@Test
public void sendDeliversTheMessageAndListsTheNumberInTheOutbox()
  throws Exception
{
  createMessage(startAtMainMenu());
  press("11**11");

  send("5551234");

  assertEquals("Message sent", sendResult());
  final MessageList outbox=BanglaSMS.instance.getOutbox();
  // The list may not yet show the sent message, so it is reloaded on the event thread before row 0
  // is read.
  onEventThread(() -> outbox.reload());
  assertEquals("5551234", outbox.getString(0));
  // Reading as 5551234 on port 16001 takes the delivered file, addressed from this phone, 5550100.
  BinaryMessage m=(BinaryMessage)phone("5551234", "sms://:16001").receive();
  assertEquals("sms://5550100:16001", m.getAddress());
  assertArrayEquals(new byte[] {4}, m.getPayloadData());
}

@Test
public void aMessageWaitingAtStartIsReceivedIntoTheInbox()
  throws Exception
{
  MessageConnection other=phone("5559876", "sms://5550100:16001");
  BinaryMessage m=(BinaryMessage)other.newMessage(MessageConnection.BINARY_MESSAGE);
  m.setPayloadData(new byte[] {KA, KHA});
  other.send(m);
  // The message waits in this phone's folder before start(), so the MIDlet finds it at launch
  // through the push registry listing.
  System.setProperty("carrier.number", "5550100");

  start();

  assertEquals("1 Bangla SMS received", await(Alert.class).getString());
  byte[] record=(byte[])records("Inbox").firstElement();
  assertArrayEquals(new byte[] {KA, KHA}, text(record));
  // The last byte of a record is the read flag, and 0 means unread.
  assertEquals("unread", 0, record[record.length-1]);
  command("OK");
  MessageList inbox=await(MessageList.class);
  assertSame(BanglaSMS.instance.getInbox(), inbox);
  assertEquals("5559876", inbox.getString(0));
}

@Test
public void sendWithoutANumberFailsAndKeepsNothing()
  throws Exception
{
  createMessage(startAtMainMenu());
  press("11");

  // An empty number must end in "Message not sent" and leave the Outbox store without a record.
  send("");

  assertEquals("Message not sent", sendResult());
  assertEquals(0, records("Outbox").size());
}

}
