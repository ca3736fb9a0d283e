/*
 * STAND-IN: a connection to the carrier of SmsCarrier (see there). sms://NUMBER:PORT sends to that
 * number and port; sms://:PORT receives what waits for this phone's number on that port.
 */
package carrier;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public class SmsConnection
  implements MessageConnection
{
private String[] numberAndPort;

SmsConnection(String name)
{
  numberAndPort=split(name);
}//CONS

/**
 * sms://NUMBER:PORT as {NUMBER, PORT}; the number is empty in sms://:PORT.
 */
private static String[] split(String address)
{
  String s=address.substring("sms://".length());
  int idx=s.lastIndexOf(':');
  return idx<0? new String[] {s, ""}: new String[] {s.substring(0, idx), s.substring(idx+1)};
}//METHOD

public Message newMessage(String type)
{
  return newMessage(type, numberAndPort[0].length()>0? "sms://"+numberAndPort[0]+":"+numberAndPort[1]: null);
}//METHOD

public Message newMessage(String type, String address)
{
  Sms m=TEXT_MESSAGE.equals(type)? (Sms)new Text(): new Binary();
  m.setAddress(address);
  return m;
}//METHOD

public int numberOfSegments(Message msg)
{
  // Always one segment whatever the payload size, unlike WMA, which counts the segments it needs.
  return 1;
}//METHOD

/**
 * Delivers the message into the folder of its number and port, stamped with this phone's number
 * and the time.
 */
public void send(Message msg)
  throws IOException
{
  String[] to=split(msg.getAddress());
  if (to[0].length()==0) throw new IOException("no number to deliver to: "+msg.getAddress());

  File dir=SmsCarrier.folder(to[0], to[1]);
  dir.mkdirs();
  long time=System.currentTimeMillis();
  boolean text=msg instanceof TextMessage;
  byte[] data=text? ((TextMessage)msg).getPayloadText().getBytes("UTF-8"): ((BinaryMessage)msg).getPayloadData();

  DataOutputStream out=new DataOutputStream(new FileOutputStream(File.createTempFile(String.format("%013d-", time), ".sms", dir)));
  out.writeUTF(SmsCarrier.ownNumber());
  out.writeLong(time);
  out.writeBoolean(text);
  out.writeInt(data.length);
  out.write(data);
  out.close();
}//METHOD

/**
 * Takes the oldest message waiting for this phone on this port out of its folder.
 */
public Message receive()
  throws IOException
{
  File[] waiting=SmsCarrier.folder(SmsCarrier.ownNumber(), numberAndPort[1]).listFiles();
  // With nothing waiting this throws at once, unlike WMA's receive, which blocks until a message
  // arrives.
  if (waiting==null || waiting.length==0) throw new InterruptedIOException("no message waiting on port "+numberAndPort[1]);
  Arrays.sort(waiting);

  DataInputStream in=new DataInputStream(new FileInputStream(waiting[0]));
  String sender=in.readUTF();
  long time=in.readLong();
  boolean text=in.readBoolean();
  byte[] data=new byte[in.readInt()];
  in.readFully(data);
  in.close();
  waiting[0].delete();

  Sms m=(Sms)newMessage(text? TEXT_MESSAGE: BINARY_MESSAGE, "sms://"+sender+":"+numberAndPort[1]);
  m.timestamp=new Date(time);
  if (text) ((Text)m).setPayloadText(new String(data, "UTF-8"));
  else ((Binary)m).setPayloadData(data);
  return m;
}//METHOD

public void setMessageListener(MessageListener listener)
  throws IOException
{
  throw new IOException("no message listener in this stand-in");
}//METHOD

public void close()
{
}//METHOD

static class Sms
  implements Message
{
  private String address;
  Date timestamp;

  public String getAddress() { return address; }
  public void setAddress(String address) { this.address=address; }
  public Date getTimestamp() { return timestamp; }
}//CLASS

static class Binary
  extends Sms implements BinaryMessage
{
  private byte[] data;

  public byte[] getPayloadData() { return data; }
  public void setPayloadData(byte[] data) { this.data=data; }
}//CLASS

static class Text
  extends Sms implements TextMessage
{
  private String text;

  public String getPayloadText() { return text; }
  public void setPayloadText(String text) { this.text=text; }
}//CLASS

}//CLASS
