/*
 * Runs a word-tile puzzle. loadScript builds the sprites, solvers and message box from script
 * structs, and startBoard swaps in each board and animates its tiles in. Clicked tiles go into
 * letterTray. submitWord checks the tray against wordList, then wordList2, commits the word and
 * calls checkWordSubmit, which declares a win or a loss or starts a solver whose result comes back
 * through onData. endGame arms pendingTask, and onRun shows the end dialog once bonuses and the
 * tray settle. Groups 1 to 4 each own an active banner, and after the fourth the doors open on
 * fortune cookies.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.DebugLog;
import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.ScriptedTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.engine.adaptors.EngineAdaptor;
import com.elvario.v1_6.event.ButtonListener;
import com.elvario.v1_6.event.DataEvent;
import com.elvario.v1_6.event.DataListener;
import com.elvario.v1_6.event.GameEvent;
import com.elvario.v1_6.event.KeyEventListener;
import com.elvario.v1_6.event.KeyInputEvent;
import com.elvario.v1_6.event.MotionListener;
import com.elvario.v1_6.event.MouseButtonEvent;
import com.elvario.v1_6.event.MouseMotionEvent;
import com.elvario.v1_6.script.StringValue;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.script.TypedStruct;
import com.elvario.v1_6.sprite.ActionButtonSprite;
import com.elvario.v1_6.sprite.ImageSprite;
import com.elvario.v1_6.sprite.NumberSprite;
import com.elvario.v1_6.sprite.RollButtonSprite;
import com.elvario.v1_6.sprite.TextSprite;
import com.elvario.v1_6.sprite.behavior.TweenBehavior;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.NodeList;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.Tokenizer;

import java.awt.event.KeyEvent;
import java.util.Properties;

public final class WordJongGame extends ScriptedTask implements ButtonListener, MotionListener, KeyEventListener, DataListener, ValueCombiner {
	
    /**
     * Read from globals.ini in loadScript, defaulting to true. Because the field is static, every
     * instance shares the value.
     */
    public static boolean strictRules = true;
	/**
	 * Board of the current puzzle. It is null until startBoard first runs, and onMotion and
	 * onButtonDown do nothing while it is null.
	 */
	private WordBoard board;
    /**
     * Solver over wordlist.dct. submitWord tries it first, and checkWordSubmit can start it after
     * a committed word to search the remaining board.
     */
    private WordSolver wordList;
    /**
     * Solver over wordlist2.dct used as the fallback. submitWord tries it only when wordList
     * rejects the word, and onData starts it only when wordList reports an empty result.
     */
    private WordSolver wordList2;
    /**
     * Parsed puzzles.ini. Each "group_N" key holds an array of puzzle struct names for group N.
     */
    private TypedStruct puzzleScript;
    private WordJongBoard letterTray;
    private NumberSprite scoreSprite;

    /**
     * Sum of finished-puzzle scores. advanceBanner adds to it, and onData clears it when the group
     * cycle passes 4.
     */
    private long puzzleScoreTotal = 0;
    /**
     * Game points added through addGameScore. The compound += truncates the double sum, so 10 plus
     * 2.7 stores 12.
     */
    private int gameScoreCount;
    private int wildCount;
    /**
     * Only addFortuneScore raises it, and unlike the two counters above it leaves the score sprite
     * alone.
     */
    private int fortuneCount;
    private Rect scoreRect;
    private BonusManager bonusManager;
    /**
     * One banner per bannerImages entry, built in loadScript. pickBanners and loadSavedGame choose
     * four of them.
     */
    private FortuneBanner[] bannerSprites;
    /**
     * The four banners for groups 1 to 4, indexed by currentGroup - 1. They stay null until
     * pickBanners or loadSavedGame fills them.
     */
    private FortuneBanner[] activeBanners;
    /**
     * Banner on the door that mirrors the current group's banner frame, which startBoard sets.
     */
    private FortuneBanner symbolBanner;
    /**
     * Indexed by cookie slot and filled in onDoorsOpened, so showFortuneReading can find the
     * banner placed behind the opened cookie.
     */
    private FortuneBanner fortuneBanners[];
    private String[]   bannerImages;

    /**
     * Cookies and statues are parallel arrays: statue i is linked to cookie i and shares slot i.
     */
    private FortuneCookieSprite fortuneCookies[];
    private FortuneCookieSprite fortuneStatues[];
    /**
     * Cookie chosen by the last "fortune" command, after a chained sprite has been resolved to its
     * linked cookie.
     */
    private FortuneCookieSprite currentFortune;
    /**
     * Flat x,y pairs. Slot n sits at indices 2n and 2n+1, and onDoorsOpened moves a banner there.
     */
    private int[] letterPositions;
    /**
     * Flat x,y pairs for the resting banner positions, one pair per active banner index.
     */
    private int[] xyLocs;
    /**
     * Per-slot placement of a banner's description image. descripY sets its y, and descripX and
     * descripW are passed to centerX.
     */
    private int[] descripX;
    private int[] descripY;
    private int[] descripW;
    private DoorSprite leftDoor;
    private DoorSprite rightDoor;

    /**
     * Opening animation shown at the clicked cookie's position. startBoard calls onRelease on it
     * for each new board.
     */
    private CookieSprite cookieSprite;
    /**
     * -2 is set for every new board and for a loss; -1 marks a cleared board. onData -3, the space
     * key and onRun(Task) branch on it.
     */
    private int endState = -2;
    /**
     * Polling task armed by endGame and recognized by identity in onRun. startBoard and endGame
     * dispose any previous one, so only the latest can open a dialog.
     */
    private Task pendingTask;
    /**
     * Current puzzle group, cycling from 1 to 4 in onData and loadSavedGame. It also indexes
     * activeBanners as currentGroup - 1.
     */
    private int currentGroup = 1;
    /**
     * Index into the current group's array of puzzle names. loadPuzzleBoard wraps it back into
     * range.
     */
    private int currentPuzzle = 0;
    /**
     * Data events that arrived while the game was not alive. setAlive(true) reposts them in list
     * order.
     */
    private ObjectList queuedEvents = new ObjectList();
    private ActionButtonSprite clearButton;
    private ActionButtonSprite undoButton;
    private DoorLatchSprite newLettersPanel;
    /**
     * Last tile the pointer rolled over. It keeps that tile while the pointer is over empty space.
     */
    private WordTile hoveredTile = null;
    /**
     * Set by lockInput and cleared by unlockInput.
     */
    private boolean inputLocked;

    // message display
    private TextSprite messageBox;
    private ImageSprite messageBoxBackground;
    private TweenBehavior messageFader;
    private TweenBehavior messageBackgroundFader;
    private TweenBehavior fadeBehavior;
    private Rect messageRect;

    private ActionButtonSprite newLettersButton;
    private ActionButtonSprite rankButton;
    private Rect rankBox;
    private RankTable rankProgress;
    private ImageSprite boxSprite;

    // stats
    private int wordsSpelled = 0;
    private int wildSpellCount = 0;
    private int longWordCount = 0;
    private int veryLongWordCount = 0;
    private int superLongWordCount = 0;

    /**
     * Delayed fade-out task for the message box. showMessage gives it a new period and restarts it
     * for each message.
     */
    private Task messageTask;
    private String wordNotFound1;
    private String wordNotFound2;
    /**
     * Delay and fade lengths for the word-not-found message. loadScript reads them and
     * showWordNotFound passes them to showMessage.
     */
    private long wordNotFoundDuration;
    private long wordNotFoundFadeDuration;
    private long defaultFadeDuration;
    /**
     * Fade length used by the next messageTask run. showMessage sets it on every call.
     */
    private long fadeDuration;

    /**
     * True from the moment onNextPressed shows the wait dialog until data action 2 arrives from
     * the host.
     */
    private boolean waitingForHost = false;

    /**
     * The queuedEvents field initializer has already run, so the overridden setAlive can use it here.
     */
    public WordJongGame(GameEngine g) {
        super("game", g);
        addEventHandler((MotionListener) this);
        addEventHandler((ButtonListener) this);
        // The game starts not alive, so any DataEvent reaching onData is queued until loadScript
        // ends with setAlive(true).
        setAlive(false);
        addEventHandler((KeyEventListener) this);
        addEventHandler((DataListener) this);
        // Registers this object as an action handler. stop unregisters it.
        this.game.registerAction(this);
    }

    /**
     * Passes a named script to the base class. This constructor itself adds no event handlers and
     * no game action.
     */
    public WordJongGame(String script, GameEngine g) {
        super(script, g);
    }

    public final void loadScript() {
        game.loadAsset("game.jar", null);
        // game.ini is fetched before the base script loads only in platform mode 3.
        if (game.getPlatformMode() == 3) {
            manager.getScript("game.ini");
        }

        super.loadScript();

        // The asset is requested a second time, now with this task passed in, after the base
        // script has loaded.
        game.loadAsset("game.jar", this, true, false);

        strictRules = manager.getScript("globals.ini").getBoolean("strictRules", true);

        rankProgress = new RankTable(manager.getScript("ranks.ini"));

        ImageSprite back = new ImageSprite(this);
        back.setName("background");

        // These sprite names match the command strings that perform compares, such as
        // "newletters", "wordListBtn", "submit", "clear" and "undo".
        newLettersButton = new ActionButtonSprite(true, this);
        newLettersButton.setName("newletters");

        ActionButtonSprite wordListButton = new ActionButtonSprite(true, this);
        wordListButton.setName("wordListBtn");

        ActionButtonSprite submitButton = new ActionButtonSprite(true, this);
        submitButton.setName("submit");

        this.clearButton = new ActionButtonSprite(true, this);
        this.clearButton.setName("clear");
        // Clear and undo start hidden. applyScripts shows clear, and updateButtons later picks
        // which of the two is visible.
        this.clearButton.setVisible(false);

        this.undoButton = new ActionButtonSprite(true, this);
        this.undoButton.setName("undo");
        this.undoButton.setVisible(false);

        // Panel drawn over the new-letters button during its close animation. perform positions it
        // on the button, and "newtiles_close" and showNewLetters hide it again.
        this.newLettersPanel = new DoorLatchSprite(this, this.newLettersButton);
        this.newLettersPanel.configure(this.getScript().requireStruct("newLettersClose"));
        this.newLettersPanel.setVisible(false);

        StructValue fortunePositions = script.requireStruct("fortunePositions");
        this.letterPositions = (int[]) fortunePositions.requireValue("letters");
        int[] cookiePositions = (int[]) fortunePositions.requireValue("cookies");
        int[] statuePositions = (int[]) fortunePositions.requireValue("statues");

        // Positions come as x,y pairs, so eight ints give four cookies. onDoorsOpened and
        // fortuneBanners use slots 0 to 3.
        int cookieCount = cookiePositions.length / 2;
        this.fortuneCookies = new FortuneCookieSprite[cookieCount];
        this.fortuneStatues = new FortuneCookieSprite[cookieCount];

        int z = 0;
        for (int i = 0; i < this.fortuneCookies.length; i++) {
            this.fortuneCookies[i] = new FortuneCookieSprite(false, this);
            // The first half of the slots use fortune_right and the rest use fortune_left. With
            // four cookies, slots 0 and 1 are right and slots 2 and 3 are left.
            if (i < this.fortuneCookies.length / 2) {
                this.fortuneCookies[i].configure(this.script.requireStruct("fortune_right"));
            }
            else {
                this.fortuneCookies[i].configure(this.script.requireStruct("fortune_left"));
            }

            // Each cookie starts with its listener removed, its slot set and rolling off.
            // setFortunesClickable adds listeners later.
            this.fortuneCookies[i].removeListener();
            this.fortuneCookies[i].setSlot(i);
            this.fortuneCookies[i].setRollEnabled(false);

            this.fortuneStatues[i] = new FortuneCookieSprite(false, this);
            this.fortuneStatues[i].configure(this.script.requireStruct("fortuneStatue"));
            // Each statue is linked to the cookie at the same index, inserted after it and hidden.
            this.fortuneStatues[i].linkTo(this.fortuneCookies[i]);
            this.fortuneStatues[i].insertAfter(this.fortuneCookies[i]);
            this.fortuneStatues[i].setVisible(false);

            // z walks both pair arrays together: for slot i, x is read at 2i and y at 2i+1, so
            // slot 1 uses indices 2 and 3.
            this.fortuneStatues[i].setX(statuePositions[z]);
            this.fortuneCookies[i].setX(cookiePositions[z++]);
            this.fortuneStatues[i].setY(statuePositions[z]);
            this.fortuneCookies[i].setY(cookiePositions[z]);

            z++;
        }

        this.cookieSprite = new CookieSprite(this);
        this.cookieSprite.configure(this.script.requireStruct("fortuneCookieOpening"));
        this.cookieSprite.setVisible(false);

        this.puzzleScript = this.getManager().getScript("puzzles.ini");

        // Solver results come back as DataEvents whose action equals each solver's getResultAction();
        // see onData.
        this.wordList = new WordSolver(this.getManager().getBytes("wordlist.dct"), (short) 0, game);
        this.wordList2 = new WordSolver(this.getManager().getBytes("wordlist2.dct"), (short) 3, game);

        // setScore(0) zeroes the sprite and sizes it to scoreRect. resetScores clears wildCount
        // and fortuneCount.
        this.scoreSprite = new NumberSprite(this);
        this.scoreSprite.setName("gameScore");
        this.scoreRect = new Rect();
        this.scoreRect.setFromScript(this.script.requireStruct("gameScore").requireStruct("rect"));
        this.setScore(0);
        this.resetScores();

        this.letterTray = new WordJongBoard(this);

        // The bonus manager gets scoreRect, the same rectangle the score sprite uses.
        this.bonusManager = new BonusManager(this.script.requireStruct("pua"), this, this.scoreRect);
        this.rankBox = new Rect();
        this.rankBox.setFromScript(this.getScript().requireStruct("rankBox"));

        this.leftDoor = new DoorSprite(this);
        this.leftDoor.configure(this.manager.getScript("loading.ini").requireStruct("leftDoor"));

        this.rightDoor = new DoorSprite(this);
        this.rightDoor.configure(this.manager.getScript("loading.ini").requireStruct("rightDoor"));

        // Both doors are clipped to the one rectangle read from doorClip.
        Rect doorClip = new Rect();
        doorClip.setFromScript(this.getScript().requireStruct("doorClip"));
        this.leftDoor.setClip(doorClip, true);
        this.rightDoor.setClip(doorClip, true);

        this.boxSprite = new ImageSprite(this);
        this.boxSprite.configure(this.manager.getScript("loading.ini").requireStruct("box"));
        // The box covers the whole game area and tweens from 1 to 0 over 1250 ms. The tutorial
        // task in onData waits for this fade to end.
        this.boxSprite.setBoundsCoords(0, 0, game.getWidth(), game.getHeight());
        this.boxSprite.refreshZ();

        StructValue bannerArea = this.script.requireStruct("bannerArea");
        this.xyLocs = (int[]) bannerArea.requireValue("xyLocs");
        int[] symbolPosition = (int[]) bannerArea.requireValue("xyLocsOnDoor");

        this.descripX = (int[]) fortunePositions.requireValue("descripX");
        this.descripY = (int[]) fortunePositions.requireValue("descripY");
        this.descripW = (int[]) fortunePositions.requireValue("descripW");

        this.bannerImages = (String[]) bannerArea.requireValue("bannerImages");
        String[] descripImages = (String[]) bannerArea.requireValue("descripImages");
        String[] bannerScripts = (String[]) bannerArea.requireValue("bannerScripts");

        this.bannerSprites = new FortuneBanner[this.bannerImages.length];

        // Each banner gets its fortunes script and a hidden description image, which is inserted
        // after both doors.
        for (int j = 0; j < this.bannerImages.length; j++) {
            this.bannerSprites[j] = new FortuneBanner(this.bannerImages[j], this);
            this.bannerSprites[j].setFortunes(this.game.getResourceLoader().getScript(bannerScripts[j]));
            this.bannerSprites[j].setTarget(new ImageSprite(descripImages[j],this));
            this.bannerSprites[j].getTarget().setVisible(false);
            this.bannerSprites[j].getTarget().insertAfter(this.leftDoor);
            this.bannerSprites[j].getTarget().insertAfter(this.rightDoor);
            this.bannerSprites[j].setVisible(false);
        }

        // activeBanners stays all null until pickBanners or loadSavedGame runs. startBoard and
        // other methods index into it, so it must be filled first.
        this.activeBanners = new FortuneBanner[4];

        for (int k = 0; k < this.activeBanners.length; k++) {
            this.activeBanners[k] = null;
        }

        this.fortuneBanners = new FortuneBanner[4];
        // The symbol banner starts with the first banner image. startBoard later replaces its
        // frame with the current group's banner frame.
        this.symbolBanner = new FortuneBanner(this.bannerImages[0], this);
        this.symbolBanner.setPosition(symbolPosition[0], symbolPosition[1]);
        this.fadeBehavior = new TweenBehavior("f");
        this.boxSprite.addBehavior(this.fadeBehavior);
        this.fadeBehavior.start(1.0D, 0.0D, 1250L);

        this.messageBoxBackground = new ImageSprite(this);
        this.messageBoxBackground.configure(this.script.requireStruct("messageBoxBackground"));
        this.messageBackgroundFader = new TweenBehavior("messageBoxFader");
        this.messageBoxBackground.addBehavior(this.messageBackgroundFader);
        this.messageBackgroundFader.setActive(false);
        this.messageBoxBackground.setVisible(false);
        // The messageBox struct supplies the rect, the text sprite setup, the durations and the
        // two word-not-found fragments.
        StructValue messageBox = this.script.requireStruct("messageBox");
        this.messageRect = new Rect();
        this.messageRect.setFromScript(messageBox.requireStruct("rect"));
        this.messageBox = new TextSprite("", this);
        this.messageBox.configure(messageBox);
        this.messageBox.setBounds(this.messageRect);
        // Both tweens share the name messageBoxFader and stay inactive until messageTask starts
        // them.
        this.messageFader = new TweenBehavior("messageBoxFader");
        this.messageBox.addBehavior(this.messageFader);
        this.messageFader.setActive(false);
        // When the fade finishes, the "messageBoxFader" command reaches perform, which hides the
        // box and its background.
        this.messageFader.setEvent(this.getActionName(), new StringValue("", "messageBoxFader"));
        this.defaultFadeDuration = messageBox.requireInt("defaultDuration");
        messageBox.requireInt("defaultFadeDuration");
        this.wordNotFound1 = messageBox.requireString("WordNotFound1");
        this.wordNotFound2 = messageBox.requireString("WordNotFound2");
        this.wordNotFoundDuration = messageBox.requireInt("WordNotFoundDuration");
        this.wordNotFoundFadeDuration = messageBox.requireInt("WordNotFoundFadeDuration");
        // fadeDuration starts at the value read from the "defaultDuration" key. showMessage
        // overwrites it for each message.
        this.fadeDuration = this.defaultFadeDuration;
        // Fires once after the delay set by showMessage, starts both fades over fadeDuration,
        // then suspends until the next showMessage.
        this.messageTask = new Task(this) {

            final WordJongGame this_;

            public final void onInit() {
            }

            public final void onRun(Task task) {
                this_.messageBackgroundFader.start(1D, 0.0D, this_.fadeDuration);
                this_.messageFader.start(1D, 0.0D, this_.fadeDuration);
                suspend();
            }

            
            {
                this_ = WordJongGame.this;
            }
        };
        // Going alive last replays any data events that were queued during construction and
        // loading.
        setAlive(true);
    }

    public final void applyScripts() {
        super.applyScripts();
        // After the base class applies scripts, the score sprite is fitted to scoreRect again and
        // the clear button is shown.
        scoreSprite.setBounds(scoreRect);
        clearButton.setVisible(true);
    }

    /**
     * Adds to both gameScoreCount and the visible score. A negative s, as perform passes for new
     * letters, lowers both.
     */
    public final void addGameScore(double s){
        gameScoreCount += s;
        setScore(scoreSprite.getNumber() + s);
    }
    
    /**
     * Works the same way as addGameScore but counts into wildCount.
     */
    public final void addWildScore(double s){
        wildCount += s;
        setScore(scoreSprite.getNumber() + s);
    }
    
    public final void addFortuneScore(double s){
        fortuneCount += s;
    }
    
    public final void onData(DataEvent event) {
    	if(!isAlive()) {
    		// events here cannot be fired immediately, they must wait for the game to start first
    		queuedEvents.addNode(event);
    		return;
    	}
    	
    	// The host is cast to EngineAdaptor to read its level. bonusManager.resetAll receives that
    	// level in the -4 and -3 branches.
    	EngineAdaptor engine = (EngineAdaptor)this.game.getHost();
    	int level = engine.getLevel();
    	
    	// Cases -4 to -1 are ignored while lockInput() has locked input. The same event is still
    	// compared against the solver ids and actions 1 and 2 below.
    	switch (event.getAction()) {
			case -4:
				if (this.inputLocked) {
					return;
				}
				bonusManager.resetAll(level);
				// reloadPuzzle does not advance currentPuzzle, so this reloads the puzzle at the
				// current index of the current group.
				reloadPuzzle();
				if (this.game.getPlatformMode() == 0) {
					this.game.invokeAction("tb", null, this);
				}
			break;
	
			case -3:
				if (this.inputLocked) {
					return;
				}
				if (this.endState == -1) {
					// With a cleared board the group advances. While it stays within 1 to 4, this
					// branch does nothing else.
					currentGroup++;
	
					// After group 4 the cycle restarts: the score total is reset, four new banners
					// are drawn and hidden, and closeDoors() closes both doors. onDoorsClosed then
					// loads the puzzle.
					if (currentGroup > 4) {
						bonusManager.resetAll(level);
						puzzleScoreTotal = 0L;
						currentGroup = 1;
						pickBanners();
	
						// pickBanners has just filled all four slots, so every active banner can
						// be hidden here.
						for (int i = 0; i < this.activeBanners.length; i++) {
							this.activeBanners[i].setVisible(false);
						}
						this.symbolBanner.setVisible(true);
						closeDoors();
					}
				} else {
					// A board that was not cleared is reset and reloaded at the same group and
					// index.
					bonusManager.resetAll(level);
					reloadPuzzle();
				}
			break;
	
			case -2:
				if (this.inputLocked) {
					return;
				}
				DialogBox dialog = (DialogBox)this.game.findComponent("dialog");
				// The event's data is passed to the newSkill dialog unchanged.
				dialog.showDialog("newSkill", event.getData(), true);
			break;
	
			case -1:
				if (this.inputLocked) {
					return;
				}
				dialog = (DialogBox)this.game.findComponent("dialog");
				dialog.show("newGame", true);
			break;
            default:
                break;
    	}
    	
    	// An empty result from wordList2, which only runs after wordList came back empty, ends the
    	// board as a loss. A non-empty result is ignored.
    	if (event.getAction() == this.wordList2.getResultAction()) {
    		String word = (String) event.getData();
    		
    		if (word.length() == 0) {
    			endGame(-2);
    		}
    		
    		return;
    	}
    	
    	if (event.getAction() == this.wordList.getResultAction()) {
    		String word = (String) event.getData();
    		
    		// An empty result from wordList hands the same board to wordList2 instead of ending
    		// the game.
    		if (word.length() == 0) {
    			this.wordList2.start(this.board, true);
    		}
    		
    		return;
    	}
    	
    	if (event.getAction() == 0x1) { // show tutorial
    		// Polls every 20 ms and opens the howToPlay dialog only after the loading box fade has
    		// finished, then disposes itself.
    		new Task(this) {
    			public void onInit() {
    				this.setPeriodMillis(20);
    				this.start();
    			}
    			
    			final WordJongGame this_;
    			
				public void onRun(Task task) {
					if (this_.fadeBehavior.isActive()) {
						return;
					}
					
					this.dispose();
					DialogBox dialog = (DialogBox)this_.game.findComponent("dialog");
					dialog.show("howToPlay", true);
				}
				
				{
					this_ = WordJongGame.this;
				}
    		};
    		return;
    	}
    	
		if (event.getAction() == 0x2) { // engine result
            // Clears the flag that onNextPressed set, then refreshes rank data from the host,
            // which must also implement ScoreSource.
            this.setWaitingForHost(false);
			ScoreSource host = (ScoreSource)this.game.getHost();
			this.updateRank(host.getWeight(), host.getLabel(), host.getLimit(), host.isReady());
		}
	}

    public final Object perform(Object obj1, Object obj2) {
        // obj1 must be a StringValue holding the command. For "wild" and "fortune", obj2 carries
        // the clicked sprite. Every branch returns null.
        String command = ((StringValue)obj1).asString();
        
        if ("submit".equals(command)) {
            this.submitWord();
        }
        else if ("clear".equals(command)) {
            // Clearing is refused while the tray animates or while it holds no tiles.
            if (this.letterTray.isBusy()) {
                return null;
            }
            if (this.letterTray.getTileCount() == 0) {
                return null;
            }
            
            // submitWord(false) is the same tray call used by undo, backspace, new letters and a
            // rejected word.
            this.letterTray.submitWord(false);
            this.playSound("clear", false);
            this.updateButtons();
        }
        else if ("undo".equals(command)) {
            if (this.letterTray.isBusy()) {
                return null;
            }
            
        	// Only a successful undo empties the tray, plays the sound and refreshes tile and
        	// button states.
        	if (this.board.undoMove()) {
            	this.letterTray.submitWord(false);
            	this.playSound("WJ_undo", false);
        		this.resetTiles();
        		this.updateButtons();
        	}
        }
        else if ("wild".equals(command)) {
            WordTile wordtile = (WordTile) obj2;
            
            // A click on a disabled wild tile, or any click while the tray is busy, is ignored.
            if (!wordtile.isEnabled()) {
                return 
                    null;
            }
            
            if (this.letterTray.isBusy()) {
                return 
                    null;
            }
            
            // The wild tile is hidden only when the tray accepts it. Clear then replaces undo as
            // the visible button.
            if (this.letterTray.onTileClicked(wordtile)) {
	        	EngineAdaptor engine = (EngineAdaptor)this.game.getHost();
	        	engine.activate(0);
	            wordtile.setVisible(false);
	            this.clearButton.setVisible(true);
	            this.undoButton.setVisible(false);
            }
        }
        else if ("rankBtn".equals(command)) {
            this.showRankDialog();
        }
        else if ("fortune".equals(command)) {
            this.currentFortune = (FortuneCookieSprite) obj2;
            
            // A chained sprite is swapped for its linked cookie, so currentFortune.getSlot() in
            // showFortuneReading names that cookie's slot.
            if (this.currentFortune.isChained()) {
                this.currentFortune = this.currentFortune.getLinkedCookie();
            }
            for (int i = 0; i < this.activeBanners.length; i++) {
                this.activeBanners[i].setVisible(false);
            }

            // Input is unlocked, all cookies are made opaque, and cookies and statues lose their
            // listeners.
            this.unlockInput();
            this.showCookies();
            this.setFortunesClickable(false);
            this.currentFortune.setVisible(false);
            // The chosen cookie is hidden, and cookieSprite plays its opening animation at the
            // same spot.
            this.cookieSprite.setPosition(this.currentFortune.getX(), this.currentFortune.getY());
            this.cookieSprite.setVisible(true);
            this.cookieSprite.onPress();
        }
        else if ("wordListBtn".equals(command)) {
            DialogBox dialog = (DialogBox)this.game.findComponent("dialog");
            // The board's move log is passed to the wordsSpelled dialog.
            dialog.showDialog("wordsSpelled", this.board.moveLog(), true);
        }
        else if ("messageBoxFader".equals(command)) {
            this.messageBox.setVisible(false);
            this.messageBoxBackground.setVisible(false);
        }
        else if ("newletters".equals(command)) {
            if (this.letterTray.isBusy()) {
                return 
                    null;
            }
            
        	this.letterTray.submitWord(false);
        	this.playSound("WJ_newTiles", false);
            // The button loses its listener and is shown pressed until showNewLetters puts it back
            // in its up state for the next board.
            newLettersButton.removeListener();
            newLettersButton.pressDown();
            // The cost is charged through addGameScore. A score of 40 with pointsPerUse 5 becomes
            // 35, and gameScoreCount also drops by 5.
            this.addGameScore(-this.script.requireStruct("newletters").requireInt("pointsPerUse"));
            newLettersPanel.setPosition(newLettersButton.getX(), newLettersButton.getY());
            newLettersPanel.setVisible(true);
            newLettersPanel.playOnce("newtiles_close",true);
            
            // The tile list is collected before saveState(). When it is empty, no animation
            // runs and saveState() is never called, but the cost above has already been
            // charged.
            final ObjectList tiles = board.collectAllTiles(null);
            
            if (tiles.size() > 0) {            
            	// Going not alive queues data events while the tiles are swapped. The reveal task
            	// makes the game alive again.
            	this.setAlive(false);
            	final Task task = new Task(this) {
					final WordJongGame this_;
					
					final ObjectList source;
            		final ObjectList remaining;
					
		            public void onRun(Task task) {
		            	// The hide task pops tiles from a copy, so the list in tiles stays whole
		            	// for the reveal task that follows.
		            	WordTile tile = (WordTile)this.remaining.popValue();
		            	if (tile != null) {
		            		tile.setVisible(false);
		            	} else {
		            		this.stop();
		            	}
		            }
		            
					{
						this_ = WordJongGame.this;
						
						this.source = tiles;
						this.remaining = this.source.copyTo(null);
					}
            	};
            	task.setPeriodMillis(10);
                // The board state is saved after the tiles are collected and before the animation
                // starts.
                this.board.saveState();
                // After the hide task stops, this successor shows one tile every 10 ms from the
                // original list. It then goes alive, refreshes the buttons and disposes the hide
                // task.
                task.setSuccessor(new Task(this) {
                	final WordJongGame this_;
                	
                    final Task closeTask;
                	private final ObjectList source;
                    
		            public void onRun(Task task) {
		                this.setPeriodMillis(10);
		                ListNode ln = source.getHead();
		
		                if (ln != null) {
		                	WordTile  wordtile = (WordTile)ln.getValue();
		                    wordtile.setVisible(true);
		                    source.removeNode(ln);
		                } else {
		                    this_.setAlive(true);
		                    this.dispose();
		                    this_.updateButtons();
		                    
		                    if (this.closeTask != null) {
		                    	this.closeTask.dispose();
		                    }
		                }
		            }

					{
						this_ = WordJongGame.this;
						
						this.source = tiles;
						this.closeTask = task;
					}
                });
                task.start();
            }
        }
        else if ("newtiles_close".equals(command)) {
            // Ends the close animation that the "newletters" command started.
            this.newLettersPanel.setVisible(false);
        }
        return null;
    }

    public final void checkSymbolFade() {
        // The summary opens only after both the current banner's and the symbol banner's
        // symbol_fader behaviors are inactive. A call made during the crossfade from
        // playSymbolFade does nothing.
        if (this.activeBanners[this.currentGroup - 1].getBehavior("symbol_fader").isActive() || 
            this.symbolBanner.getBehavior("symbol_fader").isActive()) {
            return;
        }
        
        this.showGameSummary();
    }

    public final void onDoorsClosed() {
        // Acts only when both doors report closed, so a call while the other door still moves does
        // nothing. It then swaps the loop sound for the closing sound and reloads the puzzle at
        // currentPuzzle in currentGroup.
        if (!this.leftDoor.isClosed() || 
            !this.rightDoor.isClosed()) {
            return;
        }
        
        this.stopSound("WJ_DoorLoop");
        this.playSound("WJ_DoorClose", false);
        this.reloadPuzzle();
    }

    public final void onDoorsOpened() {
        // If either door is not fully open, the fortunes are made unclickable and nothing else
        // happens.
        if (!this.leftDoor.isOpen() || 
            !this.rightDoor.isOpen()) {
            this.setFortunesClickable(false);
            return;
        }
        
        this.stopSound("WJ_DoorLoop");
        this.playSound("WJ_SuperWin", false);
        // Every 50 ms, one active banner goes to a random unused slot, which gives a random
        // assignment of slots 0 to 3. On the fifth run the task disposes itself.
        new Task(this) {
            ObjectList indices;
            int index;
            final WordJongGame this_;
            
            public final void onInit() {
                this.indices = new ObjectList();
                for (int i = 0; i < 4; i++) {
                    this.indices.addNode(new Integer(i));
                }
                this.setPeriodMillis(50);
				this.start();
            }

            public final void onRun(Task t) {
                if (this.index < 4) {
                    // Example: with indices [0, 1, 2, 3] and rnd 2, slot 2 is taken and removed,
                    // leaving [0, 1, 3], and activeBanners[0] moves to letterPositions[4],
                    // letterPositions[5].
                    int rnd = this_.game.getRandom().randomInt(0, this.indices.size() - 1);
                    Integer picked = (Integer) this.indices.valueAt(rnd);
                    this.indices.removeValue(picked);
                    int num = picked.intValue();
                    this_.activeBanners[this.index].moveTo(this_.letterPositions[2 * num], this_.letterPositions[2 * num + 1]);
                    this_.activeBanners[this.index].getTarget().setY(this_.descripY[num]);
                    this_.activeBanners[this.index].getTarget().centerX(this_.descripX[num], this_.descripW[num]);
                    // fade(true) is started on that slot's cookie, the cookie is made visible, and
                    // its statue gets a listener.
                    this_.fortuneCookies[num].fade(true);
                    this_.fortuneCookies[num].setVisible(true);
                    this_.fortuneStatues[num].addListener();
                    // fortuneBanners is indexed by slot, which is also the cookie's slot.
                    // showFortuneReading uses this to find the banner behind the clicked cookie.
                    this_.fortuneBanners[num] = this_.activeBanners[this.index];
                } else {
                    this.dispose();
                }
                this.index++;
            }

            
            {
                this_ = WordJongGame.this;
                index = 0;
            }
        };
    }

    /**
     * Empties the tray with the same call the clear command uses.
     */
    public final void clearTray() {
        this.letterTray.submitWord(false);
    }

    public final void destroy() {
        super.destroy();
    }

    /**
     * inputLocked also makes onData ignore actions -4 to -1. unlockInput reverses everything here
     * except newLettersButton, which showNewLetters resets.
     */
    public final void lockInput() {
        this.inputLocked = true;
        
        if (this.rankButton != null) {
            this.rankButton.removeListener();
        }
        
        this.clearButton.removeListener();
        this.undoButton.removeListener();
        ((ActionButtonSprite) this.getSprite("submit")).removeListener();
        ((ActionButtonSprite) this.getSprite("wordListBtn")).removeListener();

        {
	        // Bonus tiles are looked up by the ids -1, -2 and -3. An id with no tile returns null
	        // and is skipped.
	        for (int i = -1; i >= -3; i--) {
	            RollButtonSprite button = this.bonusManager.tileFor(i);
	            if (button != null) {
	                button.removeListener();
	            }
	        }
        }
        
        this.newLettersButton.removeListener();
    }

    public final void showRankDialog() {
        // The dialog gets one comma-joined string. A rank named Rookie with 12 points and image r1
        // gives "Rookie,12,r1".
        String params = this.rankProgress.getName() + ",";
        params += this.rankProgress.getPoints() + ",";
        params += this.rankProgress.getImage();
        
        DialogBox dialog = (DialogBox)this.game.findComponent("dialog");
        dialog.showDialog("rankProgress", params, true);
    }

    public final void checkRankIncrease() {
        // The rank-up dialog appears only if the rank button exists and is visible and the rank is
        // complete. The complete flag is then cleared so the dialog shows once. In every other
        // case the default result goes straight to the host.
        if (this.rankButton != null && 
            this.rankButton.isVisible() && 
            this.rankProgress.isComplete()) {
            String params = this.rankProgress.getName() + "," + this.rankProgress.getImage();
			DialogBox dialog = (DialogBox)this.game.findComponent("dialog");
            dialog.showDialog("rankIncreased", params, true);
            this.rankProgress.setComplete(false);
        } else {
            this.sendDefaultResult();
        }
    }

    public final void showGameSummary() {
        // Summary for a single finished puzzle: lastpuzzle is false and game is gameScoreCount,
        // while showFortuneReading sends the group total instead.
        Properties params = new Properties();
        params.put("lastpuzzle", new Boolean(false));
        params.put("newrank", new Boolean(false));
        params.put("game", new Integer(this.gameScoreCount));
        params.put("wild", new Integer(this.wildCount));
        params.put("bestwordscore",new Integer(this.board.getBestWordScore()));
        params.put("bestword", this.board.describeBestWord(true));
        
        DialogBox dialog = (DialogBox)this.game.findComponent("dialog");
        dialog.showDialog("gameSummary", params, true);
        dialog.setUpdating(true);
    }

    public final void showFortuneReading() {
        Properties params = new Properties();
        int numwins = this.rankProgress.getPoints();
        // The slot of the opened cookie selects the banner that onDoorsOpened placed there, and
        // that banner picks the fortune text.
        int bannerNum = this.currentFortune.getSlot();
        FortuneBanner sharedB = this.fortuneBanners[bannerNum];
        params.put("wins", new Integer(numwins));
        params.put("fort", sharedB.pickFortune());
        
        ScoreSource source = (ScoreSource)this.game.getHost();
        // newrank is true when the rank is complete or when the host reports a count above zero.
        params.put("newrank", new Boolean(this.rankProgress.isComplete() || source.getCount() > 0));
        params.put("lastpuzzle", new Boolean(true));
        // puzzleScoreTotal is narrowed to int here.
        params.put("game", new Integer((int)this.puzzleScoreTotal));
        params.put("wild", new Integer(this.wildCount));
        params.put("fortune", new Integer(this.fortuneCount));
        params.put("bestwordscore",new Integer(this.board.getBestWordScore()));
        params.put("bestword", this.board.describeBestWord(true));

		DialogBox dialog = (DialogBox)this.game.findComponent("dialog");
        dialog.showDialog("fortuneReading", params, true);
        dialog.setUpdating(true);
    }

    public final void sendDefaultResult() {
        Properties props = new Properties();
        // puzzleScoreTotal totals the scores of finished puzzles. For example, 1200 plus a fortuneCount
        // of 300 sends 1500 both as the string "1500" and as an int.
        int result = (int)this.puzzleScoreTotal + this.fortuneCount;
        props.put("rnd1", "" + result);
        
        EngineAdaptor engine = (EngineAdaptor)this.game.getHost();
        engine.configure(props, "default", null, true, result, null);
    }

    public final void onNextPressed() {
        ScoreSource host = (ScoreSource) this.game.getHost();
        // With a positive host count, the player waits in the pleaseWait dialog until data action
        // 2 calls updateRank. Otherwise the rank check runs at once and ends in either the rank
        // dialog or sendDefaultResult.
        if (host.getCount() > 0) {
            this.setWaitingForHost(true);
            DialogBox dialog = (DialogBox) this.game.findComponent("dialog");
            dialog.showDialog("pleaseWait", null, true);
        }
        else {
            this.checkRankIncrease();
        }
    }

    public final void advanceBanner() {
        // The board's score is added to the total before branching, so the fourth group's score is
        // counted before the doors open.
        this.puzzleScoreTotal += this.scoreSprite.getNumber();
        // The last group loads no puzzle here. The doors open and onDoorsOpened takes over.
        if (this.currentGroup == 4) {
            this.setFortunesClickable(false);
            this.playSound("WJ_DoorLoop", true);
            this.leftDoor.open();
            this.rightDoor.open();
            return;
        }

        this.unlockInput();
        
        EngineAdaptor engine = (EngineAdaptor)this.game.getHost();
        engine.configure(null, null, null, true, 0, null);

        this.currentGroup++;
        // Example: group 2 becomes 3, and a random puzzle from group_3 loads.
        if (this.currentGroup > 9) {
            this.currentGroup = 0;
        }
        this.loadPuzzle(false);
    }

    public final void closeDoors() {
        // Description images are hidden before the doors close over them. onDoorsClosed stops the
        // loop sound that is started here.
        for (int i = 0; i < bannerSprites.length; i++) {
            this.bannerSprites[i].getTarget().setVisible(false);
        }
        
        this.playSound("WJ_DoorLoop", true);
        this.leftDoor.close();
        this.rightDoor.close();
    }

    public final void playSymbolFade() {
        this.playSound("WJ_symbFade", false);
        // Crossfades from the door symbol to the current group's banner. checkSymbolFade waits for
        // this crossfade to end.
        this.activeBanners[this.currentGroup - 1].setShown(true);
        this.symbolBanner.setShown(false);
    }

    public final void unlockInput() {

        this.inputLocked = false;
        // Clearing inputLocked first lets onData handle actions -4 to -1 again.
        if (this.rankButton != null) {
            this.rankButton.addListener();
        }
        
        this.clearButton.addListener();
        this.undoButton.addListener();
        ((ActionButtonSprite) this.getSprite("submit")).addListener();
        ((ActionButtonSprite) this.getSprite("wordListBtn")).addListener();

        {
	        for (int i = -1; i >= -3; i--) {
	            RollButtonSprite button = this.bonusManager.tileFor(i);
	            if (button != null) {
	                button.addListener();
	            }
	        }
        }
    }

    public final void onRun(Task task) {
        // Only pendingTask is handled here. Each run sets its period to 250 ms, and it keeps
        // polling until no coins are in flight and the tray is idle.
        if (task == this.pendingTask) {
            this.pendingTask.setPeriodMillis(250);
                        
            if (this.bonusManager.countCoinsInFlight() > 0 || this.letterTray.isBusy()) {
                return;
            }
            
            // The task is disposed before the dialog opens, so each endGame call produces at most
            // one dialog.
            this.pendingTask.dispose();
            this.pendingTask = null;

            // A cleared board shows keyEarned with the group number and a loss shows loseGame. Any
            // other endState shows nothing.
            switch (this.endState) {
                case -1: {
                    DialogBox dialog = (DialogBox) this.game.findComponent("dialog");
                    dialog.showDialog("keyEarned", new Integer(this.currentGroup), true);
                    return;
                }
                case -2: {
                	DialogBox dialog = (DialogBox)this.game.findComponent("dialog");
                	dialog.show("loseGame", true);
                }
            }
        }
    }

    /**
     * messageFader's event is addressed with this name, which is how its finished fade reaches
     * perform as "messageBoxFader".
     */
    public final String getActionName() {
        return "game";
    }

    /**
     * Hides every banner and returns them in a new list. pickBanners draws from this list and
     * removes each pick.
     */
    public final ObjectList collectBanners() {
        ObjectList banners = new ObjectList();
        for (int i = 0; i < this.bannerSprites.length; i++) {
            bannerSprites[i].setVisible(false);
            banners.addNode(bannerSprites[i]);
        }
        return banners;
    }

    public final String currentBannerImage() {
        // Finds which built banner is the current group's banner and returns its image name, or
        // null if none matches.
        for (int i = 0; i < this.bannerSprites.length; i++) {
            if (this.activeBanners[this.currentGroup - 1] == this.bannerSprites[i]) {
                return this.bannerImages[i];
            }
        }
        return null;
    }

    public final WordJongBoard getLetterTray(){
        return letterTray;
    }
    
    /**
     * Reads the level from the host on each call instead of storing it.
     */
    public final int getDifficulty(){
        EngineAdaptor engine = (EngineAdaptor) this.game.getHost();
        return engine.getLevel();
    }

    public final BonusManager getBonusManager(){
        return this.bonusManager;
    }
    
    public final WordBoard getBoard(){
        return board;
    }

    public final WordSolver getDictionary(){
        return this.wordList;
    }
    
    public final void onKey(KeyInputEvent k) {
        // No key has any effect while the tray animates.
        if (this.letterTray.isBusy()) {
            return;
        }

        // The u key mirrors the undo command. When nothing can be undone, the key does nothing.
        if (k.getKeyChar() == 'u') {
        	if (this.board.undoMove()) {
            	this.letterTray.submitWord(false);
            	this.playSound("WJ_undo", false);
            	this.resetTiles();
            	this.updateButtons();
            	return;
        	}
        } else if (k.getKeyCode() == KeyEvent.VK_SPACE) {
            // Space submits while the board is not cleared. After a clear, it skips the door
            // animation instead.
            if (this.endState != -1) {
                this.submitWord();
                return;
            }
            
            this.stopSound("WJ_DoorLoop");
            // Each finished door is followed by a call to onDoorsOpened, which acts only once both
            // doors report open.
            if (this.leftDoor.isMoving()) {
                this.leftDoor.finish();
                this.onDoorsOpened();
            }

            if (this.rightDoor.isMoving()) {
                this.rightDoor.finish();
                this.onDoorsOpened();
                return;
            }
        } else if (k.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // Backspace clears a non-empty tray the way the clear command does. The busy check at
            // the top covers the case of an animating tray.
            if (this.letterTray.getTileCount() == 0) {
                return;
            }
            
            this.letterTray.submitWord(false);
            this.playSound("clear", false);
            this.updateButtons();
        }
    }        
                
    public final void stop() {
        super.stop();
        // Undoes the action registration made in the constructor, then releases the tray, the
        // bonuses, the message task and both solvers.
        this.game.unregisterAction(this);
    	this.letterTray.release(this.game);
    	this.bonusManager.release();

    	// messageTask is set to null after it is disposed, so a second stop skips it.
    	if (this.messageTask != null) {
    		this.messageTask.dispose();
    		this.messageTask = null;
    	}
    	
    	this.wordList.reset();
    	this.wordList2.reset();
    }

    public final void setAlive(boolean flag) {
    	if (flag) {
    		// Going alive clears the indices that were set when the game went not alive, then
    		// reposts queued events through game.addEvent. Those events come back to onData later
    		// and are handled instead of queued.
    		this.setIndices(null);
    		super.setAlive(true);
    		
    		ListNode ln = queuedEvents.getHead();
    		ListNode current;
    		
    		while (ln != null) {
    			GameEvent evt = (GameEvent)ln.getValue();
    			this.game.addEvent(evt);
    			
    			// The next node is fetched before the current one is removed, so the removal does
    			// not cut the walk short.
    			current = ln;
    			ln = ln.getNext();
    			
    			queuedEvents.removeNode(current);
    		}
    	} else {
    		this.setIndices(new int[] { 3 });
    		super.setAlive(false);
    	}
    }

    public final WordBoard loadPuzzleBoard(int group, int puzzle, boolean restore) {
        EngineAdaptor engine = (EngineAdaptor)this.game.getHost();
        // An active engine is reconfigured with its flag set to false before a new board loads.
        if (engine.isActive()) {
            engine.configure(null, null, null, false, 0, null);
        }
        
        String[] puzzles = (String[]) this.puzzleScript.getValue("group_" + group, null);
        this.currentPuzzle = puzzle;

        // The index wraps at both ends: with five puzzles, 5 becomes 0 and -1 becomes 4.
        if (this.currentPuzzle > puzzles.length - 1) {
            this.currentPuzzle = 0;
        }
        
        if (this.currentPuzzle < 0) {
            this.currentPuzzle = puzzles.length - 1;
        }
        
        String puzzleName = puzzles[currentPuzzle];
        StructValue puzzleData = this.puzzleScript.getStruct(puzzleName, null);
        
        this.currentGroup = group;
        WordBoard newBoard = null;
        
        // Returns null when the named struct is missing. currentGroup and currentPuzzle are
        // updated either way.
        if (puzzleData != null) {
            newBoard = new WordBoard(puzzleData, this, restore);
        }

        return newBoard;
    }
    
    public final WordBoard loadRandomPuzzleBoard(int group, boolean restore) {
    	EngineAdaptor engine = (EngineAdaptor)this.game.getHost();
    	
        if (engine.isActive()) {
            engine.configure(null, null, null, false, 0, null);
        }

        String[] puzzles = (String[]) this.puzzleScript.getValue("group_" + group,null);
        // Picks an index from 0 to length - 1 and records it in currentPuzzle, so a later
        // reloadPuzzle reloads this same puzzle.
        this.currentPuzzle = this.getGame().getRandom().randomInt(0, puzzles.length - 1);
        String puzzleName = puzzles[this.currentPuzzle];
        StructValue puzzleData = this.puzzleScript.getStruct(puzzleName, null);
        this.currentGroup = group;
        WordBoard newBoard = null;
        
        if (puzzleData != null) {
        	newBoard = new WordBoard(puzzleData, this, restore);
        }
        
        return newBoard;
    }
    
    public final void onMotion(MouseMotionEvent evt){
        if (this.board == null) {
            return;
        }
        
        int x = evt.getX();
        int y = evt.getY();
        WordTile tile = board.tileAt(x, y);

        // A rolling tile is reset when the pointer leaves it for another tile or for empty space.
        if (this.hoveredTile != null && this.hoveredTile.isRolling() && 
            this.hoveredTile != tile) {
            this.hoveredTile.resetRoll();
        }
        
        if (tile != null) {
            this.hoveredTile = tile;
            tile.enterRoll();
        }
    }

    public final void onButtonDown(MouseButtonEvent evt) {
        // game.initialize() runs on every press, even before a board exists.
        this.game.initialize();
        if (this.board == null) {
            return;
        }
        
        if (this.letterTray.isBusy()) {
            return;
        }
        
        if (evt.isLeftDown()) {
			WordTile tile = board.tileAt(evt.getX(), evt.getY());
	        if (tile == null) {	
	            return;
	        }
	
	        // A left click takes a tile only if the tile exists, is enabled and is not blocked,
	        // and the tray has room.
	        if (this.letterTray.isFull() || tile.isBlocked() || !tile.isEnabled()) {
	            return;
	        }
	        
            this.letterTray.onTileClicked(tile);
            // The tile is disabled so it cannot be added twice, and resetTiles lets the board
            // update its tile states.
            tile.setEnabled(false);
            this.resetTiles();
            
            EngineAdaptor engine = (EngineAdaptor)this.game.getHost();
            engine.activate(0);
            this.clearButton.setVisible(true);
            this.undoButton.setVisible(false);
        } else if (evt.isRightDown()) {
            // A right click submits the tray, the same as the submit button.
            this.submitWord();
        }
    }
    
    public final void onButtonUp(MouseButtonEvent buttonUp) {
    }
    
    public final void showMessage(String text, long delay, long duration) {
        // Any running fade is stopped and both sprites go back to full opacity, so a new message
        // replaces one that is still fading.
        this.messageBackgroundFader.setActive(false);
        this.messageBoxBackground.setFade(1.0D);
        this.messageFader.setActive(false);
        this.messageBox.setFade(1.0D);
        this.messageBoxBackground.setBounds(this.messageRect);
        this.messageBoxBackground.setVisible(true);
        this.messageBox.setText(text);
        this.messageBox.setBounds(this.messageRect);
        this.messageBox.setVisible(true);
        // delay becomes messageTask's period and duration becomes the fade length. For example,
        // 2000 and 500 show the text for two seconds and then fade it over half a second.
        this.fadeDuration = duration;
        this.messageTask.setPeriodMillis(delay);
        this.messageTask.start();
    }

    public final void showWordNotFound(String word) {
        // The word is placed between the two script fragments. With fragments "No " and " here",
        // the word "CAT" gives "No CAT here".
        String msg = this.wordNotFound1 + word +  this.wordNotFound2;
        this.showMessage(msg, this.wordNotFoundDuration, this.wordNotFoundFadeDuration);
    }

    public final void pickBanners() {
        ObjectList banners = this.collectBanners();

        // Draws four distinct banners at random, removing each pick from the list. With six
        // banners, the second pick chooses among five. At least four banners must exist.
        for (int i = 0; i < 4; i++) {
            int card = this.game.getRandom().randomInt(0, banners.size() - 1);
            this.activeBanners[i] = (FortuneBanner) banners.valueAt(card);
            this.activeBanners[i].setPosition(this.xyLocs[2 * i], this.xyLocs[2 * i + 1]);
            banners.removeValue(activeBanners[i]);
        }
    }

    public final void reloadPuzzle() {
        this.loadPuzzle(true);
    }

    public final void loadPuzzle(boolean sameIndex) {
        WordBoard newBoard;
        
        // true reloads the current index in the current group, and false picks a random puzzle
        // from that group.
        if (sameIndex) {
            newBoard = this.loadPuzzleBoard(this.currentGroup, this.currentPuzzle, false);
        } 
        else {            
            newBoard = this.loadRandomPuzzleBoard(this.currentGroup, false);
        }
        
        this.startBoard(newBoard);
    }

    public final void resumeOrStart() {
        // A valid save restores the game. Otherwise four fresh banners are drawn and a random
        // puzzle from currentGroup starts.
        if (this.loadSavedGame()) {
            return;
        }
        
        this.pickBanners();
        this.loadPuzzle(false);
    }

    public final void resetScores() {
        this.wildCount = 0;
        this.fortuneCount = 0;
    }

    public final void updateButtons() {
        // Exactly one of clear and undo ends up visible. Undo is shown on frame "U" with a
        // listener while the board has unsaved moves; otherwise clear is shown.
        this.clearButton.setVisible(false);
        this.undoButton.setVisible(true);
        
        if (this.board.hasUnsavedMoves()) {
            this.undoButton.selectFrame("U");
            this.undoButton.addListener();
        } 
        else {
            this.undoButton.setVisible(false);
            this.clearButton.setVisible(true);
        }
    }

    public final boolean isWaitingForHost() {
        return this.waitingForHost;
    }
    
    public final void setWaitingForHost(boolean b){
        this.waitingForHost = b;
    }

    public final void setScore(double s) {
        // The value is truncated to int, and the bounds are applied again after the number
        // changes.
        this.scoreSprite.setValue((int)s);
        this.scoreSprite.setBounds(this.scoreRect);
    }
    
    public final void setCookiesOpaque(boolean b) {
        for (int i = 0; i < fortuneCookies.length; i++) {
            if (b) {
                this.fortuneCookies[i].setFade(1.0D);
            }
            else {
                this.fortuneCookies[i].setFade(0.0D);
            }
        }
        
    }

    /**
     * Adds or removes listeners on all cookies and all statues together.
     */
    public final void setFortunesClickable(boolean b) {
        for (int i = 0; i < this.fortuneCookies.length; i++) {
            if (b) {
                this.fortuneCookies[i].addListener();
            }
            else {
                this.fortuneCookies[i].removeListener();
            }
        }
        
        for (int i = 0; i < this.fortuneStatues.length; i++) {
            if (b) {
                this.fortuneStatues[i].addListener();
            }
            else {
                this.fortuneStatues[i].removeListener();
            }
        }
        
    }

    public final void showNewLetters() {
    	// Undoes the pressed look from the "newletters" command. The button is shown only at level
    	// 0.
    	this.newLettersButton.setUpState();
        EngineAdaptor ge = (EngineAdaptor) this.game.getHost();
        this.newLettersButton.setVisible(ge.getLevel() == 0);
        this.newLettersPanel.setVisible(false);
    }

    public final void incrementWildSpellCount(){
        this.wildSpellCount++;
    }	

    public final void decrementWildSpellCount() {
        this.wildSpellCount--;
    }
    
    public final void startBoard(WordBoard newBoard) {
    	EngineAdaptor engine = (EngineAdaptor)this.game.getHost();
    	// Going not alive first makes data events queue until all the new tiles have been
    	// revealed.
    	engine.clearState();
    	this.setAlive(false);
    	
        Task task = null;
        
        // When there is a previous board, a task hides its tiles one every 10 ms and then releases
        // that board.
        if (this.board != null) {
			task = new Task(this) {
				final ObjectList remaining;
				final WordBoard oldBoard;
				
				final WordJongGame this_;
				
				public void onRun(Task task) {
					WordTile tile = (WordTile)this.remaining.popValue();
					if (tile != null) {
						tile.setVisible(false);
					} else {
						this.stop();
						oldBoard.release();
					}
				}
				
				{
					this_ = WordJongGame.this;
					
					remaining = this_.board.collectAllTiles(null);
					this.oldBoard = this_.board; 
				}
			};
			task.setPeriodMillis(10);
        }
        
        // Banners from the current group onward are hidden and sent back to their resting spots,
        // while earlier ones keep their state. With currentGroup 3, only indices 2 and 3 are
        // reset.
        for (int i = this.currentGroup - 1; i < 4; i++) {
            this.activeBanners[i].setVisible(false);
            this.activeBanners[i].getTarget().setVisible(false);
            this.activeBanners[i].setPosition(this.xyLocs[2 * i], this.xyLocs[2 * i + 1]);
        }

        // The door symbol takes the frame of the current group's banner, at full opacity.
        this.symbolBanner.setFrame(this.activeBanners[this.currentGroup - 1].getFrame());
        this.symbolBanner.setFade(1.0D);
        this.symbolBanner.setVisible(true);

        this.board = newBoard;
        this.letterTray.loadPuzzle(this.currentGroup, this.currentPuzzle);

        this.wordsSpelled = 0;
        this.wildSpellCount = 0;
        this.longWordCount = 0;
        this.veryLongWordCount = 0;
        this.superLongWordCount = 0;

        // endState returns to -2. The word statistics, score, gameScoreCount, wildCount and
        // fortuneCount all restart for the new board.
        this.endState = -2;
        this.setScore(0.0D);
        this.gameScoreCount = 0;
        this.resetScores();
        this.updateButtons();
        
        // Disposing the pending end task stops an earlier board's dialog from appearing over this
        // board.
        if (this.pendingTask != null) {
        	this.pendingTask.dispose();
            this.pendingTask = null;
        }

        // New tiles start hidden so that the build task can reveal them.
        ObjectList tiles = this.board.collectAllTiles(null);
        for (ListNode l = tiles.getHead(); l != null; l = l.getNext()) {
            WordTile wordtile = (WordTile) l.getValue();
            wordtile.setVisible(false);
        }

		Task hideTask = task;
        // The build task plays the build sound on its first run, then shows one tile every 10 ms.
        // Once all tiles are shown, it goes alive and disposes the hide task.
        task = new Task(this) {
			private boolean built;
			final ObjectList remaining;
			private final Task previous;

            final WordJongGame this_;

            public void onRun(Task task) {
				if (!built) {
					built = true;
					this_.playSound("WJ_buildPuzzle", false);
				}
                this.setPeriodMillis(10);
                ListNode l = remaining.getHead();
                
                if (l != null) {
                    WordTile wordtile = (WordTile) l.getValue();
                    wordtile.setVisible(true);
                    remaining.removeNode(l);
                } else {
                    this_.setAlive(true);
                    this.dispose();
                    
                    if (this.previous != null) {
                    	this.previous.dispose();
                    }
                }
            }

			{
				built = false;
				
				this_ = WordJongGame.this;
				
				this.remaining = tiles;
				this.previous = hideTask;
			}
        };
        
        // When there is a previous board, the build task becomes the hide task's successor and
        // runs after it. Otherwise the build task starts at once.
        if (hideTask != null) {
        	hideTask.setSuccessor(task);
	        hideTask.start();
        } else {
        	task.start();
        }

        // These resets run immediately, while the animations above are still in progress.
        this.resetTiles();
        this.showNewLetters();
        this.leftDoor.reset();
        this.rightDoor.reset();
        this.setFortunesClickable(false);
        this.setCookiesOpaque(false);
        this.cookieSprite.onRelease();
    }

    public final void showCookies() {
        for (int i = 0; i < this.fortuneCookies.length; i++) {
            // Stops any fade in progress and leaves each cookie fully opaque.
            this.fortuneCookies[i].stopFade();
            this.fortuneCookies[i].setFade(1.0D);
        }
        
    }

    public final void resetTiles() {
    	// Does nothing before the first board exists.
    	if (this.board != null) {
    		this.board.updateTileStates();
    	}
    }

    public final void refreshRankIcon() {
        if (this.rankButton == null) {
            return;
        }
        
        // The same rank image is used for both button images.
        PixelImage img = game.getResourceLoader().getImageArray(rankProgress.getImage());
        this.rankButton.setImagesNoRoll(img, img);
        if (this.rankBox != null) {
            this.rankButton.setBounds(this.rankBox);
        }
    }

    public final void updateRank(int numWins, String rankName, int progress, boolean levelUp) {
        this.rankProgress.setRank(numWins, rankName, progress);
        this.rankProgress.setComplete(levelUp);
        // The rank button is created the first time numWins is above zero. Later calls reuse it.
        if (numWins > 0 && this.rankButton == null) {
            StructValue rankButtonScript = this.script.requireStruct("rankBtn");
            this.rankButton = new ActionButtonSprite(true, this);
            this.rankButton.configure(rankButtonScript);
            this.refreshRankIcon();
        }
    }

    private final void checkWordSubmit() {
        // Runs after a word is committed and decides whether play goes on. activeCount counts the
        // active bonuses plus one for a busy tray.
        NodeList freeTiles = board.collectFreeTiles(null);
        String tiles = board.encodeTiles();
        int activeCount = this.bonusManager.countActive();
        if (this.letterTray.isBusy()) {
            activeCount++;
        }
        
        // An empty tile string means the board is cleared. Input is locked, and a task checks
        // every 100 ms until nothing is moving and the tray is idle, then scatters the bonuses and
        // ends with endGame(-1).
        if (tiles.length() == 0) {
            this.lockInput();
            new Task(this) {
            	final WordJongGame this_;
            	
                public void onInit() {
                    this.setPeriodMillis(100);
					this.start();
                }
                
                public void onRun(Task t) {
                    if (this_.bonusManager.countMoving() > 0 ||
						this_.letterTray.isBusy()) {
                        return;
                    }
                    
					this.dispose();
					this_.bonusManager.scatterBonuses();                    
                	this_.endGame(-1);
                }
                
                {
                    this_ = WordJongGame.this;
                }
            };
            return;
        }
        
        // With two or more helpers active, the round continues without a solver search.
        if (activeCount >= 2) {
            return;
        }
        
        // Fewer than two free tiles plus helpers is a loss. One free tile and no helper gives 1,
        // which loses, while one free tile and one helper gives 2, so play continues.
        if (freeTiles.size() + activeCount < 2) {
            endGame(-2);
            return;
        }

        // no vowel left on the board and nothing active that could help
        if ((tiles.indexOf("A") == -1) && (tiles.indexOf("E") == -1) && (tiles.indexOf("I") == -1) && (tiles.indexOf("O") == -1) && (tiles.indexOf("U") == -1) && (tiles.indexOf("Y") == -1) && (activeCount == 0)) {
            endGame(-2);
            return;
        }
                        	
        // Otherwise wordList searches the board and its result arrives in onData. For example,
        // "BCDK" with no helper was stopped above as having no vowel, while "BCDA" reaches this
        // search.
        wordList.start(board, true);
    }
	
	private final boolean loadSavedGame() {
		// Save data is a comma-separated string: version (must be 8), difficulty, group, puzzle
		// number, in-progress flag, then four banner indices. For example, "8,1,2,5,1,3,0,4,1"
		// sets level 1, resumes puzzle 5 of group 2 and uses banners 3, 0, 4 and 1.
		int documentVersion = 0;
		int diff = 0;
		int puzzleSet = 0;
		int puzzleNumber = 0;
		int inProgress = 0;
		int groupNum = -1;
		String config = null;

		EngineAdaptor ga = (EngineAdaptor)this.game.getHost();
		// Null or empty save data returns false, so resumeOrStart starts a fresh game.
		if ((config = ga.getSaveData()) != null && config.length() != 0) {
			Tokenizer t = new Tokenizer();
			t.reset();
			t.addDelimiter(",", false);
			t.setInput(config);

			try {
				documentVersion = Integer.parseInt(t.nextToken());
				// A version other than 8 is rejected without logging. Each parse failure logs the
				// raw string and returns false.
				if (documentVersion != 8) {
					return false;
				}
			}
			catch (Exception e) {
				DebugLog.print("Word Jong parsed invalid save game: " + config);
				DebugLog.print("Failed to parse version.");
				return false;
			}

			try {
				diff = Integer.parseInt(t.nextToken());
			}
			catch (Exception e) {
				DebugLog.print("Word Jong parsed invalid save game: " + config);
				DebugLog.print("Failed to parse difficulty.");
				return false;
			}

			try {
				puzzleSet = Integer.parseInt(t.nextToken());
			}
			catch (Exception e) {
				DebugLog.print("Word Jong parsed invalid save game: " + config);
				DebugLog.print("Failed to parse puzzle group.");
				return false;
			}

			try {
				puzzleNumber = Integer.parseInt(t.nextToken());
			}
			catch (Exception e) {
				DebugLog.print("Word Jong parsed invalid save game: " + config);
				DebugLog.print("Failed to parse puzzle number.");
				return false;
			}

			try {
				inProgress = Integer.parseInt(t.nextToken());
				// groupNum changes from -1 to 0 only here, so the banner error message names the
				// slot that failed.
				groupNum = 0;
			}
			catch (Exception e) {
				DebugLog.print("Word Jong parsed invalid save game: " + config);
				DebugLog.print("Failed to parse progress flag.");
				return false;
			}

			try { 
				for (; groupNum < 4; groupNum++) {
					this.activeBanners[groupNum] = this.bannerSprites[Integer.parseInt(t.nextToken())];
					this.activeBanners[groupNum].setPosition(this.xyLocs[2 * groupNum + 0], this.xyLocs[2 * groupNum + 1]);
				}
			}
			catch (Exception e) {
				DebugLog.print("Word Jong parsed invalid save game: " + config);
				DebugLog.print("Failed to parse banner order " + groupNum);
				return false;
			}
			
			WordBoard newBoard;
			((EngineAdaptor)this.game.getHost()).setLevel(diff);
			
			// A game in progress reloads the exact saved puzzle. Otherwise play moves to the next
			// group on a random puzzle, wrapping past 4 to 1, so group 4 not in progress becomes
			// group 1.
			if (inProgress == 1) {
				this.currentGroup = puzzleSet;
				this.currentPuzzle = puzzleNumber;
				newBoard = this.loadPuzzleBoard(puzzleSet, puzzleNumber, false);
			} else {
				this.currentGroup = puzzleSet + 1;

				if (this.currentGroup > 4) {
					this.currentGroup = 1;
				}

				newBoard = this.loadRandomPuzzleBoard(this.currentGroup, false);
			}
			
			// Releasing the old board and setting the field to null here makes startBoard skip its
			// hide animation.
			if (this.board != null) {
				this.board.release();
				this.board = null;
			}
			
			this.startBoard(newBoard);
			int i = 0;
			
			// Banners for groups already passed are shown and the rest are hidden. With
			// currentGroup 3, indices 0 and 1 are shown.
			for (i = 0; i < this.currentGroup - 1; i++) {
				this.activeBanners[i].setVisible(true);
			}
			
			for (; i < 4; i++) {
				this.activeBanners[i].setVisible(false);
			}
			
			return true;
		}

		return false;
	}
	
	private final void endGame(int endState) {
		// Stores the outcome for onRun and replaces any earlier pending task. The new task polls
		// at a 1000 ms period until onRun shortens it.
		this.endState = endState;

		if (this.pendingTask != null) {
			this.pendingTask.dispose();
			this.pendingTask = null;
		}

		// The task is built with this game as both arguments, and onRun in this class compares its
		// task argument with pendingTask.
		this.pendingTask = new Task(this, this);
		this.pendingTask.setPeriodMillis(1000);
		this.pendingTask.start();
	}
	
    public final void revertWordCounts(int prev) {
        // Undoes one submitWord tally for a word of length prev, using the same thresholds. prev 6
        // lowers wordsSpelled, longWordCount and veryLongWordCount but not superLongWordCount.
        this.wordsSpelled--;
        if (prev >= 5) {
            this.longWordCount--;
        }
        
        if (prev >= 6) {
            this.veryLongWordCount--;
        }
        
        if (prev >= 7) {
            this.superLongWordCount--;
        }
    }
	
	/**
	 * Checks the tray word against both word lists, then either counts it
	 * and submits it or rejects it with a buzz.
	 */
	private final void submitWord() {
        if (this.letterTray.getTileCount() > 0) {
            // The second check uses wordList2 with its flag set to true, and it runs only if the
            // first check fails.
            if ((!this.letterTray.trySubmitWord(this.wordList, false)) 
					&& (!this.letterTray.trySubmitWord(this.wordList2, true))) {
            	this.letterTray.submitWord(false);
                this.playSound("buzz", false);
                this.updateButtons();
            } else {
    			// The length comes from the tray's string form. The thresholds are cumulative, so
    			// a 7-letter word raises all three long counters and a 4-letter word raises only
    			// wordsSpelled.
    			int size = this.letterTray.toString().length();
    			
    	        this.wordsSpelled++;
    	        if (size >= 5) {
    	        	this.longWordCount++;
    	        }

    	        if (size >= 6) {
    	        	this.veryLongWordCount++;
    	        }

    	        if (size >= 7) {
    	        	this.superLongWordCount++;
    	        }
    	        
                // The word is committed before checkWordSubmit, which counts a busy tray (a
                // butterfly in flight) as one active helper.
                this.letterTray.submitWord(true);
                this.updateButtons();
                this.checkWordSubmit();
            }
        }
	}
}
