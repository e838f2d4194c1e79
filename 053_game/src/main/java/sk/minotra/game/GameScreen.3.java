package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.Constants;
import sk.minotra.Flags;
import sk.minotra.Resources;
import sk.minotra.Screen;
import sk.minotra.b.Helpers;
import sk.minotra.b.Rect;
import sk.minotra.c.Font;

// Paints the title, the menus, help and about pages, the shop and the game with its results.
public class GameScreen {
    private Font font;
    private Font scoreFont;
    /**
     * Rectangles for the six title letters, indexed by sprite frame.
     */
    private Rect[] titleRects = new Rect[6];
    private int shakingLetter;
    private int shakeTimer;
    private Image logoImage;
    private Image splashImage;
    private Image backgroundImage;
    private Image[] trackImages;
    private Image starImage;
    private Image priceImage;
    private Image controlsImage;
    private Image coinImage;
    private Image headerImage;
    private Image[] vehicleImages;
    private Image[] stageImages;
    private Sprite titleSprite;
    private Sprite iconSprite;
    private Sprite buttonSprite;
    private Sprite roundButtonSprite;
    private Sprite frameSprite;
    private Sprite arrowSprite;
    private Sprite scrollArrowSprite;
    private Sprite actionSprite;
    private Sprite markerSprite;
    private Sprite[] playerSprites;
    private Helpers textLines;
    private Rect[] menuRects;
    private Rect[] scrollArrowRects;
    private Rect[] selectorArrowRects;
    private Rect[] controlArrowRects;
    private Rect actionRect;
    private Rect dialogRect;
    private Rect panelRect;
    private Rect confirmRect;
    private Rect playerRect;
    private Rect markerRect;
    private int state;
    private int subState;
    private int menuSelection;
    private int shakeOffset;
    private int score;
    private int coins;
    private int rewardTarget;
    private int reward;
    private int bonusTarget;
    private int bonus;
    private int totalTarget;
    private int total;
    /**
     * Three x offsets from the panel centre: total, reward, bonus.
     */
    private int[] rewardOffsets;
    private int scrollY;
    private int maxScrollY;
    private int lineCount;
    private int headerY;
    private int titleProgress;
    private int titleLastLetter;
    private int textTop;
    private int textHeight;
    private int aboutHeight;
    private int resultStep;
    private int resultHeight;
    private int footerY;
    private int footerHeight;
    private int textOffsetY;
    private int trackTileCount;
    private int trackScrollY;
    private int trackWrapY;
    private int playerIndex;
    private int vehicleIndex;
    private int trackIndex;
    private int stageIndex;
    private int playerFrame;
    private int shopPage;
    private int slideOffset;
    private int markerDelay;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean actionPressed;
    private boolean slidingLeft;
    private boolean slidingRight;
    private boolean panelHidden;
    private boolean gameOver;
    private boolean paused;
    private boolean trackHidden;
    private boolean messageVisible;
    private String aboutTitle;
    private String helpTitle;
    private String gameOverText;
    private String scoreLabel;
    private String selectLabel;
    private String buyLabel;
    private String firstStatLabel;
    private String secondStatLabel;
    private String thirdStatLabel;
    private String rewardLabel;
    private String coinsLabel;
    private String continueLabel;
    private String recordLabel;
    private String messageText;
    private String[] menuLabels;
    private int trackX;
    /**
     * Zero means the track tile has not been measured yet.
     */
    private int trackTileHeight;
    private int labelX;
    private int labelY;
    private int priceOffsetX;

    /**
     * Paints a whole frame in three layers: the background (scrolling track or black fill with the
     * background image), then the content of the current state, then the soft key labels. State 0
     * is logo, title and dialog, state 1 is the menus, help, about, dialog and shop, and state 2
     * is the game. Only the track and background images are checked for null; every other image
     * used by the current state must already be loaded.
     */
    public void paint(Graphics graphics) {
        if (state == 2 && (subState == 0 || subState == 1) && !trackHidden) {
            // the track is tiled twice so that it can scroll without gaps
            if (trackImages[trackIndex] != null) {
                // trackX and trackTileHeight are measured once, on the first paint while
                // trackTileHeight is still zero. Setting it back to zero makes them be measured
                // again from the current track image.
                if (trackTileHeight == 0) {
                    trackX = (Screen.width >> 1) - (trackImages[trackIndex].getWidth() >> 1);
                    trackTileHeight = trackImages[trackIndex].getHeight();
                }
                for (int i = 0; i < trackTileCount; i++) {
                    graphics.drawImage(trackImages[trackIndex], trackX, i * trackTileHeight + trackScrollY, 20);
                    graphics.drawImage(trackImages[trackIndex], trackX, i * trackTileHeight + trackWrapY, 20);
                }
            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            if (backgroundImage != null) {
                // A screen wider than the image gets two copies side by side from x = 0, covering
                // at most twice the image width. Otherwise one copy is centred. Either way the
                // image is aligned to the bottom of the screen.
                if (Screen.width > backgroundImage.getWidth()) {
                    graphics.drawImage(backgroundImage, 0, Screen.height - backgroundImage.getHeight(), 20);
                    graphics.drawImage(backgroundImage, backgroundImage.getWidth(),
                            Screen.height - backgroundImage.getHeight(), 20);
                } else {
                    graphics.drawImage(backgroundImage, (Screen.width >> 1) - (backgroundImage.getWidth() >> 1),
                            Screen.height - backgroundImage.getHeight(), 20);
                }
            }
        }
        switch (state) {
            case 0:
                switch (subState) {
                    case 2:
                        graphics.drawImage(logoImage, (Screen.width >> 1) - (logoImage.getWidth() >> 1),
                                (Screen.height >> 1) - (logoImage.getHeight() >> 1), 20);
                        break;
                    case 3:
                        for (int i = 0; i < 6; i++) {
                            // Letters 0 to titleProgress are visible. Only shakingLetter is offset
                            // by shakeOffset, and only once titleProgress has reached
                            // titleLastLetter.
                            if (titleProgress >= i) {
                                int shift = 0;
                                if (i == shakingLetter && titleProgress == titleLastLetter) {
                                    shift = shakeOffset;
                                }
                                titleSprite.setFrame(i);
                                titleSprite.setPosition(titleRects[i].x + shift, titleRects[i].y);
                                titleSprite.paint(graphics);
                            }
                        }
                        break;
                    case 4:
                        drawDialog(graphics, dialogRect);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        drawMenuBackground(graphics);
                        for (int i = 0; i < menuRects.length; i++) {
                            if (i == menuSelection) {
                                buttonSprite.setFrame(0);
                            } else {
                                buttonSprite.setFrame(1);
                            }
                            buttonSprite.setPosition(menuRects[i].x, menuRects[i].y);
                            buttonSprite.paint(graphics);
                            // labelX and labelY are overwritten for each button. Example: centerX
                            // 120 and text width 60 give labelX = 90.
                            labelX = menuRects[i].centerX() - (font.stringWidth(menuLabels[i].toCharArray()) >> 1);
                            labelY = menuRects[i].centerY() - (font.getHeight() >> 1);
                            font.drawChars(graphics, menuLabels[i].toCharArray(), labelX, labelY, 20);
                        }
                        break;
                    case 1:
                        drawTitle(graphics, helpTitle);
                        if (!panelHidden) {
                            drawPanel(graphics, panelRect.centerX(), panelRect.centerY(), panelRect.width,
                                    panelRect.height);
                            // The up arrow shows only when scrolled down, and the down arrow only
                            // while scrollY is less than maxScrollY.
                            if (scrollY > 0) {
                                scrollArrowSprite.setFrame(0);
                                scrollArrowSprite.setPosition(
                                        scrollArrowRects[0].centerX() - (scrollArrowSprite.getWidth() >> 1),
                                        scrollArrowRects[0].centerY() - (scrollArrowSprite.getHeight() >> 1));
                                scrollArrowSprite.paint(graphics);
                            }
                            if (scrollY < maxScrollY) {
                                scrollArrowSprite.setFrame(1);
                                scrollArrowSprite.setPosition(
                                        scrollArrowRects[1].centerX() - (scrollArrowSprite.getWidth() >> 1),
                                        scrollArrowRects[1].centerY() - (scrollArrowSprite.getHeight() >> 1));
                                scrollArrowSprite.paint(graphics);
                            }
                            // The clip limits the help lines to the text band while scrolling, and
                            // it is restored to the full screen afterwards because the soft keys
                            // are drawn later in this frame.
                            graphics.setClip(0, textTop, Screen.width, textHeight);
                            for (int i = 0; i < lineCount; i++) {
                                if (font != null) {
                                    // Example: textTop 50, font height 12, line 3 and scrollY 20
                                    // give 50 + 36 - 20 = 66.
                                    int lineY = textTop + i * font.getHeight() - scrollY;
                                    // only lines fully inside the panel are drawn
                                    if (lineY > panelRect.y && lineY + font.getHeight() < panelRect.bottom()) {
                                        font.drawChars(graphics, textLines.getLine(i).toCharArray(),
                                                Screen.width >> 1, lineY, 17);
                                    }
                                }
                            }
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                        }
                        break;
                    case 2: {
                        drawTitle(graphics, aboutTitle);
                        drawPanel(graphics, panelRect.centerX(), panelRect.centerY(), panelRect.width,
                                panelRect.height);
                        // The logo and the two text lines form one block of aboutHeight centred in
                        // the panel. The logo starts at the top of the block, and the two lines
                        // end exactly at its bottom, starting two font heights above it.
                        int logoY = panelRect.centerY() - (aboutHeight >> 1);
                        graphics.drawImage(logoImage, panelRect.centerX() - (logoImage.getWidth() >> 1), logoY, 20);
                        int lineY = panelRect.centerY() + (aboutHeight >> 1) - (font.getHeight() << 1);
                        String line = textLines.getLine(0);
                        font.drawChars(graphics, line.toCharArray(),
                                (Screen.width >> 1) - (font.stringWidth(line.toCharArray()) >> 1), lineY, 20);
                        int nextY = lineY + font.getHeight();
                        String nextLine = textLines.getLine(1);
                        if (font != null) {
                            font.drawChars(graphics, nextLine.toCharArray(),
                                    (Screen.width >> 1) - (font.stringWidth(nextLine.toCharArray()) >> 1), nextY, 20);
                        }
                        break;
                    }
                    case 3:
                        drawMenuBackground(graphics);
                        drawDialog(graphics, dialogRect);
                        break;
                    case 4:
                        drawHud(graphics, false, true, true, false);
                        // Page 0 picks a vehicle; any other page picks a stage.
                        if (shopPage == 0) {
                            int x;
                            // x is where each label ends and where its stars begin, since labels
                            // are right-anchored (24). Size classes are tested in a fixed order
                            // and the first match wins.
                            if (Screen.width >= 480 && Screen.height >= 640) {
                                x = (Screen.width >> 1) + starImage.getWidth();
                            } else if (Screen.width < 360 || Screen.height < 480) {
                                if (Screen.width >= 360 && Screen.height >= 400) {
                                    x = (Screen.width >> 1) + starImage.getWidth();
                                } else if ((Screen.width < 320 || Screen.height < 400) && Screen.width >= 240
                                        && Screen.height >= 260) {
                                    x = (Screen.width >> 1) + starImage.getWidth() * 3;
                                } else {
                                    x = (Screen.width >> 1) + (starImage.getWidth() << 1);
                                }
                            } else {
                                x = (Screen.width >> 1) + (starImage.getWidth() << 1);
                            }
                            // The shift applies to the whole difference, so y sits halfway between
                            // the header's bottom edge and the vehicle image's top edge, then
                            // rises by one and a half font heights to centre the three stat rows.
                            // Example: header bottom 40, screen height 320, image height 80 gives
                            // an image top of 120, (120 - 40) >> 1 = 40, y = 80, and with a font
                            // height of 12 the rows start at 80 - 18 = 62.
                            int y = headerY + headerImage.getHeight()
                                    + ((Screen.height >> 1) - (vehicleImages[vehicleIndex].getHeight() >> 1)
                                    - (headerY + headerImage.getHeight()) >> 1) - (font.getHeight() * 3 >> 1);
                            // Stars are spaced one and three quarter widths apart. Example: a star
                            // 16 wide gives 32 - 4 = 28.
                            int starStep = (starImage.getWidth() << 1) - (starImage.getWidth() >> 2);
                            // Italian labels push the star column further right, and on most size
                            // classes the stars are placed closer together.
                            if (Resources.language.compareTo("it") == 0) {
                                if (Screen.width >= 480 && Screen.height >= 640) {
                                    x += starImage.getWidth() << 2;
                                    starStep -= starImage.getWidth() >> 3;
                                } else if (Screen.width >= 360 && Screen.height >= 480) {
                                    x += starImage.getWidth() * 5 + (starImage.getWidth() >> 1);
                                    starStep -= starImage.getWidth() >> 2;
                                } else if (Screen.width >= 360 && Screen.height >= 400) {
                                    x += starImage.getWidth() << 1;
                                    starStep -= starImage.getWidth() >> 2;
                                } else if (Screen.width >= 320 && Screen.height >= 400) {
                                    x += starImage.getWidth() << 1;
                                } else if (Screen.width >= 240 && Screen.height >= 260 || Screen.width < 176
                                        || Screen.height < 200) {
                                    x += starImage.getWidth() << 2;
                                } else {
                                    x += (starImage.getWidth() << 1) + (starImage.getWidth() >> 1);
                                }
                            }
                            String firstLabel = firstStatLabel + ": ";
                            // Text is raised by textOffsetY, while the stars use the unshifted row
                            // y and are centred on half the font height.
                            font.drawChars(graphics, firstLabel.toCharArray(), x, y - textOffsetY, 24);
                            // Stars start a quarter of a character width to the right of the
                            // label's end.
                            int starX = x + (font.getCharWidth() >> 2);
                            for (int star = 0; star < Constants.firstStatRatings[vehicleIndex]; star++) {
                                graphics.drawImage(starImage, starX,
                                        y + (font.getHeight() >> 1) - (starImage.getHeight() >> 1), 20);
                                starX += starStep;
                            }
                            int secondY = y + font.getHeight();
                            String secondLabel = secondStatLabel + ": ";
                            font.drawChars(graphics, secondLabel.toCharArray(), x, secondY - textOffsetY, 24);
                            starX = x + (font.getCharWidth() >> 2);
                            for (int star = 0; star < Constants.secondStatRatings[vehicleIndex]; star++) {
                                graphics.drawImage(starImage, starX,
                                        secondY + (font.getHeight() >> 1) - (starImage.getHeight() >> 1), 20);
                                starX += starStep;
                            }
                            int thirdY = secondY + font.getHeight();
                            String thirdLabel = thirdStatLabel + ": ";
                            font.drawChars(graphics, thirdLabel.toCharArray(), x, thirdY - textOffsetY, 24);
                            starX = x + (font.getCharWidth() >> 2);
                            for (int star = 0; star < Constants.thirdStatRatings[vehicleIndex]; star++) {
                                graphics.drawImage(starImage, starX,
                                        thirdY + (font.getHeight() >> 1) - (starImage.getHeight() >> 1), 20);
                                starX += starStep;
                            }
                            // The image is centred on the screen, and on screens smaller than
                            // 240x320 it is lifted by 2 pixels, or by 1 below 176x220.
                            int imageX = (Screen.width >> 1) - (vehicleImages[vehicleIndex].getWidth() >> 1);
                            int imageY = (Screen.height >> 1) - (vehicleImages[vehicleIndex].getHeight() >> 1);
                            if (Screen.width < 240 || Screen.height < 320) {
                                if (Screen.width >= 176 && Screen.height >= 220) {
                                    imageY -= 2;
                                } else {
                                    imageY--;
                                }
                            }
                            // During a slide the neighbouring image is drawn one screen width away
                            // and both images move by slideOffset. slidingLeft therefore needs
                            // vehicleIndex > 0, and slidingRight needs vehicleIndex < 2, or the
                            // array index goes out of range.
                            if (!slidingLeft && !slidingRight) {
                                graphics.drawImage(vehicleImages[vehicleIndex], imageX, imageY, 20);
                            } else if (slidingLeft) {
                                graphics.drawImage(vehicleImages[vehicleIndex - 1],
                                        imageX - Screen.width + slideOffset, imageY, 20);
                                graphics.drawImage(vehicleImages[vehicleIndex], imageX + slideOffset, imageY, 20);
                            } else if (slidingRight) {
                                graphics.drawImage(vehicleImages[vehicleIndex], imageX - slideOffset, imageY, 20);
                                graphics.drawImage(vehicleImages[vehicleIndex + 1],
                                        imageX + Screen.width - slideOffset, imageY, 20);
                            }
                            // Frames 0 and 1 are the left and right arrows. Frames 2 and 3 replace
                            // them while sliding in that direction, and in the game controls while
                            // that side is pressed.
                            if (vehicleIndex > 0) {
                                if (slidingLeft) {
                                    arrowSprite.setFrame(2);
                                } else {
                                    arrowSprite.setFrame(0);
                                }
                                arrowSprite.setPosition(selectorArrowRects[0].x, selectorArrowRects[0].y);
                                arrowSprite.paint(graphics);
                            }
                            // Vehicle indices run from 0 to 2, so the right arrow is hidden on the
                            // last one.
                            if (vehicleIndex < 2) {
                                if (slidingRight) {
                                    arrowSprite.setFrame(3);
                                } else {
                                    arrowSprite.setFrame(1);
                                }
                                arrowSprite.setPosition(selectorArrowRects[1].x, selectorArrowRects[1].y);
                                arrowSprite.paint(graphics);
                            }
                            // A locked vehicle shows its price. An unlocked one shows its record
                            // only when the record is zero or more, so a negative record shows
                            // nothing.
                            if (!Flags.vehicleUnlocked[vehicleIndex]) {
                                // This is the midpoint between the bottom of the centred vehicle
                                // image and the top of the confirm button. Example: screen height
                                // 320 and image height 80 put the image bottom at 200, and with
                                // confirmRect.y at 260 the centre is 200 + 30 = 230.
                                int priceCenterY = (Screen.height >> 1)
                                        + (vehicleImages[vehicleIndex].getHeight() >> 1)
                                        + (confirmRect.y - ((Screen.height >> 1)
                                        + (vehicleImages[vehicleIndex].getHeight() >> 1)) >> 1);
                                int priceHeight = priceImage.getHeight() + font.getHeight() + (font.getHeight() >> 2);
                                int priceY = priceCenterY - (priceHeight >> 1);
                                // On screens smaller than 176x200 the price image moves down by
                                // one pixel.
                                if (Screen.width < 176 || Screen.height < 200) {
                                    priceY++;
                                }
                                graphics.drawImage(priceImage, (Screen.width >> 1) + priceOffsetX, priceY, 17);
                                int textY = priceCenterY + (priceHeight >> 1) - font.getHeight();
                                String price = Constants.vehiclePrices[vehicleIndex] + "";
                                // The block is the price text plus a coin plus one eighth of a
                                // coin as a gap. The text is left-anchored at the block's left
                                // edge and the coin is right-anchored (24) at its right edge, both
                                // shifted by half a character. Example: text width 24 and coin
                                // width 16 give 24 + 16 + 2 = 42, so the text starts at the centre
                                // - 21.
                                int priceWidth = font.stringWidth(price.toCharArray()) + coinImage.getWidth()
                                        + (coinImage.getWidth() >> 3);
                                int textShift = font.getCharWidth() >> 1;
                                font.drawChars(graphics, price.toCharArray(),
                                        (Screen.width >> 1) - (priceWidth >> 1) + textShift, textY - textOffsetY, 20);
                                graphics.drawImage(coinImage, (Screen.width >> 1) + (priceWidth >> 1) + textShift,
                                        textY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 24);
                            } else if (Flags.vehicleRecords[vehicleIndex] >= 0) {
                                int recordY = (Screen.height >> 1) + (vehicleImages[vehicleIndex].getHeight() >> 1)
                                        + (confirmRect.y - ((Screen.height >> 1)
                                        + (vehicleImages[vehicleIndex].getHeight() >> 1)) >> 1)
                                        - font.getHeight();
                                font.drawChars(graphics, recordLabel.toCharArray(), Screen.width >> 1,
                                        recordY - textOffsetY, 17);
                                int valueY = recordY + font.getHeight();
                                font.drawChars(graphics,
                                        (Flags.vehicleRecords[vehicleIndex] + "").toCharArray(),
                                        Screen.width >> 1, valueY - textOffsetY, 17);
                            }
                            if (Flags.vehicleUnlocked[vehicleIndex]) {
                                buttonSprite.setFrame(0);
                                buttonSprite.setPosition(confirmRect.x, confirmRect.y);
                                buttonSprite.paint(graphics);
                                font.drawChars(graphics, selectLabel.toCharArray(), confirmRect.centerX(),
                                        confirmRect.centerY() - (font.getHeight() >> 1), 17);
                            } else {
                                // the buy button is greyed out while the player cannot afford the vehicle
                                if (coins >= Constants.vehiclePrices[vehicleIndex]) {
                                    buttonSprite.setFrame(0);
                                } else {
                                    buttonSprite.setFrame(1);
                                }
                                buttonSprite.setPosition(confirmRect.x, confirmRect.y);
                                buttonSprite.paint(graphics);
                                font.drawChars(graphics, buyLabel.toCharArray(), confirmRect.centerX(),
                                        confirmRect.centerY() - (font.getHeight() >> 1), 17);
                            }
                        } else {
                            int x = Screen.width >> 1;
                            int y = headerY + headerImage.getHeight()
                                    + ((Screen.height >> 1) - (stageImages[stageIndex].getHeight() >> 1)
                                    - (headerY + headerImage.getHeight()) >> 1);
                            // Stage names are lines 38 to 41 of Resources.texts[0]. Any other
                            // index leaves the name empty.
                            String stageName = "";
                            switch (stageIndex) {
                                case 0:
                                    stageName = Resources.texts[0].getLine(38);
                                    break;
                                case 1:
                                    stageName = Resources.texts[0].getLine(39);
                                    break;
                                case 2:
                                    stageName = Resources.texts[0].getLine(40);
                                    break;
                                case 3:
                                    stageName = Resources.texts[0].getLine(41);
                                    break;
                                default:
                                    break;
                            }
                            font.drawChars(graphics, stageName.toCharArray(), x, y - textOffsetY, 17);
                            int imageX = (Screen.width >> 1) - (stageImages[stageIndex].getWidth() >> 1);
                            int imageY = (Screen.height >> 1) - (stageImages[stageIndex].getHeight() >> 1);
                            if (Screen.width < 240 || Screen.height < 320) {
                                if (Screen.width >= 176 && Screen.height >= 220) {
                                    imageY -= 2;
                                } else {
                                    imageY--;
                                }
                            }
                            // Same slide rule as the vehicles, with stage indices running from 0
                            // to 3. slidingRight needs stageIndex < 3.
                            if (!slidingLeft && !slidingRight) {
                                graphics.drawImage(stageImages[stageIndex], imageX, imageY, 20);
                            } else if (slidingLeft) {
                                graphics.drawImage(stageImages[stageIndex - 1], imageX - Screen.width + slideOffset,
                                        imageY, 20);
                                graphics.drawImage(stageImages[stageIndex], imageX + slideOffset, imageY, 20);
                            } else if (slidingRight) {
                                graphics.drawImage(stageImages[stageIndex], imageX - slideOffset, imageY, 20);
                                graphics.drawImage(stageImages[stageIndex + 1], imageX + Screen.width - slideOffset,
                                        imageY, 20);
                            }
                            if (stageIndex > 0) {
                                if (slidingLeft) {
                                    arrowSprite.setFrame(2);
                                } else {
                                    arrowSprite.setFrame(0);
                                }
                                arrowSprite.setPosition(selectorArrowRects[0].x, selectorArrowRects[0].y);
                                arrowSprite.paint(graphics);
                            }
                            if (stageIndex < 3) {
                                if (slidingRight) {
                                    arrowSprite.setFrame(3);
                                } else {
                                    arrowSprite.setFrame(1);
                                }
                                arrowSprite.setPosition(selectorArrowRects[1].x, selectorArrowRects[1].y);
                                arrowSprite.paint(graphics);
                            }
                            if (!Flags.stageUnlocked[stageIndex]) {
                                int priceCenterY = (Screen.height >> 1) + (stageImages[stageIndex].getHeight() >> 1)
                                        + (confirmRect.y - ((Screen.height >> 1)
                                        + (stageImages[stageIndex].getHeight() >> 1)) >> 1);
                                int priceHeight = priceImage.getHeight() + font.getHeight() + (font.getHeight() >> 2);
                                int priceY = priceCenterY - (priceHeight >> 1);
                                if (Screen.width < 176 || Screen.height < 200) {
                                    priceY++;
                                }
                                graphics.drawImage(priceImage, (Screen.width >> 1) + priceOffsetX, priceY, 17);
                                int textY = priceCenterY + (priceHeight >> 1) - font.getHeight();
                                String price = Constants.stagePrices[stageIndex] + "";
                                int priceWidth = font.stringWidth(price.toCharArray()) + coinImage.getWidth()
                                        + (coinImage.getWidth() >> 3);
                                int textShift = font.getCharWidth() >> 1;
                                font.drawChars(graphics, price.toCharArray(),
                                        (Screen.width >> 1) - (priceWidth >> 1) + textShift, textY - textOffsetY, 20);
                                graphics.drawImage(coinImage, (Screen.width >> 1) + (priceWidth >> 1) + textShift,
                                        textY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 24);
                            }
                            if (Flags.stageUnlocked[stageIndex]) {
                                buttonSprite.setFrame(0);
                                buttonSprite.setPosition(confirmRect.x, confirmRect.y);
                                buttonSprite.paint(graphics);
                                font.drawChars(graphics, selectLabel.toCharArray(), confirmRect.centerX(),
                                        confirmRect.centerY() - (font.getHeight() >> 1), 17);
                            } else {
                                if (coins >= Constants.stagePrices[stageIndex]) {
                                    buttonSprite.setFrame(0);
                                } else {
                                    buttonSprite.setFrame(1);
                                }
                                buttonSprite.setPosition(confirmRect.x, confirmRect.y);
                                buttonSprite.paint(graphics);
                                font.drawChars(graphics, buyLabel.toCharArray(), confirmRect.centerX(),
                                        confirmRect.centerY() - (font.getHeight() >> 1), 17);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                    case 1:
                        drawGameObjects(graphics);
                        // The marker appears only once markerDelay has dropped to zero or below.
                        if (markerDelay <= 0) {
                            markerSprite.setFrame(0);
                            markerSprite.setPosition(markerRect.x, markerRect.y);
                            markerSprite.paint(graphics);
                        }
                        // The player is painted after the game objects so it is on top of them,
                        // and the effects are painted after the player.
                        playerSprites[playerIndex].setFrame(playerFrame);
                        playerSprites[playerIndex].setPosition(playerRect.x, playerRect.y);
                        playerSprites[playerIndex].paint(graphics);
                        drawEffects(graphics);
                        break;
                    default:
                        break;
                }
                switch (subState) {
                    case 0:
                        // The touch controls are hidden while paused or after game over, but the
                        // HUD is still drawn.
                        if (!paused && !gameOver) {
                            if (leftPressed) {
                                arrowSprite.setFrame(2);
                            } else {
                                arrowSprite.setFrame(0);
                            }
                            arrowSprite.setPosition(controlArrowRects[0].x, controlArrowRects[0].y);
                            arrowSprite.paint(graphics);
                            if (rightPressed) {
                                arrowSprite.setFrame(3);
                            } else {
                                arrowSprite.setFrame(1);
                            }
                            arrowSprite.setPosition(controlArrowRects[1].x, controlArrowRects[1].y);
                            arrowSprite.paint(graphics);
                            if (actionPressed) {
                                actionSprite.setFrame(1);
                            } else {
                                actionSprite.setFrame(0);
                            }
                            actionSprite.setPosition(actionRect.x, actionRect.y);
                            actionSprite.paint(graphics);
                            graphics.drawImage(controlsImage, Screen.width - controlsImage.getWidth(),
                                    Screen.height - controlsImage.getHeight(), 20);
                        }
                        drawHud(graphics, true, true, false, true);
                        break;
                    case 1:
                        if (gameOver) {
                            drawHud(graphics, true, true, false, false);
                            int panelWidth = panelRect.width;
                            int centerX = panelRect.centerX();
                            int centerY = panelRect.centerY();
                            drawPanel(graphics, centerX, centerY, panelWidth, panelRect.height);
                            // On screens under 160 high, shrink pulls the result rows closer
                            // together.
                            int shrink = 0;
                            if (Screen.height < 160) {
                                shrink = 1;
                            }
                            int y = centerY - (resultHeight >> 1);
                            // Example: a font height of 12 gives a gap of 3, of 2 up to a height
                            // of 220, and of 0 up to 160.
                            int gap = font.getHeight() >> 2;
                            if (Screen.height <= 160) {
                                gap = 0;
                            } else if (Screen.height <= 220) {
                                gap = (font.getHeight() >> 2) - 1;
                            }
                            if (Resources.language.compareTo("es") == 0) {
                                // Spanish caption offsets depend on the screen height; heights
                                // above 220 use no shift.
                                int shift = 0;
                                if (Screen.height == 160) {
                                    shift = font.getHeight() >> 2;
                                } else if (Screen.height < 160) {
                                    shift = font.getHeight() >> 1;
                                } else if (Screen.height < 220) {
                                    shift = font.getHeight() >> 1;
                                } else if (Screen.height <= 220) {
                                    shift = font.getHeight() >> 2;
                                }
                                int nudge = 0;
                                if (Screen.height <= 160) {
                                    nudge = 1;
                                } else if (Screen.height < 220) {
                                    nudge = 1;
                                }
                                // the Spanish caption is too long for one line
                                String firstLine = "FINAL";
                                String secondLine = "DE LA PARTIDA";
                                font.drawChars(graphics, firstLine.toCharArray(), centerX,
                                        y - (font.getHeight() >> 1) + shift + nudge + 1, 17);
                                font.drawChars(graphics, secondLine.toCharArray(), centerX,
                                        y + (font.getHeight() >> 1) + shift - nudge, 17);
                            } else {
                                int shift = 0;
                                if (Screen.height == 160) {
                                    shift = font.getHeight() >> 2;
                                } else if (Screen.height < 160) {
                                    shift = font.getHeight() >> 1;
                                } else if (Screen.height < 220) {
                                    shift = font.getHeight() >> 1;
                                }
                                font.drawChars(graphics, gameOverText.toCharArray(), centerX, y + shift, 17);
                            }
                            // The rows start two font heights and two gaps below the caption,
                            // which leaves room for the two-line Spanish caption.
                            int rowY = y + ((font.getHeight() << 1) + (gap << 1));
                            if (Resources.language.compareTo("es") == 0 && Screen.height < 160) {
                                rowY += font.getHeight() >> 2;
                            }
                            // resultStep reveals the results one row at a time: 1 shows the score,
                            // 2 the reward, 3 the bonus, 4 and 5 the total, 5 the coins, and 6 the
                            // continue button and footer.
                            if (resultStep >= 1) {
                                font.drawChars(graphics, scoreLabel.toCharArray(), centerX, rowY, 17);
                            }
                            // The score value sits one font height plus one and a half gaps below
                            // its label.
                            rowY += font.getHeight() + gap + (gap >> 1);
                            if (resultStep >= 1) {
                                int lift = 0;
                                if (Screen.height <= 160) {
                                    lift = 1;
                                }
                                scoreFont.drawChars(graphics, (score + "").toCharArray(), centerX, rowY + lift, 17);
                            }
                            rowY += scoreFont.getHeight() + gap;
                            int lineWidth;
                            int lineThickness;
                            // Divider size is fixed per size class, tested from the largest class
                            // down, and the first match wins.
                            if (Screen.width >= 480 && Screen.height >= 640) {
                                lineWidth = 291;
                                lineThickness = 4;
                            } else if (Screen.width >= 360 && Screen.height >= 400) {
                                lineWidth = 218;
                                lineThickness = 3;
                            } else if (Screen.width >= 320 && Screen.height >= 400) {
                                lineWidth = 193;
                                lineThickness = 3;
                            } else if (Screen.width >= 240 && Screen.height >= 260) {
                                lineWidth = 144;
                                lineThickness = 2;
                            } else if (Screen.width >= 176 && Screen.height >= 220) {
                                lineWidth = 105;
                                lineThickness = 1;
                            } else {
                                lineWidth = 76;
                                lineThickness = 1;
                            }
                            // White (0xFFFFFF), used for both dividers.
                            graphics.setColor(16777215);
                            int lineGap = font.getHeight() >> 2;
                            if (Screen.height <= 160) {
                                lineGap = font.getHeight() >> 1;
                            }
                            graphics.fillRect(centerX - (lineWidth >> 1), rowY + lineGap - shrink, lineWidth,
                                    lineThickness);
                            // The second divider sits below the reward and coin rows and rises by
                            // four pixels when shrink is set.
                            graphics.fillRect(centerX - (lineWidth >> 1),
                                    rowY + font.getHeight() * 3 + (font.getHeight() >> 2) + (gap << 1) - (shrink << 2),
                                    lineWidth, lineThickness);
                            rowY += font.getHeight() - (shrink << 1);
                            if (resultStep >= 2) {
                                font.drawChars(graphics, rewardLabel.toCharArray(), centerX, rowY, 17);
                            }
                            rowY += font.getHeight() + gap - shrink;
                            int coinGap;
                            if (Screen.width >= 480 && Screen.height >= 640) {
                                coinGap = coinImage.getWidth() >> 3;
                            } else {
                                coinGap = coinImage.getWidth() >> 2;
                            }
                            if (resultStep >= 2) {
                                // texts are right-aligned to the width of their final values so they do not jump while counting
                                if (bonusTarget > 0) {
                                    // With a bonus, the reward and bonus are placed separately at
                                    // rewardOffsets; without one, the reward and its coin are
                                    // centred as one block.
                                    String rewardText = reward + "";
                                    String rewardTargetText = rewardTarget + "";
                                    int rewardWidth = font.stringWidth(rewardTargetText.toCharArray());
                                    coinImage.getWidth();
                                    String bonusText = bonus + "";
                                    String bonusTargetText = bonusTarget + "";
                                    int bonusWidth = font.stringWidth(bonusTargetText.toCharArray());
                                    // rewardOffsets holds the x offsets from the panel centre for
                                    // the total, the reward and the bonus, in that order.
                                    int totalX = centerX + rewardOffsets[0];
                                    int rewardX = centerX + rewardOffsets[1];
                                    int bonusX = centerX + rewardOffsets[2];
                                    // The plus sign starts right after the reward's coin.
                                    int plusX = rewardX + rewardWidth + coinGap + coinImage.getWidth();
                                    // From step 5 on only the total is drawn. At step 4 the
                                    // separate reward and bonus stay on screen until
                                    // rewardOffsets[1] and rewardOffsets[2] both equal
                                    // rewardOffsets[0], and only then is the total drawn.
                                    if (resultStep >= 4 && (resultStep != 4 || rewardOffsets[1] == rewardOffsets[0]
                                            && rewardOffsets[2] == rewardOffsets[0])) {
                                        String totalText = total + "";
                                        String totalTargetText = totalTarget + "";
                                        int totalWidth = font.stringWidth(totalTargetText.toCharArray());
                                        font.drawChars(graphics, totalText.toCharArray(), totalX + totalWidth,
                                                rowY - textOffsetY, 24);
                                        graphics.drawImage(coinImage, totalX + totalWidth + coinGap,
                                                rowY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 20);
                                    } else {
                                        font.drawChars(graphics, rewardText.toCharArray(), rewardX + rewardWidth,
                                                rowY - textOffsetY, 24);
                                        graphics.drawImage(coinImage, rewardX + rewardWidth + coinGap,
                                                rowY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 20);
                                        if (resultStep >= 3) {
                                            font.drawChars(graphics, " + ".toCharArray(), plusX, rowY - textOffsetY,
                                                    20);
                                            font.drawChars(graphics, bonusText.toCharArray(), bonusX + bonusWidth,
                                                    rowY - textOffsetY, 24);
                                            graphics.drawImage(coinImage, bonusX + bonusWidth + coinGap,
                                                    rowY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1),
                                                    20);
                                        }
                                    }
                                } else {
                                    // Example: reward width 30, coin width 16 and coinGap 4 give a
                                    // block of 50, so the text ends at centerX - 25 + 30.
                                    String rewardText = reward + "";
                                    String rewardTargetText = rewardTarget + "";
                                    int rewardWidth = font.stringWidth(rewardTargetText.toCharArray());
                                    int blockWidth = rewardWidth + coinGap + coinImage.getWidth();
                                    font.drawChars(graphics, rewardText.toCharArray(),
                                            centerX - (blockWidth >> 1) + rewardWidth, rowY - textOffsetY, 24);
                                    graphics.drawImage(coinImage, centerX - (blockWidth >> 1) + rewardWidth + coinGap,
                                            rowY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 20);
                                }
                            }
                            // The coins label is placed two font heights below the reward row,
                            // lifted by a quarter of a font height on short screens.
                            int coinsY = rowY + (font.getHeight() << 1);
                            if (Screen.height <= 160) {
                                coinsY -= font.getHeight() >> 2;
                            }
                            if (resultStep >= 5) {
                                font.drawChars(graphics, coinsLabel.toCharArray(), centerX, coinsY - shrink * 3, 17);
                                int valueY = coinsY + (font.getHeight() + gap - (shrink << 2));
                                String coinsText = coins + "";
                                // The width comes from Flags.savedCoins rather than from coins, so
                                // the right edge of the counting text stays where that value's
                                // text would end.
                                String savedCoinsText = Flags.savedCoins + "";
                                int coinsWidth = font.stringWidth(savedCoinsText.toCharArray());
                                int blockWidth = coinsWidth + coinGap + coinImage.getWidth();
                                font.drawChars(graphics, coinsText.toCharArray(),
                                        centerX - (blockWidth >> 1) + coinsWidth, valueY - textOffsetY, 24);
                                graphics.drawImage(coinImage, centerX - (blockWidth >> 1) + coinsWidth + coinGap,
                                        valueY + (font.getHeight() >> 1) - (coinImage.getHeight() >> 1), 20);
                            }
                        }
                        if (gameOver && resultStep >= 6) {
                            drawFooter(graphics, footerY);
                            // The subtraction binds before the shift, so the button centre is
                            // footerY plus half of (Screen.height - footerHeight), not footerY
                            // plus half the screen height minus footerHeight.
                            int buttonY = footerY + (Screen.height - footerHeight >> 1);
                            buttonSprite.setFrame(0);
                            buttonSprite.setPosition(confirmRect.x, buttonY - (buttonSprite.getHeight() >> 1));
                            buttonSprite.paint(graphics);
                            font.drawChars(graphics, continueLabel.toCharArray(), confirmRect.centerX(),
                                    buttonY - (font.getHeight() >> 1), 17);
                            int roundX = Screen.width - roundButtonSprite.getWidth();
                            int roundY = buttonY - (roundButtonSprite.getHeight() >> 1);
                            roundButtonSprite.setFrame(0);
                            roundButtonSprite.setPosition(roundX, roundY);
                            roundButtonSprite.paint(graphics);
                            // Icon frame 7 is centred in the round button and then moved right by
                            // one eighth of its width.
                            int iconShift = iconSprite.getWidth() >> 3;
                            iconSprite.setFrame(7);
                            iconSprite.setPosition(
                                    roundX + (roundButtonSprite.getWidth() >> 1) - (iconSprite.getWidth() >> 1)
                                    + iconShift,
                                    roundY + (roundButtonSprite.getHeight() >> 1) - (iconSprite.getHeight() >> 1));
                            iconSprite.paint(graphics);
                        }
                        break;
                    case 2:
                        drawPauseScreen(graphics);
                        break;
                    case 3:
                        drawMenuBackground(graphics);
                        drawDialog(graphics, dialogRect);
                        break;
                    case 4:
                        drawInfoScreen(graphics);
                        if (messageVisible) {
                            int centerX = Screen.width >> 1;
                            int centerY = Screen.height >> 1;
                            int boxWidth = panelRect.width;
                            // The message box is as wide as the panel, four font heights tall and
                            // centred on the screen, and it is built anew on every paint.
                            int boxHeight = font.getHeight() << 2;
                            Rect box = new Rect(centerX - (boxWidth >> 1), centerY - (boxHeight >> 1), boxWidth,
                                    boxHeight);
                            Font.drawFrame(graphics, frameSprite, box);
                            font.drawChars(graphics, messageText.toCharArray(), centerX,
                                    centerY - (font.getHeight() >> 1), 17);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // soft key labels
        switch (state) {
            case 0:
                switch (subState) {
                    case 3:
                        drawSoftKeys(graphics);
                        return;
                    case 4:
                        drawSoftKeys(graphics);
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        drawSoftKeys(graphics);
                        break;
                    case 1:
                    case 2:
                    case 4:
                        drawBackKey(graphics);
                        return;
                    case 3:
                        drawSoftKeys(graphics);
                        break;
                    default:
                        return;
                }
                break;
            case 2:
                switch (subState) {
                    case 0:
                        return;
                    case 2:
                        drawSoftKeys(graphics);
                        return;
                    case 3:
                        drawSoftKeys(graphics);
                        break;
                    case 4:
                        break;
                    default:
                        return;
                }
                break;
            default:
                return;
        }
        drawBackKey(graphics);
    }
}
