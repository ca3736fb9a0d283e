package com.mireno.sms;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

public class SmsMessage
{

//-- special byte codes: the low byte of the Bengali sign's code point, and 1 to 3 for the marks
//-- that the reph, ra-phala and ya-phala add to a letter
public final static byte REPH=0x01;
public final static byte RA_PHALA=0x02;
public final static byte YA_PHALA=0x03;
public final static byte SIGN_AA=(byte)0xBE;
public final static byte SIGN_I=(byte)0xBF;
public final static byte SIGN_E=(byte)0xC7;
public final static byte SIGN_AI=(byte)0xC8;
public final static byte SIGN_O=(byte)0xCB;
public final static byte SIGN_AU=(byte)0xCC;
public final static byte AU_LENGTH_MARK=(byte)0xD7;
public final static byte HASANTA=(byte)0xCD;
public final static byte SIGN_VOCALIC_R=(byte)0xC3;
public final static byte SIGN_U=(byte)0xC1;
public final static byte SIGN_UU=(byte)0xC2;
public final static byte CANDRABINDU=(byte)0x81;
public final static byte SIGN_II=(byte)0xC0;
public final static byte DIGIT_ZERO=(byte)0xE6;


/**
 * size counts the used bytes; cursor is an insertion index from 0 to size; bytes past size are
 * leftovers.
 */
private int size, cursor, savedCursor, savedRow;
/**
 * Starts at 512 bytes and is only ever replaced by a larger array.
 */
private byte[] buffer=new byte[512];
private String sender, timestamp;
private boolean read;
private int recordId;

public SmsMessage()
{
  sender="";
  timestamp="";
  // A new empty message counts as read; received messages are set unread.
  read=true;
}//CONS

public SmsMessage(SmsMessage src)
{
  size=src.size;
  cursor=src.cursor;
  savedCursor=src.savedCursor;
  savedRow=src.savedRow;
  sender=src.sender;
  timestamp=src.timestamp;
  read=src.read;
  recordId=src.recordId;

  // The copy's capacity is at least the source's, but only the first size bytes are copied.
  if (src.buffer.length>buffer.length) buffer=new byte[src.buffer.length];
  for (int i=0; i<size; ++i)
  {
    buffer[i]=src.buffer[i];
  }//for
}//CONS

public SmsMessage(Message msg)
{
  String address;

  if (msg instanceof BinaryMessage)
  {
    BinaryMessage m=(BinaryMessage)msg;
    setBytes(m.getPayloadData());
    address=m.getAddress();
    sender=address.substring("sms://".length());
    int idx=sender.lastIndexOf(':');
    if (idx>=0) sender=sender.substring(0, idx);
    timestamp=m.getTimestamp().toString();
    read=false;
  }//if
  else if (msg instanceof TextMessage)
  {
    TextMessage m=(TextMessage)msg;
    // Text payloads are turned into bytes with the platform default encoding.
    setBytes(m.getPayloadText().getBytes());
    address=m.getAddress();
    sender=address.substring("sms://".length());
    int idx=sender.lastIndexOf(':');
    if (idx>=0) sender=sender.substring(0, idx);
    timestamp=m.getTimestamp().toString();
    read=false;
  }//else if
  else
  {
    // Any other message kind is rejected, with its class name as the message.
    throw new IllegalArgumentException(msg.getClass().getName());
  }//else
}//CONS

public void insertByte(byte b)
{
  // Doubles a full buffer, then shifts the bytes from cursor on up by one.
  if (size==buffer.length)
  {
    // Capacity doubles, for example from 512 to 1024. Since the buffer is never shorter than 512,
    // size*2 cannot be 0 here.
    byte[] grown=new byte[size*2];
    for (int i=0; i<size; ++i) grown[i]=buffer[i];
    buffer=grown;
  }//if
  // Shifts from the end downward so no byte is overwritten before it moves; with cursor==size
  // nothing shifts and the byte is appended.
  for (int i=size-1; i>=cursor; --i)
  {
    buffer[i+1]=buffer[i];
  }//for

  buffer[cursor]=b;
  ++cursor;
  ++size;
}//METHOD

public void deleteByte()
{
  // Acts as a backspace, removing the byte before the cursor; at cursor 0 nothing changes.
  if (cursor>0)
  {
    for (int i=cursor; i<size; ++i)
    {
      buffer[i-1]=buffer[i];
    }//for
    --size;
    --cursor;
  }//if
}//METHOD

public byte byteAt(int idx)
{
  return buffer[idx];
}//METHOD

public void setByte(int idx, byte byt)
{
  buffer[idx]=byt;
}//METHOD

public int getSize()
{
  return size;
}//METHOD

public void setSize(int size)
{
  // Leaves the buffer and cursor untouched, so the caller must keep cursor within 0..size.
  this.size=size;
}//METHOD

public int getCursor()
{
  return cursor;
}//METHOD

public void setCursor(int cur)
{
  cursor=cur;
}//METHOD

public int getSavedCursor()
{
  return savedCursor;
}//METHOD

public void setSavedCursor(int savedCur)
{
  savedCursor=savedCur;
}//METHOD

public int getSavedRow()
{
  return savedRow;
}//METHOD

public void setSavedRow(int savedRow)
{
  this.savedRow=savedRow;
}//METHOD

public String getText()
{
  // Decoded with the platform default encoding.
  return new String(buffer, 0, size);
}//METHOD

public byte[] toBytes()
{
  // A fresh array holding only the used bytes.
  byte[] b=new byte[size];
  for (int i=0; i<size; ++i) b[i]=buffer[i];
  return b;
}//METHOD

public void setBytes(byte[] b)
{
  // The buffer only grows; the cursor is not reset, so it may now point past size.
  if (b.length>buffer.length) buffer=new byte[b.length];
  size=b.length;
  for (int i=0; i<size; ++i) buffer[i]=b[i];
}//METHOD

public String getSender()
{
  return this.sender;
}//METHOD

public void setSender(String sender)
{
  this.sender=sender;
}//METHOD

public String getTimestamp()
{
  return this.timestamp;
}//METHOD

public void setTimestamp(String timestamp)
{
  this.timestamp=timestamp;
}//METHOD

public boolean isRead()
{
  return read;
}//METHOD

public void setRead(boolean read)
{
  this.read=read;
}//METHOD

public int getRecordId()
{
  return recordId;
}//METHOD

public void setRecordId(int recordId)
{
  this.recordId=recordId;
}//METHOD

}//CLASS
