/*
 * Shows one dialog at a time for the word game, each built from a named section of the text
 * config, and sends the dialog's button and timer actions back into the game component.
 * applyScripts has to run before any dialog is shown, because showDialog and resetGroup read the
 * layout, box definition and text config it stores. showDialog first tears down the current
 * dialog, then builds a title and a body from the dialog type and its extra argument, followed by
 * an optional timer, buttons and a dim layer. It then adds itself to the game and registers only
 * when asked to show immediately. Button names arrive at perform, where each known branch closes
 * the dialog and then calls into the game, and onData closes it when a host score update arrives
 * while the game is waiting.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.ScriptedTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.engine.adaptors.EngineAdaptor;
import com.elvario.v1_6.event.DataEvent;
import com.elvario.v1_6.event.DataListener;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.script.TypedStruct;
import com.elvario.v1_6.sprite.ActionButtonSprite;
import com.elvario.v1_6.sprite.BorderedSprite;
import com.elvario.v1_6.sprite.ImageSprite;
import com.elvario.v1_6.sprite.PanelSprite;
import com.elvario.v1_6.sprite.RichTextSprite;
import com.elvario.v1_6.sprite.behavior.TweenBehavior;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.Tokenizer;

import java.util.Hashtable;
import java.util.Properties;

/**
 * A single task that shows one dialog at a time, built from the section of dialog_text.ini named
 * by the type. Button and timer actions come back through perform by name.
 */
public final class DialogBox extends ScriptedTask
	implements ValueCombiner, DataListener
{

	/**
	 * Registers itself both as an event handler and as an action target; stop undoes the action
	 * registration.
	 */
	public DialogBox(GameEngine gameEngine)
	{
		super("dialog", gameEngine);
		setAlive(true);
		addEventHandler(this);
		game.registerAction(this);
	}

	/**
	 * Requests the dialog asset with this task as its receiver before the superclass loads the
	 * script.
	 */
	public final void loadScript()
	{
		game.loadAsset("dialog.jar", this);
		// With platform mode 3 the text config is also loaded here. applyScripts loads it in
		// every case.
		if (game.getPlatformMode() == 3)
			manager.getScript("dialog_text.ini");
		super.loadScript();
	}

	/**
	 * Stores the centering rectangle, the box definition and the text config. showDialog
	 * dereferences the text config and resetGroup configures new rows from the box definition, so
	 * this must run before the first dialog is shown.
	 */
	public final void applyScripts()
	{
		super.applyScripts();
		centerLayout = new Rect();
		StructValue layoutScript = getScript().requireStruct("centerRect");
		centerLayout.setFromScript(layoutScript);
		boxDef = getScript().requireStruct("dialog_box");
		textConfig = getManager().getScript("dialog_text.ini");
	}

	/**
	 * Events are ignored while the dialog is not registered. Only action 2 is handled: the host's
	 * weight, label, limit and ready state go to the game's rank update, and the dialog closes
	 * only if the game was waiting for the host.
	 */
	public final void onData(DataEvent e)
	{
		if (!isRegistered())
			return;
		if (e.getAction() == 2)
		{
			ScoreSource src = (ScoreSource)game.getHost();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			wjd.updateRank(src.getWeight(), src.getLabel(), src.getLimit(), src.isReady());
			if (wjd.isWaitingForHost())
			{
				// The waiting flag is cleared and the dialog closed before the rank check runs.
				wjd.setWaitingForHost(false);
				e.reset();
				closeDialog();
				wjd.checkRankIncrease();
			}
		}
	}

	/**
	 * Dispatches on the string form of o1; o2 is ignored and every path returns null. An unknown
	 * name does nothing, not even close the dialog. Each branch closes before calling the game, so
	 * a dialog that a callback opens is not torn down afterwards by the same branch.
	 */
	public final Object perform(Object o1, Object o2)
	{
		String opName = o1.toString();
		if (opName.equals("ng_ok"))
		{
			closeDialog();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			// The bonus manager is reset with level 0 before the puzzle reloads.
			wjd.getBonusManager().resetAll(0);
			wjd.reloadPuzzle();
		} else
		if (opName.equals("ns_ok"))
		{
			closeDialog();
			((EngineAdaptor)game.getHost()).setLevel(skillLevel);
			game.addEvent(new DataEvent((short)-4, new Integer(skillLevel)));
		} else
		if (opName.equals("cancel"))
			closeDialog();
		else
		if (opName.equals("howToPlay_ok"))
		{
			closeDialog();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			wjd.resumeOrStart();
			wjd.resetTiles();
		} else
		if (opName.equals("nwr_undo"))
		{
			closeDialog();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			wjd.clearTray();
			wjd.getBoard().undoMove();
			wjd.resetTiles();
			wjd.updateButtons();
		} else
		if (opName.equals("nwr_reset"))
		{
			closeDialog();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			// The penalty comes from game.ini, section newletters, entry pointsPerUse; with a
			// value of 10 the game score drops by 10.
			int cost = game.getResourceLoader().getScript("game.ini").requireStruct("newletters").requireInt("pointsPerUse");
			wjd.addGameScore(-cost);
			while (wjd.getBoard().undoMove()) ;
			wjd.getBoard().restoreState();
			while (wjd.getBoard().undoMove()) ;
			wjd.resetTiles();
			wjd.updateButtons();
			wjd.showNewLetters();
			wjd.setScore(0.0D);
		} else
		if (opName.equals("unlockGate"))
		{
			closeDialog();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			wjd.playSymbolFade();
		} else
		if (opName.equals("closeGameSummary"))
		{
			closeDialog();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			wjd.advanceBanner();
		} else
		if (opName.equals("closeRankProgress"))
			closeDialog();
		else
		if (opName.equals("closeRankIncreased"))
		{
			closeDialog();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			wjd.refreshRankIcon();
			wjd.sendDefaultResult();
		} else
		if (opName.equals("fortune_ok"))
		{
			closeDialog();
			WordJongGame wjd = (WordJongGame)game.findComponent("game");
			wjd.onNextPressed();
		}
		return null;
	}

	/**
	 * Each part is null-checked, so this can run with nothing open. Only dialogGroup is set to
	 * null here; the dim image and timer fields keep their references until the next show replaces
	 * them.
	 */
	public final void closeDialog()
	{
		if (dialogGroup != null)
			dialogGroup.destroy();
		if (dimImage != null)
			dimImage.destroy();
		if (timerTask != null)
			timerTask.dispose();
		dialogGroup = null;
		hideIfShown();
	}

	/**
	 * The action's name entry selects the engine action, and the whole action struct is passed
	 * through collectArgs as its arguments. The timer task calls this after it disposes itself.
	 */
	public final void fireTimerAction()
	{
		String opName = timerAction.getString("name", null);
		getGame().invokeAction(opName, GameEngine.collectArgs(timerAction), this);
	}

	public final String getActionName()
	{
		return "dbox";
	}

	/**
	 * Pairs with the constructor: the action registration made there is removed after the
	 * superclass stops.
	 */
	public final void stop()
	{
		super.stop();
		game.unregisterAction(this);
	}

	/**
	 * Passes no extra value, so it suits only types that never read one. keyEarned, newSkill,
	 * rankProgress, rankIncreased, gameSummary, fortuneReading and wordsSpelled all cast extra and
	 * need showDialog.
	 */
	public final void show(String type, boolean immediate)
	{
		showDialog(type, null, immediate);
	}

	/**
	 * The type of extra depends on the dialog: an Integer for keyEarned and newSkill, a
	 * "rank,required,symbol" string for rankProgress, a "rank,symbol" string for rankIncreased,
	 * Properties for gameSummary and fortuneReading, and an ObjectList of "word,value" strings for
	 * wordsSpelled. When immediate is false the dialog is built and enabled but not registered
	 * here.
	 */
	public final void showDialog(String type, Object extra, boolean immediate)
	{
		// Only rankProgress clears this, so that dialog never starts a timer even if its section
		// defines one.
		boolean hasTimer = true;
		resetGroup();
		StructValue dscr = textConfig.requireStruct(type);
		String body = null;
		RichTextSprite richTextPanel = null;
		String title;
		// Titles are wrapped in titleStart and titleEnd. keyEarned puts the key number between
		// title1 and title2, while howToPlay and pleaseWait get an empty title.
		if (type.equals("keyEarned"))
		{
			int keyNum = ((Integer)extra).intValue();
			title = textConfig.requireString("titleStart") + dscr.requireString("title1") + keyNum + dscr.requireString("title2") + textConfig.requireString("titleEnd");
		} else
		if (!type.equals("howToPlay") && !type.equals("pleaseWait"))
			title = textConfig.requireString("titleStart") + dscr.requireString("title") + textConfig.requireString("titleEnd");
		else
			title = "";
		// Taken from the section; only wordsSpelled may widen it later.
		int boxWidth = dscr.requireInt("width");
		if (type.equals("newSkill"))
		{
			skillLevel = ((Integer)extra).intValue();
			// The level is shown one higher than stored, so level 0 reads as 1.
			body = textConfig.requireString("bodyStart") + dscr.requireString("body") + (skillLevel + 1) + dscr.requireString("body2") + textConfig.requireString("bodyEnd");
		} else
		if (type.equals("howToPlay"))
		{
			body = "";
			playSound("WJ_mTheme", false);
			RichTextSprite richText = new RichTextSprite(this);
			richTextPanel = richText;
			richText.setVerticalAlign((byte)0);
			richText.setHorizontalAlign((byte)1);
			String image = dscr.requireString("image");
			ImageSprite icon = new ImageSprite(image, this);
			richText.addChild(icon);
			richText.endLine();
		} else
		if (type.equals("rankProgress"))
		{
			String rank = null;
			String symbol = null;
			int required = 0;
			// Splits at the first two commas, and the symbol keeps everything after the second;
			// "R,3,S" gives rank R, required 3 and symbol S. The string must hold at least two
			// commas, or substring throws.
			String headStr = (String)extra;
			int comma = headStr.indexOf(",");
			rank = headStr.substring(0, comma);
			headStr = headStr.substring(comma + 1);
			int comma2 = headStr.indexOf(",");
			String requiredStr = headStr.substring(0, comma2);
			required = Integer.parseInt(requiredStr);
			symbol = headStr.substring(comma2 + 1);
			hasTimer = false;
			RichTextSprite rankPanel = new RichTextSprite(this);
			richTextPanel = rankPanel;
			rankPanel.setHorizontalAlign((byte)1);
			body = textConfig.requireString("bodyStart") + dscr.requireString("body") + rank + dscr.requireString("body2") + textConfig.requireString("bodyEnd");
			richTextPanel.addText(body);
			richTextPanel.addSpacer(5);
			ImageSprite rankIcon = new ImageSprite(symbol, this);
			richTextPanel.addChild(rankIcon);
			richTextPanel.addSpacer(5);
			// A positive count builds the body3 to body6 text, using body5b when exactly one is
			// required and body5a otherwise; a count of 0 or less shows body7 instead.
			if (required > 0)
			{
				body = textConfig.requireString("bodyStart") + dscr.requireString("body3") + required + dscr.requireString("body4") + dscr.requireString((new StringBuilder()).append("body5").append(required != 1 ? "a" : "b").toString()) + dscr.requireString("body6") + textConfig.requireString("bodyEnd");
			} else
			{
				body = textConfig.requireString("bodyStart") + dscr.requireString("body7") + textConfig.requireString("bodyEnd");
			}
			RichTextSprite reqSubSprite = new RichTextSprite(this);
			reqSubSprite.setHorizontalAlign((byte)1);
			reqSubSprite.setVerticalAlign((byte)0);
			reqSubSprite.addText(body);
			// This sub-panel gets its own width from widthBody3, so its text wraps apart from the
			// rank line above it.
			reqSubSprite.resizeToWidth(dscr.requireInt("widthBody3"));
			richTextPanel.addChild(reqSubSprite);
		} else
		if (type.equals("rankIncreased"))
		{
			String rank = null;
			String symbol = null;
			// Only the first comma splits, so the symbol may itself contain commas.
			String headStr = (String)extra;
			int comma = headStr.indexOf(",");
			rank = headStr.substring(0, comma);
			symbol = headStr.substring(comma + 1);
			RichTextSprite rankPanel = new RichTextSprite(this);
			richTextPanel = rankPanel;
			rankPanel.setHorizontalAlign((byte)1);
			body = textConfig.requireString("bodyStart") + dscr.requireString("body") + rank + dscr.requireString("body2") + textConfig.requireString("bodyEnd");
			richTextPanel.addText(body);
			richTextPanel.addSpacer(5);
			ImageSprite rankIcon = new ImageSprite(symbol, this);
			richTextPanel.addChild(rankIcon);
			playSound("WJ_earnRank", false);
		} else
		if (type.equals("keyEarned"))
		{
			RichTextSprite keySubSprite = new RichTextSprite(this);
			richTextPanel = keySubSprite;
			keySubSprite.setHorizontalAlign((byte)1);
			keySubSprite.addText(dscr.requireString("body"));
			keySubSprite.addSpacer(10);
			WordJongGame wjg = (WordJongGame)game.findComponent("game");
			String keyIcon = wjg.currentBannerImage();
			ImageSprite keyImage = new ImageSprite(keyIcon, this);
			richTextPanel.addChild(keyImage);
			richTextPanel.addSpacer(10);
			// Drops the first three and the last four characters of the image name and uppercases
			// the rest; a 12-character name leaves characters 3 through 7. A name shorter than
			// seven characters makes substring throw.
			String keyTitle = keyIcon.substring(3, keyIcon.length() - 4);
			keyTitle = keyTitle.toUpperCase();
			richTextPanel.addText(keyTitle);
			playSound("WJ_earnSymb", false);
		} else
		if (type.equals("gameSummary") || type.equals("fortuneReading"))
		{
			// lastpuzzle and newrank must be Booleans, game, wild and bestwordscore Integers, and
			// bestword a String. wins is read only when fort is present.
			Hashtable results = (Properties)extra;
			boolean wasLast = ((Boolean)results.get("lastpuzzle")).booleanValue();
			boolean newRank = ((Boolean)results.get("newrank")).booleanValue();
			int finalScore = ((Integer)results.get("game")).intValue();
			int wildScore = ((Integer)results.get("wild")).intValue();
			String bestWord = (String)results.get("bestword");
			int bestWordScore = ((Integer)results.get("bestwordscore")).intValue();
			int predictedRankNum = 0;
			String fortune = null;
			int bonusPoints = 0;
			int fortuneBonuses[] = (int[])getManager().getScript("globals.ini").requireValue("fortuneBonus");
			if (results.get("fort") != null)
			{
				fortune = (String)results.get("fort");
				predictedRankNum = ((Integer)results.get("wins")).intValue();
				// Picks one entry of fortuneBonus, and only a positive entry is added to the fortune
				// score. This happens once, before the pages are built, so the four pages never
				// add it again.
				int bonusIdx = game.getRandom().randomInt(0, fortuneBonuses.length - 1);
				int bonusScore = fortuneBonuses[bonusIdx];
				if (bonusScore > 0)
				{
					bonusPoints = bonusScore;
					((WordJongGame)game.findComponent("game")).addFortuneScore(bonusScore);
				}
			}
			// A last puzzle adds the fortune bonus, which stays 0 without a fortune or with a
			// non-positive pick; any other puzzle adds the wild score. With game 120 and wild 30
			// the total is 150; with game 120 on a last puzzle and a bonus of 25 it is 145.
			int subtotal = finalScore;
			int total = 0;
			if (wasLast)
				total = subtotal + bonusPoints;
			else
				total = subtotal + wildScore;
			// Page 0 shows only the headings; values appear from page 1 for the game score, page 2
			// for the bonus or wild score and page 3 for the total.
			int pageCount = 4;
			// Each page shows one more score value than the one before it
			for (int i = 0; i < pageCount; i++)
			{
				RichTextSprite richText = new RichTextSprite(this);
				richTextPanel = richText;
				richText.setHorizontalAlign((byte)1);
				richText.setVerticalAlign((byte)0);
				// When a fortune exists, every page gets the fortune node. A positive bonus
				// replaces the fortune caption with the bonus text, and setSize then fixes the
				// node to the background image's size.
				if (fortune != null)
				{
					StructValue fortuneStruct = dscr.requireStruct("fortuneStruct");
					ImageSprite fortuneIcon = new ImageSprite("dialog_fortune_back.gif", this);
					int fw = (int)fortuneIcon.getWidth();
					int fh = (int)fortuneIcon.getHeight();
					BorderedSprite fortuneNode = new BorderedSprite(this);
					fortuneNode.setBackground(fortuneIcon);
					fortuneNode.setVerticalAlign((byte)1);
					fortuneNode.setHorizontalAlign((byte)1);
					fortuneNode.configure(fortuneStruct);
					fortuneNode.setCaption(fortuneStruct.requireString("fortuneStart") + fortune + fortuneStruct.getString("fortuneEnd", ""));
					if (bonusPoints > 0)
					{
						fortuneNode.setWidth(0);
						fortuneNode.setCaption(fortuneStruct.requireString("bodyStart") + fortuneStruct.requireString("body1") + bonusPoints + fortuneStruct.requireString("body2") + fortuneStruct.requireString("bodyEnd"));
					}
					fortuneNode.setSize(fw, fh);
					richText.addChild(fortuneNode);
				}
				StructValue scoreDsc = dscr.requireStruct("Score");
				String scoreTitle = textConfig.requireString("titleStart") + scoreDsc.requireString("title") + textConfig.requireString("titleEnd");
				int scoreSpacing = scoreDsc.requireInt("vRowSpacer");
				richText.addText(scoreTitle);
				richText.addSpacer(scoreSpacing);
				// Here bodyStart comes from the dialog's own section rather than the shared text
				// config, and bodyEnd is empty.
				String bodyStart = dscr.requireString("bodyStart");
				String bodyEnd = "";
				RichTextSprite headingLine = new RichTextSprite(this);
				StructValue labels = scoreDsc.requireStruct("headings");
				headingLine.setHorizontalAlign((byte)0);
				// The heading pairs follow the value pairs below: body1 and body3 go with the
				// score and bonus on a last puzzle, body and body2 with the score and wild score
				// otherwise.
				if (wasLast)
					headingLine.addText((new StringBuilder()).append(bodyStart).append(labels.requireString("body1")).append(bodyEnd).toString());
				else
					headingLine.addText((new StringBuilder()).append(bodyStart).append(labels.requireString("body")).append(bodyEnd).toString());
				headingLine.addSpacer(scoreSpacing);
				if (wasLast)
					headingLine.addText((new StringBuilder()).append(bodyStart).append(labels.requireString("body3")).append(bodyEnd).toString());
				else
					headingLine.addText((new StringBuilder()).append(bodyStart).append(labels.requireString("body2")).append(bodyEnd).toString());
				headingLine.addSpacer(scoreSpacing);
				RichTextSprite valueLine = new RichTextSprite(this);
				StructValue scores = scoreDsc.requireStruct("values");
				valueLine.setHorizontalAlign((byte)2);
				if (1 <= i)
					valueLine.addText((new StringBuilder()).append(bodyStart).append(finalScore).append(bodyEnd).toString());
				valueLine.addSpacer(scoreSpacing);
				if (wasLast)
				{
					if (2 <= i)
						valueLine.addText((new StringBuilder()).append(bodyStart).append(bonusPoints).append(bodyEnd).toString());
				} else
				if (2 <= i)
					valueLine.addText((new StringBuilder()).append(bodyStart).append(wildScore).append(bodyEnd).toString());
				RichTextSprite totalHeadingLine = new RichTextSprite(this);
				totalHeadingLine.setHorizontalAlign((byte)0);
				// The spacers push the total label down to line up with the separator image on the
				// value side.
				int separatorHeight = dscr.getInt("separatorHeight", 1);
				totalHeadingLine.addSpacer(separatorHeight);
				totalHeadingLine.addSpacer(scoreSpacing);
				totalHeadingLine.addText((new StringBuilder()).append(bodyStart).append(labels.requireString("body5")).append(bodyEnd).toString());
				RichTextSprite totalValueLine = new RichTextSprite(this);
				totalValueLine.setHorizontalAlign((byte)2);
				ImageSprite separator = new ImageSprite(dscr.requireString("separator"), this);
				// The separator image is repeated across the value column width, at
				// separatorHeight, which defaults to 1.
				separator.setRepeat(scores.requireInt("width"), dscr.getInt("separatorHeight", 1));
				totalValueLine.addChild(separator);
				totalValueLine.addSpacer(scoreSpacing);
				if (3 <= i)
					totalValueLine.addText((new StringBuilder()).append(bodyStart).append(total).append(bodyEnd).toString());
				// Each value line gets the height of its label line, so labels and values sit on
				// the same rows.
				headingLine.resizeToWidth(labels.requireInt("width"));
				valueLine.setSize(scores.requireInt("width"), (int)headingLine.getHeight());
				totalHeadingLine.resizeToWidth(labels.requireInt("width"));
				totalValueLine.setSize(scores.requireInt("width"), (int)totalHeadingLine.getHeight());
				richText.addChild(headingLine);
				richText.addChild(valueLine);
				richText.addSpacer(scoreSpacing);
				richText.addChild(totalHeadingLine);
				richText.addChild(totalValueLine);
				richText.addSpacer(scoreSpacing);
				String wildFormat = dscr.getString("wildFormat", "<color 0xffffff>");
				String specialFormat = dscr.getString("specialFormat", "<color 0x00ff00>");
				String normalFormat = dscr.getString("normalFormat", "<color 0xffffff>");
				StringBuffer colorized = new StringBuffer();
				// The tags are kept as tokens. wild, special and normal are swapped for their
				// format strings, while <back> matches no branch and is copied as is;
				// "<wild>Q<normal>UIT" becomes wildFormat, Q, normalFormat, UIT.
				Tokenizer inputWord = new Tokenizer();
				inputWord.addDelimiter("<wild>", true);
				inputWord.addDelimiter("<special>", true);
				inputWord.addDelimiter("<normal>", true);
				inputWord.addDelimiter("<back>", true);
				inputWord.setInput(bestWord);
				do
				{
					if (!inputWord.hasMore())
						break;
					String next = inputWord.nextToken();
					if (next.equals("<wild>"))
						colorized.append(wildFormat);
					else
					if (next.equals("<special>"))
						colorized.append(specialFormat);
					else
					if (next.equals("<normal>"))
						colorized.append(normalFormat);
					else
						colorized.append(next);
				} while (true);
				// A last puzzle shows no best word. The rank line appears only without a new rank
				// and with a positive prediction, using rankBody3b for exactly 1 and rankBody3a
				// otherwise.
				if (wasLast)
				{
					StructValue fortuneDsc = dscr.requireStruct("fortuneStruct");
					StructValue rankDsc = fortuneDsc.requireStruct("rankProgress");
					if (!newRank && predictedRankNum > 0)
					{
						String rankWord = null;
						richText.addSpacer(0);
						rankWord = rankDsc.requireString((new StringBuilder()).append("rankBody3").append(predictedRankNum != 1 ? "a" : "b").toString());
						String scoreLine = rankDsc.requireString("rankBody1") + predictedRankNum + rankDsc.requireString("rankBody2") + rankWord + rankDsc.requireString("rankBody4");
						richText.addText(scoreLine);
					}
				} else
				{
					// The score follows the word after three spaces and the normal format, so a
					// wild or special color does not carry onto the number.
					String bestWordLine = (new StringBuilder()).append(scoreDsc.requireStruct("bestWord").requireString("body")).append(colorized.toString()).append("   ").append(normalFormat).append(bestWordScore).toString();
					richText.addText(bestWordLine);
				}
				richText.resizeToWidth(scoreDsc.requireInt("width"));
				String transition = null;
				// The first page appears without a transition, and each later page uses the wild
				// transition.
				if (i > 0)
					transition = "wild";
				dialogGroup.addRow(richText, transition);
			}

			playSound("WJ_Win", false);
		} else
		if (type.equals("wordsSpelled"))
		{
			// The caller's list is consumed: it is trimmed here and emptied by removeFirst below,
			// so it ends up empty.
			ObjectList words = (ObjectList)extra;
			RichTextSprite wordTable = new RichTextSprite(this);
			richTextPanel = wordTable;
			wordTable.setHorizontalAlign((byte)1);
			wordTable.setVerticalAlign((byte)0);
			int columnCount = 0;
			int tableWidth = 0;
			int maxRows = dscr.requireInt("maxRows");
			int maxWords = maxRows * dscr.requireInt("maxCols");
			int rowBreak = dscr.requireInt("rowBreak");
			int columnBreak = dscr.requireInt("columnBreak");
			int headingBreak = dscr.requireInt("headingBreak");
			int wordWidth = dscr.requireInt("wordWidth");
			int valueWidth = dscr.requireInt("valueWidth");
			int columnWidth = wordWidth + valueWidth;
			int columnInset = dscr.requireInt("columnInset");
			String wildFormat = dscr.getString("wildFormat", "<color 0xffffff>");
			String specialFormat = dscr.getString("specialFormat", "<color 0x00ff00>");
			String normalFormat = dscr.getString("normalFormat", "<color 0xffffff>");
			// Drops the oldest entries, at the tail since moveLog lists the newest first, so at most
			// maxRows * maxCols remain; with 5 rows and 3 columns, 15 words are kept.
			while (words.size() > maxWords)
				words.popValue();
			// Column headings, one for each column of maxRows words; no words still get one.
			for (int i = 0; i == 0 || i < words.size(); i += maxRows)
			{
				if (i != 0)
				{
					RichTextSprite gap = new RichTextSprite(this);
					gap.setSize(columnBreak, 1);
					wordTable.addChild(gap);
				}
				RichTextSprite wordHeading = new RichTextSprite(this);
				wordHeading.setHorizontalAlign((byte)0);
				wordHeading.setVerticalAlign((byte)0);
				wordHeading.addText(textConfig.requireString("bodyStart") + dscr.requireString("wordHeading") + textConfig.requireString("bodyEnd"));
				wordHeading.resizeToWidth(wordWidth);
				wordTable.addChild(wordHeading);
				RichTextSprite valueHeading = new RichTextSprite(this);
				valueHeading.setHorizontalAlign((byte)2);
				valueHeading.setVerticalAlign((byte)0);
				valueHeading.addText(textConfig.requireString("bodyStart") + dscr.requireString("valueHeading") + textConfig.requireString("bodyEnd"));
				valueHeading.resizeToWidth(valueWidth);
				wordTable.addChild(valueHeading);
			}

			wordTable.addSpacer(0);
			// Separator lines under the headings
			for (int i = 0; i == 0 || i < words.size(); i += maxRows)
			{
				if (i != 0)
				{
					RichTextSprite gap = new RichTextSprite(this);
					gap.setSize(columnBreak, 1);
					wordTable.addChild(gap);
				}
				PanelSprite separator = new PanelSprite(this);
				separator.setBackground(new ImageSprite(dscr.requireString("separator"), this));
				separator.setSize(wordWidth + valueWidth, dscr.getInt("separatorHeight", 1));
				wordTable.addChild(separator);
			}

			wordTable.addSpacer(headingBreak);
			// Each pass builds one word column and one value column of up to maxRows entries, and
			// a gap comes before every column but the first.
			while (!words.isEmpty())
			{
				if (columnCount != 0)
				{
					RichTextSprite gap = new RichTextSprite(this);
					gap.setSize(columnBreak, 1);
					tableWidth += columnBreak;
					wordTable.addChild(gap);
				}
				columnCount++;
				RichTextSprite wordColumn = new RichTextSprite(this);
				wordColumn.setHorizontalAlign((byte)0);
				wordColumn.setVerticalAlign((byte)0);
				RichTextSprite valueColumn = new RichTextSprite(this);
				valueColumn.setHorizontalAlign((byte)2);
				valueColumn.setVerticalAlign((byte)0);
				for (int row = 0; row < maxRows && !words.isEmpty(); row++)
				{
					if (row != 0)
					{
						wordColumn.addSpacer(rowBreak);
						valueColumn.addSpacer(rowBreak);
					}
					// Entries have the form "word,value"
					String entry = (String)words.removeFirst();
					// An entry without a comma or with a non-numeric value makes substring or
					// parseInt throw.
					int comma = entry.indexOf(',');
					String word = entry.substring(0, comma);
					int value = Integer.parseInt(entry.substring(comma + 1));
					StringBuffer colorized = new StringBuffer();
					Tokenizer inputWord = new Tokenizer();
					inputWord.addDelimiter("<wild>", true);
					inputWord.addDelimiter("<special>", true);
					inputWord.addDelimiter("<normal>", true);
					inputWord.addDelimiter("<back>", true);
					inputWord.setInput(word);
					while (inputWord.hasMore())
					{
						String next = inputWord.nextToken();
						if (next.equals("<wild>"))
							colorized.append(wildFormat);
						else
						if (next.equals("<special>"))
							colorized.append(specialFormat);
						else
						if (next.equals("<normal>"))
							colorized.append(normalFormat);
						else
							colorized.append(next);
					}
					wordColumn.addText(textConfig.requireString("bodyStart") + colorized.toString() + textConfig.requireString("bodyEnd"));
					wordColumn.resizeToWidth(wordWidth);
					valueColumn.addText(textConfig.requireString("bodyStart") + value + textConfig.requireString("bodyEnd"));
					valueColumn.resizeToWidth(valueWidth);
				}

				// Each column adds its width plus an inset on both sides, and each gap adds
				// columnBreak. With word 80, value 30, inset 4 and break 10, two columns give 118
				// + 10 + 118 = 246.
				tableWidth += columnWidth + 2 * columnInset;
				wordTable.addChild(wordColumn);
				wordTable.addChild(valueColumn);
			}
			// The table can only widen the box, never narrow it.
			if (boxWidth < tableWidth)
				boxWidth = tableWidth;
		} else
		{
			body = textConfig.requireString("bodyStart") + dscr.requireString("body") + textConfig.requireString("bodyEnd");
		}
		// Rows exist only after the summary pages, and then the message body stays empty because
		// the rows carry the content.
		if (dialogGroup.size() <= 0)
		{
			if (richTextPanel != null)
				dialogGroup.setMessage(title, richTextPanel, boxWidth);
			else
				dialogGroup.setMessage(title, body);
		} else
		{
			dialogGroup.setMessage(title, "");
		}
		StructValue timer = dscr.getStruct("timer", null);
		if (hasTimer && timer != null)
		{
			timerAction = timer.getStruct("action", null);
			int delay = timer.getInt("duration", -1);
			// The task disposes itself before the action runs, and reaches the dialog by casting
			// its engine.
			timerTask = new Task(this)
			{

				public final void onInit()
				{
				}

				public final void onRun(Task task)
				{
					dispose();
					((DialogBox)getEngine()).fireTimerAction();
				}

			};
			timerTask.setPeriodMillis(delay);
			timerTask.start();
		} else
		{
			// Both are cleared so a dialog without a timer keeps nothing from the previous one.
			timerTask = null;
			timerAction = null;
		}
		// Buttons come from consecutive entries b1, b2, ... with a spacer between each pair
		int buttonNum = 1;
		StructValue bDsc = dscr.getStruct((new StringBuilder()).append("b").append(buttonNum).toString(), null);
		buttonNum++;
		while (bDsc != null)
		{
			ActionButtonSprite button = new ActionButtonSprite(true, this);
			button.configure(bDsc);
			dialogGroup.addButton(button);
			// Buttons stop at the first missing number, so with b1, b2 and b4 only two are made.
			// Spacers go only between buttons: vertical for loseGame, horizontal for every other
			// type.
			bDsc = dscr.getStruct((new StringBuilder()).append("b").append(buttonNum).toString(), null);
			if (bDsc != null)
				if (type.equals("loseGame"))
					dialogGroup.addVerticalSpace(textConfig.requireInt("vButtonSpacer"));
				else
					dialogGroup.addHorizontalSpace(textConfig.requireInt("buttonSpacer"));
			buttonNum++;
		}

		// A dialog with rows is started with its title and width, and a plain dialog is only
		// arranged inside the centering rectangle.
		if (dialogGroup.size() > 0)
		{
			dialogGroup.start(title, boxWidth, 750L);
			dialogGroup.setLayout(centerLayout);
			dialogGroup.setBoxWidth(boxWidth);
		} else
		{
			dialogGroup.arrange(boxWidth, centerLayout);
			dialogGroup.refreshZ();
		}
		if (dialogGroup != null && dscr.getBoolean("doFade", false))
		{
			dimImage = new ImageSprite(textConfig.requireString("dimImage"), this);
			dimImage.setRepeat(100000, 100000);
			// The dim image fades in over "dimFade" milliseconds.
			TweenBehavior dimFader = new TweenBehavior("dimFade");
			dimImage.addBehavior(dimFader);
			dimFader.start(0.0D, 1.0D, textConfig.requireInt("dimFade"));
			dimImage.setVisible(true);
			// The dim layer takes a Z order 1000 below the dialog group's.
			dimImage.setZ(dialogGroup.getZOrder() - 1000D);
		}
		// The dialog is added and enabled here, and it is registered only when immediate is set.
		game.addObject(this);
		setEnabled(true);
		if (immediate)
			showIfHidden();
	}

	/**
	 * Guarded so a repeated show does not register twice; hideIfShown does the same for removal.
	 */
	private final void showIfHidden()
	{
		if (!isRegistered())
			updateRegistration(true);
	}

	/**
	 * Every dialog gets a new row group configured from the box definition, after the old dialog
	 * is closed.
	 */
	private final void resetGroup()
	{
		closeDialog();
		dialogGroup = new TileRow(this);
		dialogGroup.configure(boxDef);
	}

	private final void hideIfShown()
	{
		if (isRegistered())
			updateRegistration(false);
	}

	/**
	 * Null while no dialog is open; set by resetGroup and cleared by closeDialog.
	 */
	private TileRow dialogGroup;
	private ImageSprite dimImage;
	private Rect centerLayout;
	private StructValue boxDef;
	private TypedStruct textConfig;
	/**
	 * Set together with timerTask when a section has a timer, and read by fireTimerAction when
	 * that timer fires.
	 */
	private StructValue timerAction;
	private Task timerTask;
	/**
	 * Stored by a newSkill dialog and read back by the ns_ok button.
	 */
	private int skillLevel;
}
