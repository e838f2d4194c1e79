/*
 * Confirmation screen with a framed text panel and two corner buttons, animated by four Movers.
 * load must run before painting: it fetches resources, derives the layout rectangles and starts
 * the Movers, and update steps them each tick. The left soft key calls GameMidlet.quit. The right
 * soft key sets stateExit with flipping, so the next update runs stopMove on every Mover and, once
 * none is moving, replaces this screen with MenuScreen2. Taps on the two bottom areas are turned
 * into those same soft key codes.
 */
package sk.minotra.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameMidlet;
import sk.minotra.GameView;
import sk.minotra.Log;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;
import sk.minotra.text.TextBox;
import sk.minotra.screen.MenuScreen2;
import sk.minotra.screen.MenuScreen3;
import sk.minotra.screen.Screen;

public final class ExitScreen
    implements Screen
{

    public ExitScreen()
    {
    }

    public ExitScreen(GameView gameview)
    {
        screenWidth = 0;
        screenHeight = 0;
        pendingRequest = 0;
        countdown = 10;
        margin = 5;
        state = 0;
        stateReset = 1;
        stateExit = 2;
        cardOrder = new int[4];
        flipping = false;
        hitAreas = new Rect[2];
        cards = new Mover[4];
        display = gameview;
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    public final void load()
    {
        ResourceManager.loadImages(new int[] {
            2
        });
        ResourceManager.loadSprites(new int[] {
            1, 0, 10
        });
        ResourceManager.loadFont(0);
        ResourceManager.loadLevelData(0);
        buttonFrameSpr = ResourceManager.sprites[1];
        buttonIconSpr = ResourceManager.sprites[0];
        tileSpr = ResourceManager.sprites[10];
        background = ResourceManager.images[2];
        titleBox = new TextBox(ResourceManager.fonts[0]);
        spellBox = new TextBox(ResourceManager.fonts[0]);
        // The height difference is 0, so topArea starts at the top edge, inset by margin on each
        // side and one icon high.
        topArea = new Rect(margin, buttonIconSpr.getHeight() - buttonIconSpr.getHeight(), screenWidth - (margin << 1), buttonIconSpr.getHeight());
        int half = screenWidth >> 1;
        // Centres the tiled board: on a 240-wide screen with 16-pixel tiles, 120 % 16 is 8 and
        // boardLeft is 4; with 24-pixel tiles the remainder is 0, so half a tile, 12, is used.
        int boardLeft = (half % tileSpr.getWidth() > 0 ? half % tileSpr.getWidth() : tileSpr.getWidth()) >> 1;
        int boardTop = ((buttonIconSpr.getHeight() - buttonIconSpr.getHeight()) << 1) + buttonIconSpr.getHeight();
        int bottomSpace = buttonIconSpr.getHeight() + (buttonIconSpr.getHeight() - buttonIconSpr.getHeight());
        // Space left between one icon height at the top and one at the bottom; e.g. 250 pixels
        // with 16-pixel tiles leaves a 240-pixel board.
        int space = screenHeight - boardTop - bottomSpace;
        // board height is rounded down to a whole number of tiles
        panelHeight = space % tileSpr.getWidth() == 0 ? space : space - space % tileSpr.getWidth();
        boardArea = new Rect(boardLeft, boardTop, screenWidth - (boardLeft << 1), panelHeight);
        // Hit area 0 is the bottom-left corner and area 1 the bottom-right, each twice the button
        // frame in both directions; pointerReleased maps them to -6 and -7.
        hitAreas[0] = new Rect(0, GameView.screenHeight - (buttonFrameSpr.getHeight() << 1), buttonFrameSpr.getWidth() << 1, buttonFrameSpr.getHeight() << 1);
        hitAreas[1] = new Rect(GameView.screenWidth - (buttonFrameSpr.getWidth() << 1), GameView.screenHeight - (buttonFrameSpr.getHeight() << 1), buttonFrameSpr.getWidth() << 1, buttonFrameSpr.getHeight() << 1);
        tileSpr.getWidth();
        tileSpr.getWidth();
        cardOrder[0] = 0;
        cardOrder[1] = 1;
        cardOrder[2] = 2;
        cardOrder[3] = 3;
        // Each Mover is tied to one layout rectangle; update later calls stopMove with the same
        // argument each was started with.
        cards[0] = new Mover(display, topArea, screenWidth, screenHeight);
        cards[1] = new Mover(display, boardArea, screenWidth, screenHeight);
        cards[2] = new Mover(display, hitAreas[1], screenWidth, screenHeight);
        cards[3] = new Mover(display, hitAreas[0], screenWidth, screenHeight);
        cards[0].startMove(2);
        cards[1].startMove(3);
        cards[2].startMove(1);
        cards[3].startMove(0);
        // Both text boxes take text 2 wrapped to the board width; paint2 draws titleBox only.
        titleBox.setText(ResourceManager.dataFiles[0].getText(2), boardArea.width);
        spellBox.setText(ResourceManager.dataFiles[0].getText(2), boardArea.width);
    }

    public final void unload()
    {
        ResourceManager.releaseImages(new int[] {
            2
        });
        ResourceManager.releaseSprites(new int[] {
            1, 0, 10
        });
        ResourceManager.releaseMainFont();
        background = null;
        buttonFrameSpr = null;
        buttonIconSpr = null;
        tileSpr = null;
    }

    /**
     * Sets pendingRequest so that resume restarts sound 0 through checkMusic.
     */
    public final void pause()
    {
        display.getManager().stopAll();
        pendingRequest = 1;
    }

    public final void checkMusic()
    {
        // Plays sound 0 only when no pause is pending, sound is enabled and it is not already
        // playing.
        if(pendingRequest == 0 && display.getManager().isEnabled() && !display.getManager().isPlaying(0))
        {
            display.getManager().play(0, -1);
        }
    }

    public final void update(long l)
    {
        // While GameView.menuState is 0, the resumed flag is checked only after countdown runs
        // down: 10 updates decrement it, and the eleventh handles the flag and restarts the count.
        if(GameView.menuState == 0)
        {
            if(countdown > 0)
            {
                countdown--;
            } else
            if(GameView.resumed == 1)
            {
                GameView.resumed = 0;
                if(!display.getManager().isPlaying(0))
                {
                    display.getManager().play(0, -1);
                }
                countdown = 10;
            }
        }
        // flipping is a one-shot request: it is handled once here and cleared for all three
        // states.
        if(flipping)
        {
            if(state == stateReset)
            {
                cards[0].startMove(2);
                cards[1].startMove(3);
                cards[2].startMove(1);
                cards[3].startMove(0);
                flipping = false;
            } else
            if(state == stateExit)
            {
                cards[0].stopMove(2);
                cards[1].stopMove(3);
                cards[2].stopMove(1);
                cards[3].stopMove(0);
                flipping = false;
            } else
            if(state == 0)
            {
                flipping = false;
            }
        }
        // flag records whether any Mover still ran this tick; each running one triggers a repaint.
        boolean flag = false;
        for(int i = 0; i < cards.length; i++)
        {
            if(cards[i] != null && !cards[i].isIdle())
            {
                cards[i].step();
                display.repaint();
                flag = true;
            }
        }

        // Only when every Mover is idle does stateExit switch screens or stateReset return to
        // state 0.
        if(!flag)
        {
            if(state == stateExit)
            {
                display.setScreen(new MenuScreen2(display, 0));
                flipping = true;
                return;
            }
            if(state == stateReset)
            {
                state = 0;
            }
        }
    }

    public final void paint2(Graphics g)
    {
        g.drawImage(background, 0, 0, 20);
        // The frame is six font lines high, centred vertically on boardArea.
        int j = ResourceManager.fonts[0].getHeight() * 6;
        MenuScreen3.drawFramedArea(g, tileSpr, new Rect(boardArea.left, boardArea.getCenterY() - (j >> 1), boardArea.width, j));
        TextBox textbox = titleBox;
        int k = titleBox.getHeight() >> 1;
        int l = ResourceManager.fonts[0].getHeight() >> 1;
        textbox.draw(g, boardArea, k - l, 3);
        buttonFrameSpr.setFrame(0);
        // In the double-size hit area, the right frame is shifted one frame width in, and both
        // frames sit three quarters of a frame height below the area's top.
        buttonFrameSpr.setPosition(hitAreas[1].left + buttonFrameSpr.getWidth(), (hitAreas[1].top + buttonFrameSpr.getHeight()) - (buttonFrameSpr.getHeight() >> 2));
        buttonFrameSpr.paint(g);
        buttonIconSpr.setFrame(Log.stateOver);
        // Centres the icon on the frame just positioned, using half the size difference.
        buttonIconSpr.setPosition(buttonFrameSpr.getX() + ((buttonFrameSpr.getWidth() >> 1) - (buttonIconSpr.getWidth() >> 1)), buttonFrameSpr.getY() + ((buttonFrameSpr.getHeight() >> 1) - (buttonIconSpr.getHeight() >> 1)));
        buttonIconSpr.paint(g);
        buttonFrameSpr.setFrame(0);
        buttonFrameSpr.setPosition(hitAreas[0].left, (hitAreas[0].top + buttonFrameSpr.getHeight()) - (buttonFrameSpr.getHeight() >> 2));
        buttonFrameSpr.paint(g);
        buttonIconSpr.setFrame(Log.stateExit);
        buttonIconSpr.setPosition(buttonFrameSpr.getX() + ((buttonFrameSpr.getWidth() >> 1) - (buttonIconSpr.getWidth() >> 1)), buttonFrameSpr.getY() + ((buttonFrameSpr.getHeight() >> 1) - (buttonIconSpr.getHeight() >> 1)));
        buttonIconSpr.paint(g);
    }

    public final void resume()
    {
        if(pendingRequest == 1)
        {
            pendingRequest = 0;
            checkMusic();
        }
    }

    public final void keyPressed(int i)
    {
        if(KeyInput.isLeftSoftKey(i))
        {
            GameMidlet.quit();
        } else
        if(KeyInput.isRightSoftKey(i))
        {
            flipping = true;
            state = stateExit;
        }
        display.repaint();
    }

    private GameView display;

    private int screenWidth;

    private int screenHeight;
    private Sprite buttonFrameSpr;
    private Sprite buttonIconSpr;

    private int pendingRequest;

    private int countdown;
    private int panelHeight;
    private int margin;

    private int state;

    private int stateReset;

    private int stateExit;

    private TextBox titleBox;

    private TextBox spellBox;

    private Sprite tileSpr;
    private Image background;

    private int cardOrder[];

    private boolean flipping;

    private Rect topArea;

    private Rect boardArea;

    private Rect hitAreas[];

    private Mover cards[];

    private int pointerIndex = -1;

    /**
     * Records the area index for the press; pointerReleased acts only on a non-negative index.
     */
    public final void pointerPressed(int x, int y)
    {
        pointerIndex = GameView.hit(hitAreas, x, y);
    }

    public final void pointerReleased(int x, int y)
    {
        // A tap counts only when the release lands in the same area as the press: area 0 acts as
        // the left soft key, area 1 as the right.
        if(pointerIndex >= 0 && GameView.hit(hitAreas, x, y) == pointerIndex)
        {
            keyPressed(pointerIndex == 0 ? -6 : -7);
        }
        pointerIndex = -1;
    }
}
