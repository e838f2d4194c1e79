/*
 * Builds and drives the in-game container: a board, a score bar, undo and menu buttons, and score
 * and time labels, all fed from one SolitaireGame. Each type 7 event from the container refreshes
 * the labels and the undo frame. While the container is on top, the event then either advances the
 * game or, once the game is finished, pushes a small dialog showing the score. Saved state goes to
 * a GameStore named by levelFiles at the level index. init must run after AppController has built
 * scoreFont and before createScreen or loadLevel, both of which read scoreBarSprite.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.save.GameStore;
import sk.minotra.ui.Component;
import sk.minotra.ui.Container;
import sk.minotra.ui.Label;
import sk.minotra.ui.Rect;
import sk.minotra.ui.ScreenManager;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.res.ImageLoader;
import sk.minotra.ui.res.ResourceFile;
import sk.minotra.ui.style.Style;
import sk.minotra.ui.style.TextStyle;

public final class GameScreen implements EventListener {
    private ScreenManager canvasManager;
    private AppController appController;
    private static String skinFile = "/dcSkin.png";
    /**
     * The static sprites and images are loaded on first use and shared by every instance.
     */
    private static Sprite skinSprite;
    private Style backgroundLayer;
    private Style overlayLayer;
    private TextStyle buttonStyle;
    private TextStyle textStyle;
    private LevelList levelList;
    private SolitaireGame gameState;
    /**
     * Level indexes 0 to 2 select a file here, and any other index throws.
     */
    private static final String[] levelFiles = new String[]{"game1.conf", "game2.conf", "game3.conf"};
    private static GameStore levelLoader;
    private static Sprite scoreBarSprite;
    private static Image menuIcon;
    private static Sprite undoSprite;
    /**
     * Counts type 7 events from the finish dialog. It is reset whenever the dialog closes.
     */
    private int pressCount = 0;

    public GameScreen(MIDlet app, ScreenManager cm, AppController master) {
        this.canvasManager = cm;
        this.appController = master;
        this.gameState = new SolitaireGame();
        new ResourceFile(app, "/g.csr");
    }

    public final void init() {
        this.backgroundLayer = new Style();
        this.backgroundLayer.setColors(0, 0);
        if (skinSprite == null) {
            skinSprite = ImageLoader.createSprite(ImageLoader.loadImage(new StringBuffer().append(AppController.basePath).append(skinFile).toString()), 3, 3);
        }
        this.overlayLayer = new Style();
        // One skin sprite fills both sprite slots of the dialog style.
        this.overlayLayer.setSprites(skinSprite, skinSprite);
        this.overlayLayer.setPadding(5, 5);
        this.buttonStyle = new TextStyle();
        this.buttonStyle.setColors(-1, -1);
        this.buttonStyle.setFonts(AppController.scoreFont, AppController.scoreFont);
        this.textStyle = new TextStyle();
        if (scoreBarSprite == null) {
            scoreBarSprite = ImageLoader.createSprite(ImageLoader.loadImage(new StringBuffer().append(AppController.basePath).append("/scoreBar.png").toString()), 1, 1);
        }
        this.textStyle.setSprites(scoreBarSprite, scoreBarSprite);
        this.textStyle.setColors(-1, -1);
        this.levelList = new LevelList();
    }

    /**
     * The container id 10000 is what AppController.pauseGame checks for. Child ids 2 to 7 are
     * looked up again in handleEvent. The board takes the screen height minus the bar height. For
     * example, a 320-high screen with a 20-high bar gives a 300-high board and puts the bar at
     * y=300.
     */
    public final Container createScreen() {
        Container layer = new Container(this.backgroundLayer, this.canvasManager.getRoot().getGraphics());
        layer.setId(10000);
        layer.setBounds(new Rect(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight));
        layer.addListener(this);
        layer.setListener(this);
        GameBoard gameBoard = new GameBoard(this.levelList);
        gameBoard.setId(2);
        gameBoard.setBounds(new Rect(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight - scoreBarSprite.getHeight()));
        gameBoard.setGame(this.gameState);
        layer.add(gameBoard);
        Label scoreTxt = new Label(this.textStyle, false);
        scoreTxt.setId(5);
        scoreTxt.setText("");
        scoreTxt.setBounds(new Rect(0, ScreenManager.screenHeight - scoreBarSprite.getHeight(), ScreenManager.screenWidth, scoreBarSprite.getHeight()));
        layer.add(scoreTxt);
        Label undoButton = new Label(this.buttonStyle, false);
        undoButton.setId(3);
        undoButton.addListener(this);
        // The undo sprite uses frame 0 while undo is possible and frame 1 otherwise; handleEvent
        // sets the frame.
        undoButton.setSprite(undoSprite == null ? (undoSprite = ImageLoader.createSprite(ImageLoader.loadImage(new StringBuffer().append(AppController.basePath).append("/undo.png").toString()), 2, 1)) : undoSprite);
        undoButton.setBounds(new Rect(0, ScreenManager.screenHeight - undoSprite.getHeight(), undoSprite.getWidth(), undoSprite.getHeight()));
        layer.add(undoButton);
        layer.setLeftButton(undoButton);
        Label menuButton = new Label(this.buttonStyle, false);
        menuButton.setId(4);
        menuButton.addListener(this);
        menuButton.setImage(menuIcon == null ? (menuIcon = ImageLoader.loadImage(new StringBuffer().append(AppController.basePath).append("/menu.png").toString())) : menuIcon);
        menuButton.setBounds(new Rect(ScreenManager.screenWidth - menuIcon.getWidth(), ScreenManager.screenHeight - menuIcon.getHeight(), menuIcon.getWidth(), menuIcon.getHeight()));
        layer.add(menuButton);
        layer.setRightButton(menuButton);
        Label scoreTxt2 = new Label(this.buttonStyle, false);
        scoreTxt2.setId(6);
        scoreTxt2.setText(new StringBuffer().append("S").append(this.gameState.getScore()).toString());
        // The score sits right of the undo button and is centred in the bar. With the bar at
        // y=300, a bar height of 20 and a font height of 9, y = 300 + (20-9)/2 = 305. On a
        // 240-wide screen with a 30-wide undo sprite, the width is 240/2 - 30 = 90.
        scoreTxt2.setBounds(new Rect(undoSprite.getWidth(), scoreTxt.getBounds().y + (scoreBarSprite.getHeight() - AppController.scoreFont.getHeight()) / 2, ScreenManager.screenWidth / 2 - undoSprite.getWidth(), AppController.scoreFont.getHeight()));
        layer.add(scoreTxt2);
        Label timeTxt = new Label(this.buttonStyle, false);
        timeTxt.setId(7);
        timeTxt.setText(new StringBuffer().append("T").append(this.gameState.getTime()).toString());
        timeTxt.setBounds(new Rect(ScreenManager.screenWidth / 2, scoreTxt.getBounds().y + (scoreBarSprite.getHeight() - AppController.scoreFont.getHeight()) / 2, ScreenManager.screenWidth / 2 - menuIcon.getWidth(), AppController.scoreFont.getHeight()));
        layer.add(timeTxt);
        return layer;
    }

    /**
     * Dispatches on the source's id: 4 is the menu button, 11 the dialog's score label, 3 the undo
     * button, 10 the finish dialog and 10000 the game container.
     */
    public final void handleEvent(Event event) {
        int window = event.getSource().getId();
        switch (window) {
            case 4: {
                // The state is saved before the game menu opens, so it persists even if the game
                // is left from that menu.
                if (event.getType() == 0) {
                    this.completeLevel();
                    this.appController.handleCommand(1);
                } else if (event.getType() == 27) {
                    ((Container)event.getSource().getParent()).getChild(2).scrollTo(0, 0);
                }
                return;
            }
            // Deletes the level's store and pops the dialog. handleCommand(2) then pops the game
            // container and pushes the main menu.
            case 11: {
                if (event.getType() == 0) {
                    this.pressCount = 0;
                    this.preloadLevel(this.gameState.getLevel());
                    this.canvasManager.pop();
                    int[] stats = new int[]{this.gameState.getLevel(), this.gameState.getScore()};
                    this.appController.handleCommand(2);
                }
                return;
            }
            // returns before the undo button handling
            case 3: {
                if (event.getType() == 0) {
                    this.gameState.undo();
                } else if (event.getType() == 27) {
                    ((Container)event.getSource().getParent()).getChild(2).scrollTo(0, 0);
                }
                return;
            }
            case 10: {
                // Counts type 7 events on the finish dialog. The 101st closes it the same way as
                // pressing the score label.
                if (event.getType() == 7 && ++this.pressCount > 100) {
                    this.pressCount = 0;
                    this.preloadLevel(this.gameState.getLevel());
                    this.canvasManager.pop();
                    int[] stats = new int[]{this.gameState.getLevel(), this.gameState.getScore()};
                    this.appController.handleCommand(2);
                }
                return;
            }
            case 10000: {
                if (event.getType() == 7) {
                    ((Label)((Container)event.getSource()).getChild(6)).setText(new StringBuffer().append("S").append(this.gameState.getScore()).toString());
                    ((Label)((Container)event.getSource()).getChild(7)).setText(new StringBuffer().append("T").append(this.gameState.getTime()).toString());
                    ((Sprite)((Label)((Container)event.getSource()).getChild(3)).getImage()).setFrame(this.gameState.canUndo() ? 0 : 1);
                    // Only the top screen advances the game. While a menu or the dialog covers the
                    // container, the labels still refresh but update is not called and no second
                    // dialog is pushed.
                    if (this.canvasManager.getTop() == event.getSource()) {
                        if (this.gameState.isFinished()) {
                            ScreenManager manager = this.canvasManager;
                            GameScreen screen = this;
                            Container layer = new Container(screen.overlayLayer, screen.canvasManager.getRoot().getGraphics());
                            layer.setId(10);
                            layer.setListener(screen);
                            Label levelTxt = new Label(screen.buttonStyle, true);
                            levelTxt.setId(11);
                            levelTxt.setText(new StringBuffer().append("S").append(screen.gameState.getScore()).toString());
                            levelTxt.addListener(screen);
                            layer.add(levelTxt);
                            Container dialog = layer;
                            // The dialog's size is the label's emptyBounds plus the dialog's own
                            // emptyBounds. For example, a 60×12 label with 10×10 of padding gives
                            // a 70×22 dialog, placed at ((240-70)/2, (320-22)/2) = (85, 149) on a
                            // 240×320 screen.
                            Rect padding = dialog.getRenderer().emptyBounds(dialog);
                            Component levelTxt2 = dialog.getChild(11);
                            Rect preferredSize = levelTxt2.getRenderer().emptyBounds(levelTxt2);
                            int preferredWidth = preferredSize.width + padding.width;
                            int preferredHeight = preferredSize.height + padding.height;
                            dialog.setBounds(new Rect((ScreenManager.screenWidth - preferredWidth) / 2, (ScreenManager.screenHeight - preferredHeight) / 2, preferredWidth, preferredHeight));
                            levelTxt2.setBounds(dialog.getRenderer().copyBounds(dialog));
                            manager.push(layer);
                        } else {
                            this.gameState.update();
                        }
                    }
                    event.getSource().repaint();
                } else if (event.getType() == 27) {
                    ((Container)event.getSource()).getChild(2).scrollTo(0, 0);
                }
                return;
            }
        }
    }

    /**
     * Loads saved state into gameState. When load returns false, a new game starts at nLevel. The
     * store reference is dropped before System.gc so it can be collected.
     */
    public final void loadLevel(int nLevel) {
        levelLoader = new GameStore(levelFiles[nLevel], this.gameState);
        boolean isLastLevel = levelLoader.load();
        levelLoader = null;
        System.gc();
        if (!isLastLevel) {
            this.gameState.newGame(nLevel);
        }
        this.levelList.setBarHeight(scoreBarSprite.getHeight());
    }

    /**
     * Saves under the current level's file. create() runs first only when no store exists.
     */
    public final void completeLevel() {
        levelLoader = new GameStore(levelFiles[this.gameState.getLevel()], this.gameState);
        if (!levelLoader.exists()) {
            levelLoader.create();
        }
        levelLoader.save();
        levelLoader = null;
        System.gc();
    }

    /**
     * Removes the stored state for nLevel. A loadLevel call that follows then depends on what load
     * reports after the delete.
     */
    public final void preloadLevel(int nLevel) {
        levelLoader = new GameStore(levelFiles[nLevel], this.gameState);
        levelLoader.delete();
        levelLoader = null;
        System.gc();
    }

    public final int getCurrentLevel() {
        return this.gameState.getLevel();
    }
}
