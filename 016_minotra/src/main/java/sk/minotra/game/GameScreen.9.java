package sk.minotra.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.AppHolder;
import sk.minotra.FixedMath;
import sk.minotra.ResourceManager;
import sk.minotra.SaveData;
import sk.minotra.Screen;
import sk.minotra.font.Font;
import sk.minotra.ui.Constants;
import sk.minotra.ui.Rect;

public class GameScreen {
    private Font font;
    private Font secondaryFont;
    private int delayTimer;
    private Image logoImage;
    private Image headerImage;
    private Image titleBarImage;
    private Image footerImage;
    private Image buttonImage;
    private Image backgroundImage;
    private Image frameImage;
    private Sprite optionSprite;
    private Sprite iconSprite;
    private Sprite markerSprite;
    private Sprite titleSprite;
    private Sprite effectSprite;
    private Sprite dialogSprite;
    private Sprite arrowSprite;
    private Constants controller;
    private Rect[] menuRects;
    private Rect[] menuTextRects;
    private Rect[] arrowRects = new Rect[2];
    private Rect[] sideArrowRects = new Rect[2];
    private Rect dialogRect;
    private Rect panelRect;
    private Rect leftButtonRect;
    private Rect rightButtonRect;
    private Rect playButtonRect;
    private int screenState;
    private int subState;
    private int progress = 0;
    private int savedProgress = 0;
    private int time = 0;
    private int score = 0;
    private int totalCoins = 0;
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int lineCount = 0;
    private int nextState = 0;
    private int nextSubState = 0;
    private int bounceStep = 1;
    private int bounceDirection = 1;
    private int bounceOffset = 0;
    private int animTime = 0;
    private int animFrame = -1;
    private int animLastFrame = 0;
    private int firstSlideX = 0;
    private int secondSlideX = 0;
    private int slideShownX = 0;
    private int slideHiddenX = 0;
    private int menuCenterY = 0;
    private int menuLineHeight = 0;
    private int topOffset;
    private int panelTopOffset;
    private int headerHeight;
    private int panelY;
    private int textAreaY;
    private int panelHeight;
    private int textAreaHeight;
    private int panelWidth;
    private int dialogHeight;
    private int defaultPanelWidth;
    private int frameCounter = 0;
    private int resultPanelHeight;
    private int resultPanelWidth;
    private int slideSpeed = 0;
    private int slideMargin = 0;
    private int bottomMargin = 0;
    private int selectedLevel = 0;
    private int levelScrollX = 0;
    private int levelScrollStep = 0;
    private int levelScrollTime = 0;
    private int arrowCenterY = 0;
    private int floatDirection = 1;
    private int floatY = 0;
    private boolean busy = false;
    private boolean paused = false;
    private boolean changingState = false;
    private boolean stateChangeRequested = false;
    private boolean firstShowing = false;
    private boolean firstHiding = false;
    private boolean secondShowing = false;
    private boolean secondHiding = false;
    private boolean showMenu = true;
    private boolean newRecord = false;
    private boolean scrollingForward = false;
    private boolean scrollingBack = false;
    private boolean forceSlide = false;
    private boolean slideRequested = false;
    private int pendingFrames = 0;

    private void prepareStateContent() {
        // States that set no text keep a single line.
        lineCount = 1;
        boolean showCredits = false;
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 4:
                        setDialogText(ResourceManager.dataFiles[0].getString(2));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 1:
                        panelRect.width = panelWidth;
                        panelRect.x = (Screen.width >> 1) - (panelRect.width >> 1);
                        panelRect.height = panelHeight;
                        panelRect.y = panelY;
                        break;
                    case 2:
                        showCredits = true;
                        break;
                    case 3:
                        setDialogText(ResourceManager.dataFiles[0].getString(12));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 1:
                        panelRect.width = resultPanelWidth;
                        panelRect.x = (Screen.width >> 1) - (resultPanelWidth >> 1);
                        panelRect.height = resultPanelHeight;
                        panelRect.y = menuCenterY - (resultPanelHeight >> 1);
                        // The panel is centred on menuCenterY and then pushed down by a
                        // screen-size dependent part of the secondary font height. At 320×480 and
                        // up, short of 480×640, it is not moved.
                        if (Screen.width >= 480 && Screen.height >= 640) {
                            if (Screen.height < 800) {
                                panelRect.y += secondaryFont.getHeight();
                            }
                            break;
                        }
                        if (Screen.width >= 320 && Screen.height >= 480) {
                            break;
                        }
                        if (Screen.width >= 240 && Screen.height >= 320) {
                            panelRect.y += secondaryFont.getHeight() >> 1;
                            break;
                        }
                        panelRect.y += secondaryFont.getHeight();
                        break;
                    case 3:
                        panelRect.width = panelWidth;
                        panelRect.x = (Screen.width >> 1) - (panelRect.width >> 1);
                        panelRect.height = panelHeight;
                        panelRect.y = panelY;
                        break;
                    case 4:
                        showCredits = true;
                        break;
                    case 5:
                        setDialogText(ResourceManager.dataFiles[0].getString(14));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // busy is held true while the credits are built and laid out. The string 27 block is added
        // only when that entry is non-empty.
        if (showCredits) {
            busy = true;
            String text = new StringBuffer().append(ResourceManager.dataFiles[0].getString(35)).append("\n\n\n")
                    .toString();
            String withAuthors = new StringBuffer().append(text).append(ResourceManager.dataFiles[0].getString(37))
                    .toString();
            if (ResourceManager.dataFiles[0].getString(27).compareTo("") != 0) {
                withAuthors = new StringBuffer().append(withAuthors).append("\n\n\n")
                        .append(ResourceManager.dataFiles[0].getString(27)).toString();
            }
            String padded = new StringBuffer().append(withAuthors).append("\n\n\n").toString();
            // leave empty lines where the logo is drawn
            int emptyLines = logoImage.getHeight() / font.getHeight() + 2;
            for (int line = 0; line < emptyLines; line++) {
                padded = new StringBuffer().append(padded).append("\n").toString();
            }
            String credits = new StringBuffer().append(padded)
                    .append(((MIDlet) AppHolder.midlet).getAppProperty("MIDlet-Name").toUpperCase())
                    .append("\n").append(ResourceManager.dataFiles[0].getString(17)).append(" ")
                    .append(((MIDlet) AppHolder.midlet).getAppProperty("MIDlet-Version").toUpperCase()).toString();
            panelRect.width = panelWidth;
            panelRect.x = (Screen.width >> 1) - (panelRect.width >> 1);
            panelRect.height = panelHeight;
            panelRect.y = panelY;
            // This wraps at 7/8 of the panel width, as the dialog text does.
            int wrapWidth = panelRect.width - (panelRect.width >> 3);
            if (controller == null) {
                controller = new Constants(font);
            }
            controller.setText(credits, wrapWidth);
            lineCount = controller.getTextHeight() / font.getHeight();
            scrollOffset = 0;
            // This is negative when the credits fit inside the text area.
            maxScroll = controller.getTextHeight() - textAreaHeight;
            busy = false;
        }
    }

    /**
     * Direction 0 moves back and direction 1 moves forward, keeping selectedLevel within 0..8. Any
     * other value, or a call while a scroll is running, does nothing.
     */
    private void startLevelScroll(int direction) {
        if (!scrollingForward && !scrollingBack) {
            if (direction == 0) {
                if (selectedLevel > 0) {
                    levelScrollTime = 0;
                    scrollingForward = false;
                    scrollingBack = true;
                    return;
                }
            } else if (direction == 1 && selectedLevel < 8) {
                levelScrollTime = 0;
                scrollingBack = false;
                scrollingForward = true;
            }
        }
    }

    /**
     * The floating arrow swings around mid-screen. For example, with a 40-pixel button on a large
     * screen, base is 120, range 140 and step 12. Below 240×320, range is 200 and step 19.
     */
    private void updateLevelScreen(long delta) {
        int base = this.buttonImage.getHeight() * 3;
        int range;
        if (Screen.width >= 480 && Screen.height >= 800) {
            range = base + (this.buttonImage.getHeight() >> 1);
        } else if (Screen.width >= 360 && Screen.height >= 640) {
            range = base + (this.buttonImage.getHeight() >> 1);
        } else if (Screen.width >= 320 && Screen.height >= 480) {
            range = base + (this.buttonImage.getHeight() >> 1);
        } else {
            range = base + (this.buttonImage.getHeight() << 1);
        }
        int step;
        if (Screen.width >= 480 && Screen.height >= 800) {
            step = (range >> 4) + (range >> 5);
        } else if (Screen.width >= 360 && Screen.height >= 640) {
            step = (range >> 4) + (range >> 5);
        } else if (Screen.width >= 320 && Screen.height >= 480) {
            step = (range >> 4) + (range >> 5);
        } else if (Screen.width >= 240 && Screen.height >= 320) {
            step = (range >> 3) - (range >> 5) - (range >> 6);
        } else {
            step = (range >> 3) - (range >> 5);
        }
        int centerY = Screen.height >> 1;
        if (floatDirection > 0) {
            // floatY is not clamped, so it can pass centerY ± range/2 by up to one step before the
            // direction flips.
            int limit = centerY + (range >> 1);
            floatY += step;
            if (floatY >= limit) {
                floatDirection = -1;
            }
        } else if (floatDirection < 0) {
            int limit = centerY - (range >> 1);
            floatY -= step;
            if (floatY <= limit) {
                floatDirection = 1;
            }
        }
        // Wide, square and some narrow screens pull the arrow in from the right edge. Otherwise it
        // sits at the full screen width.
        int arrowX = Screen.width;
        if (Screen.width > Screen.height) {
            arrowX = Screen.width - (Screen.width >> 2);
        } else if (Screen.width == Screen.height) {
            arrowX = Screen.width - (Screen.width >> 3);
        } else if (Screen.width < 480 || Screen.height < 640) {
            if (Screen.width >= 360 && Screen.height >= 640) {
                if (Screen.width >= 640) {
                    arrowX = Screen.width - (Screen.width >> 2);
                } else if (Screen.width > 360) {
                    arrowX = Screen.width - (Screen.width >> 4);
                }
            } else if (Screen.width >= 320 && Screen.height >= 400) {
                if (Screen.width > 320) {
                    arrowX = Screen.width - (Screen.width >> 4);
                }
            } else if (Screen.width >= 240 && Screen.height >= 300) {
                if (Screen.width > 240) {
                    arrowX = Screen.width - (Screen.width >> 4);
                }
            } else if (Screen.width >= 320) {
                arrowX = Screen.width - (Screen.width >> 2);
            } else if (Screen.width > 176) {
                arrowX = Screen.width - (Screen.width >> 4);
            }
        }
        setArrowPosition(arrowX, floatY);
        updateLevelIcons(true);
        updateLevelSelect(delta, true);
        updateLevelScroll(true);
    }

    /**
     * Requests made while a transition is running are dropped, so only the first of several quick
     * requests wins. pendingFrames set to 1 keeps updateAnimation frozen until that counter is
     * used up.
     */
    private void requestState(int state, int sub) {
        if (!changingState) {
            showMenu = true;
            pendingFrames = 1;
            if (screenState == 0 && state == 1) {
                resetBounce();
            }
            stateChangeRequested = false;
            this.nextState = state;
            this.nextSubState = sub;
            // Only buttons not already at their hidden position get a hiding flag, so a transition
            // from a screen with no visible buttons needs no slide-out.
            startHiding();
            changingState = true;
        }
    }

    /**
     * Layout is computed here, on the first move from state 0 to state 1 sub 0, and must come
     * before prepareStateContent at the end, which reads panelRect, panelWidth, panelHeight and
     * dialogRect. changingState is cleared only at the very end of this method.
     */
    private void applyState() {
        // Memory is collected before the layout rectangles are allocated.
        System.gc();
        if (screenState == 0 && nextState == 1 && nextSubState == 0) {
            if (!busy) {
                busy = true;
                System.gc();
                // Midpoint of the band between the header and the bottom button row, before the
                // per-size nudges below.
                menuCenterY = topOffset + headerHeight
                        + ((Screen.height - topOffset - headerHeight - buttonImage.getHeight() - bottomMargin) >> 1);
                if (Screen.width >= 480 && Screen.height >= 640) {
                    if (Screen.height < 800) {
                        menuCenterY -= (buttonImage.getHeight() >> 1) - (buttonImage.getHeight() >> 3);
                    }
                } else if (Screen.width < 360 || Screen.height < 640) {
                    if (Screen.width >= 240 && Screen.height >= 320) {
                        menuCenterY -= buttonImage.getHeight() >> 2;
                    } else {
                        menuCenterY -= buttonImage.getHeight() >> 1;
                    }
                }
                // The logo width is a third of the shorter screen side.
                int logoWidth = Screen.width < Screen.height ? Screen.width / 3 : Screen.height / 3;
                int logoHeight = titleSprite.getHeight() * 3;
                int width = buttonImage.getWidth();
                int height = buttonImage.getHeight();
                int logoX = (Screen.width >> 1) - (logoWidth >> 1);
                int gap = height / 6;
                if (Screen.width < 360 || Screen.height < 640) {
                    gap = height >> 2;
                }
                // Logo and button are stacked as two button heights plus the gap, centred on
                // menuCenterY.
                int blockHeight = (height << 1) + gap;
                int logoY = menuCenterY - (blockHeight >> 1);
                menuRects = new Rect[2];
                menuRects[0] = new Rect(logoX, logoY, logoWidth, logoHeight);
                int buttonY = menuCenterY + (blockHeight >> 1) - height;
                if (Screen.width >= 480 && Screen.height >= 800) {
                    buttonY += height >> 1;
                } else if (Screen.width < 480 || Screen.height < 640) {
                    if (Screen.width >= 360 && Screen.height >= 640) {
                        buttonY += height >> 1;
                    } else if (Screen.width == 240 && Screen.height >= 400) {
                        buttonY += height >> 1;
                    }
                }
                int buttonX = (Screen.width >> 1) - (width >> 1);
                menuRects[1] = new Rect(buttonX, buttonY, width, height);
                if (Screen.width >= 480 && Screen.height >= 800 || Screen.width == 240 && Screen.height >= 400) {
                    for (int k = 0; k < 2; k++) {
                        menuRects[k].y -= height >> 1;
                    }
                }
                int lineHeight = font.getHeight() > secondaryFont.getHeight() ? font.getHeight()
                        : secondaryFont.getHeight();
                menuLineHeight = lineHeight + (lineHeight >> 1);
                menuTextRects = new Rect[2];
                menuTextRects[0] = new Rect(menuRects[0].x, menuRects[0].y, menuRects[0].width, menuRects[0].height);
                menuTextRects[1] = new Rect(menuRects[1].x, menuRects[1].y, menuRects[1].width, menuRects[1].height);
                int textShift = secondaryFont.getHeight();
                for (int k = 0; k < 2; k++) {
                    menuTextRects[k].y += textShift;
                }
                if (Screen.width == 480 && Screen.height == 640) {
                    for (int k = 0; k < 2; k++) {
                        menuTextRects[k].y += height >> 2;
                    }
                } else if (Screen.width < 240 || Screen.height < 320) {
                    for (int k = 0; k < 2; k++) {
                        menuTextRects[k].y += height >> 2;
                    }
                }
                // Half a dialog height of margin is kept above and below the panel.
                int halfDialog = dialogHeight >> 1;
                panelY = panelTopOffset + headerHeight + halfDialog;
                int panelBottom = buttonImage.getHeight() + bottomMargin + halfDialog;
                panelHeight = Screen.height - panelY - panelBottom;
                int arrowGap = arrowSprite.getHeight();
                // arrowGap is kept at 1 or more, so the arrows never touch the text area.
                if (arrowGap < 1) {
                    arrowGap = 1;
                }
                // Room is left for one arrow above and one below, each with a gap on both sides.
                // The text area is then centred in the panel.
                textAreaHeight = panelHeight - (arrowSprite.getHeight() << 1) - (arrowGap << 2);
                textAreaY = panelY + (panelHeight >> 1) - (textAreaHeight >> 1);
                panelWidth = defaultPanelWidth;
                int arrowX = (Screen.width >> 1) - (arrowSprite.getWidth() >> 1);
                int upArrowY = textAreaY - arrowSprite.getHeight() - arrowGap;
                arrowRects[0] = new Rect(arrowX, upArrowY, arrowSprite.getWidth(), arrowSprite.getHeight());
                int downArrowY = textAreaY + textAreaHeight + arrowGap;
                arrowRects[1] = new Rect(arrowX, downArrowY, arrowSprite.getWidth(), arrowSprite.getHeight());
                panelRect = new Rect((Screen.width >> 1) - (panelWidth >> 1), panelY, panelWidth, panelHeight);
                // The two quarter-height additions centre the dialog on menuCenterY. For example,
                // a height of 60 gives menuCenterY - 30.
                dialogRect.y = menuCenterY - dialogRect.height + (dialogRect.height >> 2);
                dialogRect.y += dialogRect.height >> 2;
                int rowGap = optionSprite.getHeight();
                int rowsHeight = (optionSprite.getHeight() << 1) + rowGap;
                int bottomButtonHeight = buttonImage.getHeight();
                int gridHeight = rowsHeight + bottomButtonHeight + rowGap;
                if (Screen.width >= 480 && Screen.height >= 800) {
                    gridHeight += rowGap >> 1;
                } else if (Screen.width < 480 || Screen.height < 640) {
                    if (Screen.width >= 360 && Screen.height >= 640) {
                        gridHeight += rowGap >> 1;
                    } else if (Screen.width == 240 && Screen.height >= 400) {
                        gridHeight += rowGap >> 1;
                    }
                }
                // There are four equal gaps: two at the edges and two between the three columns.
                // For example, a 200-pixel panel with 40-pixel options gives a gap of 20 and
                // columns starting at centre -80, -20 and +40.
                int columnGap = (panelRect.width - optionSprite.getWidth() * 3) >> 2;
                int firstX = panelRect.centerX() - (optionSprite.getWidth() + (optionSprite.getWidth() >> 1))
                        - columnGap;
                int columnStep = optionSprite.getWidth() + columnGap;
                int rowY = panelRect.centerY() - (gridHeight >> 1);
                int index = 0;
                // two rows of three option buttons
                for (int row = 0; row < 2; row++) {
                    FixedMath.dotRects[index] = new Rect(firstX, rowY, optionSprite.getWidth(),
                            optionSprite.getHeight());
                    FixedMath.dotRects[index + 1] = new Rect(firstX + columnStep, rowY, optionSprite.getWidth(),
                            optionSprite.getHeight());
                    FixedMath.dotRects[index + 2] = new Rect(firstX + (columnStep << 1), rowY,
                            optionSprite.getWidth(), optionSprite.getHeight());
                    index += 3;
                    rowY += optionSprite.getHeight() + rowGap;
                }
                int bottomY = panelRect.centerY() + (gridHeight >> 1) - bottomButtonHeight;
                // The buttons sit 3/4 of a button width either side of centre. For example, width
                // 80 puts the left one at centre -140 and the right one at centre +60.
                int offset = width - (width >> 2);
                int[] buttonXs = {(Screen.width >> 1) - width - offset, (Screen.width >> 1) + offset};
                leftButtonRect = new Rect(buttonXs[0], bottomY, width, height);
                rightButtonRect = new Rect(buttonXs[1], bottomY, width, height);
                // Sound follows the saved music setting each time this layout runs.
                if (SaveData.musicEnabled) {
                    enableSound();
                    Screen.display.flush();
                    Screen.display.shift(0, -1);
                } else {
                    disableSound();
                }
                totalCoins = SaveData.totalCoins;
                busy = false;
            }
        }
        screenState = nextState;
        subState = nextSubState;
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 2:
                        delayTimer = 1500;
                        break;
                    case 3:
                        startAnimation(6);
                        break;
                    case 4:
                        loadGameValues();
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        startAnimation(2);
                        break;
                    case 1:
                        progress = savedProgress;
                        break;
                    case 4:
                        {
                            selectedLevel = SaveData.selectedLevel;
                            levelScrollX = 0;
                            // One level scroll step is a quarter of the screen width.
                            levelScrollStep = Screen.width >> 2;
                            levelScrollTime = 0;
                            scrollingForward = false;
                            scrollingBack = false;
                            // The play button is 5/16 of the shorter screen side wide, so 240
                            // gives 75.
                            int playWidth = Screen.width < Screen.height ? (Screen.width >> 2) + (Screen.width >> 4)
                                    : (Screen.height >> 2) + (Screen.height >> 4);
                            int playHeight = buttonImage.getHeight();
                            int playX = (Screen.width >> 1) - (playWidth >> 1);
                            int playY = Screen.height - buttonImage.getHeight() - bottomMargin
                                    - (buttonImage.getHeight() << 1);
                            if (Screen.width >= 480 && Screen.height >= 640) {
                                if (Screen.height < 800) {
                                    playY += buttonImage.getHeight() - (buttonImage.getHeight() >> 2);
                                }
                            } else if (Screen.width < 360 || Screen.height < 640) {
                                if (Screen.width >= 320 && Screen.height >= 480) {
                                    if (Screen.width >= 640) {
                                        playY += buttonImage.getHeight() - (buttonImage.getHeight() >> 2);
                                    } else {
                                        playY += buttonImage.getHeight() >> 1;
                                    }
                                } else if (Screen.width >= 240 && Screen.height >= 320) {
                                    if (Screen.width < 480) {
                                        playY += buttonImage.getHeight() - (buttonImage.getHeight() >> 2);
                                    } else {
                                        playY += buttonImage.getHeight();
                                    }
                                } else if (Screen.height >= 220) {
                                    playY += buttonImage.getHeight() - (buttonImage.getHeight() >> 2);
                                } else {
                                    playY += buttonImage.getHeight();
                                }
                            }
                            playButtonRect = new Rect(playX, playY, playWidth, playHeight);
                            int top = topOffset + headerImage.getHeight() + titleBarImage.getHeight();
                            arrowCenterY = top
                                    + ((Screen.height - (buttonImage.getHeight() << 1) - bottomMargin - top) >> 1);
                            // The side arrow buttons are centred in the strip beside the logo. The
                            // right one mirrors the left.
                            int sideX = (((Screen.width >> 1) - (logoImage.getWidth() >> 1)) >> 1)
                                    - (buttonImage.getWidth() >> 1);
                            int sideY = arrowCenterY - (buttonImage.getHeight() >> 1);
                            sideArrowRects[0] = new Rect(sideX, sideY, buttonImage.getWidth(),
                                    buttonImage.getHeight());
                            sideArrowRects[1] = new Rect(Screen.width - sideX - buttonImage.getWidth(), sideY,
                                    buttonImage.getWidth(), buttonImage.getHeight());
                            floatDirection = 1;
                            floatY = Screen.height >> 1;
                            initLevelSelect(true);
                            // run the animation ahead so the first frame starts mid-motion
                            for (int k = 0; k < 25; k++) {
                                updateLevelScreen(0L);
                            }
                            // Read again after the warm-up loop, so the selection always equals
                            // the saved value whatever the loop did.
                            selectedLevel = SaveData.selectedLevel;
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        paused = false;
                        showMenu = false;
                        startPlaying();
                        break;
                    case 1:
                        newRecord = false;
                        // A score equal to the saved one does not count as a record.
                        if (score > SaveData.score) {
                            newRecord = true;
                            SaveData.score = score;
                        }
                        // A bestTime of 0 is treated as no time recorded, so any finish replaces
                        // it. Otherwise a lower time is better.
                        if (time < SaveData.bestTime || SaveData.bestTime == 0) {
                            newRecord = true;
                            SaveData.bestTime = time;
                        }
                        // The scores are written only when at least one record changed.
                        if (newRecord) {
                            SaveData.saveScores();
                        }
                        break;
                    case 2:
                        startAnimation(2);
                        break;
                    case 3:
                        progress = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Runs after screenState and subState are updated, since it switches on the new values.
        prepareStateContent();
        changingState = false;
    }

    /**
     * slideSpeed is set only while it is 0. With a 120-pixel button the speed is 40 and the margin
     * 15, so buttons travel from x 135 to x -15, which takes 4 steps with the last one clamped.
     */
    private void initSlide() {
        if (slideSpeed == 0) {
            slideSpeed = buttonImage.getWidth() / 3;
        }
        slideMargin = buttonImage.getWidth() >> 3;
        bottomMargin = buttonImage.getHeight() >> 3;
        if (Screen.width < 240 || Screen.height < 260) {
            slideMargin = buttonImage.getWidth() >> 4;
            bottomMargin = buttonImage.getHeight() >> 4;
        }
        slideShownX = -slideMargin;
        slideHiddenX = buttonImage.getWidth() + slideMargin;
        firstSlideX = slideHiddenX;
        secondSlideX = slideHiddenX;
        firstShowing = false;
        firstHiding = false;
        secondShowing = false;
        secondHiding = false;
    }

    /**
     * Showing is cancelled outright. Hiding starts only for a button that is not yet at
     * slideHiddenX.
     */
    private void startHiding() {
        firstShowing = false;
        secondShowing = false;
        if (firstSlideX != slideHiddenX) {
            firstHiding = true;
        } else {
            firstHiding = false;
        }
        if (secondSlideX != slideHiddenX) {
            secondHiding = true;
            return;
        }
        secondHiding = false;
    }

    private void updateSlide() {
        if (firstShowing || secondShowing || firstHiding || secondHiding) {
            if (buttonImage != null) {
                // Hiding takes priority over showing, so a hide started mid-slide reverses the
                // buttons at once.
                if (!firstHiding && !secondHiding) {
                    if (firstShowing || secondShowing) {
                        // On the results screen (state 2, sub 1), buttons wait until frameCounter
                        // reaches 5 before sliding in, unless forceSlide or slideRequested is set.
                        if (!forceSlide && !slideRequested && screenState == 2 && subState == 1 && frameCounter < 5) {
                            return;
                        }
                        if (firstShowing && firstSlideX != slideShownX) {
                            firstSlideX -= slideSpeed;
                            if (firstSlideX <= slideShownX) {
                                firstSlideX = slideShownX;
                            }
                        }
                        if (secondShowing && secondSlideX != slideShownX) {
                            secondSlideX -= slideSpeed;
                            if (secondSlideX <= slideShownX) {
                                secondSlideX = slideShownX;
                                return;
                            }
                        }
                    }
                } else {
                    if (firstSlideX != slideHiddenX) {
                        firstSlideX += slideSpeed;
                        if (firstSlideX >= slideHiddenX) {
                            firstSlideX = slideHiddenX;
                        }
                    } else {
                        firstHiding = false;
                        firstShowing = false;
                        if (slideRequested) {
                            slideRequested = false;
                        }
                    }
                    if (secondSlideX == slideHiddenX) {
                        secondHiding = false;
                        secondShowing = false;
                        return;
                    }
                    secondSlideX += slideSpeed;
                    if (secondSlideX >= slideHiddenX) {
                        secondSlideX = slideHiddenX;
                        return;
                    }
                }
            } else {
                if (secondHiding) {
                    secondHiding = false;
                }
                if (secondShowing) {
                    secondShowing = false;
                }
            }
        }
    }

    /**
     * Starting at -1 means frame 0 appears only after the first 60 ms. For example, lastFrame 6
     * takes 7 steps, about 420 ms.
     */
    private void startAnimation(int lastFrame) {
        animTime = 0;
        animFrame = -1;
        this.animLastFrame = lastFrame;
    }

    private void updateAnimation(long delta) {
        // Frames are frozen while a state change runs or pendingFrames is positive. At most one
        // frame advances per call, and leftover time carries over, so a long delta spreads across
        // later calls.
        if (!changingState && pendingFrames <= 0 && animFrame < animLastFrame) {
            animTime = (int) (animTime + delta);
            if (animTime >= 60) {
                animTime -= 60;
                animFrame++;
                if (animFrame > animLastFrame) {
                    animFrame = animLastFrame;
                }
            }
        }
    }

    /**
     * The step is recomputed only when it is 0. It is width/120 but at least 1, so width 240 gives
     * 2.
     */
    private void resetBounce() {
        if (bounceStep == 0) {
            bounceStep = Screen.width / 120;
            if (bounceStep < 1) {
                bounceStep = 1;
            }
        }
        bounceDirection = 1;
        bounceOffset = 0;
    }

    /**
     * The offset swings between -2×step and +2×step. With step 2 it runs 0, 2, 4, flip, 2, 0, -2,
     * -4, flip. The call that flips does not move the offset.
     */
    private void updateBounce() {
        if (bounceDirection > 0) {
            if (bounceOffset < bounceStep << 1) {
                bounceOffset += bounceStep;
                return;
            }
            bounceDirection = -1;
            return;
        }
        if (bounceOffset > -(bounceStep << 1)) {
            bounceOffset -= bounceStep;
            return;
        }
        bounceDirection = 1;
    }

    /**
     * The dialog grows by one font line for each wrapped line beyond the first. For example, a
     * base of 40, a 15-pixel font and 3 lines give 70. Height is never below 1.5 times the dialog
     * sprite height.
     */
    private void setDialogText(String text) {
        dialogRect.height = dialogHeight;
        // Text wraps to 7/8 of the width, so a 240-pixel dialog wraps at 210.
        int wrapWidth = dialogRect.width - (dialogRect.width >> 3);
        // The text helper is created on first use and shared with the credits text.
        if (controller == null) {
            controller = new Constants(font);
        }
        controller.setText(text, wrapWidth);
        lineCount = controller.getTextHeight() / font.getHeight();
        if (lineCount > 1) {
            dialogRect.height += (lineCount - 1) * font.getHeight();
        }
        if (dialogRect.height < dialogSprite.getHeight() + (dialogSprite.getHeight() >> 1)) {
            dialogRect.height = dialogSprite.getHeight() + (dialogSprite.getHeight() >> 1);
        }
    }
}
