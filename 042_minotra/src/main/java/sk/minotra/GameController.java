/*
 * Runs a three-reel fruit-machine screen. buildScene assembles one Scene of widgets tagged with
 * numeric ids: buttons, reels, spin effects, wagons, lamps, a score display and message slots.
 * Every later decision looks those widgets up again by id. onEvent first handles per-frame scene
 * updates and spin-effect animation events, then passes every event on to dispatchEvent, which
 * reacts to button presses, key shortcuts and focus moves. Game rules sit behind the static
 * GameState and TrailState fields; this class moves TrailState.state between numbered states,
 * times them with frame counters, and mirrors the results onto widget visibility and slot content.
 */
package sk.minotra;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.storage.RecordStorage;
import sk.minotra.ui.Container;
import sk.minotra.ui.Element;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Scene;
import sk.minotra.ui.Screen;
import sk.minotra.ui.Widget;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.render.ImageRenderer;
import sk.minotra.ui.render.SceneRenderer;
import sk.minotra.ui.render.TextRenderer;
import sk.minotra.ui.resource.BitmapFont;
import sk.minotra.ui.resource.TextResources;

/**
 * Registered as the action and animation listener of the scene, the footer, the buttons, the reels
 * and the spin effects, so all of their events come through onEvent.
 */
public final class GameController implements EventListener {
  /**
   * Text table loaded from the "/g.csr" resource; getText reads from it.
   */
  private TextResources resources;
  private Screen screen;
  private GameHost host;
  /**
   * Stays null until setFeedback is called, and every sound call checks for null first, so the
   * game runs silently without it.
   */
  private Feedback feedback = null;
  /**
   * Seeded from the clock when the class loads and shared by all instances; nextRandom is its only
   * reader.
   */
  private static Random random = new Random(System.currentTimeMillis());
  /**
   * Replaced by each constructor call; the static helpers and the stores all read whichever
   * instance was created last.
   */
  private static GameState gameState;
  /**
   * While positive, the frame update does nothing but count it down, which freezes buttons, states
   * and repaints. It is set to 10 when the last spin effect ends and when a spin is pressed in
   * state 17.
   */
  private static int delayFrames;
  /**
   * Normal background; bgImage2 replaces it while the trail is active or a slot message is shown.
   */
  private static Image bgImage;
  private static Image bgImage2;
  /**
   * These images load lazily inside buildScene and are kept in static fields, so a rebuilt scene
   * reuses them instead of reading the resources again.
   */
  private static Image footerImage;
  private static Image spinButtonImage;
  private static Image collectButtonImage;
  private static Image holdButtonImage;
  private static Image handImage;
  /**
   * Used only for its frame size, which sets the bounds of the reels, and as the content of the
   * three spin effects.
   */
  private static Sprite reelSprite;
  private static Sprite fruitSprite;
  private static Sprite coinSprite;
  private static Image wagon1Image;
  private static Image wagon2Image;
  private static Image wagon3Image;
  private static Image wagon4Image;
  private static Image wagon5Image;
  private static Image wagon6Image;
  private static Image wagon7Image;
  private static Image wagon8Image;
  private static Image wagon9Image;
  private static Image bankRobImage;
  private static Image goldFeverImage;
  private static Image questionImage;
  private static Image useNudgeImage;
  private static Image goldRushImage;
  private static Image hiLoImage;
  private static Image p1NudgeImage;
  private static Image p2MonImage;
  private static Image strikeImage;
  private static Image p1MonImage;
  private static Image reverseImage;
  private static Image p2NudgeImage;
  private static Image p5MonImage;
  private static Image scoreImage;
  private static Image nudgeImage;
  private static Image fontImage;
  /**
   * Images keyed by resource path. Each state that uses it fills it only while it is empty, and
   * the frame update empties it, followed by System.gc, whenever it clears the message slots.
   */
  private static Hashtable frameCache;
  /**
   * Layout rectangles for the score display, nudge counter and message slot, in pixels; the static
   * block at the end gives their values.
   */
  private static int scoreX;
  private static int scoreY;
  private static int scoreWidth;
  private static int scoreHeight;
  private static int nudgeX;
  private static int nudgeY;
  private static int nudgeWidth;
  private static int nudgeHeight;
  private static int slotX;
  private static int slotY;
  private static int slotWidth;
  private static int slotHeight;
  /**
   * Passed as both padding arguments of every BitmapFont built in buildScene.
   */
  private static int digitPadding;
  /**
   * Paired by index with digitWidths; a font built from these arrays can draw only the ten digits.
   */
  private static char[] digitChars;
  /**
   * Paired by index with symbolWidths (14 entries each). Adds 'x', '?', '+' and the pound sign, so
   * the slot font can draw strings such as "3x", "+1" or "£5".
   */
  private static char[] symbolChars;
  private static short[] digitWidths;
  private static short[] symbolWidths;
  /**
   * One ImageRenderer shared by the footer, hand cursor, buttons, wagons and lamps; the
   * constructor sets its foreground and background to -1.
   */
  private ImageRenderer eventHandler;
  /**
   * Both stores are created only in the constructor, so the static save and load helpers need an
   * instance to have been built first.
   */
  private static RecordStorage gameStore;
  private static RecordStorage trailStore;
  
  public GameController(MIDlet midlet, Screen screen, GameHost host) {
    this.eventHandler = new ImageRenderer();
    this.screen = screen;
    this.host = host;
    // gameState has to exist before gameStore is created, because the store is handed that object
    // to persist.
    gameState = new GameState(this);
    this.resources = new TextResources(midlet, "/g.csr");
    this.eventHandler.setForeground(-1);
    this.eventHandler.setBackground(-1);
    // Each store gets its own key: game.conf holds gameState and trail.conf holds a new
    // TrailState.
    gameStore = new RecordStorage("game.conf", gameState);
    trailStore = new RecordStorage("trail.conf", new TrailState());
  }
  
  public final void setFeedback(Feedback feedback) {
    this.feedback = feedback;
  }
  
  /**
   * True only when both stores exist; one saved file on its own does not count as a saved game.
   */
  public static boolean hasSavedGame() {
    if(gameStore.exists() && trailStore.exists()) {
      return true;
    }
    return false;
  }
  
  public final String getText(int n) {
    return this.resources.getText(n);
  }
  
  /**
   * If a store fails to load, it is cleared and loaded once more; the result of that second
   * attempt is not checked.
   */
  public static void loadStores() {
    if(!gameStore.load()) {
      gameStore.clear();
      gameStore.load();
    }
    if(!trailStore.load()) {
      trailStore.clear();
      trailStore.load();
    }
  }
  
  /**
   * Clears both persisted stores before resetting the in-memory state. Zeroing delayFrames keeps
   * the next scene from starting frozen.
   */
  public static void resetGame() {
    gameStore.clear();
    trailStore.clear();
    gameState.reset();
    delayFrames = 0;
  }
  
  public static void saveGame() {
    gameStore.save();
    trailStore.save();
  }
  
  /**
   * Returns null when the resource is missing or cannot be decoded, because every Throwable is
   * swallowed. Callers in buildScene call getWidth on the result straight away.
   */
  private static Image loadImage(String path) {
    Image image = null;
    try {
      image = Image.createImage(path);
    } catch(Throwable ex) {
    }
    return image;
  }
  
  /**
   * Cuts the image into n equal frames across its width, each frame as tall as the image. For
   * example, an image 150 pixels wide with n of 3 gives 50-pixel frames. Any exception, such as a
   * null image, makes the method return null.
   */
  private static Sprite createSprite(Image image, int n, int n2) {
    Object spriteObj = null;
    try {
      int w = image.getWidth()/n;
      int h = image.getHeight();
      spriteObj = new Sprite(image, w, h);
    } catch(Exception e) {
    }
    return (Sprite)spriteObj;
  }
  
  /**
   * Builds the game scene from scratch. The widget ids it assigns are 1 for the scene, 2 footer, 3
   * spin, 4 collect, 5-7 reels, 8-10 spin effects, 11-13 hold buttons, 14 score, 15 nudge count,
   * 16 hand cursor, 17-18 message slots, 19 background, 101-109 wagons and 201-214 lamps. Lamps
   * and wagons are synced with the game state at the end.
   */
  public final Scene buildScene() {
    SceneRenderer gameEventHandler = new SceneRenderer();
    Scene scene = new Scene(gameEventHandler, this.screen.getTheme().getFont());
    scene.setId(1);
    scene.setBounds(new Rect(0, 0, Screen.width, Screen.height));
    // The scene id 1 routes its action and animation events to onEvent, where the frame-update and
    // key-shortcut branches test for that id.
    scene.setActionListener(this);
    scene.setAnimationListener(this);
    Widget background = new Widget(new BackgroundRenderer(), false);
    background.setId(19);
    if(bgImage == null) {
      bgImage = loadImage("/gameBg.png");
    }
    if(bgImage2 == null) {
      bgImage2 = loadImage("/gameBg2.png");
    }
    background.setContent(bgImage);
    // The background takes whatever bounds the scene renderer reports for the scene, rather than
    // the fixed screen rectangle given to the scene itself.
    background.setBounds(gameEventHandler.getBounds(scene));
    Widget footer = new Widget(this.eventHandler, false);
    footer.setId(2);
    if(footerImage == null) {
      footerImage = loadImage("/gameFk.png");
    }
    footer.setContent(footerImage);
    // Anchors the footer to the bottom-right corner by subtracting the image size from the screen
    // size.
    footer.setBounds(new Rect(Screen.width - footerImage.getWidth(), Screen.height - footerImage.getHeight(), footerImage.getWidth(), footerImage.getHeight()));
    footer.setActionListener(this);
    if(fontImage == null) {
      fontImage = loadImage("/gFontDisp.png");
    }
    // The symbol font draws the message slots; the score and nudge displays below use separate
    // digit-only fonts.
    BitmapFont symbolFont = new BitmapFont(fontImage, symbolChars, symbolWidths, digitPadding, digitPadding);
    TextRenderer slotRenderer = new TextRenderer();
    slotRenderer.setFont(symbolFont);
    slotRenderer.setColor(-1);
    // Both message slots share one TextRenderer and start empty with full slot bounds;
    // setSlotContent later moves and resizes them to split the slot.
    Widget slotTop = new Widget(slotRenderer, false);
    slotTop.setId(17);
    slotTop.setBounds(new Rect(slotX, slotY, slotWidth, slotHeight));
    slotTop.setContent((Object)null);
    Widget slotBottom = new Widget(slotRenderer, false);
    slotBottom.setId(18);
    slotBottom.setBounds(new Rect(slotX, slotY, slotWidth, slotHeight));
    slotBottom.setContent((Object)null);
    // The hand cursor gets no bounds here; the scene's type-13 event in dispatchEvent places it
    // next to the focused widget.
    Widget handCursor = new Widget(this.eventHandler, false);
    if(handImage == null) {
      handImage = loadImage("/hand.png");
    }
    handCursor.setId(16);
    handCursor.setContent(handImage);
    scene.setFooter(footer);
    scene.add(background);
    // globalArea, reelArea, wagonArea, lampArea, scoreArea and nudgeArea all refer to the same
    // scene, so every widget ends up in one flat container.
    Container globalArea = scene;
    GameController controller = this;
    ImageRenderer eventHandler = controller.eventHandler;
    Button button = new Button(eventHandler);
    button.setId(3);
    if(spinButtonImage == null) {
      spinButtonImage = loadImage("/bSpin.png");
    }
    button.setContent(spinButtonImage);
    button.setBounds(new Rect(4, 172, spinButtonImage.getWidth(), spinButtonImage.getHeight()));
    // Buttons start hidden; once the machine is idle, the frame update shows them or toggles their
    // visibility every frame, which makes them blink.
    button.setVisible(false);
    button.setActionListener(controller);
    Button collectButton = new Button(eventHandler);
    collectButton.setId(4);
    if(collectButtonImage == null) {
      collectButtonImage = loadImage("/bCollect.png");
    }
    collectButton.setContent(collectButtonImage);
    collectButton.setBounds(new Rect(49, 172, collectButtonImage.getWidth(), collectButtonImage.getHeight()));
    collectButton.setVisible(false);
    collectButton.setActionListener(controller);
    Button holdButton1 = new Button(eventHandler);
    holdButton1.setId(11);
    if(holdButtonImage == null) {
      holdButtonImage = loadImage("/bHold.png");
    }
    holdButton1.setContent(holdButtonImage);
    holdButton1.setBounds(new Rect(5, 131, holdButtonImage.getWidth(), holdButtonImage.getHeight()));
    holdButton1.setVisible(false);
    holdButton1.setActionListener(controller);
    Button holdButton2 = new Button(eventHandler);
    holdButton2.setId(12);
    holdButton2.setContent(holdButtonImage);
    holdButton2.setBounds(new Rect(61, 131, holdButtonImage.getWidth(), holdButtonImage.getHeight()));
    holdButton2.setVisible(false);
    holdButton2.setActionListener(controller);
    Button holdButton3 = new Button(eventHandler);
    holdButton3.setId(13);
    holdButton3.setContent(holdButtonImage);
    holdButton3.setBounds(new Rect(117, 131, holdButtonImage.getWidth(), holdButtonImage.getHeight()));
    holdButton3.setVisible(false);
    holdButton3.setActionListener(controller);
    globalArea.add(button);
    globalArea.add(collectButton);
    globalArea.add(holdButton1);
    globalArea.add(holdButton2);
    globalArea.add(holdButton3);
    Container reelArea = scene;
    GameController controller2 = this;
    // reel.png is cut into 3 frames, fruits.png into 9 and coins.png into 3; the fruit and coin
    // sprites go to the shared ReelRenderer.
    if(reelSprite == null) {
      reelSprite = createSprite(loadImage("/reel.png"), 3, 1);
    }
    if(fruitSprite == null) {
      fruitSprite = createSprite(loadImage("/fruits.png"), 9, 1);
    }
    if(coinSprite == null) {
      coinSprite = createSprite(loadImage("/coins.png"), 3, 1);
    }
    ReelRenderer drawingHandler = new ReelRenderer();
    drawingHandler.setSymbolSprite(fruitSprite);
    drawingHandler.setCoinSprite(coinSprite);
    Element reel1 = new Widget(drawingHandler, false);
    reel1.setId(5);
    // Each reel's content is two arrays from gameState: that reel's symbols and its offsets. They
    // are rebuilt the same way after a nudge or when a spin effect ends.
    reel1.setSymbols(new int[][]{gameState.getReelSymbols(0), gameState.getReelOffsets(0)});
    // On a Sprite, Layer.getWidth gives one frame's width, so each reel is one reel.png frame
    // wide; the reels sit at x 5, 61 and 117.
    reel1.setBounds(new Rect(5, 45, ((Layer)reelSprite).getWidth(), ((Layer)reelSprite).getHeight()));
    reel1.setAnimationListener(controller2);
    Element reel2 = new Widget(drawingHandler, false);
    reel2.setId(6);
    reel2.setSymbols(new int[][]{gameState.getReelSymbols(1), gameState.getReelOffsets(1)});
    reel2.setBounds(new Rect(61, 45, ((Layer)reelSprite).getWidth(), ((Layer)reelSprite).getHeight()));
    reel2.setAnimationListener(controller2);
    Element reel3 = new Widget(drawingHandler, false);
    reel3.setId(7);
    reel3.setSymbols(new int[][]{gameState.getReelSymbols(2), gameState.getReelOffsets(2)});
    reel3.setBounds(new Rect(117, 45, ((Layer)reelSprite).getWidth(), ((Layer)reelSprite).getHeight()));
    reel3.setAnimationListener(controller2);
    // The spin effects overlay the reels with the same bounds and share one SpinRenderer; onEvent
    // recognises them by that renderer class. Each starts hidden with its own duration.
    SpinRenderer reelRenderer = new SpinRenderer();
    Widget reelEffect1 = new Widget(reelRenderer, false);
    reelEffect1.setId(8);
    reelEffect1.setContent(reelSprite);
    reelEffect1.setBounds(new Rect(5, 45, ((Layer)reelSprite).getWidth(), ((Layer)reelSprite).getHeight()));
    reelEffect1.setVisible(false);
    reelEffect1.setDuration(new Integer(SpinRenderer.firstReelTime));
    reelEffect1.setAnimationListener(controller2);
    Widget reelEffect2 = new Widget(reelRenderer, false);
    reelEffect2.setId(9);
    reelEffect2.setContent(reelSprite);
    reelEffect2.setBounds(new Rect(61, 45, ((Layer)reelSprite).getWidth(), ((Layer)reelSprite).getHeight()));
    reelEffect2.setVisible(false);
    reelEffect2.setDuration(new Integer(SpinRenderer.secondReelTime));
    reelEffect2.setAnimationListener(controller2);
    Widget reelEffect3 = new Widget(reelRenderer, false);
    reelEffect3.setId(10);
    reelEffect3.setContent(reelSprite);
    reelEffect3.setBounds(new Rect(117, 45, ((Layer)reelSprite).getWidth(), ((Layer)reelSprite).getHeight()));
    reelEffect3.setVisible(false);
    reelEffect3.setDuration(new Integer(SpinRenderer.thirdReelTime));
    reelEffect3.setAnimationListener(controller2);
    reelArea.add(reel1);
    reelArea.add(reel2);
    reelArea.add(reel3);
    reelArea.add(reelEffect1);
    reelArea.add(reelEffect2);
    reelArea.add(reelEffect3);
    Container wagonArea = scene;
    GameController controller3 = this;
    if(wagon1Image == null) {
      wagon1Image = loadImage("/wagon1.png");
    }
    if(wagon2Image == null) {
      wagon2Image = loadImage("/wagon2.png");
    }
    if(wagon3Image == null) {
      wagon3Image = loadImage("/wagon3.png");
    }
    if(wagon4Image == null) {
      wagon4Image = loadImage("/wagon4.png");
    }
    if(wagon5Image == null) {
      wagon5Image = loadImage("/wagon5.png");
    }
    if(wagon6Image == null) {
      wagon6Image = loadImage("/wagon6.png");
    }
    if(wagon7Image == null) {
      wagon7Image = loadImage("/wagon7.png");
    }
    if(wagon8Image == null) {
      wagon8Image = loadImage("/wagon8.png");
    }
    if(wagon9Image == null) {
      wagon9Image = loadImage("/wagon9.png");
    }
    // Wagons 101-104 form the lower row, left to right, and 105-109 the upper row, right to left.
    // updateWagons reveals them in id order, so the trail appears to wind across and back.
    Widget wagon1 = new Widget(controller3.eventHandler, false);
    wagon1.setId(101);
    wagon1.setContent(wagon1Image);
    wagon1.setBounds(new Rect(70, 21, wagon1Image.getWidth(), wagon1Image.getHeight()));
    wagon1.setVisible(false);
    Widget wagon2 = new Widget(controller3.eventHandler, false);
    wagon2.setId(102);
    wagon2.setContent(wagon2Image);
    wagon2.setBounds(new Rect(97, 21, wagon2Image.getWidth(), wagon2Image.getHeight()));
    wagon2.setVisible(false);
    Widget wagon3 = new Widget(controller3.eventHandler, false);
    wagon3.setId(103);
    wagon3.setContent(wagon3Image);
    wagon3.setBounds(new Rect(124, 21, wagon3Image.getWidth(), wagon3Image.getHeight()));
    wagon3.setVisible(false);
    Widget wagon4 = new Widget(controller3.eventHandler, false);
    wagon4.setId(104);
    wagon4.setContent(wagon4Image);
    wagon4.setBounds(new Rect(151, 21, wagon4Image.getWidth(), wagon4Image.getHeight()));
    wagon4.setVisible(false);
    Widget wagon5 = new Widget(controller3.eventHandler, false);
    wagon5.setId(105);
    wagon5.setContent(wagon5Image);
    wagon5.setBounds(new Rect(138, 1, wagon5Image.getWidth(), wagon5Image.getHeight()));
    wagon5.setVisible(false);
    Widget wagon6 = new Widget(controller3.eventHandler, false);
    wagon6.setId(106);
    wagon6.setContent(wagon6Image);
    wagon6.setBounds(new Rect(111, 1, wagon6Image.getWidth(), wagon6Image.getHeight()));
    wagon6.setVisible(false);
    Widget wagon7 = new Widget(controller3.eventHandler, false);
    wagon7.setId(107);
    wagon7.setContent(wagon7Image);
    wagon7.setBounds(new Rect(82, 1, wagon7Image.getWidth(), wagon7Image.getHeight()));
    wagon7.setVisible(false);
    Widget wagon8 = new Widget(controller3.eventHandler, false);
    wagon8.setId(108);
    wagon8.setContent(wagon8Image);
    wagon8.setBounds(new Rect(55, 1, wagon8Image.getWidth(), wagon8Image.getHeight()));
    wagon8.setVisible(false);
    Widget wagon9 = new Widget(controller3.eventHandler, false);
    wagon9.setId(109);
    wagon9.setContent(wagon9Image);
    wagon9.setBounds(new Rect(28, 1, wagon9Image.getWidth(), wagon9Image.getHeight()));
    wagon9.setVisible(false);
    wagonArea.add(wagon1);
    wagonArea.add(wagon2);
    wagonArea.add(wagon3);
    wagonArea.add(wagon4);
    wagonArea.add(wagon5);
    wagonArea.add(wagon6);
    wagonArea.add(wagon7);
    wagonArea.add(wagon8);
    wagonArea.add(wagon9);
    Container lampArea = scene;
    GameController controller4 = this;
    if(bankRobImage == null) {
      bankRobImage = loadImage("/bBankRob.png");
    }
    if(goldFeverImage == null) {
      goldFeverImage = loadImage("/bGoldFev.png");
    }
    if(questionImage == null) {
      questionImage = loadImage("/bQuestion.png");
    }
    if(useNudgeImage == null) {
      useNudgeImage = loadImage("/bUseNud.png");
    }
    if(goldRushImage == null) {
      goldRushImage = loadImage("/bGoldRush.png");
    }
    if(hiLoImage == null) {
      hiLoImage = loadImage("/bHiLo.png");
    }
    if(p1NudgeImage == null) {
      p1NudgeImage = loadImage("/bP1Nud.png");
    }
    if(p2MonImage == null) {
      p2MonImage = loadImage("/bP2Mon.png");
    }
    if(strikeImage == null) {
      strikeImage = loadImage("/bStrike.png");
    }
    if(p1MonImage == null) {
      p1MonImage = loadImage("/bP1Mon.png");
    }
    if(reverseImage == null) {
      reverseImage = loadImage("/bRever.png");
    }
    if(p2NudgeImage == null) {
      p2NudgeImage = loadImage("/bP2Nud.png");
    }
    if(p5MonImage == null) {
      p5MonImage = loadImage("/bP5Mon.png");
    }
    // Lamp ids do not follow creation order: lamps 8-14 take ids 201-207 and lamps 1-7 take ids
    // 208-214. updateLamps lights id 201 plus the trail index, so index 0 lights the lamp at (133,
    // 92) and index 13 lights the one at (133, 34).
    Widget lamp1 = new Widget(controller4.eventHandler, false);
    lamp1.setId(208);
    lamp1.setContent(bankRobImage);
    lamp1.setBounds(new Rect(13, 5, bankRobImage.getWidth(), bankRobImage.getHeight()));
    lamp1.setVisible(false);
    Widget lamp2 = new Widget(controller4.eventHandler, false);
    lamp2.setId(209);
    lamp2.setContent(goldFeverImage);
    lamp2.setBounds(new Rect(43, 5, goldFeverImage.getWidth(), goldFeverImage.getHeight()));
    lamp2.setVisible(false);
    Widget lamp3 = new Widget(controller4.eventHandler, false);
    lamp3.setId(210);
    lamp3.setContent(questionImage);
    lamp3.setBounds(new Rect(73, 5, questionImage.getWidth(), questionImage.getHeight()));
    lamp3.setVisible(false);
    Widget lamp4 = new Widget(controller4.eventHandler, false);
    lamp4.setId(211);
    lamp4.setContent(useNudgeImage);
    lamp4.setBounds(new Rect(103, 5, useNudgeImage.getWidth(), useNudgeImage.getHeight()));
    lamp4.setVisible(false);
    Widget lamp5 = new Widget(controller4.eventHandler, false);
    lamp5.setId(212);
    lamp5.setContent(goldRushImage);
    lamp5.setBounds(new Rect(133, 5, goldRushImage.getWidth(), goldRushImage.getHeight()));
    lamp5.setVisible(false);
    Widget lamp6 = new Widget(controller4.eventHandler, false);
    lamp6.setId(213);
    lamp6.setContent(hiLoImage);
    lamp6.setBounds(new Rect(133, 34, hiLoImage.getWidth(), hiLoImage.getHeight()));
    lamp6.setVisible(false);
    Widget lamp7 = new Widget(controller4.eventHandler, false);
    lamp7.setId(214);
    lamp7.setContent(p1NudgeImage);
    lamp7.setBounds(new Rect(133, 63, p1NudgeImage.getWidth(), p1NudgeImage.getHeight()));
    lamp7.setVisible(false);
    Widget lamp8 = new Widget(controller4.eventHandler, false);
    lamp8.setId(201);
    lamp8.setContent(p2MonImage);
    lamp8.setBounds(new Rect(133, 92, p2MonImage.getWidth(), p2MonImage.getHeight()));
    lamp8.setVisible(false);
    Widget lamp9 = new Widget(controller4.eventHandler, false);
    lamp9.setId(202);
    lamp9.setContent(strikeImage);
    lamp9.setBounds(new Rect(103, 92, strikeImage.getWidth(), strikeImage.getHeight()));
    lamp9.setVisible(false);
    Widget lamp10 = new Widget(controller4.eventHandler, false);
    lamp10.setId(203);
    lamp10.setContent(questionImage);
    lamp10.setBounds(new Rect(73, 92, questionImage.getWidth(), questionImage.getHeight()));
    lamp10.setVisible(false);
    Widget lamp11 = new Widget(controller4.eventHandler, false);
    lamp11.setId(204);
    lamp11.setContent(p1MonImage);
    lamp11.setBounds(new Rect(43, 92, p1MonImage.getWidth(), p1MonImage.getHeight()));
    lamp11.setVisible(false);
    Widget lamp12 = new Widget(controller4.eventHandler, false);
    lamp12.setId(205);
    lamp12.setContent(reverseImage);
    lamp12.setBounds(new Rect(13, 92, reverseImage.getWidth(), reverseImage.getHeight()));
    lamp12.setVisible(false);
    Widget lamp13 = new Widget(controller4.eventHandler, false);
    lamp13.setId(206);
    lamp13.setContent(p2NudgeImage);
    lamp13.setBounds(new Rect(13, 63, p2NudgeImage.getWidth(), p2NudgeImage.getHeight()));
    lamp13.setVisible(false);
    Widget lamp14 = new Widget(controller4.eventHandler, false);
    lamp14.setId(207);
    lamp14.setContent(p5MonImage);
    lamp14.setBounds(new Rect(13, 34, p5MonImage.getWidth(), p5MonImage.getHeight()));
    lamp14.setVisible(false);
    lampArea.add(lamp1);
    lampArea.add(lamp2);
    lampArea.add(lamp3);
    lampArea.add(lamp4);
    lampArea.add(lamp5);
    lampArea.add(lamp6);
    lampArea.add(lamp7);
    lampArea.add(lamp8);
    lampArea.add(lamp9);
    lampArea.add(lamp10);
    lampArea.add(lamp11);
    lampArea.add(lamp12);
    lampArea.add(lamp13);
    lampArea.add(lamp14);
    Container scoreArea = scene;
    if(scoreImage == null) {
      scoreImage = loadImage("/gScore.png");
    }
    BitmapFont scoreFont = new BitmapFont(scoreImage, digitChars, digitWidths, digitPadding, digitPadding);
    TextRenderer scoreRenderer = new TextRenderer();
    scoreRenderer.setFont(scoreFont);
    scoreRenderer.setColor(-1);
    Widget scoreDisplay = new Widget(scoreRenderer, false);
    scoreDisplay.setId(14);
    scoreDisplay.setBounds(new Rect(scoreX, scoreY, scoreWidth, scoreHeight));
    // The score is shown zero-padded to seven digits. The state -1 branch of onEvent parses this
    // text back with Integer.parseInt, so the content has to stay a plain digit string.
    scoreDisplay.setContent(padScore(gameState.getScore()));
    scoreArea.add(scoreDisplay);
    Container nudgeArea = scene;
    if(nudgeImage == null) {
      nudgeImage = loadImage("/gNudge.png");
    }
    BitmapFont nudgeFont = new BitmapFont(nudgeImage, digitChars, digitWidths, digitPadding, digitPadding);
    TextRenderer nudgeRenderer = new TextRenderer();
    nudgeRenderer.setFont(nudgeFont);
    nudgeRenderer.setColor(-1);
    Widget nudgeDisplay = new Widget(nudgeRenderer, false);
    nudgeDisplay.setId(15);
    nudgeDisplay.setBounds(new Rect(nudgeX, nudgeY, nudgeWidth, nudgeHeight));
    // The nudge count is not padded; state -1 also parses it back to spot newly won nudges.
    nudgeDisplay.setContent(Integer.toString(gameState.getNudges()));
    nudgeArea.add(nudgeDisplay);
    // These are added after the lamps and wagons, apparently so the footer, slots and hand sit on
    // top. The ordering effect depends on Scene.add, which is not shown here.
    scene.add(footer);
    scene.add(slotTop);
    scene.add(slotBottom);
    scene.add(handCursor);
    scene.layout();
    // Focus starts on the spin button (id 3), which sends the first type-13 event that places the
    // hand cursor.
    scene.setFocus(scene.findById(3));
    updateLamps(scene);
    updateWagons(scene);
    return scene;
  }
  
  /**
   * When the trail is active, lights exactly the lamp whose id is 201 plus the trail index and
   * hides the other 13; when it is not active, hides all 14. Visibility is changed only when it
   * differs, e.g. trail index 3 leaves only id 204 showing.
   */
  private static void updateLamps(Container container) {
    boolean special = gameState.isTrailActive();
    for(int i = 0; i < 14; i++) {
      Element lamp = container.findById(201 + i);
      if(special && gameState.getTrailIndex() == i) {
        if(!lamp.isVisible()) {
          lamp.setVisible(true);
        }
      } else {
        if(lamp.isVisible()) {
          lamp.setVisible(false);
        }
      }
    }
  }
  
  /**
   * Shows the first getTrailPosition() wagons in id order and hides the rest. A position of 4
   * shows 101-104, 0 shows none, and any value of 9 or more shows all nine.
   */
  private static void updateWagons(Container container) {
    int count = gameState.getTrailPosition();
    for(int i = 0; i < 9; i++) {
      if(i < count) {
        ((Widget)container.findById(101 + i)).setVisible(true);
      } else {
        ((Widget)container.findById(101 + i)).setVisible(false);
      }
    }
  }
  
  /**
   * Hides all nine wagons whatever the trail position is; used before a spin that does not hold
   * the trail and when the trail background takes over.
   */
  private static void clearWagons(Container container) {
    for(int i = 0; i < 9; i++) {
      ((Widget)container.findById(101 + i)).setVisible(false);
    }
  }
  
  /**
   * Routes events by the id of their source widget. It runs after onEvent's own handling for every
   * event, so a frame update has already changed the state by the time this switch sees it.
   * Buttons act on event type 0, which is also the type that the key shortcuts below send.
   */
  private void dispatchEvent(Event event) {
    switch(event.getSource().getId()) {
      case 1:
        if(event.getType() == 13) {
          Scene scene = (Scene)event.getSource();
          Widget cursor = (Widget)scene.getFocused();
          Rect cursorBound = cursor.getBounds();
          Widget handCursor = (Widget)scene.findById(16);
          if(handCursor != null) {
            // Places the hand a third of the focused widget's size up and left of its corner. For
            // a focus at (4, 172) sized 40 by 20, that is (4-13, 172-6), or (-9, 166).
            int hx = cursorBound.getX() - cursorBound.width/3;
            int hy = cursorBound.getY() - cursorBound.height/3;
            handCursor.setBounds(new Rect(hx, hy, handImage.getWidth(), handImage.getHeight()));
            scene.repaint();
          }
        } else if(event.getType() == 17) {
          Scene scene = (Scene)event.getSource();
          Element target = null;
          // Keys 49, 50 and 51 pick hold buttons 11-13, 52 picks spin and 54 picks collect; any
          // other key does nothing.
          switch(event.getKeyCode()) {
            case 49:
              target = scene.findById(11);
              break;
            case 50:
              target = scene.findById(12);
              break;
            case 51:
              target = scene.findById(13);
              break;
            case 52:
              target = scene.findById(3);
              break;
            case 54:
              target = scene.findById(4);
              break;
            default:
              break;
          }
          if(target != null) {
            scene.setFocus(target);
            // Focuses the chosen button and re-enters this method with a type-0 event, so a key
            // press takes exactly the same path as pressing the button.
            this.dispatchEvent(new Event(target, (short)0));
          }
        }
        break;
      case 2:
        if(event.getType() == 0) {
          // The canvas listener is detached before the screen is cleared and the host takes over,
          // so no further frame events reach this controller.
          this.screen.getCanvas().setListener((EventListener)null);
          this.screen.clear();
          this.host.exitGame();
        }
        break;
      case 3:
        if(event.getType() == 0) {
          Element reelEffect1 = ((Scene)event.getSource().getContainer())
                            .findById(8);
          Element reelEffect2 = ((Scene)event.getSource().getContainer())
                            .findById(9);
          Element reelEffect3 = ((Scene)event.getSource().getContainer())
                            .findById(10);
          // Spin is ignored while any spin effect is still visible, during a pause, or while
          // nudges are being offered. The same effect-and-pause guard protects collect and the
          // hold buttons.
          if(reelEffect1.isVisible() || reelEffect2.isVisible() || reelEffect3.isVisible() || TrailState.pauseFrames > 0 || gameState.isNudging()) {
            break;
          }
          Container scene = event.getSource().getContainer();
          // Forces the pressed button visible, so a press during the blink's hidden phase still
          // shows it.
          event.getSource().setVisible(true);
          Container globalArea = scene;
          GameController controller = this;
          Element spinEffect1 = globalArea.findById(8);
          Element spinEffect2 = globalArea.findById(9);
          Element spinEffect3 = globalArea.findById(10);
          // Durations are reset to the defaults before each spin because the held-reel and
          // fast-mode adjustments below change them.
          spinEffect1.setDuration(new Integer(SpinRenderer.firstReelTime));
          spinEffect2.setDuration(new Integer(SpinRenderer.secondReelTime));
          spinEffect3.setDuration(new Integer(SpinRenderer.thirdReelTime));
          boolean hold1 = gameState.isHeld(0);
          boolean hold2 = gameState.isHeld(1);
          // Held reels shorten the wait of the ones to their right. With only reel 1 held, reel 2
          // takes the first reel's time and reel 3 the second's. With both held, reel 3 also takes
          // the first's. With only reel 2 held, reel 3 drops to the second's time.
          if(hold1) {
            spinEffect2.setDuration(new Integer(SpinRenderer.firstReelTime));
          }
          if(hold1 && hold2) {
            spinEffect3.setDuration(new Integer(SpinRenderer.firstReelTime));
          } else if(hold1 || hold2) {
            spinEffect3.setDuration(new Integer(SpinRenderer.secondReelTime));
          }
          if(controller.feedback != null) {
            // Feedback mode 0 halves every duration using integer division, so a duration of 15
            // becomes 7.
            if(controller.feedback.getMode() == 0) {
              spinEffect1.setDuration(new Integer(((Integer)spinEffect1.getDuration()).intValue()/2));
              spinEffect2.setDuration(new Integer(((Integer)spinEffect2.getDuration()).intValue()/2));
              spinEffect3.setDuration(new Integer(((Integer)spinEffect3.getDuration()).intValue()/2));
            }
          }
          // All three effects are given the first effect's current time value, keeping them in
          // step.
          spinEffect1.setTime(spinEffect1.getTime());
          spinEffect2.setTime(spinEffect1.getTime());
          spinEffect3.setTime(spinEffect1.getTime());
          // State 17 here moves to state 18 and waits 10 frames; the frame update then re-spins
          // the unheld reels and calls resolveGamble.
          if(TrailState.state == 17) {
            TrailState.state = 18;
            delayFrames = 10;
          } else if(gameState.isTrailActive()) {
            // During the trail, spin acts as a stop or confirm key: it stops the step roll (3 to
            // 4), returns from 5 to 3, stops the random picks of 7, 8 and 14 and moves to 6, or
            // stops the prize pick of 9 and moves to 10. Every branch except 5 also sets a pause.
            switch(TrailState.state) {
              case 3:
                TrailState.state = 4;
                TrailState.pauseFrames = 10;
                break;
              case 5:
                TrailState.state = 3;
                break;
              case 7:
              case 8:
              case 14:
                TrailState.pauseFrames = 20;
                TrailState.state = 6;
                break;
              case 9:
                TrailState.pauseFrames = 20;
                TrailState.state = 10;
                break;
              default:
                break;
            }
          } else if(TrailState.state == -1) {
            this.setSlotContent(null, null, scene);
            if(!gameState.isHeld(0)) {
              scene.findById(5).setVisible(false);
              scene.findById(8).setVisible(true);
            }
            if(!gameState.isHeld(1)) {
              scene.findById(6).setVisible(false);
              scene.findById(9).setVisible(true);
            }
            if(!gameState.isHeld(2)) {
              scene.findById(7).setVisible(false);
              scene.findById(10).setVisible(true);
            }
            ((Scene)event.getSource().getContainer()).findById(11).setVisible(false);
            ((Scene)event.getSource().getContainer()).findById(12).setVisible(false);
            ((Scene)event.getSource().getContainer()).findById(13).setVisible(false);
            
            Widget scoreDisp = (Widget)scene.findById(14);
            // The display is set to the score minus 20 before spin() runs. Later, state -1
            // compares the display with the real score to find any rise.
            scoreDisp.setContent(padScore(gameState.getScore()-20));
            // Wagons are cleared unless the trail is held, so a held trail keeps its progress
            // visible through the spin.
            if(!gameState.isTrailHeld()) {
              clearWagons(scene);
            }
            gameState.spin();
            
            // Trail held, lucky 7 and gold fever each send the machine to state 16, which shows a
            // matching banner once the reels stop.
            if(gameState.isTrailHeld() || gameState.isLucky7() || gameState.isGoldFever()) {
              TrailState.state = 16;
            }
          }
          scene.repaint();
        }
        break;
      case 4:
        if(event.getType() == 0) {
          Element reelEffect1 = ((Scene)event.getSource().getContainer())
                            .findById(8);
          Element reelEffect2 = ((Scene)event.getSource().getContainer())
                            .findById(9);
          Element reelEffect3 = ((Scene)event.getSource().getContainer())
                            .findById(10);
          if(reelEffect1.isVisible() || reelEffect2.isVisible() || reelEffect3.isVisible() || TrailState.pauseFrames > 0) {
            break;
          }
          if(this.feedback != null) {
            this.feedback.play(1, 1);
          }
          event.getSource().setVisible(true);
          // Collect acts only in state 17, where it banks the pending win, or while the trail is
          // active, where it collects the trail. Both return to state -1.
          if(TrailState.state == 17) {
            gameState.bankWin();
            TrailState.state = -1;
          } else if(gameState.isTrailActive()) {
            gameState.collectTrail();
            TrailState.state = -1;
          }
        }
        break;
      default:
        break;
      case 11:
        if(event.getType() == 0) {
          Element reelEffect1 = ((Scene)event.getSource().getContainer())
                            .findById(8);
          Element reelEffect2 = ((Scene)event.getSource().getContainer())
                            .findById(9);
          Element reelEffect3 = ((Scene)event.getSource().getContainer())
                            .findById(10);
          if(reelEffect1.isVisible() || reelEffect2.isVisible() || reelEffect3.isVisible() || TrailState.pauseFrames > 0) {
            break;
          }
          if(this.feedback != null) {
            this.feedback.play(1, 1);
          }
          event.getSource().setVisible(true);
          // While the trail is active, hold 1 works only in state 5 and picks the next state from
          // the trail index: 1 goes to 8, 8 to 15, 11 to 7, 12 to 9, and any other index to 6.
          if(gameState.isTrailActive()) {
            if(TrailState.state == 5) {
              switch(gameState.getTrailIndex()) {
                case 1:
                  TrailState.state = 8;
                  break;
                case 8:
                  TrailState.state = 15;
                  break;
                case 11:
                  TrailState.state = 7;
                  break;
                case 12:
                  TrailState.state = 9;
                  break;
                default:
                  TrailState.state = 6;
              }
            }
          } else {
            // Outside the trail, hold 1 nudges reel 1 when nudging is possible; otherwise it
            // toggles the hold on reel 1 if holding is allowed.
            if(gameState.isNudging()) {
              gameState.nudge(0);
              Container scene = event.getSource().getContainer();
              Element reel = scene.findById(5);
              reel.setSymbols(new int[][]{gameState.getReelSymbols(0), gameState.getReelOffsets(0)});
              ((Widget)scene.findById(15)).setContent(Integer.toString(gameState.getNudges()));
              // After a nudge the result is evaluated at once, with no spin, so the wagons, win
              // sound and gold-fever state have to be updated here.
              gameState.evaluate();
              updateWagons(scene);
              scene.repaint();
              if(gameState.hasWin()) {
                if(this.feedback != null) {
                  this.feedback.play(5, 1);
                }
              }
              if(gameState.isGoldFever()) {
                TrailState.state = 16;
              }
            } else if(gameState.canHold()) {
              gameState.setHeld(0, !gameState.isHeld(0));
            }
          }
        }
        break;
      case 12:
        if(event.getType() == 0) {
          Element reelEffect1 = ((Scene)event.getSource().getContainer())
                            .findById(8);
          Element reelEffect2 = ((Scene)event.getSource().getContainer())
                            .findById(9);
          Element reelEffect3 = ((Scene)event.getSource().getContainer())
                            .findById(10);
          if(reelEffect1.isVisible() || reelEffect2.isVisible() || reelEffect3.isVisible() || TrailState.pauseFrames > 0) {
            break;
          }
          if(this.feedback != null) {
            this.feedback.play(1, 1);
          }
          event.getSource().setVisible(true);
          // Hold 2 in state 11 records a guess of true and hold 3 a guess of false. Either one
          // starts state 12 with 20 rounds; otherwise the buttons nudge or toggle the hold on
          // their own reel.
          if(gameState.isTrailActive() && TrailState.state == 11) {
            gameState.setHiLoGuess(true);
            TrailState.state = 12;
            TrailState.hiLoRounds = 20;
          } else if(gameState.isNudging()) {
            gameState.nudge(1);
            Container scene = event.getSource().getContainer();
            Element reel = scene.findById(6);
            reel.setSymbols(new int[][]{gameState.getReelSymbols(1), gameState.getReelOffsets(1)});
            ((Widget)scene.findById(15)).setContent(Integer.toString(gameState.getNudges()));
            gameState.evaluate();
            updateWagons(scene);
            scene.repaint();
            if(gameState.hasWin()) {
              if(this.feedback != null) {
                this.feedback.play(5, 1);
              }
            }
            if(gameState.isGoldFever()) {
              TrailState.state = 16;
            }
          } else if(gameState.canHold()) {
            gameState.setHeld(1, !gameState.isHeld(1));
          }
        }
        break;
      case 13:
        if(event.getType() == 0) {
          Element reelEffect1 = ((Scene)event.getSource().getContainer())
                            .findById(8);
          Element reelEffect2 = ((Scene)event.getSource().getContainer())
                            .findById(9);
          Element reelEffect3 = ((Scene)event.getSource().getContainer())
                            .findById(10);
          if(reelEffect1.isVisible() || reelEffect2.isVisible() || reelEffect3.isVisible() || TrailState.pauseFrames > 0) {
            break;
          }
          if(this.feedback != null) {
            this.feedback.play(1, 1);
          }
          event.getSource().setVisible(true);
          if(gameState.isTrailActive() && TrailState.state == 11) {
            gameState.setHiLoGuess(false);
            TrailState.state = 12;
            TrailState.hiLoRounds = 20;
          } else if(gameState.isNudging()) {
            gameState.nudge(2);
            Container scene = event.getSource().getContainer();
            Element reel = scene.findById(7);
            reel.setSymbols(new int[][]{gameState.getReelSymbols(2), gameState.getReelOffsets(2)});
            ((Widget)scene.findById(15)).setContent(Integer.toString(gameState.getNudges()));
            gameState.evaluate();
            updateWagons(scene);
            scene.repaint();
            if(gameState.hasWin()) {
              if(this.feedback != null) {
                this.feedback.play(5, 1);
              }
            }
            if(gameState.isGoldFever()) {
              TrailState.state = 16;
            }
          } else if(gameState.canHold()) {
            gameState.setHeld(2, !gameState.isHeld(2));
          }
        }
    }
  }
  
  /**
   * Handles frame updates of the scene and spin-effect animation events, then always calls
   * dispatchEvent with the same event. The frame update is a state machine keyed on
   * TrailState.state. It runs only once delayFrames has reached zero, and most steps wait for the
   * spin effects to be hidden and for pauseFrames and blinkFrames to run out.
   */
  public final void onEvent(Event event) {
    if(event.getSource().getId() == 1) {
      // Frame update of the scene: drives the game state machine
      if(event.getType() == 7) {
        Container scene = (Container)event.getSource();
        Element reelEffect1 = scene.findById(8);
        Element reelEffect2 = scene.findById(9);
        Element reelEffect3 = scene.findById(10);
        Element spinButton = scene.findById(3);
        Element collectButton = scene.findById(4);
        // While the delay counts down, nothing below runs, including the repaint at the end.
        if(delayFrames > 0) {
          --delayFrames;
        } else {
          // State 18 finishes a gamble started from state 17: unheld reels get their spin effects,
          // the hold buttons are hidden, resolveGamble runs, and the state returns to -1.
          if(TrailState.state == 18) {
            Container scene2 = scene;
            if(!gameState.isHeld(0)) {
              scene2.findById(5).setVisible(false);
              scene2.findById(8).setVisible(true);
            }
            if(!gameState.isHeld(1)) {
              scene2.findById(6).setVisible(false);
              scene2.findById(9).setVisible(true);
            }
            if(!gameState.isHeld(2)) {
              scene2.findById(7).setVisible(false);
              scene2.findById(10).setVisible(true);
            }
          
            scene2.findById(11).setVisible(false);
            scene2.findById(12).setVisible(false);
            scene2.findById(13).setVisible(false);
          
            gameState.resolveGamble();
            TrailState.state = -1;
          }
          Container scene2 = scene;
          Widget bg = (Widget)scene2.findById(19);
          Element r1 = scene2.findById(8);
          Element r2 = scene2.findById(9);
          Element r3 = scene2.findById(10);
          // Reels stopped with a message shown or the trail active: switch to the trail background
          if(!r1.isVisible() && !r2.isVisible() && !r3.isVisible() && (!this.isSlotsEmpty(scene2) || gameState.isTrailActive())) {
            if((gameState.isTrailActive() || !this.isSlotsEmpty(scene2)) && bg.getContent() != bgImage2) {
              bg.setContent(bgImage2);
            
              scene2.findById(5).setVisible(false);
              scene2.findById(6).setVisible(false);
              scene2.findById(7).setVisible(false);
              scene2.findById(15).setVisible(false);
            
              clearWagons(scene2);
              updateLamps(scene2);
            }
          } else {
            // Otherwise any message is cleared and the frame cache is emptied, so images loaded
            // for a message can be reclaimed before the next one is loaded.
            if(!this.isSlotsEmpty(scene2)) {
              this.setSlotContent(null, null, scene2);
            
              frameCache.clear();
              System.gc();
              
              updateLamps(scene2);
            }
            // Returning to the normal background restores the reels and nudge counter, re-syncs
            // the wagons and hides all 14 lamps.
            if(bg.getContent() != bgImage) {
              bg.setContent(bgImage);
              
              scene2.findById(5).setVisible(true);
              scene2.findById(6).setVisible(true);
              scene2.findById(7).setVisible(true);
              scene2.findById(15).setVisible(true);
              
              updateWagons(scene2);
              Container lampArea = scene2;
              for(int i = 0; i < 14; i++) {
                ((Widget)lampArea.findById(201 + i)).setVisible(false);
              }
            }
          }
          // Both counters only decrease here, once per undelayed frame. A value of 20 therefore
          // holds a message for 20 frames, and a value of 2 gives the two-frame flicker used by
          // the random picks.
          if(TrailState.pauseFrames > 0) {
            --TrailState.pauseFrames;
          }
          if(TrailState.blinkFrames > 0) {
            --TrailState.blinkFrames;
          }
          // Runs only when the machine is idle: no spin effect visible, no pause and no blink
          // pending.
          if(!reelEffect1.isVisible() && !reelEffect2.isVisible() && !reelEffect3.isVisible() && TrailState.pauseFrames <= 0 && TrailState.blinkFrames <= 0) {
            Element holdButton1 = scene.findById(11);
            Element holdButton2 = scene.findById(12);
            Element holdButton3 = scene.findById(13);
            if(gameState.isTrailActive()) {
              // During the trail, hold 1 blinks in state 5 when a choice is awaited, and holds 2
              // and 3 blink in state 11; otherwise their visibility is left as it was.
              if(TrailState.state == 5 && gameState.isAwaitingChoice()) {
                holdButton1.setVisible(!holdButton1.isVisible());
              } else if(TrailState.state == 11) {
                holdButton2.setVisible(!holdButton2.isVisible());
                holdButton3.setVisible(!holdButton3.isVisible());
              }
            } else {
              if(!gameState.canHold() && !gameState.isNudging()) {
                holdButton1.setVisible(false);
                holdButton2.setVisible(false);
                holdButton3.setVisible(false);
              } else {
                // A held reel's button stays lit; the others toggle each idle frame, which
                // produces the blink.
                holdButton1.setVisible(gameState.isHeld(0) ? true : !holdButton1.isVisible());
                holdButton2.setVisible(gameState.isHeld(1) ? true : !holdButton2.isVisible());
                holdButton3.setVisible(gameState.isHeld(2) ? true : !holdButton3.isVisible());
              }
            }
            
            // Spin blinks except in state 11 or while nudging, when it is hidden. Collect blinks
            // only during the trail or in state 17, and is hidden otherwise.
            spinButton.setVisible(TrailState.state != 11 && !gameState.isNudging() ? (!spinButton.isVisible()) : false);
            collectButton.setVisible(!gameState.isTrailActive() && TrailState.state != 17 ? false : !collectButton.isVisible());
            
            switch(TrailState.state) {
              // State -1 settles the last spin. It checks, in order, for a pending win, a score
              // rise of at least 100 over the display, new nudges, and a score of zero. The first
              // match shows its message and leaves the switch.
              case -1: {
                if(!this.isSlotsEmpty((Container)event.getSource())) {
                  this.setSlotContent(null, null, (Container)event.getSource());
                  
                  frameCache.clear();
                  System.gc();
                  
                  updateLamps((Container)event.getSource());
                }
                Widget scoreDisp = (Widget)((Scene)event.getSource()).findById(14);
                // Reads the displayed values back, so the comparisons below measure what the
                // player has not yet seen.
                int score = Integer.parseInt((String)(scoreDisp).getContent());
                Widget nudgeDisp = (Widget)((Scene)event.getSource()).findById(15);
                int nud = Integer.parseInt((String)(nudgeDisp).getContent());
                if(gameState.getWin() > 0) {
                  TrailState.pauseFrames = 20;
                  // Wins are integer pennies shown in whole pounds, e.g. 250 becomes "£2". A
                  // gamble is offered outside the trail and nudging when canGamble allows;
                  // otherwise the win is banked and the state moves to 0.
                  this.setSlotContent("\u00a3"+(gameState.getWin()/100), null, (Container)event.getSource());
                  if(!gameState.isTrailActive() && !gameState.isNudging() && gameState.canGamble()) {
                    TrailState.state = 17;
                    break;
                  }
                  gameState.bankWin();
                  TrailState.state = 0;
                  break;
                }
                // For example, a display of "0004500" against a score of 4700 shows "£2" and moves
                // to state 0, which refreshes the display.
                if(score < gameState.getScore() && gameState.getScore()-score >= 100) {
                  if(this.feedback != null) {
                    this.feedback.play(5, 1);
                  }
                  TrailState.state = 0;
                  TrailState.pauseFrames = 20;
                  this.setSlotContent("\u00a3"+((gameState.getScore()-score)/100), null, (Container)event.getSource());
                  break;
                }
                if(nud < gameState.getNudges()) {
                  ((Widget)((Scene)event.getSource()).findById(15)).setContent(Integer.toString(gameState.getNudges()));
                  TrailState.pauseFrames = 20;
                  // Shows the gain, e.g. "+2", beside fNudge.png for a gain of exactly one or
                  // fNudges.png for more; the nudge display has already been updated.
                  this.setSlotContent(
                      "+"+(gameState.getNudges()-nud), 
                      loadImage(gameState.getNudges()-nud==1?"/fNudge.png":"/fNudges.png"), 
                      (Container)event.getSource());
                  break;
                }
                // A score of exactly zero ends the game after the other checks, so a pending win
                // or nudge message still takes priority.
                if(gameState.getScore() == 0) {
                  this.screen.getCanvas().setListener((EventListener)null);
                  this.screen.clear();
                  this.host.showGameOver();
                }
                break;
              }
              // State 0 advances TrailState, refreshes the score and lamps, and ends the game as a
              // win once the score reaches 9999900, the highest multiple of 100 that fits in seven
              // digits.
              case 0:
                TrailState.step();
                Widget scoreDisp = (Widget)((Scene)event.getSource()).findById(14);
                scoreDisp.setContent(padScore(gameState.getScore()));
                this.updateLamps((Scene)event.getSource());
                if(gameState.getScore() >= 9999900) {
                  this.screen.getCanvas().setListener((EventListener)null);
                  this.screen.clear();
                  this.host.showWin();
                }
                break;
              // State 1 reports the outcome of a feature and falls back to -1 unless changed
              // below. A loss plays sound 6 and shows the lose frame, except at trail index 1. A
              // success plays sound 4 and shows the trail pot when it is above zero.
              case 1: {
                TrailState.state = -1;
                int trailPot = gameState.getTrailPot();
                if(TrailState.lost) {
                  if(this.feedback != null) {
                    this.feedback.play(6, 1);
                  }
                  if(gameState.getTrailIndex() != 1) {
                    this.showResult(7, (Container)event.getSource());
                    TrailState.pauseFrames = 20;
                  }
                } else {
                  if(this.feedback != null) {
                    this.feedback.play(4, 1);
                  }
                  if(trailPot > 0) {
                    this.setSlotContent(loadImage("/fTrailPot.png"), 
                        "\u00a3"+(trailPot/100), (Container)event.getSource());
                    TrailState.pauseFrames = 20;
                  }
                  // Trail index 12 continues to state 13. Index 8 alternates between state 15,
                  // which records the pot, and state 1, which shows the gain since then. For
                  // example, a potBefore of 300 and a pot of 800 shows "£5". The loop ends once
                  // getFeverSpins() reaches 5.
                  if(gameState.getTrailIndex() == 12) {
                    TrailState.state = 13;
                  } else if(gameState.getTrailIndex() == 8) {
                    if(TrailState.potBefore > -1) {
                      this.setSlotContent(
                          "\u00a3"+((trailPot-TrailState.potBefore)/100), null, (Container)event.getSource());
                      TrailState.state = 1;
                      TrailState.pauseFrames = 20;
                      TrailState.potBefore = -1;
                    } else if(gameState.getFeverSpins() < 5) {
                      TrailState.state = 15;
                    }
                  }
                }
                break;
              }
              // State 16 shows the banner for the first true flag among trail held, lucky 7 and
              // gold fever, then pauses. Gold fever goes on to state 15; the other two go back to
              // -1.
              case 16:
                if(gameState.isTrailHeld()) {
                  this.setSlotContent(loadImage("/held.png"), null, (Container)event.getSource());
                  TrailState.pauseFrames = 20;
                  TrailState.state = -1;
                } else if(gameState.isLucky7()) {
                  this.setSlotContent(loadImage("/lucky7.png"), null, (Container)event.getSource());
                  TrailState.pauseFrames = 20;
                  TrailState.state = -1;
                } else if(gameState.isGoldFever()) {
                  this.setSlotContent(loadImage("/fGoldFever.png"), null, (Container)event.getSource());
                  TrailState.pauseFrames = 20;
                  TrailState.state = 15;
                }
                break;
              default:
                break;
            }
            // In state 17, once the pause is over, the gamble arrow flips every idle frame. The
            // image shown matches the flag just set: a previous value of true sets false and shows
            // dDown.png.
            if(TrailState.state == 17 && TrailState.pauseFrames <= 0) {
              if(frameCache.isEmpty()) {
                frameCache.put("/dDown.png", loadImage("/dDown.png"));
                frameCache.put("/dUp.png", loadImage("/dUp.png"));
              }
              TrailState.blinkFrames = 2;
              boolean up = gameState.isGambleUp();
              gameState.setGambleUp(!up);
              this.setSlotContent(frameCache.get(up ? "/dDown.png" : "/dUp.png"), 
                                  null, (Container)event.getSource());
            } else if(gameState.isTrailActive() && TrailState.pauseFrames <= 0) {
              switch(TrailState.state) {
                // The trail starts with -1 to 2, and 2 lights the lamp for the current trail index
                // before moving to 3.
                case -1:
                  TrailState.state = 2;
                  break;
                case 2:
                  this.updateLamps((Container)event.getSource());
                  TrailState.state = 3;
                  break;
                case 3:
                  TrailState.blinkFrames = 2;
                  // Rolls a step count from 1 to 12 and shows it. The spin press moves to state 4
                  // with whatever number was showing last.
                  TrailState.stepsLeft = this.nextRandom(12, true)+1;
                  this.setSlotContent(Integer.toString(TrailState.stepsLeft), null, (Container)event.getSource());
                  break;
                case 4:
                  // Uses a post-decrement, so a count of 3 advances the trail three times, once
                  // per idle frame, and then shows the landing square's result and waits in state
                  // 5.
                  if(TrailState.stepsLeft-- > 0) {
                    gameState.advanceTrail();
                    this.updateLamps((Container)event.getSource());
                  } else {
                    this.showResult(gameState.getTrailIndex(), (Container)event.getSource());
                    TrailState.state = 5;
                    TrailState.pauseFrames = 20;
                  }
                  break;
                case 5:
                  // Once no choice is awaited, trail indices 9 and 2 go to the mystery pick (14);
                  // every other index resolves directly (6).
                  if(!gameState.isAwaitingChoice()) {
                    if(gameState.getTrailIndex() != 9 && gameState.getTrailIndex() != 2) {
                      TrailState.state = 6;
                    } else {
                      TrailState.state = 14;
                    }
                  }
                  break;
                case 6:
                  // resolveFeature's return value is kept as the loss flag that state 1 reports.
                  // At trail index 8, all three spin effects are shown so the reels spin again.
                  TrailState.lost = gameState.resolveFeature();
                  TrailState.state = 1;
                  if(gameState.getTrailIndex() == 8) {
                    scene.findById(5).setVisible(false);
                    scene.findById(6).setVisible(false);
                    scene.findById(7).setVisible(false);
                    scene.findById(8).setVisible(true);
                    scene.findById(9).setVisible(true);
                    scene.findById(10).setVisible(true);
                  }
                  break;
                case 7:
                  TrailState.blinkFrames = 2;
                  // Picks uniformly from multipliers: nextRandom over twice the length, then
                  // modulo the length, gives an index from 0 to length-1. Each blink applies and
                  // shows a new pick, e.g. "2x".
                  int mul = GameState.multipliers[this.nextRandom(GameState.multipliers.length*2, true)
                                 %GameState.multipliers.length];
                  gameState.applyMultiplier(mul);
                  this.setSlotContent(mul+"x", null, (Container)event.getSource());
                  break;
                case 8:
                  if(frameCache.isEmpty()) {
                    frameCache.put("/fLose.png", loadImage("/fLose.png"));
                  }
                  TrailState.blinkFrames = 2;
                  int out = GameState.strikePrizes[this.nextRandom(GameState.strikePrizes.length*2, true)
                                %GameState.strikePrizes.length];
                  gameState.applyStrikePrize(out);
                  // A strike prize of -1 shows the lose frame; any other prize is shown in whole
                  // pounds.
                  if(out == -1) {
                    this.showResult(7, (Container)event.getSource());
                  } else {
                    this.setSlotContent("\u00a3"+(out/100), null, (Container)event.getSource());
                  }
                  break;
                case 9:
                  TrailState.blinkFrames = 2;
                  int ld = GameState.hiLoPrizes[this.nextRandom(GameState.hiLoPrizes.length*2, true)
                                %GameState.hiLoPrizes.length];
                  gameState.setHiLoPrize(ld);
                  this.setSlotContent("\u00a3"+(ld/100), null, (Container)event.getSource());
                  break;
                case 10:
                  TrailState.blinkFrames = 2;
                  // Deals a card from 1 to 12, shows it, and moves to state 11 to wait for the
                  // hold 2 or hold 3 guess.
                  int stake = this.nextRandom(12, true)+1;
                  this.setSlotContent(Integer.toString(stake), null, (Container)event.getSource());
                  gameState.setHiLoCard(stake);
                  TrailState.state = 11;
                  break;
                case 12:
                  TrailState.blinkFrames = 2;
                  stake = this.nextRandom(12, true)+1;
                  this.setSlotContent(Integer.toString(stake), null, (Container)event.getSource());
                  // Each of the 20 rounds deals and plays a card. When the count runs out, the
                  // feature is resolved in state 6 after a 20-frame pause.
                  gameState.playHiLoCard(stake);
                  --TrailState.hiLoRounds;
                  if(TrailState.hiLoRounds <= 0) {
                    TrailState.state = 6;
                    TrailState.pauseFrames = 20;
                  }
                  break;
                case 13:
                  // State 13 starts hi-lo from the value getHiLoStart returns instead of a random
                  // card.
                  stake = gameState.getHiLoStart();
                  this.setSlotContent(Integer.toString(stake), null, (Container)event.getSource());
                  gameState.setHiLoCard(stake);
                  TrailState.state = 11;
                  break;
                case 14:
                  if(frameCache.isEmpty()) {
                    frameCache.put("/fContinue.png", loadImage("/fContinue.png"));
                    frameCache.put("/fNudge.png", loadImage("/fNudge.png"));
                  }
                  TrailState.blinkFrames = 2;
                  int which = this.nextRandom(GameState.mysteryResults.length*2, true)%GameState.mysteryResults.length;
                  gameState.applyMysteryResult(GameState.mysteryResults[which]);
                  // A mystery result of -1 shows the continue frame, 13 shows "+1" with the nudge
                  // image, and any other value is shown through showResult.
                  if(GameState.mysteryResults[which] == -1) {
                    this.setSlotContent(frameCache.get("/fContinue.png"), null, (Container)event.getSource());
                  } else if(GameState.mysteryResults[which] == 13) {
                    this.setSlotContent("+1", 
                                        frameCache.get("/fNudge.png"), (Container)event.getSource());
                  } else {
                    this.showResult(GameState.mysteryResults[which], (Container)event.getSource());
                  }
                  break;
                case 15:
                  // Records the pot before the feature resolves, so state 1 can show the
                  // difference.
                  TrailState.potBefore = gameState.getTrailPot();
                  TrailState.state = 6;
                  break;
                default:
                  break;
              }
            }
          } else {
            // While the machine is busy (a spin, pause or blink in progress), spin stays shown and
            // collect stays hidden.
            spinButton.setVisible(true);
            collectButton.setVisible(false);
          }
          event.getSource().repaint();
        }
      }
    } else if(event.getSource().getRenderer() instanceof SpinRenderer) {
      if(event.getType() == 5) {
        event.getSource().repaint();
      } else if(event.getType() == 1) {
        Element target = event.getSource();
        Container scene = target.getContainer();
        Element r1 = scene.findById(8);
        Element r2 = scene.findById(9);
        Element r3 = scene.findById(10);
        // Only the first reel still spinning plays the sound
        boolean stopped = target == r1 && r1.isVisible()
                      || target == r2 && !r1.isVisible() && r2.isVisible()
                      || target == r3 && !r1.isVisible() && !r2.isVisible() && r3.isVisible();
        if(stopped) {
          if(this.feedback != null) {
            this.feedback.play(2, 1);
          }
        }
      } else if(event.getType() == 2) {
        // Type 2 hides the finished effect and shows its reel with fresh symbols from gameState.
        // Only when all three are hidden does the spin count as done.
        event.getSource().setVisible(false);
        Container scene = event.getSource().getContainer();
        Element reel1 = scene.findById(5);
        Element reel2 = scene.findById(6);
        Element reel3 = scene.findById(7);
        Element r1 = scene.findById(8);
        Element r2 = scene.findById(9);
        Element r3 = scene.findById(10);
        if(event.getSource().getId() == 8) {
          reel1.setSymbols(new int[][]{gameState.getReelSymbols(0), gameState.getReelOffsets(0)});
          reel1.setVisible(true);
        } else if(event.getSource().getId() == 9) {
          reel2.setSymbols(new int[][]{gameState.getReelSymbols(1), gameState.getReelOffsets(1)});
          reel2.setVisible(true);
        } else if(event.getSource().getId() == 10) {
          reel3.setSymbols(new int[][]{gameState.getReelSymbols(2), gameState.getReelOffsets(2)});
          reel3.setVisible(true);
        }
        if(!r1.isVisible() && !r2.isVisible() && !r3.isVisible()) {
          // The 10-frame delay holds the reels still before the state machine reacts. The sound is
          // 3 for a plain loss, and 5 for a win, the trail or nudging, except during fever spins
          // at trail index 8.
          delayFrames = 10;
          
          updateWagons(scene);
          if(this.feedback != null) {
            if(!gameState.hasWin() && !gameState.isTrailActive() && !gameState.isNudging()) {
              this.feedback.play(3, 1);
            } else if(gameState.getTrailIndex() != 8 || gameState.getFeverSpins() <= 0) {
              this.feedback.play(5, 1);
            }
          }
        } else if(this.feedback != null) {
          this.feedback.play(3, 1);
        }
        scene.repaint();
      }
    }
    // Runs after the handling above for every event, including frame updates, so id-based button
    // and key handling also gets its turn.
    this.dispatchEvent(event);
  }
  
  public final int nextRandom(int maxValue, boolean randomSaves) {
    // Returns a value from 0 to maxValue-1, because the remainder of nextInt has the sign of
    // nextInt and Math.abs turns it positive. For example, maxValue 12 gives 0 to 11. A maxValue
    // of zero throws ArithmeticException.
    return Math.abs(random.nextInt()%maxValue);
  }
  
  /**
   * True only when both message slots have null content; the frame update uses this to tell
   * whether a message is showing.
   */
  private static boolean isSlotsEmpty(Container container) {
    Widget slot1 = (Widget)container.findById(17);
    Widget slot2 = (Widget)container.findById(18);
    return slot1.getContent() == null && slot2.getContent() == null;
  }
  
  /**
   * One content fills the whole slot. Two contents split it in half: with a height of 53, the top
   * half is 26 high at y 36 and the bottom half starts at y 62. Contents can be Images or Strings.
   */
  private static void setSlotContent(Object img1, Object img2, 
                                     Container container) {
    Widget slot1 = (Widget)container.findById(17);
    Widget slot2 = (Widget)container.findById(18);
    if(img1 == null) {
      slot1.setContent((Object)null);
    }
    if(img2 == null) {
      slot2.setContent((Object)null);
    }
    if(img1 != null && img2 == null) {
      slot1.setBounds(new Rect(slotX, slotY, slotWidth, slotHeight));
      slot1.setContent(img1);
    } else if(img1 != null && img2 != null) {
      slot1.setBounds(new Rect(slotX, slotY, slotWidth, slotHeight/2));
      slot1.setContent(img1);
      
      slot2.setBounds(new Rect(slotX, slotY+slotHeight/2, slotWidth, slotHeight/2));
      slot2.setContent(img2);
    }
  }
  
  /**
   * Maps a feature or mystery result code to the message shown in the slot. Code 5 and any code
   * not listed leave the slot unchanged.
   */
  private void showResult(int result, Container container) {
    Image resultImage;
    switch(result) {
      case 0:
        this.setSlotContent("+\u00A32", null, container);
        break;
      case 1:
        this.setSlotContent(loadImage("/fStrike.png"), null, container);
        break;
      case 2:
        this.setSlotContent("?", null, container);
        break;
      case 3:
        this.setSlotContent("+\u00A31", null, container);
        break;
      case 4:
        this.setSlotContent(loadImage("/fReverse.png"), null, container);
        break;
      case 5:
        break;
      case 6:
        this.setSlotContent("+\u00A35", null, container);
        break;
      case 7:
        // Uses the cached lose image when a strike pick loaded one, and otherwise loads it from
        // the resource.
        resultImage = (Image)frameCache.get("/fLose.png");
        this.setSlotContent(resultImage == null ? 
                            loadImage("/fLose.png") : 
                            resultImage, 
                            null, container);
        break;
      case 8:
        this.setSlotContent(loadImage("/fGoldFever.png"), null, container);
        break;
      case 9:
        this.setSlotContent("?", null, container);
        break;
      case 10:
        this.setSlotContent(loadImage("/fUse.png"), 
                            loadImage("/fNudges.png"), container);
        break;
      case 11:
        this.setSlotContent(loadImage("/fGoldRush.png"), null, container);
        break;
      case 12:
        this.setSlotContent(loadImage("/fHiLo.png"), null, container);
    }
  }
  
  /**
   * Left-pads with zeros to seven characters, e.g. 4500 becomes "0004500"; longer numbers are
   * returned unchanged.
   */
  private static String padScore(int score) {
    String padded = Integer.toString(score);
    while(padded.length() < 7) {
      padded = "0"+padded;
    }
    return padded;
  }
  
  static {
    gameState = null;
    delayFrames = 0;
    bgImage = null;
    bgImage2 = null;
    footerImage = null;
    spinButtonImage = null;
    collectButtonImage = null;
    holdButtonImage = null;
    handImage = null;
    reelSprite = null;
    fruitSprite = null;
    coinSprite = null;
    wagon1Image = null;
    wagon2Image = null;
    wagon3Image = null;
    wagon4Image = null;
    wagon5Image = null;
    wagon6Image = null;
    wagon7Image = null;
    wagon8Image = null;
    wagon9Image = null;
    bankRobImage = null;
    goldFeverImage = null;
    questionImage = null;
    useNudgeImage = null;
    goldRushImage = null;
    hiLoImage = null;
    p1NudgeImage = null;
    p2MonImage = null;
    strikeImage = null;
    p1MonImage = null;
    reverseImage = null;
    p2NudgeImage = null;
    p5MonImage = null;
    scoreImage = null;
    nudgeImage = null;
    fontImage = null;
    gameStore = null;
    trailStore = null;
    frameCache = new Hashtable();
    // Pixel layout: the score field is 62 by 10 at (114, 184), the nudge counter 8 by 10 at (44,
    // 30), and the message slot 82 by 53 at (47, 36).
    scoreX = 114;
    scoreY = 184;
    scoreWidth = 62;
    scoreHeight = 10;
    nudgeX = 44;
    nudgeY = 30;
    nudgeWidth = 8;
    nudgeHeight = 10;
    slotX = 47;
    slotY = 36;
    slotWidth = 82;
    slotHeight = 53;
    digitPadding = 3;
    digitChars = new char[]{
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    symbolChars = new char[]{
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x', '?', '+', '\u00A3'};
    // Each width belongs to the character at the same index in its char array, so each width array
    // must keep the same length and order as its char array.
    digitWidths = new short[]{6, 6, 6, 6, 6, 6, 6, 6, 6, 6};
    symbolWidths = new short[]{8, 5, 9, 10, 9, 9, 9, 10, 9, 9, 9, 9, 9, 15};
  }
}
