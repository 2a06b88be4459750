package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.ColorSource;
import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.engine.DebugLog;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.TextureFormat;
import com.elvario.v1_6.util.Tokenizer;

/**
 * RichTextSprite.java - A PanelSprite that contains TextSprites and ImageSprites for rendering
 * html-formatted text with in-line images.
 * 
 * The following tags are supported:
 * <PRE>
 * &lt;b&gt; 			- bold
 * &lt;/b&gt; 		- bold off
 * &lt;i&gt; 			- italic
 * &lt;/i&gt; 		- italic off
 * &lt;size 15&gt; - set font size
 * &lt;color 0xFFFF0000&gt; - set color
 * &lt;font arial&gt; - set font family 
 * &lt;break 10&gt; - vertical space (height in pixels)
 * &lt;back&gt; - move back by the width of a space
 * &lt;s&gt; - space
 * &lt;spaceH 10&gt; - horizontal space (width in pixels)
 * &lt;img name&gt; - inserts an image by name
 * &lt;v name&gt; - inserts the value that the *__TEXT_VARS* action returns for name
 * </PRE>
 */
public final class RichTextSprite extends PanelSprite {
	
	private TextureFormat font;
	
	private ColorSource color;

	
	public RichTextSprite(EngineTask engine) {
		super(engine);
	}

	
	/**
	 * Font and color are reset to their defaults on every initialize, before the base
	 * initialization runs.
	 */
	public final void initialize(String name) {
		font = getGame().createFont("SanSerif", 1, 14);
		color = getGame().createColor(0x0);
		super.initialize(name);
	}
	
	/**
	 * Tags change the current font and color, and the change lasts for the rest of this text and
	 * into later addText calls. Words are added left to right, each followed by a one-space
	 * spacer.
	 */
	public final void addText(String text) {
		markDirty();

		Tokenizer st = new Tokenizer();
		st.reset();
		// Spaces and ">" only split tokens and are dropped, so a tag's parameter arrives as the
		// token after the tag opener. "\\n" is the two characters backslash and n, not a newline.
		st.addDelimiter(" ", false);
		st.addDelimiter(">", false);
		st.addDelimiter("\\n", true);
		st.addDelimiter("\b", true);

		// Tag openers are returned as tokens. Parameter tags are matched without their ">", which
		// is dropped as a delimiter.
		st.addDelimiter("<b>", true);
		st.addDelimiter("</b>", true);
		st.addDelimiter("<i>", true);
		st.addDelimiter("</i>", true);
		st.addDelimiter("<size", true);
		st.addDelimiter("<color", true);
		st.addDelimiter("<font", true);
		st.addDelimiter("<break", true);
		st.addDelimiter("<back", true);
		st.addDelimiter("<s>", true);
		st.addDelimiter("<spaceH", true);
		st.addDelimiter("<img", true);
		st.addDelimiter("<v", true);

		st.setInput(text);
		while (st.hasMore()) {
			String token = st.nextToken();
			if (token.equals("\\n") || token.equals("\b")) {
				addSpacer(font.getAscent());
			}
			else if (token.equals("<b>")) {
				font = getGame().createFont(font.getName(), font.getStyle() | 1, font.getPointSize());
			}
			else if (token.equals("<i>")) {
				font = getGame().createFont(font.getName(), font.getStyle() | 0x10, font.getPointSize());
			}
			else if (token.equals("</b>")) {
				font = getGame().createFont(font.getName(), font.getStyle() & 0x111110, font.getPointSize());
			}
			else if (token.equals("</i>")) {
				font = getGame().createFont(font.getName(), font.getStyle() & 0x111101, font.getPointSize());
			}
			else if (token.equals("<size")) {
				// If DebugAssert.fail returns, size stays 0 and the font is still rebuilt with it.
				// The color, break and spaceH tags below likewise fall back to 0.
				String sizeStr = readTagParam(st);
				int size = 0;
				try {
					size = Integer.decode(sizeStr).intValue();
				} catch (NumberFormatException e) {
					DebugAssert.fail("Bad font size " + sizeStr + " in GBTextCell.  Expected an int: " + e.toString());
				}
				font = getGame().createFont(font.getName(), font.getStyle(), size);
			}
			else if (token.equals("<back")) {
				// A negative spacer one space wide, which cancels the spacer added after the
				// previous word.
				int backPx = - font.getTextWidth(" ");
				addSpacer(backPx, 0);
			}
			else if (token.equals("<color")) {
				String colorStr = readTagParam(st);
				// This local shadows the field, so the field is assigned through this.color.
				int color = 0;
				try {
					color = Integer.decode(colorStr).intValue();
				} catch (NumberFormatException e) {
					DebugAssert.fail("Bad color " + colorStr + " in GBTextCell.  Expected an int: " + e.toString());
				}
				this.color = getGame().createColor(color);
			}
			else if (token.equals("<font")) {
				String name = readTagParam(st);
				font = getGame().createFont(name, font.getStyle(), font.getPointSize());
			}
			else if (token.equals("<break")) {
				String heightStr = readTagParam(st);
				int height = 0;
				try {
					height = Integer.decode(heightStr).intValue();
				} catch (NumberFormatException e) {
					DebugAssert.fail("Bad height in tag <break - " + heightStr + " in GBTextCell.  Expected an int: " + e.toString());
				}
				addSpacer(height);
			}
			else if (token.equals("<spaceH")) {
				String spaceStr = readTagParam(st);
				int width = 0;
				try {
					width = Integer.decode(spaceStr).intValue();
				} catch (NumberFormatException e) {
					DebugAssert.fail("Bad width int tag <spaceH - " + spaceStr + " in GBTextCell.  Expected an int: " + e.toString());
				}
				addSpacer(width, 0);
			}
			else if (token.equals("<img")) {
				String imageName = readTagParam(st);
				PixelImage img = null;
				try {
					img = (PixelImage)getEngine().getManager().getOrDefault(imageName, null);
				}
				catch (ClassCastException e) {
					DebugAssert.fail("Bad image param in tag <img - " + imageName + " was not of type ImageArray.");
				}
				catch (Exception e) {
					DebugAssert.fail("Bad image param in tag <img - " + imageName + " was not found (or possible other generic error)");
				}
				addChild(new ImageSprite(img, getEngine()));
			}
			else if (token.equals("<v")) {
				// The return ends the whole addText, so the rest of the text is not laid out.
				if (!getEngine().getGame().hasAction("__TEXT_VARS")) {
					DebugLog.info("WARNING - Tried to get dynamic variable in GBTextCell, but action not registered");
					return;
				}
				String name = readTagParam(st);
				Object val = getEngine().getGame().invokeAction("__TEXT_VARS", name, this, false);
				if (val == null) {
					DebugLog.info("Bad var param in tag <v - " + name + " was not found.");
					return;
				}
				// A Sprite result is added as a child. Any other result is laid out by a nested
				// addText with the current font and color, and any tags in it are applied.
				if (val instanceof Sprite) {
					addChild((Sprite)val);
					// A returned sprite named "d_lb" is placed at this sprite's own position.
					if (((Sprite)val).getName().equals("d_lb"))
					 ((Sprite)val).setPosition(getX(), getY());
				} else
					addText(val.toString());
			}
			else if (token.equals("<s>")) {
				addSpacer(font.getTextWidth(" "), 0);
			}
			else {
				// Every word, the last one included, is followed by a spacer the width of one
				// space.
				addChild(new TextSprite(token, font, color, getEngine()));
				addSpacer(font.getTextWidth(" "), 0);
			}
		}
		
		// Runs at the end of every addText call, nested calls included.
		suspendUpdates();
	}

	
	/**
	 * Expects either the quoted or unquoted parameter to be the next token, and returns it.
	 */
	private final String readTagParam(Tokenizer st) {
		if (!st.hasMore()) {
			DebugAssert.fail("Expected tag parameter.");
		}
		String name = st.nextToken();
		// Drops quotes and "=" so that `<size 15>`, `<size=15>` and `<size "15">` all give "15".
		// Only the first remaining piece is kept.
		Tokenizer st2 = new Tokenizer();
		st2.addDelimiter("\"", false);
		st2.addDelimiter("=", false);
		st2.setInput(name);
		if (st2.hasMore()) {
			name = st2.nextToken();
		}
		else {
			DebugAssert.fail("Expected tag parameter.");
			name = null;
		}
		return name;
	}

	/**
	 * Ends the current row, so the next child starts a new one.
	 */
	public final void endLine() {
		addNewRow();
	}

}
