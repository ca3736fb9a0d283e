package com.mireno.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules that the editor's layout rests on: BanglaShaper and BanglaEncoder.paginate.
 */
public class LayoutTest
  extends EmulatorTest
{
private static final byte KA=(byte)0x95, KHA=(byte)0x96, GA=(byte)0x97, HASANTA=(byte)0xCD,
  I=(byte)0xBF, E=(byte)0xC7, AI=(byte)0xC8, AU=(byte)0xCC, AU_MARK=(byte)0xD7, REPH=1;

/**
 * BanglaEncoder reads its glyph table through the running MIDlet.
 */
@Before
public void startMidlet()
  throws InterruptedException
{
  startAtMainMenu();
}

private static SmsMessage message(int cursor, byte... bytes)
{
  SmsMessage m=new SmsMessage();
  m.setBytes(bytes);
  m.setCursor(cursor);
  return m;
}

@Test
public void normalizeJoinsOnlyPairsWithAConjunctAndKeepsTheCursor()
{
  // KA HASANTA KA has a conjunct and becomes byte 4, while KHA HASANTA KA stays as it is. Three
  // bytes before the cursor became one, so cursor 3 moves to 1.
  SmsMessage n=BanglaShaper.normalize(message(3, KA, HASANTA, KA, KHA, HASANTA, KA));

  assertArrayEquals(new byte[] {4, KHA, HASANTA, KA}, n.toBytes());
  assertEquals(1, n.getCursor());
}

@Test
public void reorderPutsSignsBeforeTheirLetterSplitsAuAndMovesTheReph()
{
  SmsMessage r=BanglaShaper.reorderForRender(message(0, KA, I, KHA, AU, REPH, GA, AI));

  assertArrayEquals(new byte[] {I, KA, E, KHA, AU_MARK, AI, GA, REPH}, r.toBytes());
  // a cursor on the letter after the reph stays where that letter is drawn
  assertEquals(1, BanglaShaper.reorderForRender(message(2, KA, REPH, GA)).getCursor());
}

/**
 * A long message fills the 512-byte buffer, and its split signs take it past that.
 */
@Test
public void aMessageLongerThanTheBufferIsLaidOutWhole()
{
  byte[] bytes=new byte[512];
  for (int i=0; i<bytes.length; i+=2) { bytes[i]=KA; bytes[i+1]=AU; }

  // 256 pairs of KA AU. Each AU splits into two bytes, so 256*3=768, which is more than the
  // 512-byte buffer.
  SmsMessage r=BanglaShaper.reorderForRender(BanglaShaper.normalize(message(0, bytes)));

  assertEquals(768, r.getSize());
  assertArrayEquals(new byte[] {E, KA, AU_MARK}, Arrays.copyOfRange(r.toBytes(), 765, 768));
}

@Test
public void carriageReturnStartsANewPageWithTheCursor()
{
  SmsMessage m=message(2, KA, (byte)'\r', KHA);

  // The cursor is on KHA, after the '\r', so it is saved on the first row of the second page at
  // column 0.
  assertEquals(2*BanglaEncoder.ROWS_PER_PAGE, BanglaEncoder.paginate(m, 100).length);
  assertEquals(BanglaEncoder.ROWS_PER_PAGE, m.getSavedRow());
  assertEquals(0, m.getSavedCursor());
}

@Test
public void aWordThatDoesNotFitMovesWholeToTheNextPage()
{
  byte[] word={KA, KHA, GA};
  int wordWidth=0;
  for (int i=0; i<word.length; ++i) wordWidth+=BanglaEncoder.getGlyph(word[i])[0].length;
  // two words and their spaces fit, and the first letter of a third
  int width=2*wordWidth+4+BanglaEncoder.getGlyph(KA)[0].length+1;

  // Cursor 11 is the end of the text, so it is saved on the second page with the third word.
  SmsMessage three=message(11, KA, KHA, GA, (byte)' ', KA, KHA, GA, (byte)' ', KA, KHA, GA);
  boolean[][] pages=BanglaEncoder.paginate(three, width);

  assertEquals(2*BanglaEncoder.ROWS_PER_PAGE, pages.length);
  assertArrayEquals(BanglaEncoder.paginate(message(0, KA, KHA, GA, (byte)' ', KA, KHA, GA), width),
    Arrays.copyOfRange(pages, 0, BanglaEncoder.ROWS_PER_PAGE));
  assertArrayEquals(BanglaEncoder.paginate(message(0, word), width),
    Arrays.copyOfRange(pages, BanglaEncoder.ROWS_PER_PAGE, pages.length));
  assertEquals(BanglaEncoder.ROWS_PER_PAGE, three.getSavedRow());
}

}
