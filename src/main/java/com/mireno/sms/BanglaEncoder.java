/*
 * Loads a bitmap font once, when the class initializes, into parallel arrays of byte codes and
 * 13-row boolean glyphs, then renders an SmsMessage's bytes into pixel pages stacked one under
 * another. load() reads the resource through nextByte(). paginate() finds glyphs by linear scan,
 * draws them left to right, and pulls combining signs back over the preceding glyph. When a glyph
 * would overflow the width, it carries the last word onto a new page. It also writes where the
 * message cursor lands into the message's saved cursor and row. BanglaSMS.instance must be set
 * before the class is first used.
 */
package com.mireno.sms;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

public class BanglaEncoder
{
/**
 * One row taller than the 13-row glyphs, so the last row of every page is never drawn on.
 */
public static final int ROWS_PER_PAGE=14;

/**
 * The whole resource. readPos is only advanced by nextByte().
 */
private static byte[] rawData;
private static int readPos=0;
/**
 * glyphs[i] is the [row][column] bitmap for codes[i], and the two arrays share indexes.
 */
private static boolean[][][] glyphs;
private static byte[] codes;

static //initializer
{
  load();
}//INIT

public static boolean[][] getGlyph(byte code)
{
  for (int i=0; i<codes.length; ++i)
  {
    if (codes[i]==code) return glyphs[i];
  }//for
  return null;
}//METHOD

/**
 * Returns -1 once the data is exhausted; other values are signed bytes, from -128 to 127.
 */
private static byte nextByte()
{
  if (readPos>=rawData.length) return -1;
  else return rawData[readPos++];
}//METHOD

private static void load()
{
  try
  {
    InputStream data=BanglaSMS.instance.getClass().getResourceAsStream("/data/ota.properties");
    // Read to the end: available() and a single read() may give less than the whole resource.
    ByteArrayOutputStream bytes=new ByteArrayOutputStream();
    for (int b=data.read(); b!=-1; b=data.read()) bytes.write(b);
    rawData=bytes.toByteArray();
    data.close();

    boolean loop=true;
    Vector vCodes=new Vector();
    Vector vGlyphs=new Vector();

    // The two header bytes are read past and not used.
    nextByte(); //skip header byte
    nextByte(); //skip header byte

    while (loop)
    {
      // Each record holds the code's low byte, its high byte, a column count, then 13*cols pixel
      // bits packed row by row, lowest bit first.
      int lo=nextByte();
      if (lo==-1) break;
      int hi=nextByte();
      int cols=nextByte();
      // Only the low byte survives the cast into codes, so codes sharing a low byte collide and
      // lookups return the first one loaded.
      int code=(hi<<8)|lo;

      boolean[][] map=new boolean[13][];
      for (int i=0; i<map.length; ++i) map[i]=new boolean[cols];

      // Reset for each glyph, so every bitmap starts on a fresh byte and the unused bits of its
      // last byte are skipped. For example, cols=5 gives 65 bits, which take 9 bytes.
      int buffer=0, bufSize=0;
      for (int r=0; r<map.length; ++r)
      {
        for (int c=0; c<map[r].length; ++c)
        {
          if (bufSize==0)
          {
            buffer=nextByte();
            bufSize=8;
          }//if

          // Byte 0x05 yields on, off, on, followed by five off pixels.
          map[r][c]=(buffer&0x01)==1;
          buffer>>=1;
          --bufSize;
        }//for c
      }//for r

      vCodes.addElement(new Integer(code));
      vGlyphs.addElement(map);
    }//while

    codes=new byte[vCodes.size()];
    for (int i=0; i<codes.length; ++i) codes[i]=(byte)((Integer)vCodes.elementAt(i)).intValue();
    glyphs=new boolean[vGlyphs.size()][][];
    for (int i=0; i<glyphs.length; ++i) glyphs[i]=(boolean[][])vGlyphs.elementAt(i);
  }//try
  catch (Exception e)
  {
    // If loading fails before the arrays are built, codes and glyphs stay null.
    BanglaSMS.instance.logError(e);
  }//catch
}//METHOD

/**
 * Returns ROWS_PER_PAGE*pages rows, each width wide. A space advances 2 columns, '\r' forces a new
 * page, and bytes with no glyph are skipped without moving.
 */
public static boolean[][] paginate(SmsMessage msg, int width)
{
  final int ROW=ROWS_PER_PAGE;
  // col is the next free column on the current page; row is that page's first row in the result,
  // always a multiple of 14.
  int col=0, row=0;
  boolean[][] map=new boolean[ROW][];
  for (int i=0; i<map.length; ++i) map[i]=new boolean[width];

  // Column just after the last space on the current page, or -1 if no space has appeared since the
  // page began.
  int spc=-1;
  Vector v=new Vector();

  for (int i=0; i<msg.getSize(); ++i)
  {
    byte code=msg.byteAt(i);

    // Recorded before byte i is drawn, so the saved column is the last column of the content
    // before the cursor.
    if (i==msg.getCursor())
    {
      //-- update cursor
      msg.setSavedCursor(col>0? col-1: col);
      msg.setSavedRow(row);
    }//if

    if (code==' ')
    {
      //-- space
      col+=2;
      spc=col;
    }//if
    else if (code=='\r')
    {
      //-- start a new page
      boolean[][] map2=new boolean[ROW][];
      for (int ii=0; ii<map2.length; ++ii) map2[ii]=new boolean[width];

      spc=-1;
      col=0;
      row+=ROW;

      v.addElement(map);
      map=map2;
    }//else if
    else
    {
      //-- look up the glyph for this code
      int index=0;
      for (; index<codes.length; ++index)
      {
        if (codes[index]==code) break;
      }//for

      if (index<codes.length)
      {
        // Combining signs step back by these amounts to overlap the previous glyph. After drawing,
        // col advances by a matching sign-specific step, or by the full glyph width for other
        // glyphs.
        if (code==SmsMessage.SIGN_U || code==SmsMessage.SIGN_UU) col-=3;
        else if (code==SmsMessage.SIGN_VOCALIC_R) col-=4;
        else if (code==SmsMessage.RA_PHALA) col-=5;
        else if (code==SmsMessage.SIGN_II || code==SmsMessage.AU_LENGTH_MARK) col-=4;
        else if (code==SmsMessage.REPH || code==SmsMessage.HASANTA) col-=2;
        else if (code==SmsMessage.CANDRABINDU) col-=5;
        if (col<0) col=0;

        //-- glyph does not fit: continue on a new page, carrying the last word over
        if (col+glyphs[index][0].length>map[0].length)
        {
          boolean[][] map2=new boolean[ROW][];
          for (int ii=0; ii<map2.length; ++ii) map2[ii]=new boolean[width];

          int col2=msg.getSavedCursor();
          int row2=msg.getSavedRow();

          // Pixels from column spc onward (rows 0..12) move to column 0 of the new page. For
          // example, with width 60, spc=40, col=58 and a 5-wide glyph: 63>60, columns 40..57 move
          // to 0..17, and col becomes 18.
          if (spc>0)
          {
            for (int r=0; r<map.length-1; ++r)
            {
              for (int c=0; c<map[r].length-spc; ++c)
              {
                if (map[r][spc+c])
                {
                  //-- c=[0, map-spc)
                  map[r][spc+c]=false;
                  map2[r][c]=true;
                }//if
              }//for c
            }//for r

            // The saved cursor follows the moved word only if it was recorded on this page. At or
            // after spc it shifts left by spc; at spc-1 it goes to column 0 of the new page.
            if (row2==row)
            {
              if (col2>=spc)
              {
                msg.setSavedCursor(col2-spc);
                msg.setSavedRow(row2+ROW);
              }//if
              else if (col2==spc-1)
              {
                msg.setSavedCursor(0);
                msg.setSavedRow(row2+ROW);
              }//else if
            }//if

            col-=spc;
          }//if
          else
          {
            // With no space to break at, the glyph alone starts the new page, and a cursor saved
            // just before it moves with it.
            if (row2==row && col2==col-1)
            {
              msg.setSavedCursor(0);
              msg.setSavedRow(row2+ROW);
            }//if

            col=0;
          }//else

          row+=ROW;
          spc=-1;

          v.addElement(map);
          map=map2;
        }//if

        for (int r=0; r<glyphs[index].length; ++r)
        {
          for (int c=0; c<glyphs[index][r].length; ++c)
          {
            // OR keeps the base glyph's pixels where a combining sign overlaps it.
            map[r][col+c]=map[r][col+c] || glyphs[index][r][c];
          }//for c
        }//for r

        //-- forward cursor
        if (code==SmsMessage.SIGN_I) col+=2;
        else if (code==SmsMessage.REPH || code==SmsMessage.HASANTA) col+=2;
        else if (code==SmsMessage.SIGN_VOCALIC_R) col+=4;
        else if (code==SmsMessage.RA_PHALA) col+=5;
        else if (code==SmsMessage.SIGN_U || code==SmsMessage.SIGN_UU) col+=3;
        else if (code==SmsMessage.CANDRABINDU) col+=5;
        else col+=glyphs[index][0].length;
      }//if
    }//else
  }//for

  // The final page is kept only if something advanced col, so an empty message gives a zero-row
  // result.
  if (col>0) v.addElement(map);

  //-- update cursor
  if (msg.getSize()==msg.getCursor())
  {
    // Same convention as above: the saved column is the last column drawn.
    if (col>0) --col;
    msg.setSavedCursor(col);
    msg.setSavedRow(row);
  }//if

  // Page i fills rows i*14 through i*14+13.
  boolean[][] result=new boolean[ROW*v.size()][];

  for (int i=0; i<result.length; ++i)
  {
    result[i]=new boolean[width];
  }//for

  for (int i=0; i<v.size(); ++i)
  {
    map=(boolean[][])v.elementAt(i);

    for (int r=0; r<map.length; ++r)
    {
      for (int c=0; c<map[r].length; ++c)
      {
        result[i*ROW+r][c]=map[r][c];
      }//for c
    }//for r
  }//for

  return result;
}//METHOD

}//CLASS
