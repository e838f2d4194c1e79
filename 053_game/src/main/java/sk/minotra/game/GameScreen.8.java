package sk.minotra.game;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.font.Font;
import sk.minotra.util.Helpers;
import sk.minotra.util.Random;
import sk.minotra.util.Rect;
import sk.minotra.Constants;
import sk.minotra.Flags;
import sk.minotra.Resources;
import sk.minotra.Screen;

public class GameScreen {
    private Font fNormal;
    private Font fSmall;

    /** Языки: en de fr it es br */
    private String[] languages = { "en", "de", "fr", "it", "es", "br" };

    private Rect[] langRects = new Rect[ 6 ];

    /** индекс выбранного языка */
    private int cursor;

    private int delay;

    private Image imgLogo;
    private Image imgLogo2;
    private Image imgIcon;
    private Image imgBanner;
    private Image imgBtnMenu;
    private Image imgBtnCorner;
    private Image imgMoney;
    private Image imgArrow;
    private Image tiles;
    private Image imgArrowBtm;

    private Image[] imgScore;
    private Image[] imgBg;

    private Sprite imgHero;
    private Sprite imgEnemy;
    private Sprite sprButton;
    private Sprite sprSoftKey;
    private Sprite imgFloor;
    private Sprite sprArrow;
    private Sprite sprScrollArrow;
    private Sprite sprGround;
    private Sprite sprPowerup;
    private Sprite[] heroSprites;
    private Sprite[] hit;

    private Helpers lbls;

    private Rect[] mainBtns;
    private Rect[] optionBtns;
    private Rect[] scrollBtns;
    private Rect[] levelArrows;
    private Rect dialogRect;
    private Rect scrollRect;
    private Rect lastBtnRect;
    private Rect heroRect;
    private Rect powerupRect;

    private int stA;
    private int stB;
    private int buttons;

    private int gameTime;
    /** score */
    private int score;
    private int distance;
    private int bonusTimer;
    private int bonusCollected;
    private int coinsAtStart;
    private int scoreCoins;
    private int scoreCoinsShown;
    private int bonusCoins;
    private int bonusCoinsShown;
    private int totalCoins;
    private int maxCoins;
    private int[] resultOffsets;

    private int lineCount;
    private int groundY;
    private int cursorIdx;
    private int subIdx;
    private int newEffectId;

    private int bounceStep;
    private int bounceDir;
    private int bounceOffset;

    private int slideTarget;
    private int slidePos;

    private int introStep;
    private int introIndex;
    private int introCount;

    private int leftKeyOffset;
    private int rightKeyOffset;
    private int keyOffsetMax;

    private int headerY;
    private int headerHeight;

    private int scrollTop;
    private int scrollInnerTop;
    private int scrollHeight;
    private int scrollInnerHeight;
    private int scrollWidth;

    private int infoHeight;
    private int infoMinHeight;
    private int infoWidth;

    private int dialogBaseHeight;

    private int marginX;
    private int marginY;

    private int[] laneX;

    private int heroIdx;
    private int menuHeroIdx;
    private int variantIdx;
    private int menuVariantIdx;

    private int effectId;

    private int speed;
    private int travelled;
    private int accelTime;
    private int fireTime;
    private int speedStep;
    private int targetSpeed;

    private int heroX;
    private int leftLimit;
    private int rightLimit;
    private int leftSoftLimit;
    private int rightSoftLimit;

    private int spawnTimer;
    private int spawnCount;
    private int[] laneTimers;

    private int tutorialTimer;
    private int tutorialStep;

    private int lineSpacing;

    private int[] laneObstacle;
    private int[] objX;
    private int[] objY;
    private int[] objSpeed;
    private int[] objType;
    private int[] objState;

    private int powerupDelay;
    private int powerupValue;

    private boolean leftHeld;
    private boolean rightHeld;
    private boolean movingLeft;
    private boolean movingRight;
    private boolean fireHeld;
    private boolean firePressed;
    private boolean layoutBusy;
    private boolean paused;
    private boolean gameOver;
    private boolean tutorial;
    private boolean tutorialWait;
    private boolean skipTutorial;
    private boolean blockInput;
    private boolean repaintAll;
    private boolean slideActive;
    private boolean leftKeyPressed;
    private boolean leftKeyMoving;
    private boolean rightKeyPressed;
    private boolean rightKeyMoving;
    private boolean moved;

    private String text7;
    private String text10;
    private String text8;
    private String soundOnLabel;
    private String soundOffLabel;
    private String text13;
    private String text21;
    private String text22;
    private String text26;
    private String text27;
    private String text29;
    private String text30;
    private String text31;
    private String text28;
    private String text32;
    private String text33;
    private String text25;
    private String text11;
    private String text34;
    private String text23;

    private String[] itemLbls;

    private String[] dlgShcek;

    private int hintTimer;

    private boolean hintShown;
    private boolean rowsAnimating;

    private int rowHalfHeight;
    private int rowStartY;

    private int[] mainBtnY;
    private int[] optionBtnY;

    private void updateState() {

        System.gc();

        // Runs only on the move from state 0 into (1, 0). layoutBusy keeps it from running twice
        // while it is in progress.
        if ( stA == 0 && cursorIdx == 1 && subIdx == 0 ) {
            if ( !layoutBusy ) {
                layoutBusy = true;

                // The resource group is unloaded and imgHero dropped before the collector hint, so
                // the memory can be reclaimed before the layout allocations below.
                Resources.unload( new int[]{ 0 } );

                imgHero = null;

                System.gc();

                gameTime = 0;
                score = 0;
                distance = 0;
                bonusTimer = 0;
                bonusCollected = 0;
                scoreCoins = 0;
                scoreCoinsShown = 0;
                bonusCoins = 0;
                bonusCoinsShown = 0;
                totalCoins = 0;
                maxCoins = 0;

                /** gap between menu buttons */
                int gap;
                if ( Screen.width >= 480 && Screen.height >= 640 ) {
                    gap = 2;
                }
                else if ( Screen.width >= 320 && Screen.height >= 480 ) {
                    gap = 1;
                }
                else if ( Screen.width >= 240 && Screen.height >= 320 ) {
                    gap = 1;
                }
                else {
                    gap = 0;
                }

                int btnWidth = sprButton.getWidth();
                int btnHeight = sprButton.getHeight();
                int boxWidth = sprButton.getWidth() + ( sprButton.getWidth() >> 3 );

                // Exact resolutions override the range-based gap above. >> 5 gives 0 for buttons
                // under 32 px tall.
                if ( Screen.width == 480 && Screen.height == 800 ) {
                    gap = btnHeight >> 3;
                }
                else if ( Screen.width == 480 && Screen.height == 696 ) {
                    gap = btnHeight >> 5;
                }
                else if ( Screen.width == 480 && Screen.height == 360 ) {
                    gap = btnHeight >> 5;
                }
                else if ( Screen.width == 360 && Screen.height == 640 ) {
                    gap = btnHeight >> 2;
                }
                else if ( Screen.width == 240 && Screen.height == 432 ) {
                    gap = btnHeight >> 2;
                }
                else if ( Screen.width == 240 && Screen.height == 400 ) {
                    gap = btnHeight >> 3;
                }
                else if ( Screen.width == 240 && Screen.height == 348 ) {
                    gap = btnHeight >> 5;
                }
                else if ( Screen.width == 240 && Screen.height == 287 ) {
                    gap = btnHeight >> 5;
                }
                else if ( Screen.width == 220 && Screen.height == 176 ) {
                    gap = btnHeight >> 5;
                }
                else if ( Screen.width >= 176 && Screen.width <= 208 && Screen.height >= 200 && Screen.height <= 208 ) {
                    gap = btnHeight >> 5;
                }

                /** main menu buttons, stacked from the bottom */
                int btnX = ( Screen.width >> 1 ) - ( btnWidth >> 1 );
                int btnY = Screen.height - marginY - btnHeight;
                mainBtns = new Rect[ 4 ];
                // Filled from index 3 upward, so mainBtns[3] is the lowest button, marginY above
                // the bottom edge. Example: height 320, marginY 2, button 30, gap 1 gives y = 288,
                // 257, 226, 195 for [3] down to [0].
                for ( int k = 3; k >= 0; k-- ) {
                    mainBtns[ k ] = new Rect( btnX, btnY, btnWidth, btnHeight );
                    btnY -= btnHeight + gap;
                }

                optionBtns = new Rect[ 3 ];
                for ( int k = 2; k >= 0; k-- ) {
                    // Option k takes the slot of main button k + 1, so the three options cover the
                    // lower three rows.
                    optionBtns[ k ] = new Rect( btnX, mainBtns[ k + 1 ].y, btnWidth, btnHeight );
                }

                int shift = 1;
                // optionBtns[1] is raised by a quarter of a button height and optionBtns[0] by a
                // half. Example: 32 px buttons give 8 and 16.
                for ( int k = 1; k >= 0; k-- ) {
                    optionBtns[ k ].y -= shift * ( btnHeight >> 2 );
                    shift++;
                }

                rowHalfHeight = mainBtns[ 3 ].height >> 1;
                rowStartY = mainBtns[ 3 ].y;
                for ( int k = 0; k < 4; k++ ) {
                    // mainBtnY, optionBtnY, scrollBtns, levelArrows and dialogRect must already be
                    // allocated here (4, 3, 2 and 2 entries). resetRows overwrites the rect y
                    // values, so these arrays keep the resting positions.
                    mainBtnY[ k ] = mainBtns[ k ].y;
                }
                for ( int k = 0; k < 3; k++ ) {
                    optionBtnY[ k ] = optionBtns[ k ].y;
                }

                /** scroll area */
                int pad = dialogBaseHeight >> 2;
                scrollTop = sprSoftKey.getHeight() + pad;
                scrollHeight = Screen.height - scrollTop - sprSoftKey.getHeight() - pad;

                int arrowGap;
                // A quarter of the arrow height, but at least 1 px, so tiny arrows still get a
                // gap.
                if ( ( arrowGap = sprScrollArrow.getHeight() >> 2 ) < 1 ) {
                    arrowGap = 1;
                }

                // The inner area loses two arrow heights and four gaps, is centred in the scroll
                // area, and each arrow sits one gap outside it. Example: height 200, arrow 16, gap
                // 4: inner 152 at scrollTop + 24, up arrow at +4, down arrow at +180.
                scrollInnerHeight = scrollHeight - ( sprScrollArrow.getHeight() << 1 ) - ( arrowGap << 2 );
                scrollInnerTop = scrollTop + ( scrollHeight >> 1 ) - ( scrollInnerHeight >> 1 );

                scrollWidth = boxWidth;
                // Landscape screens widen the scroll area by a quarter of boxWidth, square screens
                // by an eighth.
                if ( Screen.width > Screen.height ) {
                    scrollWidth += boxWidth >> 2;
                }
                else if ( Screen.width == Screen.height ) {
                    scrollWidth += boxWidth >> 3;
                }

                int arrowX = ( Screen.width >> 1 ) - ( sprScrollArrow.getWidth() >> 1 );
                int arrowUpY = scrollInnerTop - sprScrollArrow.getHeight() - arrowGap;
                scrollBtns[ 0 ] = new Rect( arrowX, arrowUpY, sprScrollArrow.getWidth(), sprScrollArrow.getHeight() );
                int arrowDownY = scrollInnerTop + scrollInnerHeight + arrowGap;
                scrollBtns[ 1 ] = new Rect( arrowX, arrowDownY, sprScrollArrow.getWidth(), sprScrollArrow.getHeight() );

                scrollRect = new Rect( ( Screen.width >> 1 ) - ( scrollWidth >> 1 ), scrollTop, scrollWidth, scrollHeight );

                // Logo plus three font lines minus a quarter line. infoHeight adds three more
                // lines, one fewer on screens up to 160 px high, and never exceeds scrollHeight.
                infoMinHeight = imgLogo.getHeight() + ( fNormal.getHeight() << 1 ) + fNormal.getHeight() - ( fNormal.getHeight() >> 2 );
                infoHeight = infoMinHeight + fNormal.getHeight() * 3;
                if ( Screen.height <= 160 ) {
                    infoHeight -= fNormal.getHeight();
                }
                if ( infoHeight > scrollHeight ) {
                    infoHeight = scrollHeight;
                }

                infoWidth = boxWidth;

                lastBtnRect = new Rect( mainBtns[ 3 ].x, mainBtns[ 3 ].y, mainBtns[ 3 ].width, mainBtns[ 3 ].height );

                /** arrows around the selection image */
                int arrowsY = ( Screen.height >> 1 ) - ( sprArrow.getHeight() >> 1 );
                // The left arrow sits a quarter arrow width left of the selected image. It is
                // pushed out further on wide and square screens. The right arrow mirrors it around
                // the centre.
                int arrowsX = ( Screen.width >> 1 ) - ( imgScore[ menuHeroIdx ].getWidth() >> 1 ) - sprArrow.getWidth()
                        - ( sprArrow.getWidth() >> 2 );
                if ( Screen.width > Screen.height ) {
                    arrowsX -= sprArrow.getWidth();
                }
                else if ( Screen.width == Screen.height ) {
                    arrowsX -= sprArrow.getWidth() >> 1;
                }

                levelArrows[ 0 ] = new Rect( arrowsX, arrowsY, sprArrow.getWidth(), sprArrow.getHeight() );
                levelArrows[ 1 ] = new Rect( Screen.width - arrowsX - sprArrow.getWidth(), arrowsY, sprArrow.getWidth(),
                        sprArrow.getHeight() );

                // Subtraction binds tighter than >>, so this is half the free space between the
                // header and the soft keys. The dialog's bottom sits an eighth of its height below
                // that midpoint. Example: header ends at 40, height 320, soft key 20, dialog 80: y
                // = 40 + 130 - 80 + 10 = 100.
                dialogRect.y = headerY + headerHeight + ( Screen.height - headerY - headerHeight - sprSoftKey.getHeight() >> 1 ) - dialogRect.height
                        + ( dialogRect.height >> 3 );

                // Coins are snapshotted before the run. The tutorial is re-armed on every entry
                // and cleared in state (1, 4) only when skipTutorial is set.
                coinsAtStart = Flags.coins;
                tutorial = true;

                if ( Flags.soundOn ) {
                    enableSound();
                    Screen.sound.stop();
                    Screen.sound.play( 0, -1 );
                }
                else {
                    disableSound();
                }

                layoutBusy = false;
            }
        }

        // Also compares the previous state, so it must stay before the copy below.
        if ( stA == 1 && stB == 4 && cursorIdx == 1 && subIdx == 0 ) {
            buttons = 3;
        }

        if ( effectId != newEffectId ) {
            effectId = newEffectId;
        }

        // stA and stB still hold the previous state until here. The one-time layout block and the
        // buttons check above compare old against new, so this copy must stay after them.
        stA = cursorIdx;
        stB = subIdx;

        switch ( stA ) {
            /** ______ menu ______ */
            case 0 : {

                switch ( stB ) {
                    case 2 :
                        delay = 1500;
                        break;

                    case 3 : {
                        introStep = 0;
                        introIndex = -1;
                        introCount = 6;
                        break;
                    }

                    case 4 : {

                        // cursor must index languages (0..5). Texts are loaded before any lookup
                        // below.
                        Resources.loadLanguage( languages[ cursor ] );

                        Resources.loadTexts( 0 );

                        buttons = 3;

                        text7 = Resources.texts[ 0 ].get( 7 );
                        text10 = Resources.texts[ 0 ].get( 10 );
                        text8 = Resources.texts[ 0 ].get( 8 );
                        soundOnLabel = Resources.texts[ 0 ].get( 9 ) + " " + Resources.texts[ 0 ].get( 15 );
                        soundOffLabel = Resources.texts[ 0 ].get( 9 ) + " " + Resources.texts[ 0 ].get( 16 );

                        Resources.texts[ 0 ].get( 20 );

                        text13 = Resources.texts[ 0 ].get( 13 );
                        text21 = Resources.texts[ 0 ].get( 21 );
                        text22 = Resources.texts[ 0 ].get( 22 );
                        text26 = Resources.texts[ 0 ].get( 26 );
                        text27 = Resources.texts[ 0 ].get( 27 );
                        text29 = Resources.texts[ 0 ].get( 29 );
                        text30 = Resources.texts[ 0 ].get( 30 );
                        text31 = Resources.texts[ 0 ].get( 31 );
                        text28 = Resources.texts[ 0 ].get( 28 );
                        text32 = Resources.texts[ 0 ].get( 32 );
                        text33 = Resources.texts[ 0 ].get( 33 );
                        text25 = Resources.texts[ 0 ].get( 25 );
                        text11 = Resources.texts[ 0 ].get( 11 );
                        text34 = Resources.texts[ 0 ].get( 34 );
                        text23 = Resources.texts[ 0 ].get( 23 );

                        /** ================= items ==================== */
                        itemLbls = new String[ 4 ];
                        itemLbls[ 0 ] = text8;
                        itemLbls[ 1 ] = text10;
                        // The sound label is chosen from the flag at load time. A toggle has to
                        // update both itemLbls[2] and dlgShcek[0].
                        if ( Flags.soundOn ) {
                            itemLbls[ 2 ] = soundOnLabel;
                        }
                        else {
                            itemLbls[ 2 ] = soundOffLabel;
                        }

                        itemLbls[ 3 ] = text7;

                        /** ================= dialog ==================== */
                        dlgShcek = new String[ 3 ];
                        if ( Flags.soundOn ) {
                            dlgShcek[ 0 ] = soundOnLabel;
                        }
                        else {
                            dlgShcek[ 0 ] = soundOffLabel;
                        }

                        dlgShcek[ 1 ] = text13;
                        dlgShcek[ 2 ] = text11;

                    } break;
                }

            } break;

            case 1 : {
                switch ( stB ) {

                    case 0 : {
                        resetRows();
                        break;
                    }

                    case 1 :
                    case 2 : {
                        repaintAll = true;
                        break;
                    }

                    case 4 : {
                        if ( skipTutorial ) {
                            tutorial = false;
                        }

                        menuHeroIdx = heroIdx;
                        menuVariantIdx = variantIdx;

                        repaintAll = true;
                        break;
                    }
                }
                break;
            }

            /** ====================== HUD ======================= */
            case 2 : {

                switch ( stB ) {

                    case 0 : {
                        paused = false;
                        gameOver = false;
                        tutorial = false;

                        resetGame();

                        moved = false;

                        repaintAll = true;
                        break;
                    }

                    case 1 : {
                        /** check high score */
                        if ( score > Flags.highScores[ menuHeroIdx ] ) {
                            Flags.highScores[ menuHeroIdx ] = score;
                        }

                        // Integer division drops the remainder. Example: score 457 and 3 bonus
                        // give 45 + 3 = 48 coins.
                        scoreCoins = score / 10;
                        bonusCoins = bonusCollected;
                        totalCoins = scoreCoins + bonusCoins;

                        /** update coins */
                        if ( totalCoins > 0 ) {
                            Flags.coins += totalCoins;
                        }

                        maxCoins = scoreCoins >= bonusCoins ? scoreCoins : bonusCoins;
                        // Saved after both the high score and the coins are updated, so they are
                        // persisted together.
                        Flags.save();

                        setRowsPerPage( totalCoins );

                        /** horizontal offsets of the result lines */
                        if ( bonusCoins > 0 ) {
                            int spacing;
                            if ( Screen.width >= 480 && Screen.height >= 640 ) {
                                // A gap of an eighth of the coin width on large screens, a quarter
                                // otherwise.
                                spacing = imgMoney.getWidth() >> 3;
                            }
                            else {
                                spacing = imgMoney.getWidth() >> 2;
                            }

                            String s = scoreCoins + "";
                            int scoreWidth = fNormal.charsWidth( s.toCharArray() ) + spacing + imgMoney.getWidth();

                            String s1 = bonusCoins + "";
                            int bonusWidth = fNormal.charsWidth( s1.toCharArray() ) + spacing + imgMoney.getWidth();

                            int lineWidth = scoreWidth + fNormal.charsWidth( " + ".toCharArray() ) + bonusWidth;

                            String s2 = ( scoreCoins + bonusCoins ) + "";
                            int totalWidth = fNormal.charsWidth( s2.toCharArray() ) + spacing + imgMoney.getWidth();

                            resultOffsets[ 0 ] = - ( totalWidth >> 1 );
                            resultOffsets[ 1 ] = - ( lineWidth >> 1 );
                            resultOffsets[ 2 ] = ( lineWidth >> 1 ) - bonusWidth;
                        }

                        repaintAll = true;
                        break;
                    }

                    case 2 : {
                        resetRows();
                        break;
                    }

                    case 4 : {
                        repaintAll = true;
                        break;
                    }
                }
            } break;
        }

        // Input is cleared and unblocked only after the new state is fully set up.
        resetInput();
        blockInput = false;
    }

    private void initLayout() {

        // Computed once; a nonzero lineSpacing is kept across later calls.
        if ( lineSpacing == 0 ) {
            if ( Screen.width >= 480 && Screen.height >= 640 ) {
                lineSpacing = 15;
            }
            else if ( Screen.width >= 360 && Screen.height >= 640 ) {
                lineSpacing = 14;
            }
            else if ( Screen.width >= 320 && Screen.height >= 480 ) {
                lineSpacing = 13;
            }
            else if ( Screen.width >= 240 && Screen.height >= 320 ) {
                lineSpacing = 12;
            }
            else if ( Screen.width >= 176 && Screen.height >= 220 ) {
                lineSpacing = 11;
            }
            else {
                lineSpacing = 10;
            }
        }

        marginX = sprSoftKey.getWidth() >> 3;
        marginY = sprSoftKey.getHeight() >> 3;

        // Screens below 240x320 halve the margins to a sixteenth of the soft key size.
        if ( Screen.width < 240 || Screen.height < 320 ) {
            marginX = sprSoftKey.getWidth() >> 4;
            marginY = sprSoftKey.getHeight() >> 4;
        }

        /** soft keys start outside the screen */
        keyOffsetMax = sprSoftKey.getWidth() + marginX;
        leftKeyOffset = keyOffsetMax;
        rightKeyOffset = keyOffsetMax;

        leftKeyPressed = false;
        leftKeyMoving = false;
        rightKeyPressed = false;
        rightKeyMoving = false;
    }

    private void updateRowFlags() {
        leftKeyPressed = false;
        rightKeyPressed = false;

        if ( leftKeyOffset != keyOffsetMax ) {
            leftKeyMoving = true;
        }
        else {
            leftKeyMoving = false;
        }

        if ( rightKeyOffset != keyOffsetMax ) {
            rightKeyMoving = true;
        }
        else {
            rightKeyMoving = false;
        }
    }

    private void initMenuScroll() {
        int range = imgMoney.getHeight() << 1;
        // Mid-size screens (from 360x480 up to, but not including, 480x640) add an eighth of a
        // coin height to the slide range.
        if ( ( Screen.width < 480 || Screen.height < 640 ) && Screen.width >= 360 && Screen.height >= 480 ) {
            range = ( imgMoney.getHeight() << 1 ) + ( imgMoney.getHeight() >> 3 );
        }

        slideTarget = range - imgArrowBtm.getHeight();
        // The slide starts one arrow height above its origin. updateMenuScroll treats any other
        // position as active.
        slidePos = - imgArrowBtm.getHeight();
        repaintAll = false;
        slideActive = false;
    }

    private void updateMenuScroll() {
        repaintAll = false;

        if ( slidePos != - imgArrowBtm.getHeight() ) {
            slideActive = true;
        }
        else {
            slideActive = false;
        }
    }

    /**
     * After the state copy, stA 1 resets the main buttons and anything else the option buttons,
     * all to the lowest row.
     */
    private void resetRows() {
        if ( stA == 1 ) {
            for ( int i = 0; i < 4; ++i ) {
                mainBtns[ i ].y = rowStartY;
            }
        }
        else {
            for ( int i = 0; i < 3; ++i ) {
                optionBtns[ i ].y = rowStartY;
            }
        }

        rowsAnimating = true;
    }

    /**
     * The offset swings between -bounceStep and +bounceStep and holds one frame at each end before
     * turning. Example: step 2 gives 0, 2, 2, 0, -2, -2, 0.
     */
    private void updateBounce() {
        if ( bounceDir > 0 ) {
            if ( bounceOffset < bounceStep ) {
                bounceOffset += bounceStep;
            }
            else {
                bounceDir = -1;
            }
        }
        else {
            if ( bounceOffset > -bounceStep ) {
                bounceOffset -= bounceStep;
            }
            else {
                bounceDir = 1;
            }
        }
    }

    private void layoutText( String txt ) {
        /** ---- lines & offset ---- */
        dialogRect.height = dialogBaseHeight;

        // The wrap width is seven eighths of the dialog width, e.g. 200 gives 175.
        int padding = dialogRect.width - ( dialogRect.width >> 3 );

        if ( lbls == null ) {
            lbls = new Helpers( fNormal );
        }

        lbls.wrap( txt, padding );
        // The line count comes from the wrapped height, so Helpers must return whole lines of
        // fNormal.
        lineCount = lbls.getTextHeight() / fNormal.getHeight();

        /** font height */
        if ( lineCount > 1 ) {
            dialogRect.height += ( lineCount - 1 ) * fNormal.getHeight();
        }

        // Extra lines are trimmed back: a quarter line for 2, a half for 3, three quarters for 4,
        // a full line for 5 or more. Example: base 40, font 16, 3 lines: 40 + 32 - 8 = 64.
        if ( lineCount >= 5 ) {
            dialogRect.height -= fNormal.getHeight();
        }
        else if ( lineCount == 4 ) {
            dialogRect.height -= ( fNormal.getHeight() >> 1 ) + ( fNormal.getHeight() >> 2 );
        }
        else if ( lineCount == 3 ) {
            dialogRect.height -= fNormal.getHeight() >> 1;
        }
        else if ( lineCount == 2 ) {
            dialogRect.height -= fNormal.getHeight() >> 2;
        }

        /** keep the dialog above the soft keys */
        if ( dialogRect.bottom() > Screen.height - sprSoftKey.getHeight() - ( marginY << 2 ) ) {
            // Only y moves, by the overflow past four margins above the soft keys; the height is
            // kept.
            int fix = dialogRect.bottom() - ( Screen.height - sprSoftKey.getHeight() - ( marginY << 2 ) );
            dialogRect.y -= fix;
        }
    }

    private void resetHits() {
        speed = 50;
        travelled = 0;
        accelTime = 0;
        fireTime = 0;
        speedStep = 0;
        targetSpeed = 0;

        // The hero stands on the ground sprite at the bottom and starts in lane 2.
        groundY = Screen.height - heroSprites[ heroIdx ].getHeight() - sprGround.getHeight();
        heroX = laneX[ 2 ];

        // Subtraction binds first: spread is a quarter of the distance from lane 1 to the centre.
        // Example: width 240, lane 1 at 90 gives 7.
        int spread = ( Screen.width >> 1 ) - laneX[ 1 ] >> 2;
        leftLimit = laneX[ 0 ] - spread;
        rightLimit = laneX[ 3 ] + spread;

        // Soft limits lie a quarter of the way back from the hard limits toward the outer lanes.
        leftSoftLimit = leftLimit + ( laneX[ 0 ] - leftLimit >> 2 );
        rightSoftLimit = rightLimit - ( rightLimit - laneX[ 3 ] >> 2 );

        heroRect = new Rect( heroX - ( heroSprites[ heroIdx ].getWidth() >> 1 ), groundY, heroSprites[ heroIdx ].getWidth(),
                heroSprites[ heroIdx ].getHeight() );
    }

    private void randomizeTarget() {
        for ( int i = 0; i < laneTimers.length; ++i ) {
            laneTimers[ i ] = 0;
        }

        spawnTimer = 0;
        spawnCount = 0;

        hit[ 0 ].getHeight();

        // Lanes are marked empty (-1) before spawning, so spawnInLane starts from a clear state.
        for ( int i = 0; i < 3; ++i ) {
            laneObstacle[ i ] = -1;
        }

        for ( int i = 0; i < 3; ++i ) {
            spawnInLane( i );
        }

        for ( int i = 0; i < objType.length; ++i ) {
            objX[ i ] = 0;
            objY[ i ] = 0;
            objSpeed[ i ] = 0;
            objType[ i ] = -1;
            objState[ i ] = 0;
        }
    }

    private void handleLeftPress() {
        /** left / right */
        int side = Random.nextInt( 2 );

        /** outer / inner lane */
        int type = Random.nextInt( 2 );

        int xx;

        if ( side == 0 ) {
            if ( type == 0 ) {
                xx = laneX[ 0 ];
            }
            else {
                xx = laneX[ 1 ];
            }
        }
        else if ( type == 0 ) {
            xx = laneX[ 2 ];
        }
        else {
            xx = laneX[ 3 ];
        }

        int xPwUp = xx - ( sprPowerup.getWidth() >> 1 );
        int yPwUp = - sprPowerup.getHeight();
        if ( powerupRect == null ) {
            powerupRect = new Rect( xPwUp, yPwUp, sprPowerup.getWidth(), sprPowerup.getHeight() );
        }
        else {
            powerupRect.x = xPwUp;
            powerupRect.y = yPwUp;
        }

        // Delay ranges from 5000 to 14999.
        powerupDelay = 5000 + Random.nextInt( 10000 );

        /** never repeat the previous value */
        int previous = powerupValue;
        // Values are 20..50 in steps of 5. The loop ends because seven values exist.
        powerupValue = 20 + Random.nextInt( 7 ) * 5;
        if ( powerupValue == previous ) {
            do {
                powerupValue = 20 + Random.nextInt( 7 ) * 5;
            }
            while ( powerupValue == previous );
        }
    }

    private void handleRightPress() {

        leftHeld = true;

        if ( tutorial ) {
            if ( tutorialStep == 0 ) {
                tutorialWait = false;
            }
        }
        else {
            speedStep = Constants.moveSteps[ heroIdx ];
            targetSpeed = accelerate( speed, speedStep );
            accelTime = 0;
            movingLeft = true;
        }
    }

    private void handleRightRelease() {

        rightHeld = true;

        if ( tutorial ) {
            if ( tutorialStep == 1 ) {
                tutorialWait = false;
            }
        }
        else {
            speedStep = Constants.moveSteps[ heroIdx ];
            targetSpeed = accelerate( speed, speedStep );
            accelTime = 0;
            movingRight = true;
        }
    }

    private void handleFirePress() {
        // Each press restarts fireTime.
        fireTime = 0;
        fireHeld = true;
        firePressed = true;

        if ( tutorial && tutorialStep == 2 ) {
            tutorialWait = false;
        }
    }

    /**
     * In the tutorial, releasing at step 0 moves to step 1 and restarts its timer. Otherwise speed
     * decays, and if the other side is still held, movement switches to that side.
     */
    private void handleLeftRelease() {
        leftHeld = false;

        if ( tutorial ) {
            if ( tutorialStep == 0 ) {
                tutorialWait = false;
                tutorialTimer = 0;
                tutorialStep = 1;
            }
        }
        else {
            speedStep = 1;
            targetSpeed = decelerate( speed, speedStep );
            accelTime = slowdownTime( speed );

            if ( !rightHeld ) {
                movingLeft = true;
            }
            else {
                handleRightRelease();
            }
        }
    }

    /**
     * Releasing at tutorial step 1 moves to step 2. With left still held, movement switches back
     * to the left handler.
     */
    private void handleRightRelease1() {
        rightHeld = false;

        if ( tutorial ) {
            if ( tutorialStep == 1 ) {
                tutorialWait = false;
                tutorialTimer = 0;
                tutorialStep = 2;
            }
        }
        else {
            speedStep = 1;
            targetSpeed = decelerate( speed, speedStep );
            accelTime = slowdownTime( speed );

            if ( !leftHeld ) {
                movingRight = true;
            }
            else {
                handleRightPress();
            }
        }
    }

    private void handleFireRelease() {

        fireHeld = false;

        // Step 2 ends the tutorial sequence (0 to 1 to 2 to -1). The hint timer is reset only the
        // first time.
        if ( tutorial && tutorialStep == 2 ) {
            tutorialWait = false;
            tutorialTimer = 0;
            tutorialStep = -1;

            if ( !hintShown ) {
                hintShown = true;

                /** reset counter */
                hintTimer = 0;
            }
        }
    }
}
