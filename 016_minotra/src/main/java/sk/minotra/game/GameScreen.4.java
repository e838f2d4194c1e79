package sk.minotra.game;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Config;
import sk.minotra.SaveData;
import sk.minotra.Screen;
import sk.minotra.SoundIds;
import sk.minotra.X;
import sk.minotra.ui.Font;
import sk.minotra.util.Audio;
import sk.minotra.util.Rect;

/**
 * screenState 0 runs the start flow (subStates 2 to 4), 1 the main menu (0 menu, 1 options, 2
 * options sub-page, 3 exit prompt, 4 shop), and 2 the game (0 play, 1 results, 2 pause, 3 options,
 * 4 options sub-page, 5 quit prompt).
 */
public class GameScreen
{
    private Screen canvas;
    private Font textFont;
    private Font titleFont;
    private int delayTimer;
    private Image backgroundImage;
    private Image startButtonImage;
    private Image snakeBodyImage;
    private Image buttonImage;
    private Image cursorImage;
    private Image bonusImage;
    private Image logoImage;
    private Image panelImage;
    private Image frameImage;
    private Sprite snakeHeadSprite;
    private Sprite snakeBodySprite;
    private Sprite foodSprite;
    private Sprite bombSprite;
    private Sprite bonusSprite;
    private Rect bonusRect;
    private Rect cullBounds;
    /**
     * Slot 0 is the head, and the array size caps the snake at 501 segments.
     */
    private Rect[] segments = new Rect[501];
    /**
     * items, collected, blockActive, itemSpawned and growAmounts are parallel arrays sharing one
     * index from 0 to 199.
     */
    private Rect[] items = new Rect[200];
    private Rect buttonRect;
    private int screenState;
    private int subState;
    private int currentLevel = 0;
    private int selectedOption = 0;
    private int frameTick = 0;
    private int totalScore = 0;
    private int cachedLength = 0;
    private int playTime = 0;
    private int itemsEaten = 0;
    private int shownLength = 0;
    private int shownScore = 0;
    private int shownTime = 0;
    private int shownItems = 0;
    private int textScroll = 0;
    private int textScrollMax = 0;
    private int menuState = 0;
    private int menuSubState = 0;
    private int activeScreenId = -1;
    private int activeIndex = 0;
    private int scrollViewOffset = 0;
    private int listTop;
    private int colOffset;
    private int rowCount;
    private int colCount;
    private int scrollStep;
    private int infoBarStart;
    private int selectedText = 0;
    private int resultTimer = 0;
    private int topBarOffset;
    private int topBarHeight;
    private int infoBarPos;
    private int marginTop = 0;
    private int scrollAcceleration = 0;
    private int scrollAnimDir = 0;
    private int startDelay = 0;
    private int baseRadiusX = 0;
    private int baseRadiusY = 0;
    private int segmentSize = 0;
    private int segmentCount = 0;
    private int bossPhase = 0;
    private int shopIndex = 0;
    private int aiSpawnInterval = 0;
    private int[] specialEnemyPos = new int[16];
    private int activeCount = 0;
    private int maxDistance = 0;
    private int maxHeight = 0;
    private int bonusRadiusX = 0;
    private int bonusRadiusY = 0;
    private int[] growAmounts = new int[200];
    private int bonusCountdown = 0;
    private int animFrame = 0;
    private int laneIndex = 0;
    private int effectTimer = 0;
    private boolean busy2 = false;
    private boolean inputLocked = false;
    private boolean menuMode = true;
    private boolean dying = false;
    private boolean[] collected = new boolean[200];
    private boolean[] blockActive = new boolean[200];
    private boolean[] itemSpawned = new boolean[200];
    private boolean gameOver = false;
    private boolean bonusActive = false;
    private boolean bonusTaken = false;
    private boolean chasing = false;
    private boolean effectActive = false;
    private String footerText;
    private boolean hideHud = false;
    private boolean back = false;
    private int dlgTimer = 0;

    // Key codes 50/56/52/54 are the '2'/'8'/'4'/'6' keys, 53 is '5' and 42 is '*'.
    public void handleKey(int keyCode)
    {
        // After resume() sets hideHud, only the fire key is accepted. It restores graphics and
        // sound and then returns, so the key never reaches the state switch.
        if (hideHud)
        {
            if (Audio.isFire(keyCode))
            {
                hideHud = false;
                back = true;
                restoreGraphics();
                buildInfoDialog();
                Screen.sounds.stop();
                Screen.sounds.release();

                // Music restarts to match the state: START during play, BONUS on the results
                // screen, sound 0 everywhere else.
                if (screenState == 2 &&
                    (subState == 0 || subState == 1))
                {
                    if (subState == 0)
                        Screen.sounds.play(SoundIds.START, -1);
                    else if (subState == 1)
                        Screen.sounds.play(SoundIds.BONUS, -1);
                }
                else
                    Screen.sounds.play(0, -1);

                dlgTimer = 50;
                hideHud = false;
                // menuMode is cleared only when resuming straight into active play, matching what
                // pause() does.
                if (screenState == 2 && subState == 0)
                    menuMode = false;
                changeScreen();
            }
            return;
        }

        switch (screenState)
        {
            case 0:
                switch (subState)
                {
                    case 2:
                        // A key press during this step caps the wait at 100, so a longer delay is
                        // cut short while a shorter one is kept.
                        if (delayTimer > 100) delayTimer = 100;
                        break;
                    case 3:
                        // Keys are ignored until activeScreenId catches up with activeIndex, so
                        // input is dropped while a screen change is still under way.
                        if (activeScreenId != activeIndex)
                            break;
                        if (Audio.isFire(keyCode) || Audio.isAction(5) || Audio.isKeyCode(53))
                            requestState(0, 4);
                        else if (Audio.isAction(1) || Audio.isKeyCode(50))
                            moveStartCursor(0);
                        else if (Audio.isAction(2) || Audio.isKeyCode(56))
                            moveStartCursor(1);
                        else if (Audio.isAction(3) || Audio.isKeyCode(52))
                            moveStartCursor(2);
                        else if (Audio.isAction(4) || Audio.isKeyCode(54))
                            moveStartCursor(3);
                        break;
                    case 4:
                        // Both answers lead to the main menu; fire calls enableSound and cancel
                        // calls disableSound first.
                        if (Audio.isFire(keyCode))
                        {
                            enableSound();
                            requestState(1, 0);
                        }
                        else if (Audio.isCancel(keyCode))
                        {
                            disableSound();
                            requestState(1, 0);
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                switch (subState)
                {
                    case 0:
                        if (Audio.isCancel(keyCode))
                        {
                            requestState(1, 3);
                        }
                        else if (Audio.isFire(keyCode))
                        {
                            frameTick = 0;
                            requestState(1, 1);
                        }
                        else if (activeScreenId == activeIndex && (Audio.isFire(keyCode) || Audio.isAction(5) || Audio.isKeyCode(53)))
                        {
                            switch (currentLevel)
                            {
                                case 0:
                                    {
                                        // Lay out the game screen and reset the playfield
                                        int lineHeight = textFont.getHeight();
                                        // The top bar holds two title lines, the logo and two text
                                        // lines. With a 20-pixel title font, a 40-pixel logo and a
                                        // 16-pixel text font this is 40 + 40 + 32 = 112.
                                        topBarHeight = (titleFont.getHeight() << 1) + logoImage.getHeight() + (lineHeight << 1);
                                        topBarOffset = topBarHeight + (titleFont.getHeight() << 1);
                                        // Screens of at least 480x640 but under 800 high lose one
                                        // title line from the offset. Screens under 320 wide or
                                        // 480 high lose half a title line, or three quarters of
                                        // one when under 220 high.
                                        if (Screen.width >= 480 && Screen.height >= 640)
                                        {
                                            if (Screen.height < 800)
                                                topBarOffset -= titleFont.getHeight();
                                        }
                                        else if (Screen.width < 320 || Screen.height < 480)
                                        {
                                            if (Screen.height >= 220)
                                                topBarOffset -= titleFont.getHeight() >> 1;
                                            else
                                                topBarOffset -= titleFont.getHeight() - (titleFont.getHeight() >> 2);
                                        }
                                        infoBarPos = infoBarStart;
                                        // The base radius is twice the screen size on screens of
                                        // at least 320x480 and 1.5 times it otherwise. A 240x320
                                        // screen gives 360 by 480.
                                        if (Screen.width >= 320 && Screen.height >= 480)
                                        {
                                            baseRadiusX = Screen.width * 20 / 10;
                                            baseRadiusY = Screen.height * 20 / 10;
                                        }
                                        else
                                        {
                                            baseRadiusX = Screen.width * 15 / 10;
                                            baseRadiusY = Screen.height * 15 / 10;
                                        }
                                        int buttonY = Screen.height - buttonImage.getHeight() - marginTop;
                                        buttonRect = new Rect((Screen.width >> 1) - (buttonImage.getWidth() >> 1), buttonY,
                                                buttonImage.getWidth(), buttonImage.getHeight());
                                        initPlayfield(false);
                                        // With the default interval of 125, the three enemies are
                                        // spawned with 125, 250 and 375.
                                        if (aiSpawnInterval == 0)
                                            aiSpawnInterval = 125;
                                        for (int e = 0; e < 3; e++)
                                            spawnEnemy(e, (e + 1) * aiSpawnInterval);
                                        for (int b = 0; b < 16; b++)
                                        {
                                            specialEnemyPos[b] = (b + 1) * 29;
                                            if (specialEnemyPos[b] < 11)
                                                specialEnemyPos[b] = 11;
                                        }
                                        maxDistance = baseRadiusX << 1;
                                        maxHeight = baseRadiusY << 1;
                                        bonusRadiusX = Screen.width >> 3;
                                        bonusRadiusY = Screen.height >> 3;
                                        // All 200 item slots are cleared before the hazards are
                                        // spawned, so no state from an earlier run survives.
                                        for (int i = 0; i < 200; i++)
                                        {
                                            itemSpawned[i] = false;
                                            collected[i] = false;
                                            blockActive[i] = false;
                                            growAmounts[i] = 0;
                                        }
                                        for (int i = 0; i < 10; i++)
                                            spawnHazard(i, -1);
                                        bonusActive = false;
                                        bonusTaken = false;
                                        bonusCountdown = 5000;
                                        animFrame = 0;
                                        bonusRect = new Rect(0, 0, bonusSprite.getWidth(), bonusSprite.getHeight());
                                        dying = false;
                                        busy2 = false;
                                        Screen.sounds.stop();
                                        Screen.sounds.play(SoundIds.START, -1);
                                        requestState(2, 0);
                                        // Returning here skips the break of the outer switch,
                                        // since the new state is already requested.
                                        return;
                                    }
                                case 1:
                                    requestState(1, 4);
                                    break;
                                default:
                                    break;
                            }
                        }
                        else if (Audio.isAction(1) || Audio.isKeyCode(50))
                        {
                            moveCursor(0);
                        }
                        else if (Audio.isAction(2) || Audio.isKeyCode(56))
                        {
                            moveCursor(1);
                        }
                        break;
                    case 1:
                        if (Audio.isCancel(keyCode))
                        {
                            requestState(1, 0);
                        }
                        else if (Audio.isAction(5) || Audio.isKeyCode(53))
                        {
                            // Options 0 to 5 pick the language and reload the texts, 6 toggles
                            // sound, and 7 opens the sub-page.
                            if (selectedOption < 6) { Config.language = selectedOption; loadTexts(); }
                            else if (selectedOption == 6) { toggleSound(); }
                            else if (selectedOption == 7) { requestState(1, 2); }
                        }
                        else if (Audio.isAction(1) || Audio.isKeyCode(50))
                        {
                            moveCursor(0);
                        }
                        else if (Audio.isAction(2) || Audio.isKeyCode(56))
                        {
                            moveCursor(1);
                        }
                        else if (Audio.isAction(3) || Audio.isKeyCode(52))
                        {
                            moveCursor(2);
                        }
                        else if (Audio.isAction(4) || Audio.isKeyCode(54))
                        {
                            moveCursor(3);
                        }
                        break;

                    case 2:
                        if (Audio.isCancel(keyCode))
                        {
                            frameTick = 7;
                            requestState(1, 1);
                        }
                        break;

                    case 3:
                        if (Audio.isCancel(keyCode))
                        {
                            requestState(1, 0);
                        }
                        else if (Audio.isFire(keyCode))
                        {
                            X.quit();
                        }
                        break;

                    case 4:
                        if (Audio.isCancel(keyCode))
                        {
                            requestState(1, 0);
                        }
                        else if (Audio.isAction(5) || Audio.isKeyCode(53))
                        {
                            // Select an owned skin, or buy it if there are enough coins
                            if (SaveData.unlockedSkins[shopIndex])
                            {
                                // Picking the skin that is already selected does nothing and stays
                                // in the shop. Picking another owned skin saves it and returns to
                                // the menu.
                                if (SaveData.selectedSkin != shopIndex)
                                {
                                    SaveData.selectedSkin = shopIndex;
                                    SaveData.save();
                                    requestState(1, 0);
                                }
                            }
                            else if (SaveData.coins >= Config.skinPrices[shopIndex])
                            {
                                SaveData.unlockedSkins[shopIndex] = true;
                                SaveData.coins -= Config.skinPrices[shopIndex];
                                SaveData.save();
                            }
                        }
                        else if (Audio.isAction(3) || Audio.isKeyCode(52))
                        {
                            moveShopCursor(0);
                        }
                        else if (Audio.isAction(4) || Audio.isKeyCode(54))
                        {
                            moveShopCursor(1);
                        }
                        break;
                    default:
                        return;
                }
                break;
            case 2:
                switch (subState)
                {
                    case 0:
                        // Play input is ignored while busy2, dying or gameOver is set.
                        if (!busy2 && !dying && !gameOver)
                        {
                            if (Audio.isCancel(keyCode))
                            {
                                if (!busy2 && !dying && !gameOver)
                                {
                                    currentLevel = 0;
                                    requestState(2, 2);
                                    // startDelay is set to 250 both when pausing and when resuming
                                    // from the pause menu.
                                    startDelay = 250;
                                    changeScreen();
                                    Screen.sounds.stop();
                                    Screen.sounds.play(0, -1);
                                }
                            }
                            else if (Audio.isKeyCode(42))
                            {
                                // Turning chasing off also ends any running effect and shrinks the
                                // chain; turning it on restarts at lane 0.
                                if (chasing)
                                {
                                    chasing = false;
                                    effectActive = false;
                                    effectTimer = 0;
                                    shrinkChain();
                                }
                                else if (!chasing)
                                {
                                    chasing = true;
                                    laneIndex = 0;
                                }
                            }
                        }
                        break;
                    case 1:
                        // The first key on the results screen jumps the count-up to its final
                        // values. Only once selectedText reaches 6 does fire, action 5 or '5'
                        // return to the main menu.
                        if (selectedText >= 6)
                        {
                            if (Audio.isFire(keyCode) || Audio.isAction(5) || Audio.isKeyCode(53))
                            {
                                currentLevel = 0;
                                requestState(1, 0);
                            }
                        }
                        else
                        {
                            // Skip the result count-up and show the final values
                            selectedText = 6;
                            if (shownLength != cachedLength)
                                shownLength = cachedLength;
                            if (shownScore != totalScore)
                                shownScore = totalScore;
                            if (shownItems != itemsEaten)
                                shownItems = itemsEaten;
                            if (shownTime != playTime)
                                shownTime = playTime;
                            resultTimer = 0;
                        }
                        break;
                    case 2:
                        if (Audio.isFire(keyCode))
                        {
                            frameTick = 0;
                            requestState(2, 3);
                        }
                        else if (activeScreenId == activeIndex && (Audio.isFire(keyCode) || Audio.isAction(5) || Audio.isKeyCode(53)))
                        {
                            switch (currentLevel)
                            {
                                case 0:
                                    requestState(2, 0);
                                    startDelay = 250;
                                    changeScreen();
                                    Screen.sounds.stop();
                                    Screen.sounds.play(SoundIds.START, -1);
                                    break;
                                case 1:
                                    // currentLevel 1 on the pause menu opens the quit prompt, and
                                    // confirming it in subState 5 returns to the main menu.
                                    requestState(2, 5);
                                    break;
                                default:
                                    break;
                            }
                        }
                        else if (Audio.isAction(1) || Audio.isKeyCode(50))
                        {
                            moveCursor(0);
                        }
                        else if (Audio.isAction(2) || Audio.isKeyCode(56))
                        {
                            moveCursor(1);
                        }
                        else if (Audio.isAction(3) || Audio.isKeyCode(52))
                        {
                            moveCursor(2);
                        }
                        else if (Audio.isAction(4) || Audio.isKeyCode(54))
                        {
                            moveCursor(3);
                        }
                        break;
                    case 3:
                        if (Audio.isCancel(keyCode))
                        {
                            requestState(2, 2);
                        }
                        else if (Audio.isAction(5) || Audio.isKeyCode(53))
                        {
                            if (selectedOption < 6) { Config.language = selectedOption; loadTexts(); }
                            else if (selectedOption == 6) { toggleSound(); }
                            else if (selectedOption == 7) { requestState(2, 4); }
                        }
                        else if (Audio.isAction(1) || Audio.isKeyCode(50))
                        {
                            moveCursor(0);
                        }
                        else if (Audio.isAction(2) || Audio.isKeyCode(56))
                        {
                            moveCursor(1);
                        }
                        else if (Audio.isAction(3) || Audio.isKeyCode(52))
                        {
                            moveCursor(2);
                        }
                        else if (Audio.isAction(4) || Audio.isKeyCode(54))
                        {
                            moveCursor(3);
                        }
                        break;

                    case 4:
                        if (Audio.isCancel(keyCode))
                        {
                            frameTick = 7;
                            requestState(2, 3);
                        }
                        break;
                    case 5:
                        if (Audio.isCancel(keyCode))
                        {
                            requestState(2, 2);
                        }
                        else if (Audio.isFire(keyCode))
                        {
                            currentLevel = 0;
                            requestState(1, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void reset()
    {
        // Save data is loaded before the state is reset to the first step of the start flow.
        SaveData.load();
        screenState = 0;
        subState = 0;
    }

    public void resume()
    {
        // Nothing happens while still in the start flow.
        if (screenState == 0) return;
        Screen.sounds.stop();
        menuMode = true;
        changeScreen();

        // A running game goes to the pause menu
        if (screenState == 2 && subState == 0 && !busy2 && !dying)
        {
            currentLevel = 0;
            subState = 2;
            menuState = screenState;
            menuSubState = 2;
            resetScrollFlags();
            initScrollLimits();
        }
        // hideHud makes handleKey wait for fire before sound and graphics come back.
        hideHud = true;
        layoutText(footerText);
    }

    public void pause()
    {
        if (screenState == 0) return;
        // Sound is stopped and released only when it is switched on.
        if (SaveData.soundOn)
        {
            Screen.sounds.stop();
            Screen.sounds.release();
        }

        menuMode = true;
        if (screenState == 2 && subState == 0)
            menuMode = false;

        changeScreen();
        inputLocked = false;
    }

    public GameScreen(Screen screen)
    {
        canvas = screen;
    }

    private void updateScrollOffset()
    {
        if (screenState == 0)
            return;
        if (scrollAcceleration == 0)
        {
            // The step grows with the screen and is at least 1. A 320-pixel-high screen gives 3,
            // and one under 100 high gives 1.
            scrollAcceleration = Screen.height / 100;
            if (scrollAcceleration < 1)
                scrollAcceleration = 1;
        }
        // scrollAnimDir is non-zero only on the frame the panel reaches its target, set to plus or
        // minus scrollAcceleration by the direction it came from.
        if (scrollAnimDir != 0)
            scrollAnimDir = 0;
        // 0 = hidden, 1 and 2 = the two panel positions, 3 = below the first position
        int scrollType = 0;
        if (hideHud)
        {
            scrollType = 1;
        }
        else if (screenState == 1 || menuState == 1)
        {
            // Both subState and menuSubState are checked, so a panel position still applies after
            // its state has moved into menuSubState.
            if (subState == 0 || menuSubState == 0 || subState == 3 || menuSubState == 3 || subState == 4 || menuSubState == 4)
            {
                scrollType = 1;
            }
            else if (subState == 1 || menuSubState == 1 || subState == 2 || menuSubState == 2)
            {
                scrollType = 2;
            }
        }
        else if (screenState == 2 || menuState == 2)
        {
            if (subState == 2 || menuSubState == 2 || subState == 5 || menuSubState == 5)
            {
                scrollType = 3;
            }
            else if (subState == 1 || menuSubState == 1)
            {
                scrollType = 1;
            }
            else if (subState == 3 || menuSubState == 3 || subState == 4 || menuSubState == 4)
            {
                scrollType = 2;
            }
        }
        if (scrollType == 0)
        {
            // When hidden, the panel only slides down toward rowCount and is clamped so it lands
            // exactly on it.
            if (colCount != rowCount)
            {
                colCount -= scrollStep;
                if (colCount < rowCount)
                {
                    colCount = rowCount;
                }
            }
            return;
        }
        if (scrollType == 1)
        {
            if (colCount == listTop)
            {
                return;
            }
            if (colCount < listTop)
            {
                colCount += scrollStep;
                if (colCount > listTop)
                {
                    colCount = listTop;
                }
                if (colCount == listTop)
                {
                    scrollAnimDir = scrollAcceleration;
                }
                return;
            }
            colCount -= scrollStep;
            if (colCount < listTop)
            {
                colCount = listTop;
            }
            if (colCount == listTop)
            {
                scrollAnimDir = -(scrollAcceleration);
            }
        }
        else if (scrollType == 2)
        {
            if (colCount == colOffset)
            {
                return;
            }
            if (colCount < colOffset)
            {
                colCount += scrollStep;
                if (colCount > colOffset)
                {
                    colCount = colOffset;
                }
                if (colCount == colOffset)
                {
                    scrollAnimDir = scrollAcceleration;
                }
                return;
            }
            colCount -= scrollStep;
            if (colCount < colOffset)
            {
                colCount = colOffset;
            }
            if (colCount == colOffset)
            {
                scrollAnimDir = -(scrollAcceleration);
            }
        }
        else if (scrollType == 3)
        {
            // This position is reached only by moving up, clamped to listTop + scrollViewOffset.
            if (colCount != listTop + scrollViewOffset)
            {
                colCount += scrollStep;
                if (colCount > listTop + scrollViewOffset)
                {
                    colCount = listTop + scrollViewOffset;
                }
                if (colCount == listTop + scrollViewOffset)
                {
                    scrollAnimDir = scrollAcceleration;
                }
            }
        }
    }

    // Scrolls text up or down by one line while the key is held
    private void adjustSpeed()
    {
        // Each call moves one text line while the key is held, and textScroll stays between 0 and
        // textScrollMax.
        if ((Audio.isAction(1) || Audio.isKeyCode(50)) && textScroll > 0)
        {
            textScroll -= textFont.getHeight();
            if (textScroll < 0)
            {
                textScroll = 0;
            }
        }
        if ((Audio.isAction(2) || Audio.isKeyCode(56)) && textScroll < textScrollMax)
        {
            textScroll += textFont.getHeight();
            if (textScroll > textScrollMax)
            {
                textScroll = textScrollMax;
            }
        }
    }

    private void checkCollisions()
    {
        if (gameOver) return;

        if (cullBounds == null)
            cullBounds = new Rect(0, 0, 0, 0);
        int tolerance = 0;
        // The head box is padded by 1/16, 1/8 or 1/4 of the head width on large, medium and small
        // screens, at least 1 pixel. A 16-pixel head gives 1, 2 or 4 pixels, so the box is 18, 20
        // or 24 wide.
        if (Screen.width >= 480 && Screen.height >= 640)
            tolerance = segments[0].width >> 4;
        else if (Screen.width >= 320 && Screen.height >= 480)
            tolerance = segments[0].width >> 3;
        else
            tolerance = segments[0].width >> 2;
        if (tolerance < 1)
            tolerance = 1;
        // Reusing one Rect avoids an allocation every frame. segments[0] is the head, and the
        // padded box is what touches items and the bonus.
        cullBounds.x = segments[0].x - tolerance;
        cullBounds.y = segments[0].y - tolerance;
        cullBounds.width = segments[0].width + (tolerance << 1);
        cullBounds.height = segments[0].height + (tolerance << 1);
        for (int item = 0; item < 200; item++)
        {
            if (!cullBounds.intersects(items[item]))
                continue;
            final int item_c = item;
            // Only items whose collected flag is set can be eaten; the others are skipped even
            // when the head touches them.
            if (!GameScreen.this.collected[item_c])
                continue;
            if (GameScreen.this.blockActive[item_c])
                continue;
            // Marking the item as used stops it growing the snake again on later frames while the
            // head still overlaps it.
            GameScreen.this.blockActive[item_c] = true;
            int growAmount = GameScreen.this.growAmounts[item_c];
            for (int s = 0; s < growAmount; s++)
            {
                // Each new segment copies the position of the one before it and only fills slots
                // below 501. Reading segmentCount + s - 1 requires segmentCount to be at least 1.
                if (GameScreen.this.segmentCount + s < 501)
                {
                    GameScreen.this.segments[GameScreen.this.segmentCount + s] =
                        new Rect(GameScreen.this.segments[GameScreen.this.segmentCount + s - 1].x,
                                 GameScreen.this.segments[GameScreen.this.segmentCount + s - 1].y,
                                 GameScreen.this.segmentSize, GameScreen.this.segmentSize);
                }
            }
            GameScreen.this.segmentCount += growAmount;
            GameScreen.this.bossPhase += growAmount;
            // Growth past the 501 slots is clamped, and bossPhase gives back the overflow so it
            // counts only segments that were really added. From 495 with growAmount 10 the total
            // is 505, clamped to 501, so bossPhase rises by 6.
            if (GameScreen.this.segmentCount > 501)
            {
                int overflow = GameScreen.this.segmentCount - 501;
                GameScreen.this.segmentCount = 501;
                GameScreen.this.bossPhase -= overflow;
            }
            // cachedLength keeps the longest length reached this run, and it is what the results
            // screen counts up to.
            if (GameScreen.this.segmentCount > GameScreen.this.cachedLength || GameScreen.this.cachedLength == 0)
                GameScreen.this.cachedLength = GameScreen.this.segmentCount;
            // activeCount never drops below zero.
            GameScreen.this.activeCount--;
            if (GameScreen.this.activeCount < 0)
                GameScreen.this.activeCount = 0;
            // The shift binds looser than the minus, so the item moves half the gap toward
            // segments[1]; item.x 100 and segment x 90 give -10 >> 1 = -5, so x becomes 95. The
            // arithmetic shift rounds odd gaps toward negative infinity.
            GameScreen.this.items[item_c].x +=
                GameScreen.this.segments[1].x - GameScreen.this.items[item_c].x >> 1;
            GameScreen.this.items[item_c].y +=
                GameScreen.this.segments[1].y - GameScreen.this.items[item_c].y >> 1;
        }
        if (!bonusActive || bonusTaken || !cullBounds.intersects(bonusRect))
            return;
        if (!GameScreen.this.bonusActive || GameScreen.this.bonusTaken)
            return;
        // The bonus can be taken only once per activation and always adds 20 segments, clamped to
        // 501 like item growth.
        GameScreen.this.bonusTaken = true;
        for (int e = 0; e < 20; e++)
        {
            if (GameScreen.this.segmentCount + e < 501)
            {
                GameScreen.this.segments[GameScreen.this.segmentCount + e] =
                    new Rect(GameScreen.this.segments[GameScreen.this.segmentCount + e - 1].x,
                             GameScreen.this.segments[GameScreen.this.segmentCount + e - 1].y,
                             GameScreen.this.segmentSize, GameScreen.this.segmentSize);
            }
        }
        GameScreen.this.segmentCount += 20;
        GameScreen.this.bossPhase += 20;
        if (GameScreen.this.segmentCount > 501)
        {
            int overflow = GameScreen.this.segmentCount - 501;
            GameScreen.this.segmentCount = 501;
            GameScreen.this.bossPhase -= overflow;
        }
        if (GameScreen.this.segmentCount > GameScreen.this.cachedLength || GameScreen.this.cachedLength == 0)
            GameScreen.this.cachedLength = GameScreen.this.segmentCount;
        GameScreen.this.activeCount--;
        if (GameScreen.this.activeCount < 0)
            GameScreen.this.activeCount = 0;
        GameScreen.this.bonusRect.x +=
            GameScreen.this.segments[1].x - GameScreen.this.bonusRect.x >> 1;
        GameScreen.this.bonusRect.y +=
            GameScreen.this.segments[1].y - GameScreen.this.bonusRect.y >> 1;
    }

}
