package com.mireno.sms;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

public class SendForm
  extends TextBox
  implements CommandListener, Runnable
{
private Displayable returnScreen;
private SmsMessage message;

private Command sendCommand, backCommand;

public SendForm()
{
  // At most 50 characters, restricted to phone-number input.
  super("Phone Nubmer", "", 50, TextField.PHONENUMBER);

  sendCommand=new Command("Send", Command.OK, 1);
  backCommand=new Command("Back", Command.BACK, 1);


  try
  {
    initCommands();
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
}//CONS

public void setReturnScreen(Displayable scr)
{
  returnScreen=scr;
}//METHOD

public void setMessage(SmsMessage m)
{
  message=m;
}//METHOD

private void initCommands()
  throws Exception
{
  this.setCommandListener(this);

  addCommand(sendCommand);
  addCommand(backCommand);
}//METHOD

public void commandAction(Command c, Displayable d)
{
  if (c==sendCommand)
  {
    new Thread(this).start();
  }//if
  else if (c==backCommand)
  {
    BanglaSMS.show(returnScreen);
  }//else if
}//METHOD

public void run()
{
  // Becomes true only after both the send and the outbox save succeed.
  boolean ok=false;

  try
  {
    Alert ack=new Alert("Bangla SMS", "Sending message...", null, AlertType.INFO);
    ack.setTimeout(Alert.FOREVER);
    ack.setCommandListener(this);
    // MicroEmulator refuses every Gauge as an Alert indicator (its Gauge keeps a preferred size of
    // 0 x 0 that no call unlocks); the alert then goes without one, and the message is still sent.
    try
    {
      ack.setIndicator(new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
    }//try
    catch (IllegalArgumentException e)
    {
      BanglaSMS.instance.logError(e);
    }//catch
    BanglaSMS.showAlert(ack);

    String dest="sms://"+getString()+":"+BanglaSMS.instance.getAppProperty("SMS-PORT");

    MessageConnection conn=(MessageConnection)Connector.open(dest);
    try
    {
      BinaryMessage m=(BinaryMessage)conn.newMessage(MessageConnection.BINARY_MESSAGE);
      m.setAddress(dest);
      m.setPayloadData(message.toBytes());
      conn.send(m);
      // Changes the caller's own message object before it is saved to the outbox.
      message.setSender(getString());
      BanglaSMS.instance.getOutbox().saveMessage(message);
      ok=true;
    }//try
    catch (Exception e)
    {
      BanglaSMS.instance.logError(e);
    }//catch
    // Reached even when sending fails, because the inner catch swallows that failure.
    conn.close();
  }//try
  catch (Exception e)
  {
    BanglaSMS.instance.logError(e);
  }//catch
  // Runs on every path, including when opening the connection throws.
  showResult(ok? "Message sent": "Message not sent");
}//METHOD

private void showResult(String s)
{
  Alert ack=new Alert("Bangla SMS", s, null, AlertType.INFO);
  ack.setTimeout(Alert.FOREVER);
  // Makes returnScreen the screen behind the alert, so dismissing it lands there.
  BanglaSMS.showAlertOver(ack, returnScreen);
}//METHOD

}//CLASS
