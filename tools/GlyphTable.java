/*
 * Writes the editor's glyph table, src/main/resources/data/ota.properties, in the format that
 * BanglaEncoder.load() reads: two header bytes (the glyph count), then for each glyph the low and
 * the high byte of its code, its column count, and 13 rows of that many bits, least significant
 * bit first, each glyph starting on a fresh byte.
 *
 * Not part of the MIDlet. It renders every code that MessageEditor.keyTable types, the ৗ that
 * BanglaShaper.reorderForRender splits ৌ into, and every conjunct in BanglaShaper.pairTable, from
 * a Bengali TrueType font. Run it by hand from the project root after `mvn package`:
 *
 *   java -cp "target/classes:target/lib/*" tools/GlyphTable.java \
 *       /usr/share/fonts/truetype/lohit-bengali/Lohit-Bengali.ttf src/main/resources/data/ota.properties
 *
 * A third argument, "show", prints each glyph as text instead.
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class GlyphTable
{
static final int ROWS=13, BASELINE=10;   // the baseline is the same row in every glyph
static final float SIZE=10f;             // the largest size whose glyphs all fit in 13 rows
static final String HASANTA="\u09CD";

static Font font;
static final FontRenderContext FRC=new FontRenderContext(null, false, false);

public static void main(String[] args)
  throws Exception
{
  font=Font.createFont(Font.TRUETYPE_FONT, new File(args[0])).deriveFont(SIZE);

  // code -> the text whose glyph it stands for
  Map<Integer, String> texts=new LinkedHashMap<>();
  for (int[] row: (int[][])field("com.mireno.sms.MessageEditor", "keyTable"))
  {
    // Codes 1 to 3 are written separately below, and space and '\r' have no glyph. The &0xFF keeps
    // the byte that the text stores.
    for (int code: row) if (code>3 && code!=' ' && code!='\r') texts.put(code&0xFF, text(code));
  }
  // Never typed, but reorderForRender makes it when it splits AU.
  texts.put(0xD7, text(0xD7));
  for (byte[] pair: (byte[][])field("com.mireno.sms.BanglaShaper", "pairTable"))
  {
    // A part that is itself a conjunct reuses its text, but only if its pair comes earlier in
    // pairTable. Otherwise text() is used for the part's code.
    texts.put(pair[2]&0xFF, texts.getOrDefault(pair[0]&0xFF, text(pair[0]&0xFF))+HASANTA+texts.getOrDefault(pair[1]&0xFF, text(pair[1]&0xFF)));
  }

  ByteArrayOutputStream out=new ByteArrayOutputStream();
  // The count includes the three marks written first. It goes high byte first, so 300 is written
  // as 0x01, 0x2C.
  int count=texts.size()+3;
  out.write(count>>8);
  out.write(count);
  // the reph, the ra-phala and the ya-phala: a glyph that the shaper makes only beside a letter
  write(out, 1, 0x09, markOf("\u09B0"+HASANTA+"\u0995", "\u0995"), true, args);
  write(out, 2, 0x09, markOf("\u099E"+HASANTA+"\u09B0", "\u099E"), true, args); // ঞ keeps the ra-phala apart
  write(out, 3, 0x09, markOf("\u0995"+HASANTA+"\u09AF", "\u0995"), false, args);
  for (Map.Entry<Integer, String> e: texts.entrySet())
  {
    String s=e.getValue();
    // one character: its own glyph, without the dotted circle that a shaper puts under a lone mark
    GlyphVector gv=s.length()==1? font.createGlyphVector(FRC, s): font.layoutGlyphVector(FRC, s.toCharArray(), 0, s.length(), Font.LAYOUT_LEFT_TO_RIGHT);
    boolean mark=s.length()==1 && Character.getType(s.charAt(0))==Character.NON_SPACING_MARK;
    // charAt(0)>>8 is 0x09 for Bengali text and 0 for ASCII punctuation.
    write(out, e.getKey(), s.charAt(0)>>8, gv, mark, args);
  }//for

  // In show mode the table is only printed, and no file is written.
  if (args.length<3)
  {
    FileOutputStream f=new FileOutputStream(args[1]);
    out.writeTo(f);
    f.close();
  }//if
}//METHOD

static Object field(String cls, String name)
  throws Exception
{
  Field f=Class.forName(cls, false, GlyphTable.class.getClassLoader()).getDeclaredField(name);
  f.setAccessible(true);
  return f.get(null);
}//METHOD

/**
 * Text bytes are the low bytes of Unicode Bengali; ASCII punctuation stands at its own code, and
 * 'd' is the danda (U+0964).
 */
static String text(int code)
{
  if (code=='d') return "\u0964";
  // A byte below 0x80 is ASCII; any other byte gets 0x0900 added, so 0x95 gives U+0995.
  return code<0x80? String.valueOf((char)code): String.valueOf((char)(0x0900+code));
}//METHOD

/**
 * The glyph that shaping sample adds to the glyph of base alone.
 */
static GlyphVector markOf(String sample, String base)
{
  GlyphVector gv=font.layoutGlyphVector(FRC, sample.toCharArray(), 0, sample.length(), Font.LAYOUT_LEFT_TO_RIGHT);
  int baseGlyph=font.createGlyphVector(FRC, base).getGlyphCode(0);
  for (int i=0; i<gv.getNumGlyphs(); ++i)
  {
    // The first glyph that differs from the base letter's glyph is taken as the mark.
    if (gv.getGlyphCode(i)!=baseGlyph) return font.createGlyphVector(FRC, new int[] {gv.getGlyphCode(i)});
  }//for
  throw new IllegalStateException("no mark in "+sample);
}//METHOD

/**
 * Draws gv on the baseline row into ROWS rows, cropped to its inked columns: a pixel is inked when
 * the glyph covers a quarter of it, measured on a 4 times finer grid. A glyph that is not a mark
 * keeps one blank column after it.
 */
static void write(ByteArrayOutputStream out, int code, int high, GlyphVector gv, boolean mark, String[] args)
{
  final int W=64, FINE=4;
  BufferedImage img=new BufferedImage(W*FINE, ROWS*FINE, BufferedImage.TYPE_BYTE_GRAY);
  Graphics2D g=img.createGraphics();
  g.scale(FINE, FINE);
  // Drawn from the middle of 64 columns, so marks that reach left of their origin still land
  // inside. Baseline row 10 leaves 3 rows below it.
  g.fill(gv.getOutline(W/2, BASELINE));
  boolean[][] map=new boolean[ROWS][W];
  int left=Integer.MAX_VALUE, right=-1;
  for (int r=0; r<ROWS; ++r)
  {
    for (int c=0; c<W; ++c)
    {
      int covered=0;
      for (int y=0; y<FINE; ++y) for (int x=0; x<FINE; ++x) if ((img.getRGB(c*FINE+x, r*FINE+y)&0xFF)!=0) ++covered;
      // Each pixel is 4x4 fine samples, so 4 of 16 inked samples make it black.
      map[r][c]=covered>=FINE*FINE/4;
      if (map[r][c]) { left=Math.min(left, c); right=Math.max(right, c); }
    }//for c
  }//for r
  if (right<0) throw new IllegalStateException("no ink for code "+code);
  // right-left+1 columns of ink, plus one blank column unless the glyph is a mark. For example,
  // left=30 and right=35 give 6 or 7 columns.
  int cols=right-left+(mark? 1: 2);

  out.write(code);
  out.write(high);
  out.write(cols);
  int bits=0, n=0;
  for (int r=0; r<ROWS; ++r)
  {
    for (int c=0; c<cols; ++c)
    {
      // Bits run on across rows without padding. Seven columns give 91 bits, which is 11 full
      // bytes plus 3 bits.
      if (map[r][left+c]) bits|=1<<n;
      if (++n==8) { out.write(bits); bits=n=0; }
    }//for c
  }//for r
  // Flushed only after the last row, so the next glyph starts on a fresh byte.
  if (n>0) out.write(bits);

  if (args.length>2)
  {
    System.out.println(Integer.toHexString(code));
    for (boolean[] row: map)
    {
      StringBuilder sb=new StringBuilder();
      for (int c=0; c<cols; ++c) sb.append(row[left+c]? '#': '.');
      System.out.println(sb);
    }//for
  }//if
}//METHOD

}//CLASS
