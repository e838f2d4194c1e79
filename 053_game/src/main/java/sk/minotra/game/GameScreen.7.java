package sk.minotra.game;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.App;
import sk.minotra.Flags;
import sk.minotra.Resources;
import sk.minotra.Screen;
import sk.minotra.Sounds;
import sk.minotra.util.Helpers;
import sk.minotra.util.Keys;
import sk.minotra.util.Rect;
import sk.minotra.text.Font;

public class GameScreen {
    private Font font;
    private Font smallFont;
    private Rect[] buttonRects = new Rect[6];
    private Image logoImage;
    private Image logoImage2;
    private Image iconImage;
    private Image[] frames;
    private Image overlayImage;
    private Image buttonImage;
    private Image coinImage;
    private Image tileImage;
    private Image bannerImage2;
    private Image[] digitImages;
    private Image[] bgImages;
    private Sprite playerSprite;
    private Sprite enemySprite;
    private Sprite buttonSprite;
    private Sprite arrowSprite2;
    private Sprite ballSprite;
    private Sprite[] animSprites;
    private Helpers labels;
    private Rect[] bottomArrowRects;
    private Rect centerButton;
    private Rect boardRect;
    private int screenState;
    private int subState;
    private int menuIndex;
    private int posY;
    private int score;
    private int bonusA;
    private int animScore;
    private int idleTicks;
    private int bonusTarget;
    private int bonusValue;
    private int cameraY;
    private int hitCount2;
    private int altMin;
    private int altMax;
    private int comboCount2;
    private int damageDealt;
    private int lineCount;
    private int cursorX;
    private int cursorY;
    private int ballTargetX;
    private int bounceStep;
    private int bounceDir;
    private int bounceOffset;
    private int headerPadding;
    private int footerTop;
    private int contentHeight;
    private int clipHeight;
    private int boardWidth;
    private int listEnd;
    private int boardBaseWidth;
    private int animStep;
    private int animTimer;
    private int keyCount;
    private int ammoCount;
    private int energy;
    private int[] colorTable;
    private int activeSpriteIndex;
    private int activeImageIndex;
    private int frameIndex;
    private int speed;
    private int bounceCount;
    private int energyBar;
    private int boostTimer;
    private int boostLevel;
    private int friction;
    private int scrollSpeed;
    private int playerX;
    private int scrollMin;
    private int scrollMax;
    private int fieldY;
    private int charSpacing;
    private int padding;
    private int[] textWidths;
    private int[] textHeights;
    private int actionTimer;
    private int actionType;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean isLoaded;
    private boolean downHeld;
    private boolean accelerating;
    private boolean boosting;
    private boolean isMuted;
    private boolean inMenu;
    private boolean airborne;
    private boolean actionPending;
    private boolean blockInput;
    private boolean hasFocus;
    private boolean idle;
    private String hintText;
    private String errorText;
    private String[] itemLabels;
    private String[] scoreLabels;
    private boolean hidden;
    private int cursorTicks;
    private int bestScore;
    private int blinkTimer;
    private int attemptCount;
    private int blinkDirection;
    private boolean blinking;
    private int actionDelay;

    /**
     * Sound on also switches option label 2 and score label 0 to hintText. disableOptions switches
     * both to errorText.
     */
    private void enableOptions() {
        Flags.soundOn = true;
        Screen.sound.setMusicEnabled(true);
        Screen.sound.setEffectsEnabled(true);
        this.itemLabels[2] = this.hintText;
        this.scoreLabels[0] = this.hintText;
    }

    private void disableOptions() {
        Flags.soundOn = false;
        Screen.sound.setMusicEnabled(false);
        Screen.sound.setEffectsEnabled(false);
        this.itemLabels[2] = this.errorText;
        this.scoreLabels[0] = this.errorText;
    }

    /**
     * dir 0 moves up and dir 1 moves down, both wrapping around. The main menu in state 1 has four
     * entries and the state 2, substate 2 menu has three. Any other state or dir, or a hidden or
     * blocked screen, leaves menuIndex as it is.
     */
    private void moveCursor(int dir) {
        if (!hidden && !blockInput) {
            switch (screenState) {
                case 1:
                    if (subState == 0) {
                        if (dir == 0) {
                            if (menuIndex > 0) {
                                menuIndex--;
                                return;
                            }
                            menuIndex = 3;
                            return;
                        }
                        if (dir == 1) {
                            menuIndex = (menuIndex + 1) % 4;
                            return;
                        }
                    }
                    return;
                case 2:
                    if (subState == 2) {
                        if (dir == 0) {
                            if (menuIndex > 0) {
                                menuIndex--;
                                return;
                            }
                            menuIndex = 2;
                            return;
                        }
                        if (dir == 1) {
                            menuIndex = (menuIndex + 1) % 3;
                            break;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Clears the shared key state as well as this screen's held-direction and boost flags.
     */
    private void resetInput() {
        Keys.reset();
        this.leftPressed = false;
        this.isLoaded = false;
        this.rightPressed = false;
        this.downHeld = false;
        this.accelerating = false;
        this.boosting = false;
    }

    /**
     * One row per 16 px plus one more, so a height of 100 gives 7 and 96 also gives 7.
     */
    private void setRowsPerPage(int height) {
        this.bestScore = (height >> 4) + 1;
    }

    private void resetScroll() {
        this.blinking = false;
        this.attemptCount = 0;
        this.blinkDirection = 1;
        this.blinkTimer = 0;
    }

    private void buildMessage() {
        int i = 0;
        // lineCount falls back to 1 for every message except the help text.
        this.lineCount = 1;
        switch (screenState) {
            case 0:
                switch (subState) {
                    case 4:
                        layoutText(Resources.texts[0].get(2));
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 1:
                        i = 1;
                        break;
                    case 2:
                        String s = new StringBuffer().append(((MIDlet) App.instance).getAppProperty("MIDlet-Name").toUpperCase()).append("\n").append(Resources.texts[0].get(17)).append(" ").append(((MIDlet) App.instance).getAppProperty("MIDlet-Version").toUpperCase()).toString();
                        if (this.labels == null) {
                            this.labels = new Helpers(this.font);
                        }
                        this.labels.wrap(s, Screen.width);
                        boardRect.width = boardBaseWidth;
                        // Centres the box horizontally. Line 229 does the same vertically.
                        boardRect.x = (Screen.width >> 1) - (boardRect.width >> 1);
                        boardRect.height = listEnd;
                        boardRect.y = (Screen.height >> 1) - (boardRect.height >> 1);
                        break;
                    case 3:
                        layoutText(Resources.texts[0].get(12));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 1:
                        boardRect.width = energy;
                        boardRect.x = (Screen.width >> 1) - (boardRect.width >> 1);
                        boardRect.height = keyCount;
                        boardRect.y = (Screen.height >> 1) - (boardRect.height >> 1);
                        if (this.bannerImage2 != null) {
                            int i2 = (this.bannerImage2.getHeight() - (this.headerPadding + this.bannerImage2.getHeight())) >> 1;
                            if (i2 > 0) {
                                boardRect.y -= i2;
                                break;
                            }
                        }
                        break;
                    case 3:
                        layoutText(Resources.texts[0].get(14));
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // i is set only for state 1, substate 1, so this help-text layout runs only there.
        if (i != 0) {
            // isMuted is true only while the help text is being rebuilt.
            this.isMuted = true;
            String s2 = new StringBuffer().append(Resources.texts[0].get(35)).append("\n\n\n").toString();
            String s3 = new StringBuffer().append(s2).append(Resources.texts[0].get(37)).toString();
            boardRect.width = this.boardWidth;
            boardRect.x = (Screen.width >> 1) - (boardRect.width >> 1);
            boardRect.height = this.contentHeight;
            boardRect.y = this.footerTop;
            // Text wraps to 7/8 of the board width, so a 200 px board wraps at 175.
            int i3 = boardRect.width - (boardRect.width >> 3);
            if (this.labels == null) {
                this.labels = new Helpers(this.font);
            }
            this.labels.wrap(s3, i3);
            // Line count is the wrapped height in whole font lines.
            this.lineCount = this.labels.getHeight() / this.font.getHeight();
            // The split only touches the first line wider than the board. insertLine adds a line,
            // so lineCount has to be counted again afterwards.
            if (Resources.language.compareTo("de") == 0) {
                // Split the overlong German word across two lines
                for (int i4 = 0; i4 < this.lineCount; i4++) {
                    if (this.font.stringWidth(this.labels.getLine(i4).toCharArray()) >= boardRect.width) {
                        this.labels.setLine(i4, "HÖCHST-");
                        this.labels.insertLine(i4 + 1, "GESCHWINDIGKEIT,");
                        break;
                    }
                }
                this.lineCount = this.labels.getHeight() / this.font.getHeight();
            }
            this.comboCount2 = 0;
            // damageDealt is how much of the wrapped text exceeds clipHeight. It is zero or
            // negative when the text fits. comboCount2 restarts at 0 with each new text.
            this.damageDealt = this.labels.getHeight() - this.clipHeight;
            this.isMuted = false;
        }
    }

    /**
     * When keepLayout is true only the lanes, hits and target are re-initialised and the screen
     * geometry is kept. Either way the run counters and input are cleared and the game track
     * restarts looping.
     */
    private void relayout(boolean keepLayout) {
        if (!keepLayout) {
            int outer = 0;
            int inner = 0;
            int gap = 0;
            // Lane offsets depend on the screen size or the background height
            if (Screen.width >= 480 && Screen.height >= 640 || this.frames[this.activeImageIndex].getHeight() >= 250) {
                if (this.activeImageIndex != 3) {
                    outer = 146;
                    inner = 48;
                } else {
                    outer = 150;
                    inner = 52;
                }
            } else if (Screen.width >= 360 && Screen.height >= 400 || this.frames[this.activeImageIndex].getHeight() >= 184) {
                if (this.activeImageIndex != 3) {
                    outer = 109;
                    inner = 36;
                } else {
                    outer = 110;
                    inner = 38;
                }
            } else if (Screen.width >= 320 && Screen.height >= 400 || this.frames[this.activeImageIndex].getHeight() >= 165) {
                if (this.activeImageIndex != 3) {
                    outer = 98;
                    inner = 32;
                } else {
                    outer = 100;
                    inner = 34;
                }
            } else if (Screen.width >= 240 && Screen.height >= 260 || this.frames[this.activeImageIndex].getHeight() >= 123) {
                if (this.activeImageIndex != 3) {
                    outer = 73;
                    inner = 23;
                } else {
                    outer = 74;
                    inner = 25;
                }
                gap = 1;
            } else if (Screen.width >= 176 && Screen.height >= 200 || this.frames[this.activeImageIndex].getHeight() >= 90) {
                if (this.activeImageIndex != 3) {
                    outer = 52;
                    inner = 17;
                } else {
                    outer = 54;
                    inner = 18;
                }
                gap = 1;
            } else if (this.frames[this.activeImageIndex].getHeight() >= 66) {
                if (this.activeImageIndex != 3) {
                    outer = 39;
                    inner = 12;
                } else {
                    outer = 40;
                    inner = 13;
                }
                gap = 1;
            }
            // The four lane x positions sit symmetric about the centre, and gap nudges the right
            // pair by one pixel. With width 240, outer 73, inner 23 and gap 1 they come out as 47,
            // 97, 144 and 194.
            this.colorTable[0] = (Screen.width >> 1) - outer;
            this.colorTable[1] = (Screen.width >> 1) - inner;
            this.colorTable[2] = (Screen.width >> 1) + inner + gap;
            this.colorTable[3] = (Screen.width >> 1) + outer + gap;
            initLanes();
            resetHits();
            randomizeTarget();
            // padding is four sprite widths. charSpacing is 2.25 sprite heights, so a height of 16
            // gives 32 + 4 = 36. fieldY then lies charSpacing/4 - charSpacing/16 above mid-screen,
            // which is 9 - 2 = 7 px for 36.
            this.padding = this.animSprites[this.activeSpriteIndex].getWidth() << 2;
            this.charSpacing = (this.animSprites[this.activeSpriteIndex].getHeight() << 1) + (this.animSprites[this.activeSpriteIndex].getHeight() >> 2);
            this.fieldY = (Screen.height >> 1) - (this.charSpacing >> 2) + (this.charSpacing >> 4);
            this.textWidths[0] = (Screen.width >> 1) - (this.padding / 6);
            this.textWidths[1] = (Screen.width >> 1) + (this.padding / 6);
            int i2 = this.fieldY - (this.charSpacing >> 1);
            // Six rows stack downward one tile height apart, starting half a charSpacing above
            // fieldY.
            for (int index = 0; index < 6; index++) {
                this.textHeights[index] = i2;
                i2 += this.tileImage.getHeight();
            }
            this.scrollSpeed = 50;
            this.playerX = Screen.width >> 1;
            // Scrolling is limited to a third of padding on either side of the centred player.
            this.scrollMin = this.playerX - (this.padding / 3);
            this.scrollMax = this.playerX + (this.padding / 3);
            this.actionPending = false;
            this.actionTimer = 0;
            this.actionType = 0;
            resetInput();
            int i3 = Screen.width >> 1;
            // This is the arrow distance from centre, about 0.2 of the width. With width 240 it is
            // 60 - 15 + 3 = 48, so the arrows are centred at 72 and 168.
            int i4 = ((Screen.width >> 2) - (Screen.width >> 4)) + (Screen.width >> 6);
            // This top edge puts each arrow's vertical centre on the ball's centre, half a ball
            // height above the bottom edge.
            int height = (Screen.height - (this.ballSprite.getHeight() >> 1)) - (this.arrowSprite2.getHeight() >> 1);
            this.bottomArrowRects[0] = new Rect(i3 - i4 - (this.arrowSprite2.getWidth() >> 1), height, this.arrowSprite2.getWidth(), this.arrowSprite2.getHeight());
            this.bottomArrowRects[1] = new Rect((i3 + i4) - (this.arrowSprite2.getWidth() >> 1), height, this.arrowSprite2.getWidth(), this.arrowSprite2.getHeight());
            height = Screen.height - (this.ballSprite.getHeight() >> 1);
            this.centerButton = new Rect(i3 - (this.ballSprite.getWidth() >> 1), height - (this.ballSprite.getHeight() >> 1), this.ballSprite.getWidth(), this.ballSprite.getHeight());
            int width = this.buttonSprite.getWidth() + (this.buttonSprite.getWidth() >> 3);
            int i5 = this.font.getHeight() >> 2;
            // Dialog height is nine font lines, one small-font line and six quarter-line gaps. It
            // shrinks by one line at height 160 and by one and a half lines below 160.
            this.ammoCount = (this.font.getHeight() * 9) + this.smallFont.getHeight() + (i5 * 6);
            if (Screen.height == 160) {
                this.ammoCount -= this.font.getHeight();
            } else if (Screen.height < 160) {
                this.ammoCount -= this.font.getHeight() + (this.font.getHeight() >> 1);
            }
            // This adds two lines to the dialog height, capped at contentHeight. It is used as the
            // dialog box height in state 2, substate 1.
            this.keyCount = this.ammoCount + (this.font.getHeight() << 1);
            if (this.keyCount > this.contentHeight) {
                this.keyCount = this.contentHeight;
            }
            // This is 7/8 of a width that is already 9/8 of the button width. A 64 px button gives
            // 72 and then 63.
            this.energy = width - (width >> 3);
        } else {
            initLanes();
            resetHits();
            randomizeTarget();
        }
        this.inMenu = false;
        this.airborne = false;
        this.posY = 0;
        this.score = 0;
        this.bonusA = 0;
        this.animScore = 0;
        this.idleTicks = 0;
        this.bonusTarget = 0;
        this.bonusValue = 0;
        this.cameraY = 0;
        this.hitCount2 = 0;
        this.altMin = 0;
        this.altMax = 0;
        this.animStep = 0;
        this.animTimer = 0;
        this.speed = 50;
        this.bounceCount = 0;
        this.energyBar = 0;
        this.boostTimer = 0;
        this.boostLevel = 0;
        this.friction = 0;
        this.frameIndex = 0;
        this.cursorTicks = 0;
        resetInput();
        Screen.sound.stop();
        Screen.sound.play(Sounds.gameTrack, -1);
    }

    /**
     * Nothing happens while blockInput is set. The flag is set again at the end, so later actions
     * are ignored until it is cleared.
     */
    private void handleAction(int x, int y, boolean focus) {
        if (!this.blockInput) {
            this.airborne = false;
            this.idle = true;
            if (this.screenState == 0) {
                // State 0 waits 1 tick before acting and every other state waits 5.
                this.actionDelay = 1;
            } else {
                this.actionDelay = 5;
            }
            if (this.screenState == 0 && x == 1) {
                // Step scales with width and is never below 1. Width 240 gives 2, and widths under
                // 240 give 1.
                this.bounceStep = Screen.width / 120;
                if (this.bounceStep < 1) {
                    this.bounceStep = 1;
                }
                this.bounceDir = 1;
                this.bounceOffset = -this.bounceStep;
            }
            this.hasFocus = focus;
            // focus toggles sound and saves the flag before applying it. Turning sound on restarts
            // track 0 in a loop.
            if (focus) {
                Flags.soundOn = !Flags.soundOn;
                Flags.save();
                if (Flags.soundOn) {
                    enableOptions();
                    Screen.sound.stop();
                    Screen.sound.play(0, -1);
                } else {
                    disableOptions();
                }
            } else {
                this.cursorX = x;
                this.cursorY = y;
                if (x == 1 && y == 0) {
                    this.ballTargetX = 0;
                }
                if (this.screenState == 0) {
                    updateRowFlags();
                } else if (this.screenState != 2 || this.subState != 0 || this.cursorX != 2 || this.cursorY != 1) {
                    updateRowFlags();
                    updateMenuScroll();
                }
            }
            this.blockInput = true;
        }
    }
}
