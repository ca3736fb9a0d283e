package com.mireno.sms;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;

/**
 * This class plays the following important roles:
 *   (1) It maintains a static link to itself.
 *   (2) It provides some global services / global data.
 *   (3) It provides static methods to switch between screens.
 *   (4) May contain Exception handling logic.
*/

public class BanglaSMS
  extends MIDlet
  implements Runnable
{

/**
 * Set by the constructor and cleared by exit(); every static helper and many other classes reach
 * the display and logger through it, so nothing may use them before construction or after exit.
 */
static BanglaSMS instance;   // reference to itself
private static Displayable currentScreen=null;
private int receivedCount=0;

private MainMenu mainMenu=new MainMenu();
private MessageList inbox=new MessageList("Inbox");
private MessageList outbox=new MessageList("Outbox");

public BanglaSMS()
{
  BanglaSMS.instance=this;

}//CONS

public static void show(Displayable scr)
{
  currentScreen=scr;
  Display.getDisplay(BanglaSMS.instance).setCurrent(scr);
}//METHOD

/**
 * Shown over the current screen, as Display.setCurrent(alert) does: MicroEmulator shows an alert
 * given with its next screen at once but queues a lone one, which could then cover an alert that
 * showAlertOver shows after it.
 */
public static void showAlert(Alert alert)
{
  Display.getDisplay(BanglaSMS.instance).setCurrent(alert, currentScreen);
}//METHOD

public static void showAlertOver(Alert alert, Displayable scr)
{
  currentScreen=scr;
  Display.getDisplay(BanglaSMS.instance).setCurrent(alert, scr);
}//METHOD

/**
 * On resume currentScreen is non-null, so the stored screen is shown again; only the first start,
 * while it is still null, runs the push-connection scan.
 */
public void startApp()
{
  if (currentScreen!=null)
  {
    BanglaSMS.show(currentScreen);
  }//if
  else new Thread(this).start();
}//METHOD

public void pauseApp()
{
}//METHOD

public void destroyApp(boolean unconditional)
{
}//METHOD

public static void exit()
{
  BanglaSMS.instance.destroyApp(true);
  BanglaSMS.instance.notifyDestroyed();
  BanglaSMS.instance=null;
  currentScreen=null;
}//METHOD

public MainMenu getMainMenu()
{
  return mainMenu;
}//METHOD

public MessageList getInbox()
{
  return inbox;
}//METHOD

public MessageList getOutbox()
{
  return outbox;
}//METHOD

public void logError(Exception e)
{
  e.printStackTrace();
}//METHOD

public void run()
{
  // The true argument lists only push connections that have input waiting, so on a manual launch
  // with nothing pending the loop body never runs and the main menu is shown.
  String[] cons=PushRegistry.listConnections(true);

  for (int i=0; cons!=null && i<cons.length; ++i)
  {
    try
    {
      MessageConnection conn=(MessageConnection)Connector.open(cons[i]);

      // The inner try makes sure that a receive or save failure still reaches close(); a failure
      // in open() skips to the outer catch with no connection to close.
      try
      {
        SmsMessage m=new SmsMessage(conn.receive());
        inbox.saveMessage(m);
        ++receivedCount;
      }//try
      catch (Exception ee)
      {
        BanglaSMS.instance.logError(ee);
      }//catch
      conn.close();
    }//try
    catch (Exception e)
    {
      BanglaSMS.instance.logError(e);
    }//catch
  }//for

  // The alert is shown over the inbox, so dismissing it lands there; the inbox Back then returns
  // to the main menu.
  if (receivedCount>0)
  {
    //-- show alert here
    inbox.setReturnScreen(mainMenu);
    inbox.reload();

    Alert alert=new Alert("Bangla SMS", receivedCount+" Bangla SMS received", null, AlertType.INFO);
    alert.setTimeout(Alert.FOREVER);
    BanglaSMS.showAlertOver(alert, inbox);
  }//if
  else BanglaSMS.show(mainMenu);
}//METHOD

}//CLASS
