/*
 * Runs the roulette table screen that the canvas ticks. The constructor reads the credits from
 * profile store 0, builds every hit rectangle once in layout, and starts the music when sound is
 * on. Keys and taps pass through dismiss first (pause box, guide pages, result) and then reach
 * act, which bets the current chip on a field, picks a chip or presses a button. PLAY copies the
 * table into lastBets, draws a pocket and starts a countdown that update runs down until settle
 * pays out and stores the credits. paint draws from the same targets array that taps are tested
 * against, so what is drawn is what is hit. Chips leave the credits when placed and come back
 * through clear, undo or leave.
 */
package sk.minotra.roulette;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.Options;
import sk.minotra.ProfileCache;
import sk.minotra.RadialMenu;
import sk.minotra.screens.MainMenuScreen;
import sk.minotra.screens.Tickable;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.util.RandomUtil;

/**
 * The roulette game that the menu's Play opens: a single-zero table (0-36 and the outside
 * fields), 12 chip values, the clear / double / rebet / undo / play buttons, the wheel with the
 * ball, the result and the payouts. The credits are kept in the profile store (ProfileCache).
 * Keys move a cursor over the fields, chips and buttons and fire acts on it; a tap acts on what it
 * hits. The guide (RadialMenu, texts 48-54) shows on entry while Options.promptOnStart holds.
 */
public final class RouletteGame implements Tickable
{
    /** The chip values; chip i is image 80 + i, or 92 + i while it is more than the credits. */
    static final int[] CHIPS = {10, 20, 50, 100, 500, 1000, 5000, 10000, 50000, 100000, 500000, 1000000};
    /** Credits of a new profile, and again when the credits cannot pay the smallest chip. */
    static final int START_CREDITS = 1000;
    /** Fields: 0-36 the numbers, 37-39 the dozens, 40-42 the columns (2-1), 43 1-18, 44 even, 45 red, 46 black, 47 odd, 48 19-36. */
    static final int FIELDS = 49;
    /**
     * Labels for fields 43-48, looked up as OUTSIDE[field - 43].
     */
    static final String[] OUTSIDE = {"1-18", "EVEN", "RED", "BLACK", "ODD", "19-36"};
    /** The pockets in wheel order. */
    static final int[] WHEEL = {0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};
    /**
     * isRed scans this list; every other nonzero number counts as black, since field 46 wins on
     * !isRed.
     */
    static final int[] RED = {1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36};
    /** Buttons top to bottom (images 18, 19, 21, 22, 20; grey ones 5 further), labelled by texts 64-68. */
    static final int CLEAR = 0, DOUBLE = 1, REBET = 2, UNDO = 3, PLAY = 4;
    /**
     * Indexed by the button constants; paint adds 5 for the grey image of a button that cannot be
     * used.
     */
    static final int[] BUTTON_IMAGES = {18, 19, 21, 22, 20};
    /** Targets of the cursor and of taps: the fields, then the chips, then the buttons. */
    static final int CHIP_TARGET = FIELDS, BUTTON_TARGET = FIELDS + CHIPS.length;
    /**
     * BETTING goes to SPINNING on PLAY, SPINNING to RESULT in settle, and RESULT back to BETTING
     * when dismiss takes a key or tap.
     */
    static final int BETTING = 0, SPINNING = 1, RESULT = 2;
    /**
     * Spin length in ms; spinTimer counts down from it, and paintWheel uses the fraction left to
     * place the ball.
     */
    static final int SPIN_TIME = 3000;

    private GameCanvas canvas;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private RadialMenu guide = new RadialMenu();

    /**
     * 49 fields, 12 chips and 5 buttons, 66 entries in all; layout fills every one, and move and
     * pointerPressed scan the whole array.
     */
    private Rect[] targets = new Rect[BUTTON_TARGET + 5];
    /**
     * The strip under all chips; only the guide uses it, as one of its accents.
     */
    private Rect chipBar;
    private int tableX, tableY;
    /**
     * Index into targets; it starts on field 1.
     */
    private int cursor = 1;
    /**
     * Index into CHIPS, not a value; 0 is the 10 chip.
     */
    private int chip;

    private int credits;
    private int[] bets = new int[FIELDS];
    /**
     * The table as it stood at the last PLAY; REBET lays it again and paint greys the rebet button
     * while it is empty.
     */
    private int[] lastBets = new int[FIELDS];
    /** Undo steps: the field and the amount each placing added. */
    private int[] undoFields = new int[256];
    /**
     * Holds 256 steps; once it is full, bet refuses further placings with text 58.
     */
    private int[] undoAmounts = new int[256];
    private int undoCount;

    private int state = BETTING;
    private int spinTimer;
    /** Index into WHEEL where the ball stops. */
    private int pocket;
    /**
     * The last spin's payout with stakes included, capped at Integer.MAX_VALUE; only the result
     * text uses it.
     */
    private int lastWin;
    /** A text id shown in the status line for messageTimer ms (58, 59). */
    private int message;
    /**
     * Counted down in update; the status line shows message instead of the credits while it is
     * above zero.
     */
    private int messageTimer;
    /**
     * Set by showMessage and cleared by dismiss; update does nothing while it is set, so a spin
     * freezes.
     */
    private boolean paused;

    public RouletteGame(GameCanvas canvas)
    {
        this.canvas = canvas;
        // The profile must be loaded before stores[0] is read.
        ProfileCache.loadProfile();
        credits = ProfileCache.stores[0].getInt("credits", START_CREDITS);
        // A broke profile restarts: stored credits of 5 are below the 10 chip, so they become
        // 1000.
        if (credits < CHIPS[0])
            credits = START_CREDITS;
        // Mode 1 is the guide's first page; dismiss steps 1 to 2 to 0.
        if (Options.promptOnStart)
            guide.mode = 1;
        layout();
        if (Options.soundOn)
        {
            // Anything already playing is stopped first, so only track 1 sounds.
            GameCanvas.sound.stopAll();
            GameCanvas.sound.play(1, -1);
        }
    }

    private void layout()
    {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
        int line = font.getHeight() + 2;
        Image button = ResourceManager.images[18];
        // Without image 18 the buttons fall back to a fifth of the screen wide and two text lines
        // high.
        int buttonWidth = button != null ? button.getWidth() : w / 5;
        int buttonHeight = button != null ? button.getHeight() : line * 2;
        // Twelve chips share the width: on a 240 px screen each is 20 px square.
        int chipSize = w / CHIPS.length;
        int chipY = h - line - chipSize - 2;
        tableX = 0;
        tableY = line;
        int tableWidth = w - buttonWidth - 6;
        // Fourteen rows: zero on row 0, the numbers three to a row on rows 1-12, and the column
        // bets on row 13.
        int rowHeight = (chipY - 2 - tableY) / 14;
        // From the left, the table is the outside fields (a sixth of its width), then the dozens
        // (an eighth), then three number columns sharing the rest.
        int outsideWidth = tableWidth / 6, dozenWidth = tableWidth / 8;
        int numberX = tableX + outsideWidth + dozenWidth;
        int numberWidth = (tableWidth - outsideWidth - dozenWidth) / 3;
        targets[0] = new Rect(numberX, tableY, numberWidth * 3, rowHeight);
        for (int n = 1; n <= 36; n++)
            targets[n] = new Rect(numberX + (n - 1) % 3 * numberWidth, tableY + ((n - 1) / 3 + 1) * rowHeight, numberWidth, rowHeight);
        for (int i = 0; i < 3; i++)
        {
            // Dozen i spans rows 1+4i to 4+4i, which hold numbers 12i+1 to 12i+12.
            targets[37 + i] = new Rect(tableX + outsideWidth, tableY + (1 + 4 * i) * rowHeight, dozenWidth, 4 * rowHeight);
            // Column bet i sits under number column i, which holds the numbers with (n-1)%3 == i,
            // the same test wins uses.
            targets[40 + i] = new Rect(numberX + i * numberWidth, tableY + 13 * rowHeight, numberWidth, rowHeight);
        }
        for (int i = 0; i < 6; i++)
            targets[43 + i] = new Rect(tableX, tableY + (1 + 2 * i) * rowHeight, outsideWidth, 2 * rowHeight);
        for (int i = 0; i < CHIPS.length; i++)
            targets[CHIP_TARGET + i] = new Rect(i * chipSize, chipY, chipSize, chipSize);
        chipBar = new Rect(0, chipY, chipSize * CHIPS.length, chipSize);
        // The height left beside the table is split into six equal gaps around the five buttons.
        int gap = (chipY - tableY - 5 * buttonHeight) / 6;
        for (int i = 0; i < 5; i++)
            targets[BUTTON_TARGET + i] = new Rect(w - buttonWidth - 2, tableY + gap + i * (buttonHeight + gap), buttonWidth, buttonHeight);
        if (ResourceManager.images[10] != null && ResourceManager.fonts[0] != null)
        {
            // The mode is saved and put back around guide.layout, so laying the guide out does not
            // change whether it shows.
            int mode = guide.mode;
            guide.layout(h, ResourceManager.images[10], ResourceManager.fonts[0]);
            guide.mode = mode;
        }
        else
            guide.mode = 0;
    }

    static boolean isRed(int number)
    {
        for (int i = 0; i < RED.length; i++)
            if (RED[i] == number)
                return true;
        return false;
    }

    /** Whether a bet on field wins when the ball stops on number. */
    static boolean wins(int field, int number)
    {
        // A bet on a number wins only on that number, so zero pays only on field 0.
        if (field <= 36)
            return field == number;
        // Zero loses every outside bet.
        if (number == 0)
            return false;
        switch (field)
        {
            // 24 gives (24-1)/12 = 1, so field 38 wins; 25 gives 2, so field 39 wins.
            case 37: case 38: case 39: return (number - 1) / 12 == field - 37;
            // 34 gives 33%3 = 0, so field 40 wins; 36 gives 2, so field 42 wins.
            case 40: case 41: case 42: return (number - 1) % 3 == field - 40;
            case 43: return number <= 18;
            case 44: return number % 2 == 0;
            case 45: return isRed(number);
            case 46: return !isRed(number);
            case 47: return number % 2 == 1;
            // Field 48, 19-36.
            default: return number >= 19;
        }
    }

    /** What a winning bet pays to one: 35 on a number, 2 on a dozen or column, 1 on the rest. */
    static int odds(int field)
    {
        // settle pays odds + 1 per chip, so 10 on a number returns 360.
        return field <= 36 ? 35 : field <= 42 ? 2 : 1;
    }

    private static int sum(int[] fieldBets)
    {
        int total = 0;
        for (int i = 0; i < FIELDS; i++)
            total += fieldBets[i];
        return total;
    }

    private void show(int textId)
    {
        message = textId;
        messageTimer = 1500;
    }

    /**
     * Credits leave at placing, so credits never include what lies on the table.
     */
    private boolean bet(int field, int amount)
    {
        // A refused placing changes nothing and shows text 58.
        if (amount > credits || undoCount == undoFields.length)
        {
            show(58);
            return false;
        }
        bets[field] += amount;
        credits -= amount;
        undoFields[undoCount] = field;
        undoAmounts[undoCount++] = amount;
        return true;
    }

    private void press(int button)
    {
        // Taken before the switch; CLEAR returns it and PLAY refuses a zero total.
        int total = sum(bets);
        switch (button)
        {
            case CLEAR:
                // Clearing also drops the whole undo history.
                credits += total;
                bets = new int[FIELDS];
                undoCount = 0;
                break;
            case DOUBLE:
            case REBET:
                // DOUBLE adds the table to itself, bet by bet: 10 on field 45 and 10 on field 7
                // become 20 each, with 20 more taken from the credits. Each amount is read before
                // bet adds to that field, so no field is doubled twice. REBET adds lastBets
                // instead.
                int[] add = button == DOUBLE ? bets : lastBets;
                // The whole set is checked against the credits first, so a double is never laid
                // only in part.
                if (sum(add) == 0)
                    show(59);
                else if (sum(add) > credits)
                    show(58);
                else
                    for (int i = 0, amount; i < FIELDS; i++)
                        if ((amount = add[i]) > 0)
                            bet(i, amount);
                break;
            case UNDO:
                if (undoCount > 0)
                {
                    // Each bet call is one step, so a DOUBLE is undone one field at a time.
                    undoCount--;
                    bets[undoFields[undoCount]] -= undoAmounts[undoCount];
                    credits += undoAmounts[undoCount];
                }
                break;
            case PLAY:
                if (total == 0)
                {
                    show(59);
                    break;
                }
                // A fresh array, so lastBets never shares storage with bets.
                lastBets = new int[FIELDS];
                System.arraycopy(bets, 0, lastBets, 0, FIELDS);
                // An index into WHEEL, not the number itself.
                pocket = RandomUtil.nextIndex(WHEEL.length);
                spinTimer = SPIN_TIME;
                state = SPINNING;
                break;
        }
    }

    /** The ball has stopped: winning bets are paid with their stakes, the credits are stored. */
    private void settle()
    {
        int number = WHEEL[pocket];
        // Summed as a long so that a stake times 36 cannot wrap; for example 100 on 17 and 100 on
        // black (46) with the ball on 17 give 3600 + 200 = 3800.
        long win = 0;
        for (int i = 0; i < FIELDS; i++)
            if (bets[i] > 0 && wins(i, number))
                win += (long) bets[i] * (odds(i) + 1);
        lastWin = (int) Math.min(win, Integer.MAX_VALUE);
        // Lost stakes left the credits when they were placed, so only the win is added; the result
        // is capped rather than wrapped.
        credits = (int) Math.min(credits + win, Integer.MAX_VALUE);
        bets = new int[FIELDS];
        undoCount = 0;
        state = RESULT;
        store();
    }

    private void store()
    {
        ProfileCache.stores[0].setInt("credits", credits);
        ProfileCache.stores[0].save();
    }

    /** Back to the menu: the chips on the table go back to the credits, which are stored. */
    private void leave()
    {
        // Chips still on the table go back to the credits before those are stored.
        press(CLEAR);
        store();
        canvas.setScreen(new MainMenuScreen(canvas, true));
    }

    /** Fire or a tap on a target: a field takes the chip, a chip is picked, a button is pressed. */
    private void act(int target)
    {
        // Taps move the cursor too, so keys carry on from the last thing tapped.
        cursor = target;
        if (target < FIELDS)
            bet(target, CHIPS[chip]);
        else if (target < BUTTON_TARGET)
            chip = target - CHIP_TARGET;
        else
            press(target - BUTTON_TARGET);
    }

    /** Moves the cursor to the nearest target in the direction (dx, dy). */
    private void move(int dx, int dy)
    {
        // Every target whose centre lies ahead in the direction is scored by the distance along
        // plus twice the distance across, and the lowest score wins. From 17, right reaches 18
        // (across 0) before a button level with it that is farther off. When no target lies ahead,
        // the cursor stays.
        Rect from = targets[cursor];
        int best = -1, bestCost = Integer.MAX_VALUE;
        for (int i = 0; i < targets.length; i++)
        {
            int ax = targets[i].getCenterX() - from.getCenterX(), ay = targets[i].getCenterY() - from.getCenterY();
            // Because (dx, dy) is a unit axis step, across is the absolute offset perpendicular to
            // it.
            int along = ax * dx + ay * dy, across = Math.abs(ax * dy) + Math.abs(ay * dx);
            if (along > 0 && along + 2 * across < bestCost)
            {
                best = i;
                bestCost = along + 2 * across;
            }
        }
        if (best >= 0)
            cursor = best;
    }

    /** Handles a key or tap while something covers the table; true when it was used up. */
    private boolean dismiss()
    {
        // Only the topmost layer is taken off per key or tap: the pause box first, then a guide
        // page, then the result.
        if (paused)
        {
            // the canvas stopped the music when it was hidden
            paused = false;
            if (Options.soundOn)
                GameCanvas.sound.play(1, -1);
        }
        else if (guide.mode != 0)
            guide.mode = guide.mode == 1 ? 2 : 0;
        else if (state == RESULT)
            state = BETTING;
        else
            return state == SPINNING;
        return true;
    }

    public void update(long deltaTime)
    {
        if (canvas.isHidden() || paused)
            return;
        if (messageTimer > 0)
            messageTimer -= deltaTime;
        // settle runs once, because it moves the state out of SPINNING.
        if (state == SPINNING && (spinTimer -= deltaTime) <= 0)
            settle();
        canvas.repaint();
    }

    public void handleKeyPressed(int keyCode)
    {
        if (dismiss())
            return;
        if (KeyInput.isRightSoftKey(keyCode))
            leave();
        else if (KeyInput.isLeftSoftKey(keyCode))
            press(PLAY);
        else if (KeyInput.isAction(1, keyCode))
            move(0, -1);
        else if (KeyInput.isAction(2, keyCode))
            move(0, 1);
        else if (KeyInput.isAction(3, keyCode))
            move(-1, 0);
        else if (KeyInput.isAction(4, keyCode))
            move(1, 0);
        else if (KeyInput.isAction(5, keyCode))
            act(cursor);
        else if (keyCode == 49 || keyCode == 51)
            chip = (chip + (keyCode == 49 ? CHIPS.length - 1 : 1)) % CHIPS.length;
        else if (keyCode == 48)
            guide.mode = ResourceManager.fonts[0] != null ? 1 : 0;
    }

    public void pointerPressed(int x, int y)
    {
        if (dismiss())
            return;
        // The first rectangle that contains the point takes the tap.
        for (int i = 0; i < targets.length; i++)
            if (targets[i].contains(x, y))
            {
                act(i);
                return;
            }
        // the soft-key labels of the bottom line, and the status line opens the guide
        if (y >= GameCanvas.screenHeight - font.getHeight() - 2)
        {
            // The left half of the bottom line spins; the right half leaves.
            if (x < GameCanvas.screenWidth >> 1)
                press(PLAY);
            else
                leave();
        }
        else if (y < tableY)
            handleKeyPressed(48);
    }

    /**
     * These Tickable calls do nothing here; pausing arrives through showMessage instead.
     */
    public void pointerDragged(int x, int y) {}
    public void pointerReleased(int x, int y) {}
    public void handleKeyReleased(int keyCode) {}
    public void reset() {}
    public void resume() {}

    /** The canvas is shown again: the game waits behind the pause message (text 19). */
    public void showMessage()
    {
        paused = true;
    }

    private static String amount(int value)
    {
        // 1500000 gives "1.5M"; 1234000 is not a multiple of 100000, so it falls to the K rule and
        // gives "1234K"; 2500 gives "2.5K"; 2550 is printed in full.
        if (value >= 1000000 && value % 100000 == 0)
            return value / 1000000 + (value % 1000000 == 0 ? "" : "." + value % 1000000 / 100000) + "M";
        if (value >= 1000 && value % 100 == 0)
            return value / 1000 + (value % 1000 == 0 ? "" : "." + value % 1000 / 100) + "K";
        return String.valueOf(value);
    }

    private static String text(int id)
    {
        return ResourceManager.tables[0].get(id);
    }

    private void drawImage(Graphics g, int id, Rect r)
    {
        // A missing image simply draws nothing.
        if (ResourceManager.images[id] != null)
            g.drawImage(ResourceManager.images[id], r.getCenterX(), r.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
    }

    private void label(Graphics g, String s, Rect r, int color)
    {
        g.setColor(color);
        // The text is centred vertically by raising it half a font height above the centre.
        g.drawString(s, r.getCenterX(), r.getCenterY() - (font.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
    }

    public void paint(Graphics g)
    {
        int w = GameCanvas.screenWidth, h = GameCanvas.screenHeight;
        g.setFont(font);
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        if (ResourceManager.images[10] != null)
            g.drawImage(ResourceManager.images[10], tableX, tableY, Graphics.LEFT | Graphics.TOP);
        int number = WHEEL[pocket];
        for (int i = 0; i < FIELDS; i++)
        {
            Rect r = targets[i];
            // -1 means no fill: zero is green, numbers are red or dark, and among the outside
            // fields only RED and BLACK are coloured.
            int color = i == 0 ? 0x008000 : i <= 36 ? (isRed(i) ? 0xc00000 : 0x101010) : i == 45 ? 0xc00000 : i == 46 ? 0x101010 : -1;
            // While the result shows, every winning field is painted gold, outside fields
            // included.
            if (state == RESULT && wins(i, number))
                color = 0xe0c000;
            if (color >= 0)
            {
                g.setColor(color);
                g.fillRect(r.x, r.y, r.width, r.height);
            }
            g.setColor(0xffffff);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            label(g, i <= 36 ? String.valueOf(i) : i <= 39 ? (i - 36) + "/12" : i <= 42 ? "2-1" : OUTSIDE[i - 43], r, 0xffffff);
            if (bets[i] > 0)
            {
                int c = 0;
                // The largest chip value not above the bet chooses the image: a bet of 70 shows
                // the 50 chip, image 82.
                while (c < CHIPS.length - 1 && CHIPS[c + 1] <= bets[i])
                    c++;
                drawImage(g, 80 + c, r);
                label(g, amount(bets[i]), r, 0x000000);
            }
        }
        for (int i = 0; i < CHIPS.length; i++)
        {
            Rect r = targets[CHIP_TARGET + i];
            // A chip worth more than the credits is drawn with its grey image.
            drawImage(g, (CHIPS[i] <= credits ? 80 : 92) + i, r);
            if (i == chip)
            {
                g.setColor(0xffff00);
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            }
        }
        int total = sum(bets);
        for (int i = 0; i < 5; i++)
        {
            // Rebet depends on lastBets, play, clear and double on the table's total, and undo on
            // the history.
            boolean usable = i == REBET ? sum(lastBets) > 0 : i == PLAY || i == CLEAR || i == DOUBLE ? total > 0 : undoCount > 0;
            drawImage(g, BUTTON_IMAGES[i] + (usable ? 0 : 5), targets[BUTTON_TARGET + i]);
            label(g, text(64 + i), targets[BUTTON_TARGET + i], 0xffffff);
        }
        // The cursor frame is two pixels thick and hidden while spinning, while the result shows,
        // or while the guide is open.
        if (state == BETTING && guide.mode == 0)
        {
            Rect r = targets[cursor];
            g.setColor(0xffff00);
            g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
        }
        // status line: credits, bet and chip, or a message; the soft keys below
        g.setColor(0xffffff);
        String status = messageTimer > 0 ? text(message)
                : text(55) + " " + credits + "  " + text(56) + " " + amount(total) + "  [" + amount(CHIPS[chip]) + "]";
        g.drawString(status, 2, 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(text(62), 2, h - 1, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(text(63), w - 2, h - 1, Graphics.RIGHT | Graphics.BOTTOM);
        // The wheel covers the table both during the spin and while the result shows.
        if (state != BETTING)
            paintWheel(g, number);
        if (guide.mode != 0)
        {
            Rect[] accents = { targets[BUTTON_TARGET + PLAY], targets[BUTTON_TARGET + REBET], targets[BUTTON_TARGET + DOUBLE], targets[BUTTON_TARGET + CLEAR], chipBar, targets[BUTTON_TARGET + UNDO] };
            guide.paint(g, ResourceManager.fonts[0], ResourceManager.sprites[3], tableX, tableY, ResourceManager.images[10], accents);
        }
        if (paused)
        {
            // A box four text lines high, centred vertically, holds the pause text and the line
            // under it.
            Rect r = new Rect(10, (h >> 1) - font.getHeight() * 2, w - 20, font.getHeight() * 4);
            g.setColor(0x202020);
            g.fillRect(r.x, r.y, r.width, r.height);
            g.setColor(0xffffff);
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            g.drawString(text(19), w >> 1, r.y + (font.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
            g.drawString(text(61), w >> 1, r.y + font.getHeight() * 2, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /** The wheel over the table: 37 pockets, the ball slowing down onto its pocket, then the result. */
    private void paintWheel(Graphics g, int number)
    {
        // Centred over the middle of the zero field's right edge and half the screen height down.
        int cx = tableX + (targets[0].getRight() >> 1), cy = GameCanvas.screenHeight >> 1;
        Image dial = ResourceManager.images[30];
        // Without the dial image the radius falls back to 70.
        int radius = (dial != null ? dial.getWidth() : 140) >> 1;
        if (dial != null)
            g.drawImage(dial, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        // The step is 360/37 = 9 in integer maths. Slices start at i*360/37, so they spread over
        // the full circle, and each is drawn step + 1 wide.
        int step = 360 / WHEEL.length;
        for (int i = 0; i < WHEEL.length; i++)
        {
            g.setColor(WHEEL[i] == 0 ? 0x008000 : isRed(WHEEL[i]) ? 0xc00000 : 0x101010);
            g.fillArc(cx - radius + 6, cy - radius + 6, (radius - 6) * 2, (radius - 6) * 2, 90 - i * 360 / WHEEL.length - (step >> 1), step + 1);
        }
        g.setColor(0x603010);
        g.fillArc(cx - (radius >> 1), cy - (radius >> 1), radius, radius, 0, 360);
        // the ball runs three turns ahead of its pocket and slows down onto it
        double turns = state == SPINNING ? 3.0 * spinTimer * spinTimer / ((double) SPIN_TIME * SPIN_TIME) : 0;
        // Pocket i lies at 90 - i*360/37 degrees, the same angle as its slice. turns is 3*(t/T)^2:
        // three turns at the start, 0.75 halfway, and none at the end, so the ball slows onto its
        // pocket.
        double angle = Math.toRadians(90 - pocket * 360.0 / WHEEL.length + turns * 360);
        int ballRadius = radius - 14;
        if (ResourceManager.images[104] != null)
            g.drawImage(ResourceManager.images[104], cx + (int) (Math.cos(angle) * ballRadius), cy - (int) (Math.sin(angle) * ballRadius), Graphics.HCENTER | Graphics.VCENTER);
        if (state == RESULT)
        {
            g.setColor(0xffffff);
            g.drawString(String.valueOf(number), cx, cy - font.getHeight(), Graphics.HCENTER | Graphics.TOP);
            g.drawString(lastWin > 0 ? text(57) + " " + amount(lastWin) : text(60), cx, cy, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
