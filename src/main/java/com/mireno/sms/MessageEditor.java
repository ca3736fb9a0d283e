/*
 * Shows an SMS as a bitmap on a Canvas and, in send mode, lets the user type it by picking a key
 * row and then a slot from keyTable. Every edit goes through refresh: the buffer is normalized by
 * BanglaShaper, a copy is reordered for drawing and paginated by BanglaEncoder into glyphGrid, and
 * the drawn cursor position is copied back. Refresh then updates softkeys and scrolling and
 * repaints. keyPressed sets selectedKey and selectedSlot, and insertByte clears both while adding
 * the chosen byte. In view mode only scrolling works, and Edit turns the same screen into send
 * mode.
 */
package com.mireno.sms;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public class MessageEditor extends Canvas implements CommandListener {

	/**
	 * Screen shown on Back; deleteEntry casts it to MessageList, so Delete only works when the
	 * editor was opened from a MessageList.
	 */
	private Displayable backScreen;

	private Command backCommand = new Command("Back", Command.BACK, 2);
	private Command backspaceCommand = new Command("<C", Command.SCREEN, 1);

	private Command selectCommand = new Command("Select", Command.SCREEN, 1);

	private Command sendCommand = new Command("Send", Command.ITEM, 3);
	private Command saveCommand = new Command("Save", Command.ITEM, 4);
	private Command editCommand = new Command("Edit", Command.ITEM, 3);
	private Command deleteCommand = new Command("Delete", Command.ITEM, 4);

	/**
	 * Track whether backspaceCommand and selectCommand are currently added, so updateCommands adds
	 * or removes each one only when its state changes.
	 */
	private boolean hasBackspace = false;
	private boolean hasSelect = false;

	/**
	 * Replaced by a fresh normalized copy on every refresh, so an object passed to setBuffer is
	 * not the one edited after that.
	 */
	private SmsMessage buffer = new SmsMessage();

	/**
	 * Pixel bitmap from paginate with ROWS_PER_PAGE pixel rows per text line; null until the first
	 * refresh, and paint draws no text while it is null.
	 */
	private boolean[][] glyphGrid= null;

	// Key into the table
	private int selectedKey = -1;

	// Loop through this key
	private int selectedSlot = -1;

	/**
	 * Index of the first text line drawn; updateScroll moves it to keep the cursor line visible.
	 */
	private int scrollRow = 0;

	/**
	 * Size in pixels of one bitmap dot; every drawing coordinate is multiplied by it.
	 */
	private final static int STEP = 1;

	private final static int KEY_COLUMNS= 5;

	private int margin = STEP;

	private final static boolean ENABLED = true;

	/**
	 * Decides whether keys type or scroll, whether the cursor is drawn and whether the title shows
	 * the remaining count or the sender.
	 */
	private boolean sendMode = false;
	
	/**
	 * Counts the held-key sequence in keyRepeated: a held '#' sets 1, a held '*' then turns 1 into
	 * 2, and a held '#' at 2 shows the alert.
	 */
	private int pressCount = 0;

	/**
	 * Row index is the digit key that picks it, and row 10 is picked by '*'. Rows with 11 entries
	 * are indexed directly by digits 0 to 9, while 7-entry rows use slots 1 to 5 and have a 0 at
	 * index 0 that insertByte ignores. '*' always inserts the last entry. Values are cast to byte,
	 * so 230 becomes -26.
	 */
	private static final int[][] keyTable = 
	{
		{
			32,
			'\r',
			'd',
			',',
			'?',
			'!',
			'(',
			')',
			'+',
			'-',
			230,
		},

		{
			0,
			149,
			150,
			151,
			152,
			153,
			231,
		},
		{
			0,
			154,
			155,
			156,
			157,
			158,
			232,
		},
		{
			0,
			159,
			160,
			161,
			162,
			163,
			233,
		},
		{
			0,
			164,
			165,
			166,
			167,
			168,
			234,
		},
		{
			0,
			170,
			171,
			172,
			173,
			174,
			235,
		},
		{
			0,
			175,
			176,
			178,
			182,
			183,
			236,
		},
		{
			0,
			184,
			185,
			220,
			221,
			223,
			237,
		},
		{
			204,
			190,
			191,
			192,
			193,
			194,
			195,
			199,
			200,
			203,
			238,
		},
		{
			148,
			134,
			135,
			136,
			137,
			138,
			139,
			143,
			144,
			147,
			239,
		},
		{
			0,
			206,
			130,
			131,
			129,
			133,
			1,
			2,
			3,
			0,
			205,
		},
	};

	/**
	 * Errors from setup are logged rather than thrown, so the canvas is still returned.
	 */
	public MessageEditor(boolean sendMode)
	{
		this.sendMode = sendMode;
		try
		{
			initCommands();
			refresh();
		}
		catch (Exception e)
		{
			BanglaSMS.instance.logError(e);
		}
	}

	public void setBackScreen(Displayable backScreen)
	{
		this.backScreen = backScreen;
	}

	/**
	 * Only Back plus Send/Save or Edit/Delete are added here; Backspace and Select come and go
	 * later through updateCommands.
	 */
	private void initCommands() throws Exception
	{
		setCommandListener(this);
		addCommand(backCommand);
		if (sendMode == true)
		{
			addCommand(sendCommand);
			addCommand(saveCommand);
		}
		else
		{
			addCommand(editCommand);
			addCommand(deleteCommand);
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand)
		{
			// Reloading first lets the list show what was saved or deleted here.
			if (backScreen instanceof MessageList)
				((MessageList)backScreen).reload();
			BanglaSMS.show(backScreen);
		}
		else if (command == backspaceCommand)
			backspace();
		else if (command == selectCommand || command == List.SELECT_COMMAND)
		{
			// Select is only added when updateCommands found selectedKey and selectedSlot in
			// range, so this index is valid.
			insertByte((byte)keyTable[selectedKey][selectedSlot]);
			refresh();
		}
		else if (command == sendCommand)
		{
			// The form gets this same buffer object and returns to this screen.
			SendForm sendForm = new SendForm();
			sendForm.setReturnScreen(this);
			sendForm.setMessage(buffer);
			BanglaSMS.show(sendForm);
		}
		else if (command == saveCommand)
			saveMessage();

		else if (command == editCommand)
			editMessage();

		else if (command == deleteCommand)
			deleteEntry();

	}

	private void saveMessage()
	{
		BanglaSMS.instance.getOutbox().saveMessage(buffer);
	}

	private void deleteEntry()
	{
		MessageList list = (MessageList)backScreen;
		list.deleteMessage(buffer);
		list.reload();
		BanglaSMS.show(list);
	}

	/**
	 * Turns a viewed message into a draft in place: cursor at the end, sender and timestamp
	 * cleared, record id zeroed, and the command set swapped to match send mode.
	 */
	private void editMessage()
	{
		sendMode = true;

		buffer.setCursor(buffer.getSize());
		buffer.setSender("");
		buffer.setRead(true);
		buffer.setRecordId(0);
		buffer.setTimestamp("");

		removeCommand(editCommand);
		removeCommand(deleteCommand);

		addCommand(sendCommand);
		addCommand(saveCommand);

		refresh();
	}

	protected void paint(Graphics g)
	{
		try
		{
			int keyRows = 0;
			int width = getWidth();
			int height = getHeight();

			// Divide the screen into KEY_COLUMNS columns
			int keyWidth = (width - margin * 2) / KEY_COLUMNS;

			int keyHeight = 15;

			// Top of the lowest key row, keyHeight (15) pixels above the bottom margin.
			int bottom = height - margin - keyHeight;

			// A small font suitable for labeling the keys
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));

			// Background
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, width, height);

			g.setColor(0, 0, 0);

			// Draw the selected key if any, 
			if (selectedKey >= 0 && selectedKey < keyTable.length)
			{
				// Short rows fill one row of five keys for slots 1 to 5; longer rows use two rows,
				// slots 1 to 5 above and 6 to 9 then 0 below.
				if (keyTable[selectedKey].length < 10)
				{
					keyRows = 1;

					for (int k = 0; k < KEY_COLUMNS; k++)
					{
						g.setColor(0, 0, 0);
						if (selectedSlot == k + 1)
						{
							// Draw filled
							g.fillRect(margin + k * keyWidth, bottom, keyWidth, keyHeight);

							g.setColor(255, 255, 255);
						}
						else
							// Draw border
							g.drawRect(margin + k * keyWidth, bottom, keyWidth, keyHeight);

						boolean[][] subGlyph = BanglaEncoder.getGlyph((byte)keyTable[selectedKey][k + 1]);

						if (subGlyph == null)
							continue;

						g.drawString("" + (k + 1), margin + k * keyWidth + STEP, bottom + STEP, Graphics.TOP|Graphics.LEFT);

						for (int y2 = 0; y2 < subGlyph.length; y2++)
							for (int x2 = 0; x2 < subGlyph[y2].length; x2++)
							{
								if (subGlyph[y2][x2])
									g.fillRect( margin + k * keyWidth + x2 * STEP + (keyWidth - subGlyph[y2].length * STEP) / 2, bottom + y2 * STEP + (keyHeight - subGlyph.length * STEP) / 2, STEP, STEP);
							}
					}
				}
				else
				{
					keyRows = 2;

					// Draw the first 5 columns
					for (int k = 0; k < KEY_COLUMNS; k++)
					{
						g.setColor(0, 0, 0);
						if (selectedSlot == k + 1)
						{
							// Draw filled
							g.fillRect(margin + k * keyWidth, bottom - keyHeight, keyWidth, keyHeight);

							g.setColor(255, 255, 255);
						}
						else
							// Draw border
							g.drawRect(margin + k * keyWidth, bottom - keyHeight, keyWidth, keyHeight);

						boolean[][] subGlyph = BanglaEncoder.getGlyph((byte)keyTable[selectedKey][k + 1]);

						if (subGlyph == null)
							continue;

						g.drawString("" + (k + 1), margin + k * keyWidth + STEP, bottom - keyHeight + STEP, Graphics.TOP|Graphics.LEFT);

						for (int y2 = 0; y2 < subGlyph.length; y2++)
							for (int x2 = 0; x2 < subGlyph[y2].length; x2++)
							{
								if (subGlyph[y2][x2])
									g.fillRect(margin + k * keyWidth + x2 * STEP + (keyWidth - subGlyph[y2].length * STEP) / 2, bottom - keyHeight + y2 * STEP + (keyHeight - subGlyph.length * STEP) / 2, STEP, STEP);
							}

					}


					for (int k = 0; k < KEY_COLUMNS; k++)
					{
						g.setColor(0, 0, 0);
						// Maps columns 0 to 4 to slots 6, 7, 8, 9 and 0; for example k = 4 gives
						// (4 + 6) % 10 = 0.
						if (selectedSlot == (k + 6) % 10)
						{
							// Draw filled
							g.fillRect(margin + k * keyWidth, bottom, keyWidth, keyHeight);
							g.setColor(255, 255, 255);
						}
						else
							// Draw border
							g.drawRect(margin + k * keyWidth, bottom, keyWidth, keyHeight);

						boolean[][] subGlyph = BanglaEncoder.getGlyph((byte)keyTable[selectedKey][(k + 6) % 10]);

						if (subGlyph == null)
							continue;

						g.drawString("" + ((k + 6) % 10), margin + k * keyWidth + STEP, bottom + STEP, Graphics.TOP|Graphics.LEFT);

						for (int y2 = 0; y2 < subGlyph.length; y2++)
							for (int x2 = 0; x2 < subGlyph[y2].length; x2++)
							{
								if (subGlyph[y2][x2])
									g.fillRect(margin + k * keyWidth + x2 * STEP + (keyWidth - subGlyph[y2].length * STEP) / 2, bottom + y2 * STEP + (keyHeight - subGlyph.length * STEP) / 2, STEP, STEP);
							}
					}
				}
			}

			g.setColor(0, 0, 0);

			// Text content
			if (glyphGrid == null)
				return;

			// Pixel rows per text line
			final int LINE = BanglaEncoder.ROWS_PER_PAGE;

			// glyphGrid holds LINE pixel rows per text line. Drawing starts at scrollRow and stops
			// before a line would overlap the key rows, which take keyHeight * keyRows pixels.
			for (int y = scrollRow; y < glyphGrid.length / LINE && (y + 1 - scrollRow) * LINE * STEP < height - margin * 2 - keyHeight * keyRows; y++)
			{
				for (int y2 = 0; y2 < LINE; y2++)
				{
					for (int x2 = 0; x2 < glyphGrid[y * LINE + y2].length; x2++)
					{
						if (glyphGrid[y * LINE + y2][x2])
							g.fillRect(margin + x2 * STEP, margin + (y * LINE + y2) * STEP - scrollRow * LINE * STEP, STEP, STEP);
					}
				}
			}

			if (sendMode == true)
				g.fillRect(margin + buffer.getSavedCursor() * STEP, margin + buffer.getSavedRow() * STEP - scrollRow * LINE * STEP, STEP, (LINE - STEP) * STEP );
		}
		catch (Exception e)
		{
			BanglaSMS.instance.logError(e);
		}
	}

	/**
	 * Order matters: normalizing first makes the cursor index refer to merged bytes, and
	 * reordering a copy keeps buffer in typing order while the drawn cursor position is read back
	 * from that copy.
	 */
	private void refresh()
	{
		// The normalized copy will be used to keep the cursor info for the cursor and insertions
		buffer = BanglaShaper.normalize(buffer);
		// In send mode the title is the bytes left out of 160, for example 25 bytes gives "135".
		setTitle(sendMode ? ((160 - buffer.getSize()) + "") : buffer.getSender());
		SmsMessage reorderedBuffer = BanglaShaper.reorderForRender(new SmsMessage(buffer));
		glyphGrid = BanglaEncoder.paginate(reorderedBuffer, (getWidth() - margin * 2) / STEP);
		buffer.setSavedCursor(reorderedBuffer.getSavedCursor());
		buffer.setSavedRow(reorderedBuffer.getSavedRow());

		// Handle softkey label changes
		updateCommands();

		updateScroll();

		repaint();
	}

	/**
	 * Select appears while a slot is highlighted (1 to 5 for short rows, 0 to 9 for long ones).
	 * Backspace appears only when Select does not and the buffer has bytes, so the two share the
	 * softkey.
	 */
	private void updateCommands()
	{
		boolean shouldHaveSelect = sendMode
			&& selectedKey >= 0 && selectedKey < keyTable.length 
			// Spacial bindings for numkeys
			&& ( keyTable[selectedKey].length < 10 ?
					// See if something has been selected yet
					selectedSlot > 0 && selectedSlot <= 5 :

					// Any of the ten slots highlighted
					selectedSlot >= 0 && selectedSlot < 10 );

		boolean shouldHaveBackspace = sendMode && 
			!shouldHaveSelect
			&&
			buffer.getSize() > 0;

		// Update softkey mappings
		if (hasBackspace == true && shouldHaveBackspace == false)
			removeCommand(backspaceCommand);
		else if (hasBackspace == false && shouldHaveBackspace == true)
			addCommand(backspaceCommand);

		if (hasSelect == true && shouldHaveSelect == false)
			removeCommand(selectCommand);
		else if (hasSelect == false && shouldHaveSelect == true)
			addCommand(selectCommand);

		hasBackspace = shouldHaveBackspace;
		hasSelect = shouldHaveSelect;
	}

	private void updateScroll()
	{
		int keyRows = 0;

		// Skip the key display if we're not typing
		if (selectedKey < 0 || selectedKey >= keyTable.length)
			;

		// We're not filling all 10 slots of the key
		else if (keyTable[selectedKey].length < 10)
			keyRows = 1;

		// Filling all 10 slots, two pages
		else
			keyRows = 2;

		final int LINE = BanglaEncoder.ROWS_PER_PAGE;

		// Number of text rows visible
		int visibleRows = (getHeight() - margin * 2 - 15 * keyRows) / LINE;

		// Row that the cursor is on
		int selectedRow = buffer.getSavedRow() / LINE + 1;

		// Row above the first visible row
		while (selectedRow <= scrollRow)
			scrollRow--;

		// After both loops the cursor line lies between scrollRow + 1 and scrollRow + visibleRows;
		// for example visibleRows 4 and selectedRow 6 move scrollRow from 0 to 2.
		while (selectedRow - scrollRow > visibleRows)
			scrollRow++;
	}

	protected void keyPressed(int key)
	{
		// Viewing only scrolls, and DOWN stops at the last text line.
		if (!sendMode)
		{
			int action = getGameAction(key);
			if (action == UP)
			{
				if (scrollRow > 0)
				{
					scrollRow--;
					repaint();
				}
			}
			else if (action == DOWN)
			{
				if (scrollRow < glyphGrid.length / BanglaEncoder.ROWS_PER_PAGE - 1)
				{
					scrollRow++;
					repaint();
				}
			}

			return;
		}

		// nothing selected
		if (selectedKey < 0)
		{
			// Select key before selecting columns from them

			if (key >= '0' && key <= '9')
				selectedKey = key - '0';
			else if (key == '*')
				selectedKey = 10;

			// Can select the key & move cursor
			else 
			{
				// With no row chosen, UP and DOWN pick rows 0 and 1, while LEFT and RIGHT move the
				// cursor within 0 to the buffer size.
				int action = getGameAction(key);

				if (action == UP)
					selectedKey = 0;
				else if (action == DOWN)
					selectedKey = 1;

				// Move cursor
				else if (action == LEFT)
				{
					if (buffer.getCursor() > 0)
						buffer.setCursor(buffer.getCursor() - 1);
				}
				else if (action == RIGHT)
				{
					if (buffer.getCursor() < buffer.getSize())
						buffer.setCursor(buffer.getCursor() + 1);
				}
			}
		}

		// Special bindings for keys with less then 10 slots
		else if (keyTable[selectedKey].length < 10)
		{
			if (key >= '1' && key <= '5')
				insertByte((byte)keyTable[selectedKey][key - '0']);
			else if (key >= '6' && key <= '9' || key == '0')
				;
			else if (key == '*')
				insertByte((byte)keyTable[selectedKey][keyTable[selectedKey].length - 1]);
			else if (key == '#')
			{
				selectedKey = -1;
				selectedSlot = -1;
			}

			// Hilite a character but not yet selected
			else
			{
				int action = getGameAction(key);

				if (action == UP)
					selectedKey = (selectedKey - 1 + keyTable.length) % keyTable.length;
				else if (action == DOWN)
					selectedKey = (selectedKey + 1) % keyTable.length;
				else if (action == LEFT)
				{
					// LEFT from slot 1 or from no slot wraps to 5, and RIGHT turns 5 into 5 % 5 +
					// 1 = 1.
					if (selectedSlot > 1 && selectedSlot <= 5)
						selectedSlot--;
					else
						selectedSlot = 5;
				}
				else if (action == RIGHT)
				{
					if (selectedSlot >= 1 && selectedSlot <= 5)
						selectedSlot = selectedSlot % 5 + 1;
					else
						selectedSlot = 1;
				}
			}
		}

		// Normal keys
		else if (key >= '0' && key <= '9')
			insertByte((byte)keyTable[selectedKey][key - '0']);
		else if (key == '*')
			insertByte((byte)keyTable[selectedKey][keyTable[selectedKey].length - 1]);
		else if (key == '#')
			selectedKey = -1;

		// Hilite a character but not yet selected
		else
		{
			int action = getGameAction(key);
			if (action == UP)
				selectedKey = (selectedKey - 1 + keyTable.length) % keyTable.length;
			else if (action == DOWN)
				selectedKey = (selectedKey + 1) % keyTable.length;

			// Move left or right through the slots
			else if (action == LEFT)
			{
				// LEFT from no slot picks 0, and otherwise wraps, so 0 becomes 9.
				if (selectedSlot == -1)
					selectedSlot = 0;
				else
					selectedSlot = (selectedSlot - 1 + 10) % 10;
			}
			else if (action == RIGHT)
			{
				if (selectedSlot == -1)
					selectedSlot = 1;
				else
					selectedSlot = (selectedSlot + 1) % 10;
			}
		}

		// Runs after every send-mode key, ignored ones included, so softkeys and the key display
		// stay in step.
		refresh();
	}

	/**
	 * Callers refresh afterwards; this only clears the selection and edits buffer.
	 */
	private void insertByte(byte b)
	{
		// Clear the key selection
		selectedKey = selectedSlot = -1;

		// Zero entries in keyTable are skipped, so they insert nothing but still close the key
		// row.
		if (b == 0)
			;
		// A viewed message is not typed into, not even by a held key.
		else if (sendMode && buffer.getSize() < 160)
			buffer.insertByte(b);
	}

	private void backspace()
	{
		// Refresh afterwards renormalizes and recomputes the remaining count.
		buffer.deleteByte();
		refresh();
	}

	protected void keyReleased(int keyCode)
	{
	}

	protected void keyRepeated(int keyCode)
	{
		// A long press on a digit inserts the Bengali digit, DIGIT_ZERO plus its value. For example,
		// '3' gives byte -23, and '0' gives -26.
		if (keyCode >= '0' && keyCode <= '9')
		{	
			// Long press on a digit key
			pressCount = 0;
			int val = keyCode - '0';
			byte digit = (byte)(SmsMessage.DIGIT_ZERO + val);
			insertByte(digit);
			refresh();
		}
		else if (keyCode=='*')
		{
			// Already pressed '#'
			if (pressCount != 0)
				pressCount = 2;

			// A held '*' inserts the joiner byte HASANTA, which normalize may merge with its
			// neighbours.
			insertByte(SmsMessage.HASANTA);
			// Refresh lets normalize merge the joiner with its neighbours straight away.
			refresh();
		}
		// The '#' key
		else if (keyCode=='#')
			// Trying for the secret
		{
			// The third step of the sequence shows the alert and restarts the count.
			if (pressCount == 2)
			{
				byte[] _secret = {68,101,118,101,108,111,112,101,100,32,98,121,58,10,49,46,32,72,97,115,97,110,32,83,104,105,104,97,98,32,85,100,100,
				               105,110,46,10,50,46,32,83,117,106,111,121,32,75,117,109,97,114,32,67,104,111,119,100,104,117,114,121,46,10,51,46,32,78,
				               97,104,105,100,32,77,97,104,102,117,122,97,32,65,108,97,109,32,40,83,104,97,112,108,97,41,46,10,52,46,32,77,100,46,32,
				               77,97,104,98,117,98,117,114,32,82,97,104,109,97,110,46};
				
				Alert al = new Alert("Bangla SMS", new String(_secret), null, null);
				// FOREVER keeps the alert up until the user dismisses it.
				al.setTimeout(Alert.FOREVER);
				BanglaSMS.show(al);
				
				
				pressCount = 0;
			}
			else
			{
				pressCount = 1;
			}
		}
		else 
			pressCount = 0;
	}

	public void setBuffer(SmsMessage buffer)
	{
		this.buffer = buffer;
		// In send mode refresh replaces this title with the remaining byte count.
		setTitle(buffer.getSender());
		refresh();
	}
}
