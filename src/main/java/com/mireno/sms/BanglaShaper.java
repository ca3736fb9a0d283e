package com.mireno.sms;

public class BanglaShaper
{
	// Prec Postc Glyph
	private static byte[][] pairTable = 
	{ 
		{ -107, -107, 4 }, { -107, -97, 5 }, { -107, -92, 6 }, { -107, -73, 7 }, { -107, -72, 8 }, { -105, -88, 9 }, { -105, -89, 10 }, { -103, -107, 11 }, { -103, -106, 12 }, { -103, -105, 14 }, { -103, -104, 15 }, { -103, -82, 16 }, { -102, -102, 17 }, { -102, -101, 18 }, { -102, -98, 19 }, { -100, -100, 20 }, { -100, -99, 21 }, { -100, -98, 22 }, { -98, -102, 23 }, { -98, -101, 24 }, { -98, -100, 25 }, { -98, -99, 26 }, { -97, -97, 27 }, { -95, -95, 28 }, { -36, -105, 29 }, { -93, -97, 30 }, { -93, -96, 31 }, { -93, -95, 34 }, { -93, -94, 35 }, { -93, -93, 36 }, { -93, -82, 37 }, { -92, -92, 38 }, { -92, -91, 39 }, { -90, -105, 42 }, { -90, -104, 46 }, { -90, -90, 47 }, { -90, -89, 48 }, { -90, -83, 49 }, { -89, -84, 50 }, { -88, -97, 51 }, { -88, -96, 52 }, { -88, -95, 53 }, { -88, -94, 54 }, { -88, -92, 55 }, { -88, -91, 56 }, { -88, -90, 57 }, { -88, -89, 58 }, { -88, -88, 59 }, { -88, -82, 60 }, { -86, -97, 61 }, { -86, -92, 62 }, { -86, -86, 64 }, { -86, -72, 65 }, { -84, -100, 66 }, { -84, -90, 67 }, { -84, -89, 68 }, { -84, -84, 69 }, { -84, -83, 70 }, { -82, -86, 71 }, { -82, -85, 72 }, { -82, -84, 73 }, { -82, -83, 74 }, { -82, -82, 75 }, { -78, -107, 76 }, { -78, -105, 77 }, { -78, -97, 78 }, { -78, -95, 79 }, { -78, -86, 80 }, { -78, -83, 81 }, { -78, -82, 82 }, { -78, -78, 83 }, { -74, -102, 84 }, { -74, -101, 85 }, { -73, -107, 86 }, { -73, -97, 87 }, { -73, -96, 88 }, { -73, -93, 89 }, { -73, -86, 90 }, { -73, -85, 91 }, { -73, -82, 92 }, { -72, -107, 93 }, { -72, -106, 94 }, { -72, -97, 95 }, { -72, -92, 96 }, { -72, -91, 97 }, { -72, -86, 98 }, { -72, -85, 99 }, { -71, -93, 101 }, { -71, -88, 102 }, { 11, -73, 103 }, { 7, -82, 104 }, { 18, -84, 105 }, { 20, -84, 106 }, { 38, -84, 107 }, { 57, -84, 108 }, { 96, -84, 109 }, { -97, -78, 110 }, { -91, -78, 111 }, { -90, -78, 112 }, { -88, -78, 113 }, { -86, -78, 114 }, { -85, -78, 115 }, { -85, -78, 116 }, { -84, -78, 117 }, { -83, -78, 118 }, { -83, -78, 119 }, { -82, -78, 120 }, { -81, -78, 121 }, { -74, -78, 122 }, { -73, -78, 123 }, { -72, -78, 124 }, { -71, -78, 125 }, { -107, -84, 126 }, { -93, -84, 127 }, { -92, -84, -128 }, { -91, -84, -124 }, { -90, -84, -116 }, { -88, -84, -115 }, { -86, -84, -114 }, { -85, -84, -111 }, { -85, -84, -110 }, { -81, -84, -87 }, { -74, -84, -79 }, { -73, -84, -77 }, { -72, -84, -76 }, { -71, -84, -75 }, { -72, -82, -70 }, { -71, -82, -69 }, { -97, -88, -68 }, { -72, -88, -67 }, 
	};

	/**
	 * Linear search in which the first matching row wins. Returns 0 when the pair has no combined
	 * glyph, so 0 cannot be used as a glyph.
	 */
	private static byte lookupPair(byte precByte, byte nextByte)
	{
		for (int i = 0; i < pairTable.length; i++)
		{
			if (pairTable[i][0] == precByte && pairTable[i][1] == nextByte)
				return pairTable[i][2];
		}

		return 0;
	}

	/**
	 * Returns a new message and leaves the input untouched. The cursor is mapped to the same
	 * logical place in the shorter text.
	 */
	public static SmsMessage normalize(SmsMessage inputBuffer)
	{
		SmsMessage nmBuffer = new SmsMessage(inputBuffer);
		nmBuffer.setBytes(new byte[0]);
		nmBuffer.setCursor(0);

		// Mark the cursor in the normalized buffer position
		int cursorMark = 0;

		for (int i = 0; i < inputBuffer.getSize(); i++)
		{
			byte current = inputBuffer.byteAt(i);

			// Keep copying but remember the cursor position
			if (inputBuffer.getCursor() == i)
				cursorMark = nmBuffer.getSize();

			// A hasanta between two characters may combine them into one glyph
			if (current == SmsMessage.HASANTA && nmBuffer.getSize() > 0 && i < inputBuffer.getSize() - 1)
			{
				byte pairGlyph = lookupPair(nmBuffer.byteAt(nmBuffer.getSize() - 1), inputBuffer.byteAt(i+1));

				if (pairGlyph != 0)
				{
					// replace
					nmBuffer.setByte(nmBuffer.getSize() - 1, pairGlyph);

					// skip the next chacter
					i++;

					// cover cursor pointing to the char following the swallowed characters
					if (inputBuffer.getCursor() == i)
						cursorMark = nmBuffer.getSize();
				}
				else
				{
					// No combined glyph, keep the joiner
					nmBuffer.insertByte(current);
				}
			}
			else
			{
				nmBuffer.insertByte(current);
			}
		}

		// Drop the cursor at the end
		if (inputBuffer.getCursor() == inputBuffer.getSize())
			cursorMark = nmBuffer.getSize();

		// reset cursor
		nmBuffer.setCursor(cursorMark);

		return nmBuffer;
	}

	// Rendering-only reordering: signs that are drawn before their base
	// letter are moved in front of it
	static SmsMessage reorderForRender(SmsMessage originalMessage)
	{
		SmsMessage outputBuffer = new SmsMessage();

		// Based from the cursor position on the original text
		int cursorMark = 0;

		for (int srcIdx=0; srcIdx<originalMessage.getSize(); srcIdx++)
		{
			// Ref char
			byte curr = originalMessage.byteAt(srcIdx);

			if (originalMessage.getCursor() == srcIdx)
			{
				cursorMark = outputBuffer.getSize();
				
				// Shift the cursor past the sign inserted before the base letter
				if (curr == SmsMessage.SIGN_O || curr == SmsMessage.SIGN_AU)
					cursorMark++;
			}

			// Search back from the end of stream to find the base part
			// of the compound glyph
			int basePos = outputBuffer.getSize() - 1;
			// Steps back over at most one trailing sign mark, so a leading sign lands before the
			// base letter and not between it and its mark. Index 0 is never stepped over.
			if (basePos > 0 && isSignMark(outputBuffer.byteAt(basePos)))
				basePos--;

			// Empty output so far
			if (basePos < 0)
				basePos = 0;

			// Regular characters
			if (curr != SmsMessage.SIGN_I && curr != SmsMessage.SIGN_E && curr != SmsMessage.SIGN_AI)
			{
				// Split sign: SIGN_E before the base letter, SIGN_AA at the end
				if (curr == SmsMessage.SIGN_O)
				{
					outputBuffer.setCursor(basePos);
					outputBuffer.insertByte(SmsMessage.SIGN_E);
					outputBuffer.setCursor(outputBuffer.getSize());
					outputBuffer.insertByte(SmsMessage.SIGN_AA);
				}
				// Split sign: SIGN_E before the base letter, AU_LENGTH_MARK at the end
				else if (curr == SmsMessage.SIGN_AU)
				{
					outputBuffer.setCursor(basePos);
					outputBuffer.insertByte(SmsMessage.SIGN_E);
					outputBuffer.setCursor(outputBuffer.getSize());
					outputBuffer.insertByte(SmsMessage.AU_LENGTH_MARK);
				}
				// The reph is drawn after the character that follows it
				else if (curr == SmsMessage.REPH)
				{
					// Tail off with spaces
					if (srcIdx == originalMessage.getSize() - 1)
					{
						// Render as space + tail
						for (int h = 0; h < 2; h++)
							outputBuffer.insertByte((byte)32);

						outputBuffer.insertByte(SmsMessage.REPH);
					}
					else
					{
						// Swaps the reph with the next character and skips that character. A cursor on
						// that character marks where it is drawn.
						if (originalMessage.getCursor() == srcIdx + 1)
							cursorMark = outputBuffer.getSize();
						outputBuffer.insertByte(originalMessage.byteAt(srcIdx+1));
						outputBuffer.insertByte(SmsMessage.REPH);
						srcIdx++;
					}
				}
				// Anything else is copied
				else
				{
					outputBuffer.insertByte(curr);
				}
			}
			// SIGN_I, SIGN_E and SIGN_AI go before the preceding base letter
			else
			{
				// to the left
				outputBuffer.setCursor(basePos);
				// then the sign itself
				outputBuffer.insertByte(curr);
				// and resume copying
				outputBuffer.setCursor(outputBuffer.getSize());
			}
		}

		// Cursor at the end of the text
		if (originalMessage.getCursor() == originalMessage.getSize())
			cursorMark = outputBuffer.getSize();

		outputBuffer.setCursor(cursorMark);

		return outputBuffer;
	}

	/**
	 * The reph, ra-phala and ya-phala marks are the ones the base search steps back over.
	 */
	private static boolean isSignMark(byte signMark)
	{
		return signMark == SmsMessage.REPH || signMark == SmsMessage.YA_PHALA || signMark == SmsMessage.RA_PHALA;
	}

}
