/*
 * Drives the front-end menus as a small state machine held in the static state field: 1 loads
 * resources, 2 is the main menu, 3 the about page, 4 the scrolling instructions, 6 the mode
 * choice, 7 hands over to a new ScreenGame and 9 asks to confirm exit. Key, pointer and menu
 * callbacks choose a target by writing nextState and calling Game.close(this); advance then copies
 * nextState into state, rebuilds the Menu items for that screen and calls Game.open(this). update
 * polls held keys and slows touch scrolling, paint draws the current screen and paintItem draws
 * each Menu item with its board, label, icon and bounce. The instructions page keeps two separate
 * scroll offsets, textOffsetY for keys and iIndexAddToThumb for touch, and
 * GameResources.hideArrows picks which one applies.
 */
package sk.minotra.pizza;

import sk.minotra.font.TickListener;
import sk.minotra.game2.CommandListener;
import sk.minotra.game2.Menu;
import sk.minotra.game2.MenuItem;
import engine.anim.Easing;
import engine.app.GameHost;
import engine.debug.TraceLog;
import engine.graphics.Bitmap;
import engine.graphics.Canvas;
import engine.input.KeyEvent;
import engine.input.Keys;
import engine.sprite.TileSprite;

public final class ScreenMenu
    implements TickListener, CommandListener
{

    /**
     * Sets the shared static state to 1, so the next update call does the load and builds the
     * menu; menu stays null until then. animator is the host's key-state object, polled for held
     * keys, and keyEvent is one reusable event that the pointer handlers fill in to fake soft-key
     * presses.
     */
    public ScreenMenu()
    {
        menu = null;
        app = null;
        maxBounce = 4;
        blinkToggle = false;
        iconIndex = 0;
        TraceLog.enter(0, "ScreenMenu", "ScreenMenu()");
        app = MyApplication.getInstance();
        state = 1;
        animator = GameHost.getInstance().input().keys();
        keyEvent = new KeyEvent();
        TraceLog.exit(0, "ScreenMenu", "ScreenMenu()");
    }

    /**
     * Cases 2 and 6 hand off to the layout methods; cases 3, 4 and 9 clear the menu, add a single
     * title item and reopen it with Game.open. Case 7 opens nothing and switches screens instead.
     */
    public void advance()
    {
        // The new state comes from nextState, which callers set before Game.close. The
        // assignment happens before the switch, so every case sees the new state.
        switch(state = nextState)
        {
        case 2: // '\002'
            layoutMainMenu();
            return;

        case 3: // '\003'
        {
            menu.clear();
            GameResources.prepareGameButtons();
            // The about list is sized to the info icon height plus two text lines; the icon itself
            // and the version line are drawn in paint, not as menu items.
            GameResources.layoutList(GameResources.infoIcon.getHeight() + (TextFont.getHeight() << 1));
            GameResources.prepareListScrolling();
            String title = Text.get(6);
            // The title sits half a board down plus the shared text offset, at the pageIndex x
            // that layoutMainMenu computes (it is assigned nowhere else here).
            int titleY = (GameResources.boardHeight >> 1) + GameScreen.textOffsetY;
            int titleWidth = Text.getWidth(title);
            menu.add(new MenuItem(title, GameResources.pageIndex, titleY, titleWidth, Text.getHeight()));
            Game.open(this);
            return;
        }

        case 4: // '\004'
        {
            TraceLog.enter(100, "ScreenGame", "prepareInstructions()");
            menu.clear();
            GameResources.prepareGameButtons();
            String title = Text.get(3);
            int titleY = (GameResources.boardHeight >> 1) + GameScreen.textOffsetY;
            int titleWidth = Text.getWidth(title);
            // Since titleY − textOffsetY is half a board, this is leftButtonY minus 1.5 boards,
            // four skin rows and one button height. Example: leftButtonY 300, board 40, skin 10,
            // button 30 gives 300 − 60 − 40 − 30 = 170.
            int listHeight = GameResources.leftButtonY - (titleY - GameScreen.textOffsetY + GameResources.boardHeight) - (GameResources.skinHeight << 2) - GameResources.buttonImage.getHeight();
            int textWidth = GameResources.screenWidth - (GameResources.buttonImage.getWidth() >> 1);
            GameResources.layoutList(listHeight);
            GameResources.prepareListScrolling();
            GameResources.resetListCursor();
            menu.add(new MenuItem(title, GameResources.pageIndex, titleY, titleWidth, Text.getHeight()));
            // The three instruction blocks are joined with blank lines and then wrapped to
            // textWidth, which is the screen width less half a button.
            String text = (new StringBuffer()).append(TextFont.getText(1)).append("\n\n").append(TextFont.getText(2)).append("\n\n").append(TextFont.getText(3)).toString();
            GameResources.wrapTextLines(text, textWidth);
            // lineHeight is font height plus line spacing, and the content height counts three
            // lines more than the wrapped text. Example: font 12, spacing 2 and 20 wrapped lines
            // give 14 × 23 = 322 for both mi_iHeightMax and mi_iHeightItem.
            mi_iHeightMax = mi_iHeightItem = (lineHeight = TextFont.getHeight() + TextStyle.lineSpacing) * (GameResources.textLines.size() + 3);
            // Visible height is skinHeight × listRows; touch scrolling can move at most
            // mi_iHeightMax minus this, e.g. 322 − 30 × 6 = 142.
            mi_iHeightVisibility = GameResources.skinHeight * GameResources.listRows;
            // The mb_ button sits half a button above the list top, the ma_ button an eighth of a
            // button above the list's lower edge.
            mb_iPosY = GameResources.listTop - (GameResources.buttonImage.getHeight() >> 1);
            ma_iPosY = GameResources.listTop + mi_iHeightVisibility - (GameResources.buttonImage.getHeight() >> 3);
            // Shift binds looser than minus, so this is (screenWidth − buttonWidth) / 2 and both
            // buttons are centred: (240 − 40) / 2 = 100.
            ma_iPosX = mb_iPosX = GameResources.screenWidth - GameResources.buttonImage.getWidth() >> 1;
            // centre the arrow icon inside the scroll button
            iXOffsetIcon = GameResources.buttonImage.getWidth() - GameResources.iconsSprite.getFrameWidth() >> 1;
            iYOffsetIcon = GameResources.buttonImage.getHeight() - GameResources.iconsSprite.getFrameHeight() >> 1;
            // Both scroll offsets restart at the top each time the page opens.
            iIndexAddToThumb = 0;
            textOffsetY = 0;
            Game.open(this);
            TraceLog.exit(100, "ScreenGame", "prepareInstructions()");
            return;
        }

        case 6: // '\006'
            layoutModeMenu();
            return;

        case 7: // '\007'
            TraceLog.enter(100, "ScreenMenu", "startGame()");
            // The new ScreenGame becomes the current screen and MyApplication.menuScreen is
            // cleared before System.gc asks the VM to reclaim memory.
            MyApplication.gameScreen = new ScreenGame();
            MyApplication.currentScreen = MyApplication.gameScreen;
            MyApplication.menuScreen = null;
            System.gc();
            // State 0 matches no case in the switches of update, paint, keyPressed or
            // onPointerPressed, so after the handover this object no longer reacts to keys or
            // draws.
            state = 0;
            TraceLog.exit(100, "ScreenMenu", "startGame()");
            break;

        case 9: // '\t'
        {
            menu.clear();
            GameResources.prepareGameButtons();
            String title = Text.get(4);
            int titleWidth = Text.getWidth(title);
            int titleHeight = Text.getHeight();
            // The confirmation title is centred: halfway down to the left-button line and across
            // the screen. Example: leftButtonY 300 and title height 20 give y = 140.
            int titleY = GameResources.leftButtonY - titleHeight >> 1;
            int titleX = GameResources.screenWidth - titleWidth >> 1;
            menu.add(new MenuItem(title, titleX, titleY, titleWidth, titleHeight));
            Game.open(this);
            return;
        }

        default:
            break;
        }
    }

    /**
     * Repaints by flushing the host; most handlers in this class end with the same flush call.
     */
    public void requestRepaint()
    {
        ((GameHost)app).flush();
    }

    /**
     * State 1 does the one-time load and state 4 applies scrolling; afterwards list scrolling is
     * advanced and, while a transition runs (Game.state non-zero) or the menu reports done,
     * Game.update is called and the screen flushed.
     */
    public void update(long l)
    {
        switch(state)
        {
        case 1: // '\001'
            TraceLog.enter(0, "ScreenMenu", "updateModeLoadingRes()");
            // bFirstCompute is true only until the first load finishes, so the first load skips
            // the loading flag and its early flush; any later ScreenMenu shows it.
            MyApplication.loading = !bFirstCompute;
            if(MyApplication.loading)
                GameHost.getInstance().flush();
            bFirstCompute = false;
            GameResources.loadMenuResources2();
            GameResources.prepareGameButtons();
            // menu is only assigned here, so the state 1 branch must run before any other state.
            // The menu.isDone() check at the end of updateFrame relies on it.
            menu = Menu.create();
            menu.addListener((CommandListener) this);
            menu.addListener((CommandListener) this);
            // When sound is on, everything playing is stopped and sound 0 is started again with −1
            // as its second argument.
            if(Dialog.soundOn)
            {
                MyApplication.soundPlayer.stopAll();
                MyApplication.soundPlayer.play(0, -1);
            }
            MyApplication.loading = false;
            ((GameHost)app).flush();
            // paused is public and only read here; when true the load goes straight to the mode
            // menu instead of the main menu.
            if(paused)
            {
                layoutModeMenu();
                state = 6;
            } else
            {
                layoutMainMenu();
                state = 2;
            }
            TraceLog.exit(0, "ScreenMenu", "updateModeLoadingRes()");
            break;

        case 4: // '\004'
            // In key mode a held up key moves the text up by half a line per call, floored at 0,
            // and a held down key moves it down by the same step up to the limit i. Example:
            // lineHeight 14 moves 7 pixels each time.
            if(!GameResources.hideArrows)
            {
                if(animator.isPressed(50) || animator.isPressed(1) || animator.isPressed(116) || animator.isPressed(101))
                {
                    textOffsetY = textOffsetY - (lineHeight >> 1);
                    if(textOffsetY < 0)
                        textOffsetY = 0;
                } else
                if(animator.isPressed(56) || animator.isPressed(6) || animator.isPressed(120) || animator.isPressed(98))
                {
                    // The limit is content height minus the list height less four skin rows; when
                    // it is not positive the text fits and down scrolling is skipped. Example: 322
                    // − 30 × (6 − 4) = 262.
                    int i = mi_iHeightItem - GameResources.skinHeight * (GameResources.listRows - 4);
                    if(i > 0)
                    {
                        textOffsetY = textOffsetY + (lineHeight >> 1);
                        if(textOffsetY > i)
                            textOffsetY = i;
                    }
                }
            } else
            if(mi_iHeightMax - mi_iHeightVisibility >= 0)
            {
                // touch scrolling: move by the velocity and let it slow down
                if(iPointerVelocity > 0)
                {
                    // iIndexAddToThumb is 0 at the top and negative when scrolled down. A positive
                    // velocity moves the text back toward the top and shrinks by iStepSize each
                    // call; passing 0 stops both offset and velocity.
                    iIndexAddToThumb = iIndexAddToThumb + iPointerVelocity;
                    iPointerVelocity = iPointerVelocity - iStepSize;
                    if(iPointerVelocity < 0)
                        iPointerVelocity = 0;
                    if(iIndexAddToThumb > 0)
                    {
                        iIndexAddToThumb = 0;
                        iPointerVelocity = 0;
                    }
                } else
                if(iPointerVelocity < 0)
                {
                    // A negative velocity keeps scrolling down and shrinks toward 0. Example: a
                    // drag that left velocity −10 then adds −10, −8, −6, −4 and −2, gliding 30
                    // pixels over five calls, clamped at −(mi_iHeightMax − mi_iHeightVisibility).
                    iIndexAddToThumb = iIndexAddToThumb + iPointerVelocity;
                    iPointerVelocity = iPointerVelocity + iStepSize;
                    if(iPointerVelocity > 0)
                        iPointerVelocity = 0;
                    if(iIndexAddToThumb < -(mi_iHeightMax - mi_iHeightVisibility))
                    {
                        iIndexAddToThumb = -(mi_iHeightMax - mi_iHeightVisibility);
                        iPointerVelocity = 0;
                    }
                }
            }
            ((GameHost)app).flush();
            break;

        default:
            break;
        }
        // This check follows the switch, so on the loading call state is already 2 or 6 and list
        // scrolling is advanced as well.
        if(state != 1)
            GameResources.updateScrolling();
        // menu.isDone() is evaluated only when Game.state is 0; menu is non-null here because
        // state 1 always assigns it in the switch above.
        if(Game.state != 0 || menu.isDone())
        {
            Game.update();
            ((GameHost)app).flush();
        }
    }

    /**
     * Places four boards with five equal gaps between the top and the left-button line: gap l =
     * (leftButtonY − 4 × board) / 5. Example: leftButtonY 300 and board 50 give l = 20 and item
     * tops 20, 90, 160, 230, leaving 20 below the last. Every item uses the width of the first
     * label.
     */
    private void layoutMainMenu()
    {
        menu.clear();
        GameResources.prepareGameButtons();
        int j = Text.getHeight();
        int i = GameResources.boardImage.getHeight() * 4;
        int l = (GameResources.leftButtonY - i) / 5;
        String s = Text.get(2);
        int l1 = Text.getWidth(s);
        GameResources.cursorX = GameScreen.textOffsetX;
        // Because paintItem draws the board at y − textOffsetY and the icon at y + cursorY, this
        // value puts the icon's bottom on the board's bottom.
        GameResources.cursorY = GameResources.boardHeight - GameResources.menuIconHeight - GameScreen.textOffsetY;
        // Labels start after the icon plus a quarter icon of space. Example: cursorX 10 and a
        // 40-pixel frame give x = 60.
        GameResources.pageIndex = GameResources.cursorX + GameResources.menuIconsSprite.getFrameWidth() + (GameResources.menuIconsSprite.getFrameWidth() >> 2);
        int j1 = GameResources.boardImage.getHeight();
        menu.add(new MenuItem(s, GameResources.pageIndex, l, l1, j));
        int k = l + (j1 + l);
        // These indexes match the order in which the items are added and are what
        // onMainItemActivated compares against.
        playItemIndex = 0;
        menu.add(new MenuItem(Text.get(3), GameResources.pageIndex, k, l1, j));
        k += j1 + l;
        instructionsItemIndex = 1;
        menu.add(new MenuItem(Text.get(6), GameResources.pageIndex, k, l1, j));
        k += j1 + l;
        aboutItemIndex = 2;
        // The sound label is text 28 followed by 29 when off or 30 when on; the toggle in
        // onMainItemActivated builds the same pairs.
        if(!Dialog.soundOn)
        {
            String s4 = (new StringBuffer()).append(Text.get(28)).append(Text.get(29)).toString();
            menu.add(new MenuItem(s4, GameResources.pageIndex, k, l1, j));
        } else
        {
            String s5 = (new StringBuffer()).append(Text.get(28)).append(Text.get(30)).toString();
            menu.add(new MenuItem(s5, GameResources.pageIndex, k, l1, j));
        }
        soundItemIndex = 3;
        // ms_bTrigger is set when leaving the about or instructions page, so returning puts the
        // cursor back on that item; choosing any main item clears it.
        if(ms_bTrigger)
            menu.selectedIndex = ms_iIndexBeforeChange;
        String s6 = (new StringBuffer()).append("Resources.iPosYShiftBoardIcon:").append(GameResources.cursorY).append(" Resources.iHBoard:").append(GameResources.boardHeight).append(" Resources.iHMenuIcons:").append(GameResources.menuIconHeight).toString();
        TraceLog.info(100, "ScreenMenu", s6);
        Game.open(this);
    }

    /**
     * Places two items. Example: leftButtonY 300, board 50 and text 20 give a first top of (300 −
     * 140) / 2 = 80 and a second of 80 + 100 = 180.
     */
    private void layoutModeMenu()
    {
        menu.clear();
        GameResources.prepareGameButtons();
        int i = GameResources.boardImage.getHeight();
        int j = Text.getHeight();
        int l = (GameResources.leftButtonY - 2 * (j + i)) / 2;
        String s = Text.get(31);
        int w = Text.getWidth(s);
        int k = GameResources.boardImage.getHeight();
        menu.add(new MenuItem(s, GameResources.pageIndex, l, w, j));
        l += k + i;
        modeItemIndex = 0;
        String s1 = Text.get(32);
        // iconIndex is the cup frame drawn next to the challenge item, with −1 for none. When
        // difficultyLocked is set it keeps its old value, but paintItem then draws frame 0
        // regardless.
        if(!Dialog.difficultyLocked)
            if(ScreenGame.difficulty == 2)
                iconIndex = -1;
            else
            if(ScreenGame.difficulty == 1)
                iconIndex = 2;
            else
            if(ScreenGame.difficulty == 0)
                iconIndex = 1;
        menu.add(new MenuItem(s1, GameResources.pageIndex, l, w, j));
        challengeItemIndex = 1;
        // layoutMode 1 is what choosing challenge stores, so the cursor returns to challenge when
        // it was the last mode chosen.
        if(GameResources.layoutMode == 1)
            menu.selectedIndex = challengeItemIndex;
        GameResources.cursorX = GameScreen.textOffsetX;
        GameResources.cursorY = GameResources.boardHeight - GameResources.menuIconHeight - GameScreen.textOffsetY;
        // The cup goes right after the challenge label, its bottom aligned with the board bottom
        // in the same way as the icons.
        GameResources.touchX = GameResources.pageIndex + Text.getWidth(s1);
        GameResources.touchY = GameResources.boardHeight - GameResources.menuCupsHeight - GameScreen.textOffsetY;
        Game.open(this);
    }

    /**
     * Cases 3, 4 and 6 break out of the switch and get left button frame 9 drawn at the end; cases
     * 2 and 9 return after drawing their own buttons, and any other state draws nothing. The right
     * button is shown in states 2 and 6 only in key mode.
     */
    public void paint(Canvas canvas)
    {
        switch(state)
        {
        case 2: // '\002'
            clearScreen(canvas);
            menu.paint(canvas);
            if(!GameResources.hideArrows)
                GameResources.drawRightButton(canvas, 11);
            GameResources.drawLeftButton(canvas, 6);
            return;

        case 3: // '\003'
        {
            clearScreen(canvas);
            menu.paint(canvas);
            GameResources.drawList(canvas);
            // The info icon is centred across the screen and halfway down to the left-button line,
            // with the version line half a text line under it.
            int iconY = GameResources.leftButtonY - GameResources.infoIcon.getHeight() >> 1;
            int iconX = GameResources.screenWidth - GameResources.infoIcon.getWidth() >> 1;
            GameResources.infoIcon.draw(canvas, iconX, iconY);
            String version = "PIZZA NINJA 2 V 1.0.6";
            int versionY = iconY + GameResources.infoIcon.getHeight() + (TextFont.getHeight() >> 1);
            TextFont.draw(canvas, GameResources.screenWidth - TextFont.getWidth(version) >> 1, versionY, version);
            // Restores a full-screen clip before the left button is drawn after the switch.
            canvas.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
            break;
        }

        case 4: // '\004'
        {
            clearScreen(canvas);
            menu.paint(canvas);
            GameResources.drawList(canvas);
            // Once the list has scrolled past listMinY, drawing is clipped to a band starting one
            // button height above listBottom.
            if(-GameResources.listScrollY > GameResources.listMinY)
                canvas.setClip(0, GameResources.listBottom - GameResources.buttonImage.getHeight(), GameResources.screenWidth, GameResources.skinHeight * (GameResources.listRows + 3) + (GameResources.buttonImage.getHeight() >> 1));
            int k;
            // Touch mode adds the non-positive iIndexAddToThumb, key mode subtracts the
            // non-negative textOffsetY; either way the first line moves up as the user scrolls
            // down.
            if(GameResources.hideArrows)
                k = GameResources.listBottom + iIndexAddToThumb;
            else
                k = GameResources.listBottom - textOffsetY;
            for(int j = 0; j < GameResources.textLines.size(); j++)
            {
                String s = (String)GameResources.textLines.elementAt(j);
                int l = TextFont.getWidth(s);
                // listScrollIndex is reused to hold each line's centred x.
                GameResources.listScrollIndex = GameResources.screenWidth - l >> 1;
                // A line is drawn only when its y lies between listBottom and skinHeight ×
                // (listRows + 3); y still advances for skipped lines so later lines keep their
                // places.
                if(k >= GameResources.listBottom && k <= GameResources.skinHeight * (GameResources.listRows + 3))
                    TextFont.draw(canvas, GameResources.listScrollIndex, k, s);
                k += lineHeight;
            }

            // The buttons appear only when the content is at least as tall as the visible area.
            // Frame 7 at the mb_ position shows when the text is not at the top, frame 8 at the
            // ma_ position unless the text is at the limit of the active mode.
            if(mi_iHeightMax - mi_iHeightVisibility >= 0)
            {
                if(GameResources.hideArrows)
                {
                    if(iIndexAddToThumb != 0)
                    {
                        GameResources.buttonImage.draw(canvas, mb_iPosX, mb_iPosY);
                        GameResources.drawSprite(canvas, GameResources.iconsSprite, 7, mb_iPosX + iXOffsetIcon, mb_iPosY + iYOffsetIcon);
                    }
                    if(iIndexAddToThumb != -(mi_iHeightMax - mi_iHeightVisibility))
                    {
                        if(iIndexAddToThumb == 0)
                        {
                            GameResources.buttonImage.draw(canvas, ma_iPosX, ma_iPosY);
                            GameResources.drawSprite(canvas, GameResources.iconsSprite, 8, ma_iPosX + iXOffsetIcon, ma_iPosY + iYOffsetIcon);
                        } else
                        {
                            GameResources.buttonImage.draw(canvas, ma_iPosX, ma_iPosY);
                            GameResources.drawSprite(canvas, GameResources.iconsSprite, 8, ma_iPosX + iXOffsetIcon, ma_iPosY + iYOffsetIcon);
                        }
                    }
                } else
                {
                    if(textOffsetY != 0)
                    {
                        GameResources.buttonImage.draw(canvas, mb_iPosX, mb_iPosY);
                        GameResources.drawSprite(canvas, GameResources.iconsSprite, 7, mb_iPosX + iXOffsetIcon, mb_iPosY + iYOffsetIcon);
                    }
                    // The same limit as in update and keyPressed, so the lower button disappears
                    // exactly where down scrolling stops.
                    if(textOffsetY != mi_iHeightItem - GameResources.skinHeight * (GameResources.listRows - 4))
                    {
                        GameResources.buttonImage.draw(canvas, ma_iPosX, ma_iPosY);
                        GameResources.drawSprite(canvas, GameResources.iconsSprite, 8, ma_iPosX + iXOffsetIcon, ma_iPosY + iYOffsetIcon);
                    }
                }
            }
            canvas.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
            break;
        }

        case 6: // '\006'
            clearScreen(canvas);
            menu.paint(canvas);
            if(!GameResources.hideArrows)
                GameResources.drawRightButton(canvas, 11);
            break;

        case 9: // '\t'
            clearScreen(canvas);
            menu.paint(canvas);
            GameResources.drawRightButton(canvas, 1);
            GameResources.drawLeftButton(canvas, 2);
            return;

        default:
            return;
        }
        GameResources.drawLeftButton(canvas, 9);
    }

    /**
     * Fills the whole screen with one colour and then draws the wallpaper over it.
     */
    private static void clearScreen(Canvas canvas)
    {
        canvas.setColor(0x5b2e8);
        canvas.fillRect(0, 0, GameResources.screenWidth, GameResources.screenHeight);
        GameResources.drawWallpaper(canvas);
    }

    /**
     * Draws one item: its board, its label and an icon chosen by state and item index, with act
     * marking the item that bounces.
     */
    public void paintItem(Canvas g, MenuItem mi, boolean act)
    {
        // offsetY is reset each time; during a transition it becomes Easing.ease(Game.time,
        // Game.duration, y) − y. Example: y 90 and an eased value of 45 give −45.
        mi.offsetY = 0;
        if(GameResources.enabled && Game.state != 0)
        {
            int j = mi.getY();
            mi.offsetY = -j + Easing.ease(Game.time, Game.duration, mi.getY());
        }
        int i = 0;
        // The bounce i rises from 0 to maxBounce as menu.bounce advances, then blinkToggle flips
        // and menu.bounce resets so i falls back to 0, where it flips again. With maxBounce 4 the
        // icon swings up to 4 pixels right.
        if(act)
        {
            // the selected item's icon bounces back and forth
            if(blinkToggle)
                i = maxBounce - Easing.ease(menu.bounce, 10, maxBounce);
            else
                i = Easing.ease(menu.bounce, 10, maxBounce);
            if(i == maxBounce && !blinkToggle)
            {
                blinkToggle = true;
                menu.bounce = 0;
            } else
            if(i == 0 && blinkToggle)
            {
                blinkToggle = false;
                menu.bounce = 0;
            }
        }
        // In touch mode icons stay still.
        if(GameResources.hideArrows)
            i = 0;
        GameResources.boardImage.draw(g, GameScreen.textOffsetX, mi.getY() - GameScreen.textOffsetY);
        Text.draw(g, mi.left, mi.getY(), mi.text);
        // Main-menu frames go 0, 2, 3, 1 for items 0 to 3; the about and instructions pages reuse
        // frames 3 and 2, the same icons their main-menu items show.
        switch(state)
        {
        case 2: // '\002'
            switch(mi.index)
            {
            case 0: // '\0'
                GameResources.drawSprite(g, GameResources.menuIconsSprite, 0, GameResources.cursorX + i, mi.getY() + GameResources.cursorY);
                break;

            case 1: // '\001'
                GameResources.drawSprite(g, GameResources.menuIconsSprite, 2, GameResources.cursorX + i, mi.getY() + GameResources.cursorY);
                break;

            case 2: // '\002'
                GameResources.drawSprite(g, GameResources.menuIconsSprite, 3, GameResources.cursorX + i, mi.getY() + GameResources.cursorY);
                break;

            case 3: // '\003'
                GameResources.drawSprite(g, GameResources.menuIconsSprite, 1, GameResources.cursorX + i, mi.getY() + GameResources.cursorY);
                break;

            default:
                break;
            }
            return;

        case 3: // '\003'
            paintMenuIcon(g, mi, 3);
            return;

        case 4: // '\004'
            paintMenuIcon(g, mi, 2);
            return;

        case 6: // '\006'
            switch(mi.index)
            {
            case 0: // '\0'
                GameResources.drawSprite(g, GameResources.menuIconsSprite, 0, GameResources.cursorX + i, mi.getY() + GameResources.cursorY);
                return;

            case 1: // '\001'
                GameResources.drawSprite(g, GameResources.menuIconsSprite, 4, GameResources.cursorX + i, mi.getY() + GameResources.cursorY);
                // A locked difficulty always shows cup frame 0; otherwise the frame from
                // layoutModeMenu is used, and −1 draws no cup.
                if(Dialog.difficultyLocked)
                {
                    GameResources.drawSprite(g, GameResources.menuCupsSprite, 0, GameResources.touchX, mi.getY() + GameResources.touchY);
                    return;
                }
                if(iconIndex != -1)
                    GameResources.drawSprite(g, GameResources.menuCupsSprite, iconIndex, GameResources.touchX, mi.getY() + GameResources.touchY);
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Draws a fixed frame at the icon offset with no bounce.
     */
    private static void paintMenuIcon(Canvas g, MenuItem mi, int frame)
    {
        GameResources.drawSprite(g, GameResources.menuIconsSprite, frame, GameResources.cursorX, mi.getY() + GameResources.cursorY);
    }

    /**
     * Keys are dropped while a transition runs (Game.state non-zero). Every path ends with a flush
     * except the two early returns in state 9.
     */
    public void keyPressed(KeyEvent e)
    {
        TraceLog.info(100, "ScreenMenu", (new StringBuffer()).append("iMode:").append(state).toString());
        if(Game.state != 0)
            return;
        switch(state)
        {
        case 2: // '\002'
            // In key mode LEFT or game action 8 activates the highlighted item; in touch mode
            // those keys fall through to menu.handleKey. RIGHT opens the exit confirmation.
            if(!GameResources.hideArrows && (e.keyCode == Keys.LEFT || e.gameAction == 8))
            {
                onMainItemActivated(menu.selectedIndex);
            } else
            if(e.keyCode == Keys.RIGHT)
            {
                nextState = 9;
                GameResources.rightPanelHidden = true;
                Game.close(this);
            } else
            {
                TraceLog.info(100, "ScreenMenu", "keyPressedMainMenu");
                menu.handleKey(e);
            }
            break;

        case 3: // '\003'
            if(e.keyCode == Keys.RIGHT)
            {
                // Records which main item to reselect when layoutMainMenu runs again.
                ms_bTrigger = true;
                ms_iIndexBeforeChange = aboutItemIndex;
                GameResources.beginListScroll();
                GameResources.rightPanelHidden = true;
                nextState = 2;
                Game.close(this);
            }
            break;

        case 4: // '\004'
            if(e.keyCode == Keys.RIGHT)
            {
                GameResources.rightPanelHidden = true;
                GameResources.beginListScroll();
                ms_bTrigger = true;
                ms_iIndexBeforeChange = instructionsItemIndex;
                nextState = 2;
                Game.close(this);
            } else
            if(animator.isPressed(50) || animator.isPressed(1) || e.gameAction == 1 || e.keyCode == 50 || animator.isPressed(116) || animator.isPressed(101))
            {
                animator.isPressed(1);
                // Touch mode steps by half a font height, capped at 0; key mode steps by half a
                // line, floored at 0.
                if(GameResources.hideArrows)
                {
                    iIndexAddToThumb = iIndexAddToThumb + (TextFont.getHeight() >> 1);
                    if(iIndexAddToThumb > 0)
                        iIndexAddToThumb = 0;
                } else
                {
                    textOffsetY = textOffsetY - (lineHeight >> 1);
                    if(textOffsetY < 0)
                        textOffsetY = 0;
                }
            } else
            if(e.keyCode == 56 || e.gameAction == 6 || e.keyCode == 120 || e.keyCode == 98)
            {
                // Down scrolling uses the same limit as update; in touch mode the offset is
                // clamped to −(mi_iHeightMax − mi_iHeightVisibility).
                int l = mi_iHeightItem - GameResources.skinHeight * (GameResources.listRows - 4);
                if(l > 0)
                {
                    if(GameResources.hideArrows)
                    {
                        iIndexAddToThumb = iIndexAddToThumb - (TextFont.getHeight() >> 1);
                        if(iIndexAddToThumb < -(mi_iHeightMax - mi_iHeightVisibility))
                            iIndexAddToThumb = -(mi_iHeightMax - mi_iHeightVisibility);
                    } else
                    {
                        textOffsetY = textOffsetY + (lineHeight >> 1);
                        TraceLog.info(100, "ScreenMenu", (new StringBuffer()).append("textOffsetY:").append(textOffsetY).toString());
                        if(textOffsetY > l)
                            textOffsetY = l;
                    }
                }
            }
            break;

        case 6: // '\006'
            if(!GameResources.hideArrows && (e.keyCode == Keys.LEFT || e.gameAction == 8))
            {
                onGameItemActivated(menu.selectedIndex);
            } else
            if(e.keyCode == Keys.RIGHT)
            {
                nextState = 2;
                GameResources.rightPanelHidden = true;
                Game.close(this);
            } else
            {
                menu.handleKey(e);
            }
            break;

        case 9: // '\t'
            // LEFT closes the dialog and asks the host to exit; RIGHT goes back to the main menu.
            if(e.keyCode == Keys.LEFT)
            {
                Dialog.close();
                GameHost.getInstance().exit();
                return;
            }
            if(e.keyCode == Keys.RIGHT)
            {
                nextState = 2;
                GameResources.rightPanelHidden = true;
                Game.close(this);
                return;
            }
            break;

        default:
            break;
        }
        TraceLog.info(100, "ScreenMenu", "pMyApplication.getInstance().requestRepaint()");
        ((GameHost)app).flush();
    }

    public void keyReleased(KeyEvent e)
    {
    }

    /**
     * Taps on the soft buttons become key presses through the shared keyEvent. Only keyCode is
     * assigned, so its other fields keep whatever values the object already held.
     */
    public void onPointerPressed(int x, int y)
    {
        switch(state)
        {
        case 2: // '\002'
        case 6: // '\006'
        case 9: // '\t'
            if(GameResources.isLeftButtonPressed(x, y, 20))
            {
                keyEvent.keyCode = Keys.LEFT;
                keyPressed(keyEvent);
                return;
            }
            if(GameResources.isRightButtonPressed(x, y))
            {
                keyEvent.keyCode = Keys.RIGHT;
                keyPressed(keyEvent);
                return;
            }
            menu.pointerPressed(x, y);
            break;

        case 3: // '\003'
            if(GameResources.isRightButtonPressed(x, y))
            {
                keyEvent.keyCode = Keys.RIGHT;
                keyPressed(keyEvent);
                return;
            }
            break;

        case 4: // '\004'
            // Remembers where the touch began so the first drag step measures from it.
            iLastPointerY = y;
            if(GameResources.isRightButtonPressed(x, y))
            {
                keyEvent.keyCode = Keys.RIGHT;
                keyPressed(keyEvent);
            }
            break;

        default:
            break;
        }
        ((GameHost)app).flush();
    }

    /**
     * Dragging does not clamp, so the text can be pulled past either end; release snaps it back
     * into range and stops the glide.
     */
    public void onPointerReleased(int x, int y)
    {
        if(state == 4)
        {
            TraceLog.info(100, "ScreenMenu", "pointer released, set table move");
            if(iIndexAddToThumb < -(mi_iHeightMax - mi_iHeightVisibility))
            {
                iIndexAddToThumb = -(mi_iHeightMax - mi_iHeightVisibility);
                iPointerVelocity = 0;
            }
            if(iIndexAddToThumb > 0)
            {
                iIndexAddToThumb = 0;
                iPointerVelocity = 0;
            }
        }
    }

    /**
     * Both branches give y − iLastPointerY. Example: last y 300 and new y 290 give velocity −10
     * and move the text 10 pixels; the velocity is kept so update continues the glide.
     */
    public void onPointerDragged(int x, int y)
    {
        if(state == 4)
        {
            // When the text fits, nothing scrolls.
            if(mi_iHeightMax - mi_iHeightVisibility < 0)
                return;
            if(y < iLastPointerY)
                iPointerVelocity = -(iLastPointerY - y);
            else
                iPointerVelocity = y - iLastPointerY;
            iIndexAddToThumb = iIndexAddToThumb + iPointerVelocity;
            iLastPointerY = y;
        }
    }

    public void doNothing()
    {
        iReserved = iReserved;
    }

    /**
     * Routes an activated item to the handler for the current screen; other screens ignore it.
     */
    public void activateMenuItem(int index)
    {
        TraceLog.enter(100, "ScreenMenu", (new StringBuffer()).append("activateMenuItem(").append(index).append(")").toString());
        switch(state)
        {
        case 2: // '\002'
            onMainItemActivated(index);
            break;

        case 6: // '\006'
            onGameItemActivated(index);
            break;

        default:
            break;
        }
        TraceLog.exit(100, "ScreenMenu", "activateMenuItem()");
    }

    /**
     * Item 0 starts arcade (layoutMode 0), the challenge item starts challenge (layoutMode 1);
     * both go to state 7 through Game.close. Any other index does nothing.
     */
    private void onGameItemActivated(int index)
    {
        TraceLog.enter(100, "ScreenMenu", (new StringBuffer()).append("onMenuItemActivatedGameItem(").append(index).append(")").toString());
        if(index == 0)
        {
            TraceLog.info(100, "ScreenMenu", "SM_ARCADE");
            GameResources.layoutMode = 0;
            nextState = 7;
            GameResources.rightPanelHidden = true;
            Game.close(this);
            TraceLog.exit(100, "ScreenMenu", (new StringBuffer()).append("onMenuItemActivatedGameItem(").append(index).append(")").toString());
        } else
        if(index == challengeItemIndex)
        {
            TraceLog.info(100, "ScreenMenu", "SM_CHALLENGE");
            // Challenge starts from selectionIndex 0.
            GameResources.selectionIndex = 0;
            GameResources.layoutMode = 1;
            nextState = 7;
            GameResources.rightPanelHidden = true;
            Game.close(this);
            TraceLog.exit(100, "ScreenMenu", (new StringBuffer()).append("onMenuItemActivatedGameItem(").append(index).append(")").toString());
        }
    }

    private void onMainItemActivated(int index)
    {
        // Cleared so a new main-menu layout does not restore an older selection.
        ms_bTrigger = false;
        TraceLog.enter(100, "ScreenMenu", (new StringBuffer()).append("activateMainMenuItem(").append(index).append(")").toString());
        if(index == 0)
        {
            nextState = 6;
            GameResources.rightPanelHidden = true;
            Game.close(this);
        } else
        if(index == aboutItemIndex)
        {
            nextState = 3;
            GameResources.rightPanelHidden = true;
            Game.close(this);
        } else
        if(index == instructionsItemIndex)
        {
            GameResources.rightPanelHidden = true;
            GameResources.resetListCursor();
            nextState = 4;
            Game.close(this);
        } else
        if(index == soundItemIndex)
        {
            // The sound item is toggled in place: only its label changes and the menu stays open.
            // Turning sound off disables and stops the player only if it was enabled.
            if(Dialog.soundOn)
            {
                Dialog.soundOn = false;
                if(MyApplication.soundPlayer.isEnabled())
                {
                    MyApplication.soundPlayer.setEnabled(false);
                    MyApplication.soundPlayer.stopAll();
                }
                MenuItem menuitem = (MenuItem)menu.get(index);
                menuitem.text = (new StringBuffer()).append(Text.get(28)).append(Text.get(29)).toString();
                return;
            }
            Dialog.soundOn = true;
            MyApplication.soundPlayer.setEnabled(true);
            MyApplication.soundPlayer.play(0, -1);
            MenuItem menuitem = (MenuItem)menu.get(index);
            menuitem.text = (new StringBuffer()).append(Text.get(28)).append(Text.get(30)).toString();
        } else
        {
            TraceLog.exit(100, "ScreenMenu", "activateMainMenuItem()");
        }
    }

    public void onStart()
    {
    }

    /** Nothing to keep when the MIDlet is paused: the settings are saved as they change. */
    public void onPause()
    {
    }

    /**
     * Restarts music only if MyApplication.soundWasOn is set; otherwise sound settings are left
     * unchanged.
     */
    public void onResume()
    {
        TraceLog.info(100, "ScreenMenu", "onResume");
        if(MyApplication.soundWasOn)
        {
            TraceLog.info(100, "ScreenMenu", "PlayMusic");
            Dialog.soundOn = true;
            MyApplication.soundPlayer.setEnabled(true);
            MyApplication.soundPlayer.play(0, -1);
        }
    }

    private int playItemIndex;
    private int instructionsItemIndex;
    private int soundItemIndex;
    private int aboutItemIndex;
    private static int modeItemIndex;
    private static int challengeItemIndex;
    /**
     * Static, so it is shared by every ScreenMenu and reset to 1 by each constructor; the other
     * handlers switch on it.
     */
    private static int state;
    /**
     * Target screen for the next advance; written just before each Game.close call.
     */
    private int nextState;
    private Menu menu;
    private MyApplication app;
    /**
     * Key-mode scroll offset on the instructions page, kept between 0 and mi_iHeightItem −
     * skinHeight × (listRows − 4).
     */
    private static int textOffsetY;
    private static int mb_iPosY;
    private static int mb_iPosX;
    private static int ma_iPosY;
    private static int ma_iPosX;
    private static int iXOffsetIcon;
    private static int iYOffsetIcon;
    /**
     * True only until the first load finishes.
     */
    private static boolean bFirstCompute = true;
    /**
     * Largest bounce offset in pixels for the selected item's icon.
     */
    private int maxBounce;
    private boolean blinkToggle;
    private Keys animator;
    private KeyEvent keyEvent;
    private static int mi_iHeightMax;
    private static int mi_iHeightVisibility;
    /**
     * Touch-mode scroll offset: 0 at the top, down to −(mi_iHeightMax − mi_iHeightVisibility).
     */
    private static int iIndexAddToThumb = 0;
    private static int iLastPointerY = 0;
    /**
     * Pixels added to iIndexAddToThumb on each update; its sign gives the direction.
     */
    private static int iPointerVelocity = 0;
    /**
     * How much the touch velocity shrinks on each update.
     */
    private static int iStepSize = 2;
    public static boolean paused = false;
    /**
     * With ms_iIndexBeforeChange, restores the main-menu selection after the about or instructions
     * page.
     */
    private static boolean ms_bTrigger;
    private static int ms_iIndexBeforeChange;
    /**
     * Cup frame shown beside the challenge item, or −1 for none.
     */
    private int iconIndex;
    private static int iReserved;
    private static int mi_iHeightItem = 0;
    /**
     * Font height plus line spacing, set when the instructions page opens; each scroll key press
     * moves half of it.
     */
    private static int lineHeight = 0;
}
