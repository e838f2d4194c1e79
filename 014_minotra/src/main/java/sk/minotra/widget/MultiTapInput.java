/*
 * A text field filled with multi-tap input. Digit keys map through digitKeys to a row of
 * charTables. A press of a different key, or one after the timeout, inserts that row's first
 * character at the caret, and a quick repeat of the same key replaces the character before the
 * caret with the row's next one. In password mode, text shows earlier characters as '*' while
 * echoText keeps the typed ones, and event 7 masks the last one after the timeout. caretBounds
 * tracks the caret's pixel position for horizontal scrolling, and TextFieldRenderer reads it
 * through getViewportBounds.
 */
package sk.minotra.widget;

import javax.microedition.lcdui.Canvas;

import sk.minotra.sprite.EventListener;
import sk.minotra.sprite.SpriteStrip;

/**
 * Input component for multi-tap text input modes.
 */
public final class MultiTapInput extends Widget implements EventListener {
    private static final short MODE_NUMERIC = 1;

    private static final short MODE_ALPHANUM = 0;
    private static final short MODE_PASSWORD = 2;

    /**
     * Window in ms for a repeated press of the same key to cycle the last character instead of
     * inserting a new one.
     */
    private int multiTapTimeout = 1500;

    private short mode;
    // key codes of '1'..'9' and '0', in the order of charTables
    private int[] digitKeys = {49, 50, 51, 52, 53, 54, 55, 56, 57, 48};

    private StringBuffer text = null;
    private int maxLength;
    private int caret = 0;
    private int blinkInterval = 500;
    private String[] charTables = null;
    /**
     * Set to -1 after caret moves, deletes and setText, so the next digit press always inserts a
     * new character.
     */
    private int lastKeyIndex;
    private int charIndex;
    private long lastKeyTime = 0;
    private long lastBlinkTime = 0;
    private EventListener listener;
    private boolean cursorVisible = true;
    private boolean upperCase = false;
    private Rect viewport;
    /**
     * width is the pixel width of the text before the caret, and x is the horizontal text offset,
     * which goes negative when the text is scrolled left.
     */
    private Rect caretBounds = new Rect();
    private StringBuffer echoText = null;

    private TextFieldRenderer renderer = null;
    private int clearKeyCode = GameCanvas.centerSoftKey;


    public MultiTapInput(TextFieldRenderer rendererIn, short modeIn, int maxLengthIn) {
        super(rendererIn);
        renderer = rendererIn;
        text = new StringBuffer(maxLengthIn);
        maxLength = maxLengthIn;

        mode = modeIn;
        // Password mode has no break and falls through to share the alphanumeric tables. A mode
        // other than 0, 1 or 2 leaves charTables null.
        switch (mode) {
            case MODE_PASSWORD:
                echoText = new StringBuffer(maxLengthIn);
            case MODE_ALPHANUM:
                charTables = new String[10];
                charTables[0] = ".,?!'\"1-@:;/()_#+=%&*<>[]\\";
                charTables[1] = "abc2";
                charTables[2] = "def3";
                charTables[3] = "ghi4";
                charTables[4] = "jkl5";
                charTables[5] = "mno6";
                charTables[6] = "pqrs7";
                charTables[7] = "tuv8";
                charTables[8] = "wxyz9";
                charTables[9] = " 0";
                break;
            case MODE_NUMERIC:
                charTables = new String[10];
                charTables[0] = "1";
                charTables[1] = "2";
                charTables[2] = "3";
                charTables[3] = "4";
                charTables[4] = "5";
                charTables[5] = "6";
                charTables[6] = "7";
                charTables[7] = "8";
                charTables[8] = "9";
                charTables[9] = "0";
                break;
        }
        super.setAction(this);
    }


    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }


    /**
     * The field holds at most maxLengthIn - 1 characters (see insertChar).
     */
    public void setMaxLength(int maxLengthIn) {
        maxLength = maxLengthIn;
    }


    public void setAction(EventListener on) {
        listener = on;
    }


    /**
     * Event 0 is consumed without forwarding. Event 7 toggles the cursor every 500 ms and, in
     * password mode after the timeout, masks the character before the caret if it is still
     * visible. All other events go to the listener.
     */
    public void handleEvent(SpriteStrip which) {
        switch (which.getOffset()) {
            case 0:
                return;

            case 7:
                if (lastBlinkTime + blinkInterval < System.currentTimeMillis()) {
                    lastBlinkTime = System.currentTimeMillis();
                    cursorVisible = !cursorVisible;
                    invalidate();
                }
                if ((lastKeyTime + multiTapTimeout < System.currentTimeMillis()) && (echoText != null) && (text.length() > 0) && (caret > 0)) {
                    if (text.charAt(caret - 1) != '*') {
                        maskBefore(caret);
                        updateViewport();
                        invalidate();
                    }
                }
                break;
        }
        fire(listener, which.getOffset());
    }


    public boolean handleKey(short keyState, int keyCode, int keyAction) {
        int index = -1;
        // key released
        if (keyState == 1) {
            return false;
        }

        boolean keyValid = false;

        // Linear search: the position of the key code in digitKeys is the row index, for example
        // 50 ('2') gives row 1.
        for (int i = 0; i < digitKeys.length; i++) {
            if (digitKeys[i] == keyCode) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            keyValid = true;
            // For example, '2' inserts 'a', and three more quick presses give 'b', 'c' and '2'; a
            // fifth wraps back to 'a'. If a full field rejects the insert, index becomes -1, so
            // the next press of that key inserts again instead of changing an existing character.
            if ((lastKeyTime + multiTapTimeout < System.currentTimeMillis()) || (index != lastKeyIndex)) {
                charIndex = 0;
                int lengthBefore = text.length();
                insertChar(charTables[index].charAt(charIndex));
                if (text.length() == lengthBefore) {
                    index = -1;
                }
            } else {
                charIndex++;
                if (charIndex == charTables[index].length()) {
                    charIndex = 0;
                }
                text.setCharAt(caret - 1, charTables[index].charAt(charIndex));
                if (echoText != null) {
                    echoText.setCharAt(caret - 1, charTables[index].charAt(charIndex));
                }
            }

            lastKeyIndex = index;

            // In numeric mode lastKeyTime stays 0, so the timeout always counts as passed and
            // every press inserts.
            if (mode != MODE_NUMERIC) {
                lastKeyTime = System.currentTimeMillis();
            }

        } else if (keyCode == clearKeyCode) {
            deleteChar();
            keyValid = true;
        } else if (keyAction == Canvas.DOWN) {
            getParent().focusNext();
            keyValid = true;
        } else if (keyAction == Canvas.UP) {
            getParent().focusPrevious();
            keyValid = true;
        } else if (keyAction == Canvas.LEFT) {
            moveCaretLeft();
            keyValid = true;
        } else if (keyAction == Canvas.RIGHT) {
            moveCaretRight();
            keyValid = true;
        } else if (keyCode == '#') {
            upperCase = !upperCase;
            for (int i = 0; i < charTables.length; i++) {
                charTables[i] = upperCase ? charTables[i].toUpperCase() : charTables[i].toLowerCase();
            }
        }

        if (keyValid) {
            updateViewport();
            resetBlink();
            invalidate();
        }
        return keyValid;
    }


    /**
     * Replaces the characters at positions 0 to pos-1 with '*' in text only; echoText keeps the
     * typed characters.
     */
    private void maskBefore(int pos) {
        for (int i = 0; i < pos; i++) {
            text.setCharAt(i, '*');
        }
    }


    public void moveCaretLeft() {
        if (caret > 0) {
            caret--;
        }
        lastKeyIndex = -1;
        updateViewport();
        resetBlink();
        invalidate();
    }


    public void moveCaretRight() {
        if (caret < text.length()) {
            caret++;
        }
        lastKeyIndex = -1;
        updateViewport();
        resetBlink();
        invalidate();
    }


    /**
     * Keeps the caret inside the host viewport. For example, with a viewport 100 wide, text before
     * the caret 130 wide and x = 0, the right edge 130 exceeds 100, so x becomes -30. When the
     * right edge has gone below 0, the caret is aligned to the right edge, but x is never made
     * positive.
     */
    private void updateViewport() {
        if (caretBounds == null) {
            return;
        }

        viewport = getHost().getBounds(this);

        if ((caret > 0) && (text != null)) {
            caretBounds.width = renderer.getFont().stringWidth(text.toString().substring(0, caret));
        } else {
            caretBounds.width = 0;
        }

        if (caretBounds.getRight() < 0) {
            caretBounds.x = viewport.width - caretBounds.width;

            if (caretBounds.x > 0) {
                caretBounds.x = 0;
            }
        }

        if (caretBounds.getRight() > viewport.width) {
            caretBounds.x = viewport.width - caretBounds.width;
        }
    }


    private void resetBlink() {
        lastBlinkTime = System.currentTimeMillis();
        cursorVisible = true;
    }


    /**
     * The field holds at most maxLength - 1 characters, so 9 when maxLength is 10; extra input is
     * dropped silently. In password mode the earlier characters are masked first, so only the
     * newest one is readable.
     */
    public void insertChar(char charIn) {
        if (text.length() < maxLength - 1) {
            text.insert(caret, charIn);
            if (echoText != null) {
                maskBefore(caret);
                echoText.insert(caret, charIn);
            }
            caret++;
            updateViewport();
            resetBlink();
            invalidate();
        }
    }


    /**
     * Removes the character before the caret; at caret 0 nothing is removed, but the view is still
     * refreshed.
     */
    public void deleteChar() {
        if (caret > 0) {
            caret--;
            text.deleteCharAt(caret);
            if (echoText != null) {
                echoText.deleteCharAt(caret);
            }
        }
        updateViewport();
        resetBlink();
        invalidate();
        lastKeyIndex = -1;
    }


    public boolean isSelectable() {
        return true;
    }


    public String getText() {
        return text.toString();
    }


    /**
     * Replaces the text; the caret goes to its end.
     */
    public void setText(String textIn) {
        // Assumes textIn is not a password mask: the same string is copied into text and echoText.
        text.setLength(0);
        text.append(textIn);
        if (echoText != null) {
            echoText.setLength(0);
            echoText.append(textIn);
        }
        caret = text.length();
        lastKeyIndex = -1;
        updateViewport();
        invalidate();
    }


    public boolean isCursorVisible() {
        return cursorVisible;
    }


    /**
     * Built from caretBounds and the x and y of the host's viewport. The renderer starts the text
     * at its x and draws the caret at its right edge.
     */
    public Rect getViewportBounds() {
        viewport = getHost().getBounds(this);
        return new Rect(caretBounds, viewport.x, viewport.y);
    }
}
