/*
 * Starts the MIDlet at its main menu and checks each entry: the five menu strings, the Help and
 * About alerts, the Inbox and Outbox lists with Back returning to the same menu, and Back on the
 * menu ending the MIDlet.
 */
package com.mireno.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class MainMenuTest
  extends EmulatorTest
{
@Test
public void startShowsTheMainMenu()
  throws Exception
{
  MainMenu menu=startAtMainMenu();

  assertEquals("Bangla SMS", menu.getTitle());
  // Indexes 0 to 4 are Create Message, Inbox, Outbox, Help and About, as the other tests select
  // them.
  assertEquals(5, menu.size());
  assertEquals("Create Message", menu.getString(0));
  assertEquals("About", menu.getString(4));
}

@Test
public void helpShowsHowToType()
  throws Exception
{
  select(startAtMainMenu(), 3);

  Alert help=await(Alert.class);
  assertEquals("Help", help.getTitle());
  assertTrue(help.getString().startsWith("1. To input a letter, press row & column number"));
}

@Test
public void aboutShowsTheLogo()
  throws Exception
{
  select(startAtMainMenu(), 4);

  Alert about=await(Alert.class);
  assertEquals("About", about.getTitle());
  // The About alert must carry the logo image as well as its text.
  assertTrue(about.getString().startsWith("Bangla SMS v1.0.04"));
  assertNotNull(about.getImage());
}

@Test
public void inboxAndOutboxOpenAndBackReturns()
  throws Exception
{
  MainMenu menu=startAtMainMenu();

  select(menu, 1);
  assertEquals("Inbox", await(MessageList.class).getTitle());
  command("Back");
  assertSame(menu, await(MainMenu.class));

  select(menu, 2);
  assertEquals("Outbox", await(MessageList.class).getTitle());
  command("Back");
  assertSame(menu, await(MainMenu.class));
}

@Test
public void backExits()
  throws Exception
{
  startAtMainMenu();

  // Back on the main menu exits, which clears BanglaSMS.instance; the @After step then finds no
  // display and does nothing.
  command("Back");

  assertNull(BanglaSMS.instance);
}

}
