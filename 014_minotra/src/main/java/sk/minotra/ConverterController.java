/*
 * Runs a two-field currency converter on a GameCanvas: one amount is typed and the other is
 * computed from it, and menus, about, help, rate-update and exit dialogs are pushed over the main
 * screen. The constructor loads settings, strings, the rates URL and resources, then shows the
 * canvas in splash state 4. handleEvent receives widget events. Offsets 14 and 7 move from splash
 * 4 to splash 5 and then to the main screen built by showMainMenu, and offset-0 events act on the
 * owning widget's index. handleKey and handlePointer edit the static inputBuffer and
 * forwardDirection and call recalcDown or recalcUp, which look up the widgets by index, so
 * showMainMenu must run before any of them.
 */
package sk.minotra;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.store.RecordStoreSaver;
import sk.minotra.widget.Dialog;
import sk.minotra.widget.DialogPanel;
import sk.minotra.widget.GameCanvas;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Ruler;
import sk.minotra.widget.RulerCursor;
import sk.minotra.widget.Widget;
import sk.minotra.keyboard.ComponentRenderer;
import sk.minotra.keyboard.KeyboardScreen;
import sk.minotra.paint.BitmapCellRenderer;
import sk.minotra.paint.ContentRenderer;
import sk.minotra.paint.FrameRenderer;
import sk.minotra.paint.StringCellRenderer;
import sk.minotra.paint.TextCellRenderer;
import sk.minotra.sprite.EventListener;
import sk.minotra.sprite.SpriteStrip;
import sk.minotra.text.ResourceStrings;
import sk.minotra.text.RichText;

/**
 * <p>
 * DESCRIPTION: Currency Converter Controller component
 * </p>
 */
public final class ConverterController
    implements EventListener, ActionListener, InputListener
{
    /**
     * True makes item 3 (upper) the source: typing sets item 3 and recalcDown fills item 4. False
     * reverses this. The flag also decides which unit index nextUnit and previousUnit change.
     */
    public static boolean      forwardDirection = true;
    /**
     * Unit index given to item 3 by showMainMenu. nextUnit and previousUnit wrap it within 0 to
     * CurrencyRates.codes.length - 1.
     */
    public static int          firstUnitIndex   = 11;
    public static int          secondUnitIndex  = 11;

    /**
     * Screen state: 4 and 5 are the two splash screens, 0 the main converter, 1 the menu, 2 an
     * info, help or rate dialog, and 3 the exit confirmation. Starting at 4 makes showMainMenu
     * refuse to build until both splashes are passed.
     */
    public static int          screenState   = 4;
    /**
     * Characters typed for the active item. isValidInput caps it at 10 characters and two
     * decimals, and case 25 of handleEvent may replace it with keyboard text.
     */
    public static String       inputBuffer   = "";
    /**
     * Set by a left or right key press and cleared on key release (type 1). While set, offset-7
     * events in state 0 keep changing the unit.
     */
    private boolean            keyHeld       = false;
    /**
     * Timestamp shared by the 2000 ms splash timeout and the 300 ms key-repeat interval. Each one
     * resets it when it fires.
     */
    private long               lastActionTime;
    /**
     * Chooses previousUnit (left key, code 2) or nextUnit (right key) for repeated changes while a
     * key is held.
     */
    private boolean            decrementing;
    public static String       releaseDate="28.01.2010";
    /**
     * Handed to the RecordStoreSaver, which reads and writes the "app.conf" record store through
     * it.
     */
    private RateSerializer     configListener;
    private RecordStoreSaver   settings;
    private MIDlet             midlet        = null;
    public static GameCanvas   canvas        = null;
    private Resources          resources     = null;

    /**
     * Strings looked up by number (for example 3 for close buttons, 9 to 12 for menu rows). Loaded
     * from the "/g.csr" resource in the constructor.
     */
    static ResourceStrings     resourceFile;

    /**
     * The order of steps matters. Settings are loaded first, or reset when load() returns false.
     * Strings are loaded before CurrencyRates.loadLabels reads them. Resources are created before
     * the GameCanvas that receives them. Listeners are registered before the canvas is made
     * current.
     */
    public ConverterController(MIDlet app) {
        midlet = app;
        configListener = new RateSerializer();
        settings = new RecordStoreSaver( "app.conf", configListener );
        if( !settings.load() ) {
            settings.reset();
        }
        resourceFile = new ResourceStrings( app, "/g.csr" );
        // getAppProperty returns null when the application descriptor has no Rates-URL attribute,
        // so ratesUrl may be null here.
        CurrencyRates.ratesUrl = app.getAppProperty( "Rates-URL" );
        try {
            if( false ) throw new IOException();
            resources = new Resources();
        } catch( IOException ex ) {
            System.out.println( " * can't load resources : " + ex.getMessage() );
            ex.printStackTrace();
        }
        CurrencyRates.loadLabels( resourceFile );
        canvas = new GameCanvas( resources );
        // Starts the 2000 ms splash timer from construction time.
        lastActionTime = System.currentTimeMillis();
        // Registers this object both as the widget event listener (handleEvent) and as the key
        // listener (handleKey, handlePointer).
        canvas.getWidgetManager().setFocusIndex( 0 );
        canvas.getWidgetManager().addListener( this );
        canvas.getWidgetManager().addKeyListener( this );
        Display.getDisplay( midlet ).setCurrent( canvas );
    }

    /**
     * Static so any class can force a full redraw through the shared canvas. It resets the canvas
     * before repainting.
     */
    public final static void refreshScreen() {
        canvas.reset();
        canvas.getWidgetManager().repaint();
    }

    /**
     * Pops the top screen (the menu from showInputScreen when called from cases 9 to 12),
     * repaints, and blocks the calling thread for 200 ms before the caller pushes the next dialog.
     */
    private static void pauseBriefly() {
        canvas.popScreen();
        canvas.getWidgetManager().repaint();
        try {
            Thread.sleep( 200 );
        } catch( InterruptedException ex ) {
            ex.printStackTrace();
        }        
    }

    /**
     * Events are split first by offset. Offset 14 advances the splash. Offset 7 handles the splash
     * timeout and held-key repeat and then returns. Offset 0 acts on the owner's index. Every
     * event that did not return then reaches the final switch on the owner index.
     */
    public final void handleEvent(final SpriteStrip event) {
        // leave the splash screens (4, then 5) and open the main screen
        if( event.getOffset() == 14 ) {
            // Going from 4 to 5 only drops the logo reference, calls System.gc and repaints. The
            // second splash is drawn by the canvas from screenState.
            if( screenState == 4 ) {
                screenState = 5;
                Resources.logo = null;
                System.gc();
                canvas.getWidgetManager().repaint();
            } else if( screenState == 5 ) {
                // The state must become 0 before showMainMenu, because that method returns without
                // building anything while screenState is 4 or higher.
                screenState = 0;
                Resources.logo = null;
                System.gc();
                showMainMenu();
            }
        }
        if( event.getOffset() == 7 ) {
            // Splash screens also advance on their own once more than 2000 ms have passed. The
            // timestamp is reset below, so screen 5 also stays for at least 2 s.
            if( ( screenState >= 4 ) && ( ( System.currentTimeMillis() - lastActionTime ) > 2000L ) ) {
                if( screenState == 4 ) {
                    screenState = 5;
                    Resources.logo = null;
                    System.gc();
                    canvas.getWidgetManager().repaint();
                } else if( screenState == 5 ) {
                    screenState = 0;
                    Resources.logo = null;
                    System.gc();
                    showMainMenu();
                }
                lastActionTime = System.currentTimeMillis();
            }

            // repeat the unit change while the key is held
            if( ( screenState == 0 ) && keyHeld
                    && ( ( System.currentTimeMillis() - lastActionTime ) > 300 ) ) {
                // Resetting the timestamp allows at most one extra unit change per 300 ms. For
                // example, a key held for about a second, with events arriving often, gives the
                // immediate change from handleKey plus three repeats.
                lastActionTime = System.currentTimeMillis();
                if( decrementing ) {
                    previousUnit();
                } else {
                    nextUnit();
                }
                canvas.getWidgetManager().repaint();
            }

            // Offset-7 events never reach the widget switches below.
            return;
        }

        // events from widgets
        if( event.getOffset() == 0 ) {
            // Indices 9 to 12 are the menu rows built by showInputScreen (i + 9), 14 to 16 are
            // dialog buttons, 24 is the menu soft key and 25 is the on-screen keyboard.
            switch( event.getOwner().getIndex() ) {
            // About dialog: a framed panel with a title, text combining strings 14 and 10 with
            // releaseDate, and a close button.
            case 9: {
                pauseBriefly();

                ////////////////////// build dialog
                final FrameRenderer renderer = new FrameRenderer();
                renderer.setColor( 0x666666 );
                renderer.setSprite( Resources.frame );
                DialogPanel dialog = new DialogPanel(
                        renderer,
                        canvas.getBuffer()
                        );
                // Sized from the screen. On 240x320 this gives x 30, y 64, width 180 and height
                // 160.
                dialog.setBounds( new Rect(
                        GameCanvas.screenWidth / 8,
                        GameCanvas.screenHeight / 5,
                        GameCanvas.screenWidth * 6 / 8,
                        GameCanvas.screenHeight / 2
                        ) );
                // Index 13: the final switch discards offset-10 events from this panel.
                dialog.setIndex( 13 );
                dialog.setOnFocus( this );
                final Rect dialogBounds = dialog.getBounds();

                KeyControl titleBar;
                final BitmapCellRenderer bitmapRenderer = new BitmapCellRenderer();
                bitmapRenderer.setFont( Resources.mainFont );
                bitmapRenderer.setBackgroundColor( 0x2C77B4 );
                titleBar = new KeyControl( bitmapRenderer );
                // The title takes the top fifth of the dialog, 32 pixels for a 160-pixel dialog.
                titleBar.setBounds( new Rect(
                        dialogBounds.x,
                        dialogBounds.y,
                        dialogBounds.width,
                        dialogBounds.height / 5 ) );
                titleBar.setPayload( resourceFile.get( 9 ) );
                dialog.addChild( titleBar );

                /////////////////////// info text
                final ContentRenderer contentRenderer = new ContentRenderer();
                contentRenderer.setColor( 0x666666 );
                final Dialog textPanel = new Dialog( contentRenderer, canvas.getBuffer() );
                // Text is inset one tenth from the left and is 8/10 of the dialog wide (180 gives
                // x + 18 and width 144). It starts under the title and takes 3/5 of the height.
                textPanel.setBounds( new Rect(
                        dialogBounds.x + dialogBounds.width / 10,
                        titleBar.getBounds().getBottom(),
                        ( dialogBounds.width << 3 ) / 10,
                        dialogBounds.height * 3 / 5 ) );
                textPanel.setIndex( 14 );
                textPanel.setOnFocus( this );
                new RichText().layoutText( textPanel,
                        resourceFile.get( 14 ) + "\n" + resourceFile.get( 10 ) + ": " + releaseDate,
                        textPanel.getBounds().width,
                        0 );
                dialog.addChild( textPanel );

                final BitmapCellRenderer renderer3 = new BitmapCellRenderer();
                renderer3.setBackgroundColor( 0x666666 );
                renderer3.setHighlightColor( 0x333333 );
                renderer3.setFont( Resources.mainFont );
                renderer3.setHighlightSprite( Resources.paneSprite );
                renderer3.setBackgroundSprite( Resources.paneSprite );

                // Index 14 sends a press to case 14, which pops the dialog and returns to state 0.
                final KeyControl closeButton = new KeyControl( renderer3, true );
                closeButton.setBounds( new Rect(
                        dialogBounds.x,
                        dialogBounds.height - Resources.paneSprite.getHeight() + dialogBounds.y,
                        dialogBounds.width,
                        Resources.paneSprite.getHeight() ) );
                closeButton.setPayload( resourceFile.get( 3 ) );
                closeButton.setIndex( 14 );
                closeButton.setOnFocus( this );
                dialog.addChild( closeButton );

                ///
                dialog.focusChild( closeButton );
                canvas.pushScreen( dialog );
                // In state 2 handlePointer ignores touches, and up/down no longer toggles the
                // direction.
                screenState = 2;
                break;
            }

            // Rate update: a progress dialog is shown while fetchRates blocks this thread, then it
            // is replaced by a result dialog.
            case 10: {
                pauseBriefly();
                final CurrencyRates rates = new CurrencyRates();
                screenState = 2;
                canvas.popScreen();

                final DialogPanel editDialog = buildEditScreen( "" );
                final Rect dialogBounds2 = editDialog.getBounds();
                // The dialog is cut to twice the title row's height. On a 320-pixel screen the
                // title is 106 / 3 = 35, so the height becomes 70, and its title is set to string
                // 20.
                dialogBounds2.height = 2 * ( (KeyControl)editDialog.findByIndex( 19 ) ).getBounds().height;
                ( (KeyControl)editDialog.findByIndex( 19 ) ).setPayload( resourceFile.get( 20 ) );
                // progress bar
                final Ruler bar = new Ruler();
                bar.setImage( Resources.progress );
                bar.setSprite( Resources.progressEnds );
                final RulerCursor barCursor = new RulerCursor( bar );
                // The bar is centred at three quarters of the reduced height (y + 52 for 70
                // pixels) and spans 8/10 of the width, like the text panels.
                barCursor.setBounds( new Rect(
                        dialogBounds2.x + dialogBounds2.width / 10,
                        dialogBounds2.y + dialogBounds2.height * 3 / 4
                        - Resources.progress.getHeight() / 2,
                        ( dialogBounds2.width << 3 ) / 10,
                        Resources.progress.getHeight() ) );
                barCursor.show();
                editDialog.addChild( barCursor );
                // Pushed before fetchRates so the progress dialog is on screen during the blocking
                // fetch.
                canvas.pushScreen( editDialog );

                // A non-null result is shown as text. null leads to a dialog showing string 19, a
                // recalculation of item 4 and a saved settings store.
                final String result = rates.fetchRates();

                // Removes the progress dialog before either outcome dialog is pushed.
                canvas.popScreen();
                if( result != null ) {
                    final DialogPanel editDialog2 = buildEditScreen( "" );

                    // A third of the original height, read before the dialog is grown to half the
                    // screen, serves as top and bottom margin for the text. On a 320-pixel screen
                    // the margin is 35, the dialog 160 and the text panel 90.
                    final int editTextHeight = editDialog2.getBounds().height / 3;
                    editDialog2.getBounds().height = GameCanvas.screenHeight / 2;

                    final Rect dialogBounds3 = editDialog2.getBounds();

                    // Moves focus to message row 18, which buildEditScreen created with an empty
                    // message in this branch.
                    editDialog2.setFocused( editDialog2.findByIndex( 18 ) );

                    final StringCellRenderer renderer2 = new StringCellRenderer();
                    renderer2.setFont( Resources.mainFont );
                    renderer2.setSelectedFont( Resources.mainFont );
                    renderer2.setBackgroundColor( 0x666666 );
                    renderer2.setTextColor( 0x666666 );
                    renderer2.setSelectedTextColor( 0x666666 );

                    final ContentRenderer contentRenderer2 = new ContentRenderer();
                    contentRenderer2.setColor( 0x000000 );
                    final Dialog textPanel = new Dialog( contentRenderer2, canvas.getBuffer() );
                    textPanel.setBounds( new Rect(
                            dialogBounds3.x + dialogBounds3.width / 10,
                            dialogBounds3.y + editTextHeight,
                            ( dialogBounds3.width << 3 ) / 10,
                            dialogBounds3.height - ( editTextHeight << 1 ) ) );
                    textPanel.setIndex( 14 );
                    textPanel.setOnFocus( this );
                    // The markup prefix selects a bold, large, yellow system font, centred at the
                    // top. The result text is upper-cased before layout.
                    new RichText().layoutText( textPanel,
                            "[f,BOLD,LARGE,SYSTEM,0xFFFF00][a,HCENTER,TOP]" + result.toUpperCase(),
                            textPanel.getBounds().width - 2,
                            0 );
                    editDialog2.addChild( textPanel );

                    final BitmapCellRenderer bitmapRenderer3 = new BitmapCellRenderer();
                    bitmapRenderer3.setFont( Resources.mainFont );
                    bitmapRenderer3.setBackgroundColor( 0x666666 );
                    bitmapRenderer3.setHighlightColor( 0x666666 );
                    bitmapRenderer3.setBackgroundSprite( Resources.paneSprite );
                    bitmapRenderer3.setHighlightSprite( Resources.paneSprite );

                    final ContentRenderer renderer3 = new ContentRenderer();
                    renderer3.setColor( 0x000000 );

                    final KeyControl closeButton = new KeyControl( bitmapRenderer3, true );

                    closeButton.setPayload( resourceFile.get( 3 ) );

                    closeButton.setIndex( 14 );
                    // Placed against the bottom edge of the grown dialog, one pane-sprite height
                    // tall.
                    closeButton.setBounds( new Rect( dialogBounds3.x, dialogBounds3
                            .getBottom()
                            - Resources.paneSprite.getHeight(), dialogBounds3.width,
                            Resources.paneSprite.getHeight() ) );
                    closeButton.setOnFocus( this );
                    editDialog2.addChild( closeButton );
                    editDialog2.focusChild( textPanel );
                    ///
                    canvas.pushScreen( editDialog2 );
                } else {
                    final DialogPanel editDialog3 = buildEditScreen( resourceFile.get( 19 ) );

                    final Rect dialogBounds3 = editDialog3.getBounds();

                    final BitmapCellRenderer bitmapRenderer3 = new BitmapCellRenderer();
                    bitmapRenderer3.setFont( Resources.mainFont );
                    bitmapRenderer3.setBackgroundColor( 0x666666 );
                    bitmapRenderer3.setHighlightColor( 0x666666 );
                    bitmapRenderer3.setBackgroundSprite( Resources.paneSprite );
                    bitmapRenderer3.setHighlightSprite( Resources.paneSprite );

                    final KeyControl closeButton = new KeyControl( bitmapRenderer3, true );
                    closeButton.setPayload( resourceFile.get( 3 ) );
                    closeButton.setIndex( 14 );
                    closeButton.setBounds( new Rect(
                            dialogBounds3.x,
                            dialogBounds3.getBottom() - Resources.paneSprite.getHeight(),
                            dialogBounds3.width,
                            Resources.paneSprite.getHeight() ) );
                    closeButton.setOnFocus( this );
                    editDialog3.addChild( closeButton );
                    editDialog3.focusChild( closeButton );
                    ///
                    recalcDown();
                    settings.save();
                    canvas.pushScreen( editDialog3 );
                }
                break;
            }

            // Help dialog: the same frame as the about dialog but 3/5 of the screen tall, with
            // string 11 as title and string 16 as body.
            case 11: {
                pauseBriefly();

                ////////////////////// build dialog
                final FrameRenderer renderer = new FrameRenderer();
                renderer.setColor( 0x666666 );
                renderer.setSprite( Resources.frame );
                DialogPanel dialog = new DialogPanel(
                        renderer,
                        canvas.getBuffer()
                        );
                dialog.setBounds( new Rect(
                        GameCanvas.screenWidth / 8,
                        GameCanvas.screenHeight / 5,
                        GameCanvas.screenWidth * 6 / 8,
                        3 * GameCanvas.screenHeight / 5
                        ) );
                dialog.setIndex( 13 );
                dialog.setOnFocus( this );
                final Rect dialogBounds = dialog.getBounds();

                /////////////////////// info text
                KeyControl titleBar;
                final BitmapCellRenderer bitmapRenderer = new BitmapCellRenderer();
                bitmapRenderer.setFont( Resources.mainFont );
                bitmapRenderer.setBackgroundColor( 0x2C77B4 );
                titleBar = new KeyControl( bitmapRenderer );
                titleBar.setBounds( new Rect(
                        dialogBounds.x,
                        dialogBounds.y,
                        dialogBounds.width,
                        dialogBounds.height / 5 ) );
                titleBar.setPayload( resourceFile.get( 11 ) );
                dialog.addChild( titleBar );

                final StringCellRenderer renderer2 = new StringCellRenderer();
                System.out.println("!: " + Resources.mainFont);
                renderer2.setFont( Resources.mainFont );
                renderer2.setSelectedFont( Resources.mainFont );
                renderer2.setBackgroundColor( 0x666666 );
                renderer2.setTextColor( 0x666666 );
                renderer2.setSelectedTextColor( 0x666666 );

                final ContentRenderer contentRenderer = new ContentRenderer();
                contentRenderer.setColor( 0x666666 );
                final Dialog textPanel = new Dialog( contentRenderer, canvas.getBuffer() );
                textPanel.setIndex( 14 );
                // The text fills the space between the title bottom and the close button top. For
                // example, with y 64, height 192, title bottom 102 and pane height 20, the height
                // is 64 + 192 - 20 - 102 = 134.
                textPanel.setBounds( new Rect(
                        dialogBounds.x + dialogBounds.width / 10,
                        titleBar.getBounds().getBottom(),
                        ( dialogBounds.width << 3 ) / 10,
                        dialogBounds.height - Resources.paneSprite.getHeight()
                        + dialogBounds.y - titleBar.getBounds().getBottom() ) );
                textPanel.setOnFocus( this );
                final RichText text = new RichText();

                text.layoutText( textPanel,
                        resourceFile.get( 16 ),
                        textPanel.getBounds().width - 2,
                        0 );

                dialog.addChild( textPanel );

                final BitmapCellRenderer renderer3 = new BitmapCellRenderer();
                renderer3.setBackgroundColor( 0x666666 );
                renderer3.setHighlightColor( 0x333333 );
                renderer3.setFont( Resources.mainFont );
                renderer3.setHighlightSprite( Resources.paneSprite );
                renderer3.setBackgroundSprite( Resources.paneSprite );

                final KeyControl closeButton = new KeyControl( renderer3 );
                closeButton.setBounds( new Rect(
                        dialogBounds.x,
                        dialogBounds.height - Resources.paneSprite.getHeight() + dialogBounds.y,
                        dialogBounds.width,
                        Resources.paneSprite.getHeight() ) );
                closeButton.setPayload( resourceFile.get( 3 ) );
                closeButton.setIndex( 14 );
                closeButton.setOnFocus( this );
                dialog.addChild( closeButton );

                ///
                dialog.focusChild( textPanel );
                canvas.pushScreen( dialog );
                screenState = 2;
                break;
            }

            // Exit confirmation: the message is string 12 followed by "?", with two half-width
            // buttons along the bottom.
            case 12: {
                pauseBriefly();
                screenState = 3;
                final String message = resourceFile.get( 12 );
                final DialogPanel confirmDialog = buildEditScreen( message + "?" );
                final Rect dialogBounds2 = confirmDialog.getBounds();

                final BitmapCellRenderer bitmapRenderer3 = new BitmapCellRenderer();
                bitmapRenderer3.setFont( Resources.mainFont );
                bitmapRenderer3.setBackgroundColor( 0x666666 );
                bitmapRenderer3.setHighlightColor( 0x333333 );
                bitmapRenderer3.setHighlightSprite( Resources.paneSprite );

                // The right half gets index 16, which case 16 handles like a close. The left half
                // below gets index 15, which saves and exits. Both share one renderer; a 192-pixel
                // dialog gives each 96.
                KeyControl bar = new KeyControl( bitmapRenderer3, true );
                bar.setPayload( resourceFile.get( 2 ) );
                bar.setIndex( 16 );
                bar.setBounds( new Rect( dialogBounds2.width / 2 + dialogBounds2.x,
                        dialogBounds2.y + dialogBounds2.height
                                - Resources.paneSprite.getHeight(),
                        dialogBounds2.width / 2,
                        Resources.paneSprite.getHeight() ) );
                bar.setOnFocus( this );
                confirmDialog.addChild( bar );

                bar = new KeyControl( bitmapRenderer3, true );
                bar.setPayload( resourceFile.get( 1 ) );
                bar.setIndex( 15 );
                bar.setBounds( new Rect( dialogBounds2.x,
                        dialogBounds2.y + dialogBounds2.height
                                - Resources.paneSprite.getHeight(),
                        dialogBounds2.width / 2,
                        Resources.paneSprite.getHeight() ) );
                bar.setOnFocus( this );
                confirmDialog.addChild( bar );

                canvas.pushScreen( confirmDialog );
                break;
            }

            // Either index closes the top dialog and returns to the main screen state.
            case 14:
            case 16:
                screenState = 0;
                canvas.popScreen();
                break;

            // Confirmed exit goes through saveAndClose.
            case 15:
                saveAndClose();
                break;

            // Index 24 is the invisible soft-key widget of the menu, and onAction pops the menu
            // only in state 1.
            case 24:
                onAction();
                break;

            // The keyboard's title holds the typed text. The keyboard is popped before validation,
            // so rejected text is dropped without feedback.
            case 25: {
                final String typed = ( (KeyboardScreen)canvas.getTopScreen() ).getTitle();
                canvas.popScreen();
                // accept only digits with at most one decimal point
                int dots = 0;
                // Digits and one dot only. A second dot or any other character ends the handling
                // early.
                for( int i = 0; i < typed.length(); i++ ) {
                    if( typed.charAt( i ) == '.' ) {
                        if( dots != 0 ) {
                            return;
                        }
                        dots = 1;
                    } else if( ( typed.charAt( i ) < '0' ) || ( typed.charAt( i ) > '9' ) ) {
                        return;
                    }
                }
                // The same length and decimal limits as key entry apply.
                if( ( typed.length() > 10 )
                        || ( ( dots != 0 ) && ( ( typed.length() - typed.indexOf( '.' ) ) > 3 ) ) ) {
                    return;
                }
                // The accepted text becomes inputBuffer, so later key presses extend it. It goes
                // to the active item, and the other item is recomputed.
                inputBuffer = typed;
                // The break skips the reverse-direction path below.
                if( forwardDirection ) {
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                            .setAmount( new FixedDecimal( typed ) );
                    recalcDown();
                    break;
                }
                ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                        .setAmount( new FixedDecimal( typed ) );
                recalcUp();
                break;
            }

            default:
                break;
            }
        }

        // Reached by all events not already returned from, including offset-0 events handled
        // above.
        switch( event.getOwner().getIndex() ) {
        case 0:
            if( event.getOffset() == 21 ) {
                // Offset 21 from owner 0 rebuilds the main screen. showMainMenu still refuses
                // while a splash is showing.
                showMainMenu();
                return;
            }
            if( ( event.getOffset() == 18 ) && GameCanvas.isBusy() ) {
                return;
            }
            break;
        case 13:
            if( event.getOffset() == 10 ) {
                return;
            }
            break;
        case 17:
            // Dialogs from buildEditScreen use index 17. Offset 8 saves and exits, and offset 10
            // closes the dialog and returns to state 0.
            if( event.getOffset() == 8 ) {
                saveAndClose();
            }
            if( event.getOffset() == 10 ) {
                screenState = 0;
                canvas.popScreen();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Pops the menu only when screenState is 1, so the soft key does nothing on other screens.
     */
    public final void onAction() {
        if( screenState == 1 ) {
            canvas.popScreen();
            screenState = 0;
        }
    }

    /**
     * Settings are saved before the canvas thread is stopped and the end screen from
     * CurrencyConverter is shown.
     */
    private void saveAndClose() {
        settings.save();
        canvas.stopThread();
        CurrencyConverter.showEndAd();
    }

    /**
     * Builds the main converter. First come the amount fields 20 and 21, then currency items 3 and
     * 4 that wrap them, then arrows 1 and 2 on the upper row and 22 and 23 on the lower row. The
     * items look the fields up by index, so the fields must be added first.
     */
    public final void showMainMenu() {
        if( screenState >= 4 ) return;
        final BitmapCellRenderer bitmapRenderer = new BitmapCellRenderer();
        bitmapRenderer.setFont( Resources.numbersFont );
        bitmapRenderer.setBackgroundColor( 0xFF );
        Widget field = new KeyControl( bitmapRenderer );
        field.setIndex( 20 );
        // 140 pixels wide and centred. On 240x320 the upper field sits at x 50, y 116 and the
        // lower field below at y 209.
        field.setBounds( new Rect(
                ( GameCanvas.screenWidth - 140 ) / 2,
                GameCanvas.screenHeight / 2 - 44,
                140,
                Resources.numbersFont.getGlyphHeight() ) );
        canvas.getWidgetManager().addWidget( field );
        field = new KeyControl( bitmapRenderer );
        field.setIndex( 21 );

        field.setBounds( new Rect(
                ( GameCanvas.screenWidth - 140 ) / 2,
                GameCanvas.screenHeight / 2 + 49,
                140,
                Resources.numbersFont.getGlyphHeight() ) );
        canvas.getWidgetManager().addWidget( field );

        // ---- currencies
        CurrencyItem item = new CurrencyItem( (KeyControl)canvas.getWidgetManager()
                .getWidget( 20 ) );
        // Item 3 is 120x40, centred, and on 320 pixels starts at y 64. Item 4 starts at y 158.
        item.setBounds( new Rect(
                ( GameCanvas.screenWidth - 120 ) / 2,
                GameCanvas.screenHeight / 2 - 96, 120, 40 ) );
        item.setIndex( 3 );
        item.setCurrencyIndex( firstUnitIndex );

        canvas.getWidgetManager().addWidget( item );
        item = new CurrencyItem( (KeyControl)canvas.getWidgetManager().getWidget( 21 ) );
        item.setBounds( new Rect(
                ( GameCanvas.screenWidth - 120 ) / 2,
                GameCanvas.screenHeight / 2 - 2,
                120, 40 ) );
        item.setIndex( 4 );

        item.setCurrencyIndex( secondUnitIndex );
        canvas.getWidgetManager().addWidget( item );

        // Fills item 4 from item 3 as soon as both items exist.
        recalcDown();

        // ---- arrows
        final ImageItemRenderer imageRenderer = new ImageItemRenderer();
        // Left arrows sit 86 pixels left of centre and right arrows 64 to the right (x 34 and 184
        // on 240 pixels). The upper pair is at y 61 and the lower pair at y 155.
        Widget arrow = new ImageItem( imageRenderer, Resources.leftArrow );
        arrow.setIndex( 1 );
        arrow.setBounds( new Rect(
                GameCanvas.screenWidth / 2 - 86,
                GameCanvas.screenHeight / 2 - 99,
                Resources.leftArrow.getWidth(),
                Resources.leftArrow.getHeight() ) );
        canvas.getWidgetManager().addWidget( arrow );

        // ---- arrows
        arrow = new ImageItem( imageRenderer, Resources.leftArrow );
        arrow.setIndex( 22 );
        arrow.setBounds( new Rect(
                GameCanvas.screenWidth / 2 - 86,
                GameCanvas.screenHeight / 2 - 5,
                Resources.leftArrow.getWidth(),
                Resources.leftArrow.getHeight() ) );
        canvas.getWidgetManager().addWidget( arrow );

        arrow = new ImageItem( imageRenderer, Resources.rightArrow );
        arrow.setIndex( 23 );
        arrow.setBounds( new Rect(
                GameCanvas.screenWidth / 2 + 64,
                GameCanvas.screenHeight / 2 - 5,
                Resources.rightArrow.getWidth(),
                Resources.rightArrow.getHeight() ) );
        canvas.getWidgetManager().addWidget( arrow );

        arrow = new ImageItem( imageRenderer, Resources.rightArrow );
        arrow.setIndex( 2 );
        arrow.setBounds( new Rect(
                GameCanvas.screenWidth / 2 + 64,
                GameCanvas.screenHeight / 2 - 99,
                Resources.rightArrow.getWidth(),
                Resources.rightArrow.getHeight() ) );
        canvas.getWidgetManager().addWidget( arrow );

        // One dispatcher, built with this controller, is both added as a listener and set as the
        // manager's dispatcher.
        final EventDispatcher dispatcher = new EventDispatcher( this );
        canvas.getWidgetManager().addListener( dispatcher );
        canvas.getWidgetManager().setDispatcher( dispatcher );
        // updateArrows looks up all four arrows by index, so it can only run after they are added.
        // State 0 is set last.
        updateArrows();
        screenState = 0;
    }

    /**
     * Unit index of the item currently being typed into, chosen by forwardDirection.
     */
    private static int currentIndex() {
        if( forwardDirection ) return firstUnitIndex;
        return secondUnitIndex;
    }

    /**
     * Converts item 4's amount from item 4's currency to item 3's and invalidates item 3 for
     * redraw. The units come from the items' currencyIndex fields, not from the static indices.
     */
    private static void recalcUp() {
        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                .setAmount( CurrencyRates.convert(
                        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                                .getAmount(),
                        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) ).currencyIndex,
                        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) ).currencyIndex ) );
        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) ).invalidate();

        System.out.println( " * recalc UP" );
    }

    /**
     * The mirror of recalcUp: item 3's amount converted into item 4's currency and written to item
     * 4.
     */
    private static void recalcDown() {
        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                .setAmount( CurrencyRates.convert( ( (CurrencyItem)canvas.getWidgetManager()
                        .getWidget( 3 ) ).getAmount(),
                        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) ).currencyIndex,
                        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) ).currencyIndex ) );
        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) ).invalidate();
        System.out.println( " * recalc DOWN" );
    }

    /**
     * Applies the changed unit index to the active item, sets its amount to a new FixedDecimal()
     * and recomputes the other item, so a unit change also replaces the typed amount.
     */
    private static void refreshResult() {
        if( forwardDirection ) {
            ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                    .setCurrencyIndex( currentIndex() );
            ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                    .setAmount( new FixedDecimal() );
            recalcDown();
        } else {
            ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                    .setCurrencyIndex( currentIndex() );
            ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                    .setAmount( new FixedDecimal() );
            recalcUp();
        }
    }

    /**
     * Moves the active unit forward with wrap-around. With 20 codes, index 19 becomes 20, which
     * exceeds 19, so it returns to 0. The input buffer is emptied after the refresh.
     */
    private void nextUnit() {
        if( forwardDirection ) {
            firstUnitIndex++;
        } else {
            secondUnitIndex++;
        }

        if( currentIndex() > CurrencyRates.codes.length - 1 ) {
            if( forwardDirection ) {
                firstUnitIndex = 0;
            } else {
                secondUnitIndex = 0;
            }
        }
        refreshResult();
        inputBuffer = "";
        canvas.getWidgetManager().getWidget( 4 );
    }

    /**
     * Moves the active unit back with wrap-around. Index 0 becomes -1 and then codes.length - 1.
     */
    private void previousUnit() {
        if( forwardDirection ) {
            firstUnitIndex--;
        } else {
            secondUnitIndex--;
        }

        if( currentIndex() < 0 ) {
            if( forwardDirection ) {
                firstUnitIndex = CurrencyRates.codes.length - 1;
            } else {
                secondUnitIndex = CurrencyRates.codes.length - 1;
            }
        }
        refreshResult();
        inputBuffer = "";
        canvas.getWidgetManager().getWidget( 3 );
    }

    /**
     * Marks the arrow pair of the active row as selected. Forward selects 1 and 2 (upper row) and
     * clears 22 and 23; reverse does the opposite. All four are invalidated so both rows redraw.
     */
    private final static void updateArrows() {
        if( forwardDirection ) {
            ( (ImageItem)canvas.getWidgetManager().getWidget( 22 ) ).setSelected( false );
            ( (ImageItem)canvas.getWidgetManager().getWidget( 23 ) ).setSelected( false );
            ( (ImageItem)canvas.getWidgetManager().getWidget( 1 ) ).setSelected( true );
            ( (ImageItem)canvas.getWidgetManager().getWidget( 2 ) ).setSelected( true );
        } else {
            ( (ImageItem)canvas.getWidgetManager().getWidget( 22 ) ).setSelected( true );
            ( (ImageItem)canvas.getWidgetManager().getWidget( 23 ) ).setSelected( true );
            ( (ImageItem)canvas.getWidgetManager().getWidget( 1 ) ).setSelected( false );
            ( (ImageItem)canvas.getWidgetManager().getWidget( 2 ) ).setSelected( false );
        }
        ( (ImageItem)canvas.getWidgetManager().getWidget( 22 ) ).invalidate();
        ( (ImageItem)canvas.getWidgetManager().getWidget( 23 ) ).invalidate();
        ( (ImageItem)canvas.getWidgetManager().getWidget( 1 ) ).invalidate();
        ( (ImageItem)canvas.getWidgetManager().getWidget( 2 ) ).invalidate();
    }

    /**
     * Menu dialog: a title from string 13, four rows using strings 9 to 12 whose indices 9 to 12
     * drive cases 9 to 12 of handleEvent, a soft-key bar, and a hidden soft-key widget. It sets
     * state 1.
     */
    private void showInputScreen() {
        final FrameRenderer renderer = new FrameRenderer();
        renderer.setColor( 0x666666 );
        renderer.setSprite( Resources.frame );
        final DialogPanel dialog = new DialogPanel( renderer, canvas.getBuffer() );
        // Five pane heights tall. On 240x320 with a 20-pixel pane this gives x 24, y 150, width
        // 192 and height 100, so each row is 20 pixels.
        dialog.setBounds( new Rect(
                GameCanvas.screenWidth / 10,
                ( GameCanvas.screenHeight - Resources.paneSprite.getHeight() ) / 2,
                ( GameCanvas.screenWidth << 3 ) / 10,
                Resources.paneSprite.getHeight() * 5 ) );
        dialog.setIndex( 13 );
        dialog.setOnFocus( this );
        dialog.setAction( this );

        KeyControl titleBar;
        BitmapCellRenderer bitmapRenderer = new BitmapCellRenderer();
        bitmapRenderer.setFont( Resources.mainFont );
        bitmapRenderer.setBackgroundColor( 0x2C77B4 );
        titleBar = new KeyControl( bitmapRenderer );
        titleBar.setBounds( new Rect(
                dialog.getBounds().x,
                dialog.getBounds().y,
                dialog.getBounds().width,
                dialog.getBounds().height / 5 ) );
        titleBar.setPayload( resourceFile.get( 13 ) );
        dialog.addChild( titleBar );

        bitmapRenderer = new BitmapCellRenderer();
        bitmapRenderer.setFont( Resources.mainFont );
        bitmapRenderer.setSelectedFont( Resources.mainFont );
        bitmapRenderer.setBackgroundColor( 0x666666 );
        bitmapRenderer.setHighlightColor( 0x111111 );

        bitmapRenderer.setHighlightSprite( Resources.paneSprite );
        for( int i = 0; i < 4; i++ ) {
            final KeyControl peek = new KeyControl( bitmapRenderer, true );
            // Row i sits below the title at y + (i + 1) * height / 5, so the four rows fill the
            // lower four fifths.
            peek.setBounds( new Rect(
                    dialog.getBounds().x,
                    dialog.getBounds().y + ( i + 1 ) * dialog.getBounds().height / 5,
                    dialog.getBounds().width,
                    dialog.getBounds().height / 5 ) );
            peek.setPayload( resourceFile.get( i + 9 ) );
            peek.setIndex( i + 9 );
            peek.setOnFocus( this );
            dialog.addChild( peek );
        }

        // The bar is laid out before it is added to the dialog.
        final SoftKeyBar layout = new SoftKeyBar( "", this, Resources.pane.getHeight() );
        layout.layout();
        dialog.addChild( layout );
        // Zero-size widget with an empty renderer. Registered as the dialog's soft key, it makes a
        // soft-key press produce an event with owner index 24.
        final Widget peek = new KeyControl( EmptyRenderer.getInstance() );

        peek.setIndex( 24 );
        peek.setBounds( new Rect( 0, 0, 0, 0 ) );
        peek.setOnFocus( this );
        dialog.setSoftKey( peek );

        canvas.pushScreen( dialog );
        screenState = 1;
    }

    /**
     * Creates, but does not push, a framed dialog in the middle third of the screen with index 17.
     * It holds title row 19 (string 17) and message row 18. Callers resize it, add children and
     * find rows by those indices.
     */
    private DialogPanel buildEditScreen(final String message) {
        final FrameRenderer renderer = new FrameRenderer();
        renderer.setColor( 0x666666 );
        renderer.setSprite( Resources.frame );
        final DialogPanel dialog = new DialogPanel( renderer, canvas.getBuffer() );
        // On 240x320 this is x 24, y 106, width 192 and height 106. The title and message rows
        // each take a third (35 pixels).
        dialog.setBounds( new Rect(
                GameCanvas.screenWidth / 10,
                GameCanvas.screenHeight / 3,
                ( GameCanvas.screenWidth << 3 ) / 10,
                GameCanvas.screenHeight / 3 ) );
        dialog.setIndex( 17 );
        dialog.setOnFocus( this );
        // arrange() runs before any child is added.
        dialog.arrange();
        final Rect dialogBounds = dialog.getBounds();

        final BitmapCellRenderer bitmapRenderer = new BitmapCellRenderer();
        bitmapRenderer.setFont( Resources.mainFont );
        bitmapRenderer.setBackgroundColor( 0x2C77B4 );
        final KeyControl titleBar = new KeyControl( bitmapRenderer );
        titleBar.setBounds( new Rect(
                dialogBounds.x,
                dialogBounds.y,
                dialogBounds.width,
                dialogBounds.height / 3 ) );
        titleBar.setPayload( resourceFile.get( 17 ) );
        titleBar.setIndex( 19 );
        dialog.addChild( titleBar );

        final BitmapCellRenderer bitmapRenderer2 = new BitmapCellRenderer();
        bitmapRenderer2.setBackgroundColor( 0x666666 );
        bitmapRenderer2.setHighlightColor( 0x666666 );
        bitmapRenderer2.setFont( Resources.mainFont );

        final KeyControl messageRow = new KeyControl( bitmapRenderer2 );
        messageRow.setBounds( new Rect(
                dialogBounds.x,
                dialogBounds.height / 3 + dialogBounds.y,
                dialogBounds.width,
                dialogBounds.height / 3 ) );
        messageRow.setPayload( message );
        messageRow.setIndex( 18 );
        dialog.addChild( messageRow );
        return dialog;
    }

    /**
     * Decides whether key can be appended. The buffer must be shorter than 10 and have fewer than
     * two decimals, and the converted amount, rounded to 2 places, must fit in 10 characters.
     */
    private static boolean isValidInput(final char key) {
        if( inputBuffer.length() >= 10 ) {
            System.out.println( " length failed" );
            return false;
        }

        if( inputBuffer.indexOf( '.' ) >= 0 ) {
            // Checked on the buffer before the append. "1.2" gives 3 - 1 = 2 and passes, so "1.23"
            // is built. "1.23" gives 3 and fails, so at most two decimals are kept.
            if( ( inputBuffer.length() - inputBuffer.indexOf( '.' ) ) > 2 ) {
                System.out.println( " bad dot failed" );
                return false;
            }
        }

        FixedDecimal converted;
        if( forwardDirection ) {
            // Converts in the active direction, so the computed amount in the other field is also
            // bounded.
            converted = CurrencyRates.convert( new FixedDecimal( inputBuffer + key ),
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) ).currencyIndex,
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) ).currencyIndex );
        } else {
            converted = CurrencyRates.convert( new FixedDecimal( inputBuffer + key ),
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) ).currencyIndex,
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) ).currencyIndex );
        }

        System.out.println( " converted = " + converted.toRoundedString( 2 ) );
        // "12345678.90" has 11 characters and is rejected, which blocks inputs whose converted
        // value would overflow the other field.
        if( converted.toRoundedString( 2 ).length() > 10 ) {

            return false;
        }
        return true;
    }

    /**
     * Type 1 (release) clears keyHeld. Only type 0 presses go further. Digits (48 to 57) take the
     * first branch and return; other keys fall through to the clear, direction, unit, soft-key and
     * decimal-point checks.
     */
    public final void handleKey(final short type, final int key, final int code) {
        System.out.println( " value " + inputBuffer );
        if( type == 1 ) {
            keyHeld = false;
        }
        if( type != 0 ) return;
        if( ( key >= 48 ) && ( key <= 57 ) ) {
            if( inputBuffer.length() != 0 ) {
                // The first digit of an empty buffer skips validation. A rejected digit leaves the
                // buffer unchanged and only re-marks the active field.
                if( isValidInput( Integer.toString( key - 48 ).charAt( 0 ) ) == false ) {
                    selectActiveField();
                    return;
                }
            }

            inputBuffer = inputBuffer + Integer.toString( key - 48 );

            // strip leading zeros
            while( ( inputBuffer.length() > 1 ) && ( inputBuffer.charAt( 0 ) == '0' ) ) {
                // "0" followed by "5" gives "05" and then "5". A lone "0" stays, because the loop
                // needs more than one character.
                inputBuffer = inputBuffer.substring( 1 );
            }
            // A buffer starting with a dot gets a leading zero, so ".5" becomes "0.5".
            if( ( inputBuffer.length() > 0 ) && ( inputBuffer.charAt( 0 ) == '.' ) ) {
                inputBuffer = '0' + inputBuffer;
            }
            if( forwardDirection ) {
                ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                        .setAmount( new FixedDecimal( inputBuffer ) );
                recalcDown();
            } else {
                ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                        .setAmount( new FixedDecimal( inputBuffer ) );
                recalcUp();
            }
            canvas.getWidgetManager().repaint();
            selectActiveField();
            return;
        }

        // Any non-digit key first clears the input marker on both items.
        clearSelection();
        if( ( key == GameCanvas.keyBackspace ) || ( key == GameCanvas.keyClear ) ) {
            // Removes the last character, so "12." becomes "12". A one-character buffer becomes
            // empty, and the active item is set to a new FixedDecimal() in the branch below.
            if( inputBuffer.length() > 1 ) {
                inputBuffer = inputBuffer.substring( 0, inputBuffer.length() - 1 );
                selectActiveField();
            } else {
                inputBuffer = "";
                clearSelection();
            }
            if( inputBuffer.length() > 0 ) {
                if( forwardDirection ) {
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                            .setAmount( new FixedDecimal( inputBuffer ) );
                    recalcDown();
                } else {
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                            .setAmount( new FixedDecimal( inputBuffer ) );
                    recalcUp();
                }
            } else {
                if( forwardDirection ) {
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                            .setAmount( new FixedDecimal() );
                    recalcDown();
                } else {
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                            .setAmount( new FixedDecimal() );
                    recalcUp();
                }
            }

        }
        // up / down switches the conversion direction
        if( ( ( code == 1 ) || ( code == 6 ) ) && ( screenState == 0 ) ) {
            // Up or down only toggles on the main screen. The return skips the repaint at the end,
            // and toggleDirection redraws through updateArrows' invalidations.
            toggleDirection();
            return;
        }
        // left / right changes the currency
        if( ( code == 2 ) || ( code == 5 ) ) {
            // The first unit change happens now through highlightFirstField or
            // highlightSecondField. Further changes come from offset-7 events while keyHeld stays
            // set.
            keyHeld = true;
            lastActionTime = System.currentTimeMillis();
            decrementing = ( code == 2 );
            if( code == 2 ) {
                highlightFirstField();
            } else {
                highlightSecondField();
            }
        }

        // Left soft key clears the active amount. Right soft key opens the menu dialog.
        if( key == GameCanvas.leftSoftKey ) {
            clearInput();
        }
        if( key == GameCanvas.rightSoftKey ) {
            showInputScreen();
        }
        // Snapshot restored if appending the decimal point throws ArrayIndexOutOfBoundsException.
        String savedInput = inputBuffer;

        try {
            // The '*' key acts as the decimal point. It is accepted only when the buffer has text,
            // has no dot yet and isValidInput('.') agrees.
            if( ( key == '*' ) && ( inputBuffer != "" ) && ( inputBuffer.indexOf( '.' ) < 0 )
                    && isValidInput( '.' ) ) {
                inputBuffer += '.';
                selectActiveField();
                if( forwardDirection ) {
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                            .setAmount( new FixedDecimal( inputBuffer ) );
                    recalcDown();
                    canvas.getWidgetManager().getWidget( 3 );
                } else {
                    ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                            .setAmount( new FixedDecimal( inputBuffer ) );
                    recalcUp();
                    canvas.getWidgetManager().getWidget( 4 );
                }

            }
        } catch( ArrayIndexOutOfBoundsException ex ) {
            // Puts the buffer back as it was before the dot and rewrites the active item from it.
            inputBuffer = savedInput;
            if( forwardDirection ) {
                ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                        .setAmount( new FixedDecimal( inputBuffer ) );
                recalcDown();
                canvas.getWidgetManager().getWidget( 3 );
            } else {
                ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                        .setAmount( new FixedDecimal( inputBuffer ) );
                recalcUp();
                canvas.getWidgetManager().getWidget( 4 );
            }

        }
        // One repaint covers all non-digit paths that reach the end.
        canvas.getWidgetManager().repaint();
    }

    /**
     * Goes to the previous unit and marks the left arrow of the active row dirty (1 on the upper
     * row, 22 on the lower).
     */
    private void highlightFirstField() {
        previousUnit();
        if( forwardDirection ) {
            ( (ImageItem)canvas.getWidgetManager().getWidget( 1 ) ).markDirty();
        } else {
            ( (ImageItem)canvas.getWidgetManager().getWidget( 22 ) ).markDirty();
        }
    }

    /**
     * Goes to the next unit and marks the right arrow of the active row dirty (2 upper, 23 lower).
     */
    private void highlightSecondField() {
        nextUnit();
        if( forwardDirection ) {
            ( (ImageItem)canvas.getWidgetManager().getWidget( 2 ) ).markDirty();
        } else {
            ( (ImageItem)canvas.getWidgetManager().getWidget( 23 ) ).markDirty();
        }
    }

    /**
     * Sets the active amount to a new FixedDecimal(), recomputes the other item, empties the
     * buffer and repaints.
     */
    private final static void clearInput() {
        if( forwardDirection ) {
            ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) )
                    .setAmount( new FixedDecimal() );
            recalcDown();
        } else {
            ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) )
                    .setAmount( new FixedDecimal() );
            recalcUp();
        }
        inputBuffer = "";
        canvas.getWidgetManager().getWidget( 3 );
        canvas.getWidgetManager().getWidget( 4 );
        canvas.getWidgetManager().repaint();

    }

    /**
     * Switches which item is typed into. Both amounts stay as they are, but the buffer empties so
     * the next digit starts a new number.
     */
    private final static void toggleDirection() {
        forwardDirection = !forwardDirection;
        inputBuffer = "";
        clearSelection();
        updateArrows();
    }

    /**
     * Touch handling on the main screen only. The bottom pane strip acts as soft keys. A tap on
     * the inactive half of the screen first makes that row active, and a further tap in the amount
     * band opens a keyboard or, elsewhere, changes the unit by left or right half.
     */
    public final void handlePointer(final int x, final int y) {
        if( screenState != 0 ) return;
        // Right half of the strip opens the menu and left half clears input, matching the right
        // and left soft keys in handleKey.
        if( y > GameCanvas.screenHeight - Resources.pane.getHeight() ) {
            if( x > GameCanvas.screenWidth / 2 ) {
                showInputScreen();
            } else {
                clearInput();
            }
            return;
        }
        if( ( y > GameCanvas.screenHeight / 2 ) && forwardDirection ) {
            toggleDirection();
            return;
        }

        if( ( y < GameCanvas.screenHeight / 2 ) && !forwardDirection ) {
            toggleDirection();
            return;
        }

        canvas.getWidgetManager().getWidget( 3 );
        canvas.getWidgetManager().getWidget( 4 );

        // tapping an amount field opens the on-screen keyboard
        if( ( ( y > ( GameCanvas.screenHeight / 2 - 44 ) ) && ( y < ( GameCanvas.screenHeight / 2 ) ) )
                || ( ( y > ( GameCanvas.screenHeight / 2 + 49 ) ) && ( y < ( GameCanvas.screenHeight ) ) ) ) {
            // Bands just above the upper field top and below the lower field top, 116 to 160 and
            // 209 to 320 on a 320-pixel screen. The keyboard opens only when the canvas reports
            // pointer support.
            if( canvas.hasPointerEvents() ) {

                // Crops a 3-pixel-wide strip of the pane image and cuts it into 1-pixel-wide
                // frames for the keyboard's cell background.
                final Image im = Image.createImage( Resources.pane, 0, 0,
                        3, Resources.pane.getHeight(),
                        Sprite.TRANS_NONE );
                final Sprite selSprite = new Sprite( im, 1, im.getHeight() );
                final TextCellRenderer textRenderer = new TextCellRenderer();
                textRenderer.clearBackground();
                textRenderer.clearHighlight();
                textRenderer.setBackgroundSprite( selSprite );
                textRenderer.setFont( Resources.font );
                final ComponentRenderer componentRenderer = new ComponentRenderer();
                componentRenderer.setTextLayout( textRenderer );
                final KeyboardScreen ks = new KeyboardScreen( componentRenderer,
                        canvas.getBuffer() );
                // Index 25 makes its event reach case 25 of handleEvent, which reads the typed
                // text from the keyboard title.
                ks.setIndex( 25 );
                ks.setListener( this );
                canvas.pushScreen( ks );
                return;
            }
        }

        // Outside the amount bands, the screen half chooses the next or previous unit for the
        // active row.
        if( x > GameCanvas.screenWidth / 2 ) {
            highlightSecondField();
        } else {
            highlightFirstField();
        }
    }

    /**
     * Clears the showsInput flag on both items.
     */
    private static void clearSelection() {
        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) ).showsInput = false;
        ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) ).showsInput = false;
    }

    /**
     * Sets the showsInput flag only on the active item.
     */
    private static void selectActiveField() {
        // Clearing first leaves exactly one of the two items marked as taking input.
        clearSelection();
        if( !forwardDirection ) {
            ( (CurrencyItem)canvas.getWidgetManager().getWidget( 4 ) ).showsInput = true;
        } else {
            ( (CurrencyItem)canvas.getWidgetManager().getWidget( 3 ) ).showsInput = true;
        }
    }

}
