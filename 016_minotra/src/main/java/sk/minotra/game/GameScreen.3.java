package sk.minotra.game;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.util.Rect;
import sk.minotra.text.Font;
import sk.minotra.FixedMath;
import sk.minotra.ScreenSize;
import sk.minotra.ResourceManager;
import sk.minotra.SaveData;

public class GameScreen
{

    private static final int COL = 405038;

    // row button indices
    private static final int B_PLAY = 0;
    private static final int B_OPT = 1;

    private Font font;
    private Font canvas2;
    private Image logoImage;
    private Image titleImage;
    private Image panelImage;
    private Image cursorImage;
    private Image iconImage;
    private Image bombImage;
    private Image cloudImage;
    private Image frameImage;
    private Image buttonImage2;
    private Sprite ballSprite;
    private Sprite headSprite;
    private Sprite appleSprite;
    private Sprite flashSprite;
    private Sprite cursorSprite2;
    private Sprite buttonSprite;
    private Rect[] comboRects;
    private Rect[] actionButtons;
    private Rect[] arrowRects = new Rect[2];
    private Rect backButton;
    private Rect panelRect;
    private Rect cursorRect;
    private Rect dialogRect;
    private Rect starButtonRect;
    private Rect priceRect;
    private int screen;
    private int state;
    private int currentLevel = 0;
    private int cachedX = 0;
    private int lives = 0;
    private int bonusNumber = 0;
    private int bestScore = 0;
    private int bonusCounter = 0;
    private int cachedAreas = 0;
    private int logoStep = -1;
    private int shakeStep = 0;
    private int frm = 0;
    private int boardHeight;
    private int labelOffsetY = 0;
    private int bottomMargin = 0;
    private int angleIndex = 0;
    private int trick = 0;
    private boolean lastStretch = false;
    private boolean paused = false;
    private boolean hudIconBlocked = false;
    private boolean hudIconShown = false;
    private boolean isDirty = false;
    private boolean exiting = false;
    private boolean win = false;
    private boolean inFall = false;
    private String labelPlay;
    private String resultTitle;
    private String labelOptions;
    private String labelExit;
    private String hintText;
    private String labelHelp;
    private String labelScore;
    private String cancelText;
    private String hudPreview;
    private boolean hideHud = false;
    private boolean levelUp = false;
    private int bgCenterX = ScreenSize.width >> 1;
    private int bgCenterY = ScreenSize.height >> 1;
    private int bgScrollX = 0;
    private int bgScrollY = 0;

    // Paints the background, the current screen and its overlays.
    public void paint(Graphics g)
    {
        // The tiled background is drawn only on screen 2 in states 0 and 1. Every other screen and
        // state clears to the solid COL colour instead.
        if (screen == 2 && (state == 0 || state == 1))
        {
            // tile the background image around the scrolled center
            int cols = (bgCenterX + bgScrollX) / cursorImage.getWidth() + 1;
            int rows = (bgCenterY + bgScrollY) / cursorImage.getHeight() + 1;
            int startX = bgCenterX + bgScrollX - cols * cursorImage.getWidth();
            final int startY = bgCenterY + bgScrollY - rows * cursorImage.getHeight();
            // The tile count is doubled around the center, plus two extra, so both sides are
            // covered. Example: cols 4 gives 10 columns, spanning -28 to 292.
            int columnCount = (cols << 1) + 2;
            int rowCount = (rows << 1) + 2;
            int x = startX;
            int y = startY;
            for (int i = 0; i < columnCount; ++i)
            {
                for (int j = 0; j < rowCount; ++j)
                {
                    // Tiles that lie wholly outside the screen are skipped rather than drawn.
                    // Anchor 20 is TOP|LEFT.
                    if (x + cursorImage.getWidth() >= 0 && x < ScreenSize.width && y + cursorImage.getHeight() >= 0 && y < ScreenSize.height)
                    {
                        g.drawImage(cursorImage, x, y, 20);
                    }
                    y += cursorImage.getHeight();
                }
                x += cursorImage.getWidth();
                // Each new column restarts at the top row offset.
                y = startY;
            }
        }
        else
        {
            g.setColor(COL);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        }

        // This branch returns early, so none of the screen-specific content or overlays below is
        // drawn.
        if (hideHud)
        {
            drawButtons(g);
            drawButtons(g);
            drawLabelRow(g, backButton);
            drawBottomSprite(g);
            return;
        }

        switch (screen)
        {
            case 0:
                switch (state)
                {
                    case 2:
                        g.drawImage(logoImage, (ScreenSize.width >> 1) - (logoImage.getWidth() >> 1), (ScreenSize.height >> 1) - (logoImage.getHeight() >> 1), 20);
                        break;

                    case 3:
                        // The six logo frames appear one by one: frame x is drawn once logoStep
                        // reaches x.
                        for (int x = 0; x < 6; ++x)
                        {
                            if (logoStep >= x)
                            {
                                int offset = 0;
                                // Only the frame at shakingIndex gets the cachedAreas horizontal
                                // offset, and only while logoStep equals shakeStep.
                                if (x == FixedMath.shakingIndex && logoStep == shakeStep)
                                {
                                    offset = cachedAreas;
                                }
                                ballSprite.setFrame(x);
                                ballSprite.setPosition(FixedMath.logoPositions[x].x + offset, FixedMath.logoPositions[x].y);
                                ballSprite.paint(g);
                            }
                        }
                        break;

                    case 4:
                        drawLabelRow(g, backButton);
                        break;
                }

                break;

            case 1:
                drawButtons(g);
                switch (state)
                {
                    case 0:
                    {
                        // The first flag is true only for the button whose index equals
                        // currentLevel.
                        if (currentLevel == 0)
                        {
                            drawLabel(g, comboRects[B_PLAY], labelPlay, true, false, false);
                        }
                        else
                        {
                            drawLabel(g, comboRects[B_PLAY], labelPlay, false, false, false);
                        }
                        if (currentLevel == 1)
                        {
                            drawMarker(g, comboRects[B_OPT], true);
                        }
                        else
                        {
                            drawMarker(g, comboRects[B_OPT], false);
                        }
                        if (SaveData.field != 0 && SaveData.score > 0)
                        {
                            // The gap is 3/8 of the canvas2 line height, kept at 1 or more.
                            // Example: height 16 gives 4 + 2 = 6.
                            int gap = (canvas2.height() >> 2) + (canvas2.height() >> 3);
                            if (gap < 1)
                            {
                                gap = 1;
                            }
                            // Starts high enough that three rows and four gaps fit above the
                            // bottom edge.
                            int y = ScreenSize.height - canvas2.height() * 3 - (gap << 2);
                            final String title = labelHelp + ":";
                            // Anchor 17 is TOP|HCENTER. Placing font text at y + canvas2.height -
                            // font.height lines up its bottom with the taller canvas2 row.
                            font.drawChars(g, title.toCharArray(), ScreenSize.width >> 1, y + canvas2.height() - font.height(), 17);
                            y += canvas2.height() + gap;
                            String text = labelExit + ": ";
                            String text2 = "#" + SaveData.field;
                            final int width = font.charsWidth(text.toCharArray()) + canvas2.charsWidth(text2.toCharArray());
                            // The label is left-anchored at center - width/2 and the value is
                            // right-anchored (24 = TOP|RIGHT) at center + width/2. This centers
                            // the pair as one block.
                            font.drawChars(g, text.toCharArray(), (ScreenSize.width >> 1) - (width >> 1), y + canvas2.height() - font.height() + labelOffsetY, 20);
                            canvas2.drawChars(g, text2.toCharArray(), (ScreenSize.width >> 1) + (width >> 1), y, 24);
                            y += canvas2.height() + gap;
                            text = labelOptions + ": ";
                            // The stored score is shown minus one. The enclosing check keeps a
                            // stored value of zero from being displayed.
                            text2 = (SaveData.score - 1) + "";
                            final int width2 = font.charsWidth(text.toCharArray()) + canvas2.charsWidth(text2.toCharArray());
                            font.drawChars(g, text.toCharArray(), (ScreenSize.width >> 1) - (width2 >> 1), y + canvas2.height() - font.height() + labelOffsetY, 20);
                            canvas2.drawChars(g, text2.toCharArray(), (ScreenSize.width >> 1) + (width2 >> 1), y, 24);
                        }
                        break;
                    }

                    case 1:
                        drawInfoPage(g);
                        break;

                    case 2:
                        drawTextPage(g);
                        break;

                    case 3:
                        drawButtons(g);
                        drawLabelRow(g, backButton);
                        break;

                    case 4:
                        if (!lastStretch)
                        {
                            drawChain(g, true);
                            // For an owned item, the image is drawn when it is the current
                            // selection (currency == angleIndex); otherwise the hudPreview label
                            // is drawn. Unowned items show their price, with the last flag telling
                            // whether coins cover it.
                            if (SaveData.flag[angleIndex])
                            {
                                if (SaveData.currency == angleIndex)
                                {
                                    g.drawImage(buttonImage2, priceRect.centerX() - (buttonImage2.getWidth() >> 1), priceRect.centerY() - (buttonImage2.getHeight() >> 1), 20);
                                }
                                else
                                {
                                    drawLabel(g, priceRect, hudPreview, true, true, false);
                                }
                            }
                            else if (SaveData.coins >= FixedMath.prices[angleIndex])
                            {
                                drawValue(g, priceRect, FixedMath.prices[angleIndex], true);
                            }
                            else
                            {
                                drawValue(g, priceRect, FixedMath.prices[angleIndex], false);
                            }
                            // The left arrow is hidden at index 0 and the right arrow at index 8,
                            // so the shown arrows stay within 0..8.
                            if (angleIndex > 0)
                            {
                                g.drawImage(bombImage, arrowRects[0].x, arrowRects[0].y, 20);
                                appleSprite.setFrame(11);
                                appleSprite.setPosition(arrowRects[0].x + (bombImage.getWidth() >> 1) - (appleSprite.getWidth() >> 1), arrowRects[0].y + (bombImage.getHeight() >> 1) - (appleSprite.getHeight() >> 1));
                                appleSprite.paint(g);
                            }
                            if (angleIndex < 8)
                            {
                                g.drawImage(bombImage, arrowRects[1].x, arrowRects[1].y, 20);
                                appleSprite.setFrame(12);
                                appleSprite.setPosition(arrowRects[1].x + (bombImage.getWidth() >> 1) - (appleSprite.getWidth() >> 1), arrowRects[1].y + (bombImage.getHeight() >> 1) - (appleSprite.getHeight() >> 1));
                                appleSprite.paint(g);
                            }
                        }
                        break;
                }

                break;

            case 2:
                if (state != 0)
                {
                    drawButtons(g);
                }
                switch (state)
                {
                    case 0:
                        drawItems(g);
                        drawChain(g, false);
                        drawChainGroups(g);
                        if (win)
                        {
                            cursorSprite2.setFrame(trick);
                            cursorSprite2.setPosition(cursorRect.x, cursorRect.y);
                            cursorSprite2.paint(g);
                        }
                        drawStatus(g, false);
                        break;

                    case 1:
                    {
                        final int panelWidth = panelRect.width;
                        final int centerX = panelRect.centerX();
                        final int centerY = panelRect.centerY();
                        int padding;
                        // Side padding shrinks on larger screens: 1/16, 3/32 or 1/8 of the panel
                        // width. Example: panel width 320 gives 20, 30 or 40.
                        if (ScreenSize.width >= 480 && ScreenSize.height >= 640)
                        {
                            padding = panelWidth >> 4;
                        }
                        else if (ScreenSize.width >= 320 && ScreenSize.height >= 480)
                        {
                            padding = (panelWidth >> 4) + (panelWidth >> 5);
                        }
                        else
                        {
                            padding = panelWidth >> 3;
                        }

                        drawSpriteAt(g, centerX, centerY, panelWidth, panelRect.height);
                        final int lineGap = font.height();
                        int y = centerY - (boardHeight >> 1);
                        final String title = resultTitle;
                        font.drawChars(g, title.toCharArray(), centerX, y, 17);
                        y += canvas2.height() + lineGap;
                        // frm reveals the result rows step by step. 1 shows lives, 2 the score
                        // row, 3 the bonus, 4 swaps bonusCounter for bestScore, 5 the labelScore
                        // box when isDirty, and 6 the bottom sprite in the overlay pass.
                        if (frm >= 1)
                        {
                            String label = labelOptions + ": ";
                            // Lives are shown minus one, the same way as the stored score on the
                            // menu.
                            String value = (lives - 1) + "";
                            final int width = font.charsWidth(label.toCharArray()) + canvas2.charsWidth(value.toCharArray());
                            final int x = centerX - (panelWidth >> 1) + padding;
                            font.drawChars(g, label.toCharArray(), x, y + canvas2.height() - font.height() + labelOffsetY, 20);
                            canvas2.drawChars(g, value.toCharArray(), x + width, y, 24);
                        }

                        if (frm >= 3)
                        {
                            final String label = labelExit + ":";
                            final String value = "#" + bonusNumber;
                            // The width is measured with "#00" rather than the real value. This
                            // keeps the label from shifting when the bonus has one or two digits.
                            final int width = font.charsWidth(label.toCharArray()) + canvas2.charsWidth("#00".toCharArray());
                            final int x = centerX + (panelWidth >> 1) - padding - width;
                            font.drawChars(g, label.toCharArray(), x, y + canvas2.height() - font.height() + labelOffsetY, 20);
                            canvas2.drawChars(g, value.toCharArray(), x + width, y, 24);
                        }
                        y += canvas2.height() + lineGap;
                        if (frm >= 2)
                        {
                            final String shown = "" + cachedX;
                            final String value = (frm >= 4) ? ("" + bestScore) : ("" + bonusCounter);
                            final int halfSpace = canvas2.spaceWidth() >> 1;
                            // Shift binds weaker than +, so the whole sum text + halfSpace + cloud
                            // is halved. textX is the right end of the value text, with the cloud
                            // placed halfSpace to its right. The pair is centered using the width
                            // of cachedX's digits.
                            final int textX = centerX + (canvas2.charsWidth(shown.toCharArray()) + halfSpace + cloudImage.getWidth() >> 1) - cloudImage.getWidth() - halfSpace;
                            final int rowCenterY = y + (cloudImage.getHeight() >> 1);
                            g.drawImage(cloudImage, textX + halfSpace, rowCenterY - (cloudImage.getHeight() >> 1), 20);
                            canvas2.drawChars(g, value.toCharArray(), textX, rowCenterY - (canvas2.height() >> 1), 24);
                        }

                        if (frm >= 5 && isDirty)
                        {
                            int boxWidth;
                            // The box width depends on the language: 9/16 of the panel for "en",
                            // 11/16 for "fr", 5/8 otherwise. Example: panel 320 gives 180, 220 or
                            // 200.
                            if (ResourceManager.language.compareTo("en") == 0)
                            {
                                boxWidth = (panelWidth >> 1) + (panelWidth >> 4);
                            }
                            else if (ResourceManager.language.compareTo("fr") == 0)
                            {
                                boxWidth = panelWidth - (panelWidth >> 2) - (panelWidth >> 4);
                            }
                            else
                            {
                                boxWidth = (panelWidth >> 1) + (panelWidth >> 3);
                            }
                            final int boxHeight = font.height() * 3;
                            // boxY is the box center, which drawSpriteAt takes. The box sits
                            // bottomMargin above the screen bottom.
                            final int boxY = ScreenSize.height - bottomMargin - (boxHeight >> 1);
                            drawSpriteAt(g, centerX, boxY, boxWidth, boxHeight);
                            // Drawing at center - font.height/2 vertically centers one text line
                            // in the box.
                            font.drawChars(g, labelScore.toCharArray(), centerX, boxY - (font.height() >> 1), 17);
                        }

                        break;
                    }

                    case 2:
                    {
                        if (currentLevel == 0)
                        {
                            drawLabel(g, actionButtons[B_PLAY], hintText, true, false, true);
                        }
                        else
                        {
                            drawLabel(g, actionButtons[B_PLAY], hintText, false, false, true);
                        }
                        if (currentLevel == 1)
                        {
                            drawFrame(g, actionButtons[B_OPT], 9, true);
                        }
                        else
                        {
                            drawFrame(g, actionButtons[B_OPT], 9, false);
                        }
                        final int panelWidth = panelRect.width;
                        final int centerX = panelRect.centerX();
                        // The default width is 3/8 of the panel. "de" gets 15/32 on screens 480
                        // wide or more, else 7/16. Example: panel 320 gives 120, 150 or 140.
                        int boxWidth = (panelWidth >> 1) - (panelWidth >> 3);
                        if (ResourceManager.language.compareTo("de") == 0)
                        {
                            if (ScreenSize.width >= 480)
                            {
                                boxWidth = (panelWidth >> 1) - (panelWidth >> 5);
                            }
                            else
                            {
                                boxWidth = (panelWidth >> 1) - (panelWidth >> 4);
                            }
                        }
                        final int boxHeight = font.height() << 1;
                        // The bottom of the box sits boxHeight/8 + 1 above the screen edge.
                        // Example: font height 12 gives boxHeight 24 and center H - 16, so the box
                        // spans H - 28 to H - 4.
                        final int boxY = ScreenSize.height - (boxHeight >> 1) - (boxHeight >> 3) - 1;
                        // dialogRect is created once and then reused. Only fields that differ from
                        // the current layout are rewritten, so it follows screen or language
                        // changes without a new allocation.
                        if (dialogRect == null)
                        {
                            dialogRect = new Rect(centerX - (boxWidth >> 1), boxY - (boxHeight >> 1), boxWidth, boxHeight);
                        }
                        else
                        {
                            if (dialogRect.x != centerX - (boxWidth >> 1))
                            {
                                dialogRect.x = centerX - (boxWidth >> 1);
                            }
                            if (dialogRect.y != boxY - (boxHeight >> 1))
                            {
                                dialogRect.y = boxY - (boxHeight >> 1);
                            }
                            if (dialogRect.width != boxWidth)
                            {
                                dialogRect.width = boxWidth;
                            }
                            if (dialogRect.height != boxHeight)
                            {
                                dialogRect.height = boxHeight;
                            }
                        }
                        Font.drawBox(g, buttonSprite, dialogRect);
                        font.drawChars(g, cancelText.toCharArray(), centerX, boxY - (font.height() >> 1), 17);
                        // The clip is reset to the full screen, whatever drawBox left, so the
                        // overlay pass below is not cut off.
                        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                        break;
                    }

                    case 3:
                        drawInfoPage(g);
                        break;

                    case 4:
                        drawTextPage(g);
                        break;

                    case 5:
                        drawButtons(g);
                        drawLabelRow(g, backButton);
                        break;
                }

                break;
        }

        // Second pass: the bottom and side overlays are drawn after all screen content so they sit
        // on top.
        switch (screen)
        {
            case 0:
                switch (state)
                {
                    case 3:
                        drawBottomSprite(g);
                        break;

                    case 4:
                        drawBottomSprite(g);
                        drawSideSprite(g);
                        break;
                }

                break;

            case 1:
                switch (state)
                {
                    case 0:
                        drawBottomSprite(g);
                        drawSideSprite(g);
                        break;

                    case 1:
                        drawSideSprite(g);
                        break;

                    case 2:
                    case 4:
                        drawSideSprite(g);
                        break;

                    case 3:
                        drawBottomSprite(g);
                        drawSideSprite(g);
                        break;
                }

                break;

            case 2:
                switch (state)
                {
                    case 0:
                    {
                        // The star button shows only during active play. Frame 14 is used while
                        // inFall and frame 13 otherwise.
                        if (!paused && !exiting && !hideHud && !levelUp)
                        {
                            g.drawImage(bombImage, starButtonRect.x, starButtonRect.y, 20);
                            if (inFall)
                            {
                                appleSprite.setFrame(14);
                            }
                            else
                            {
                                appleSprite.setFrame(13);
                            }
                            appleSprite.setPosition(starButtonRect.centerX() - (appleSprite.getWidth() >> 1), starButtonRect.centerY() - (appleSprite.getHeight() >> 1));
                            appleSprite.paint(g);
                            // "* " is right-anchored at the button's left edge, a quarter line
                            // above its top.
                            font.drawChars(g, "* ".toCharArray(), starButtonRect.x, starButtonRect.y - (font.height() >> 2), 24);
                        }

                        if (!paused && !exiting)
                        {
                            // With levelUp set, nothing more is painted in this pass.
                            if (hideHud || levelUp)
                            {
                                return;
                            }
                            // Painting sets hudIconShown as a side effect. Inside this block
                            // screen is 2, state is 0 and paused is false, so only the two flags
                            // decide it.
                            if ((screen != 2 || state != 0 || !paused) && !hudIconShown && !hudIconBlocked)
                            {
                                hudIconShown = true;
                            }
                            // The head sprite is inset 1.5 of its own width and height from the
                            // bottom-right corner.
                            final int x = ScreenSize.width - (headSprite.getWidth() + (headSprite.getWidth() >> 1));
                            final int y = ScreenSize.height - (headSprite.getHeight() + (headSprite.getHeight() >> 1));
                            headSprite.setFrame(10);
                            headSprite.setPosition(x, y);
                            headSprite.paint(g);
                        }
                        break;
                    }

                    case 1:
                        if (frm >= 6)
                        {
                            drawBottomSprite(g);
                        }
                        break;

                    case 2:
                        drawBottomSprite(g);
                        break;

                    case 3:
                        drawSideSprite(g);
                        break;

                    case 4:
                        drawSideSprite(g);
                        break;

                    case 5:
                        drawBottomSprite(g);
                        drawSideSprite(g);
                        break;
                }

                break;

        }
    }
}
