/*
 * Routes the game's screens on one Display2 canvas whose base root, id 0, sends its events here.
 * It creates a GameListener, which holds sound and settings, and shares it with GameMenu and
 * SlotGame. A root event of type 21 opens the volume question (id 1), or the slide show (id 2)
 * when no listener is left. Answering the question stores the volumes and opens the slide show,
 * and the slide show's event opens the main menu. Every change of screen pops the top screen and
 * shows the new one, and SlotGame's static load, save or reset runs before hasSavedGame is read.
 */
package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import sk.minotra.a.ui.MenuScreen;
import sk.minotra.a.ui.SlideShowScreen;
import sk.minotra.menu.render.RendererSet;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

/**
 * Controls the flow of the views
 */
public final class GameFlowController implements EventListener {
    private MIDlet midlet = null;
    private Display2 canvas = null;
    private GameMenu menu = null;
    SlotGame scene = null;
    /**
     * Set to null by a root event of type 20, which is why every sound call below checks it first.
     */
    GameListener viewState = null;

    public GameFlowController( MIDlet midlet ){
        this.midlet = midlet;
        canvas = new Display2(new DefaultRenderer());
        // Id 0 is the case in onEvent that handles the root's own events.
        canvas.getRoot().setId(0);
        canvas.getRoot().setListener(this);
        viewState = new GameListener();
        menu = new GameMenu(midlet, canvas, this);
        menu.setSession(viewState);
        scene = new SlotGame(midlet, canvas, this);
        scene.setListener(viewState);
        Display.getDisplay(this.midlet).setCurrent(canvas);
    }

    /** Puts the view in place of the top screen (the base root stays). */
    final void setView(RootWidget view) {
        // Without the pop, each new view would stack on the old one rather than replace it.
        canvas.pop();
        canvas.show(view);
    }

    public final void showCanvas(){
        Display.getDisplay(this.midlet).setCurrent(canvas);
    }

    private RootWidget buildMenu() {
        ContentRenderer palette = null;
        palette = new ContentRenderer();
        palette.setBackgroundColors(0, 0);

        SlideShowScreen menuView = null;
        menuView =
                new SlideShowScreen(palette, canvas.getRoot().getGraphics(), new String[]{"/l.png", "/s.png"});
        menuView.setBounds(new Rect(0,0,Display2.screenWidth,Display2.screenHeight));
        menuView.setId(2);
        menuView.setListener(this);
        // each image stays 20 ticks (2 s); fire moves on at once
        menuView.setRepeatCount(20);
        return menuView;
    }

    // asks whether the stored values should be reused
    private RootWidget buildQuestion() {
        DefaultRenderer palette = new DefaultRenderer();
        palette.setColors(0, 0);

        ContentRenderer font = new ContentRenderer();
        // Uses the MIDP font constants: face 0 is the system face, style 1 is bold, size 16 is
        // large.
        font.setFont(Font.getFont(0, 1, 16));
        font.setColors(0, 0);

        RendererSet model = new RendererSet();
        model.setBackground(palette);
        model.setTitle(font);
        model.setItem(font);
        model.setFocusedItem(font);

        MenuScreen questionView =
                new MenuScreen(midlet, model, canvas.getRoot().getGraphics());
        questionView.setBounds(new Rect(0,0,Display2.screenWidth,Display2.screenHeight));
        // Id 1 sends the answer to case 1 of onEvent.
        questionView.setId(1);
        questionView.setListener(this);
        return questionView;
    }

    public final void onEvent(CommandEvent evt) {
        // Dispatch is by the source's id: 0 is the base root, 1 the question, 2 the slide show.
        switch(evt.getSource().getId()) {
            case 1:
                if(evt.getType() == 0) {
                    // Yes, meaning the menu is active, restores the stored music and sound
                    // volumes, and no sets both to 0; either choice is saved at once.
                    if(((MenuScreen)evt.getSource()).isMenuActive()){
                        viewState.setMusicVolume(viewState.getStoredPrimaryValue());
                        viewState.setSoundVolume(viewState.getStoredSecondaryValue());
                    }else{
                        viewState.setMusicVolume(0);viewState.setSoundVolume(0);
                    }
                    viewState.getSettings().save();
                    this.canvas.pop();
                    setView(this.buildMenu());
                    return;
                }
                break;
            case 0:
                if(evt.getType() == 21) {
                    GameFlowController _canvas = this;
                    // With no listener left, the question is skipped and the slide show opens
                    // directly.
                    _canvas.setView(viewState == null ? buildMenu() : buildQuestion());
                    return;
                }else if(evt.getType() == 18) {
                    // A size change needs no new layout here; otherwise the event reaches the break.
                    if(Display2.hasSizeChanged())
                        return;
                }else if(evt.getType() == 20) {
                    // The game is saved before the listener is dropped.
                    SlotGame.save();
                    if(viewState != null) {
                        viewState = null;                        
                    }
                    return;
                }
                break;
            case 2:
                if(evt.getType() == 0) {
                    if(this.viewState != null)
                        this.viewState.playMusic(0, -1);
                    // Whether a saved game exists decides if the main menu shows its extra entry.
                    menu.setShowExtra(SlotGame.hasSavedGame());
                    setView(this.menu.buildMainMenu());
                }
                break;
        }
    }

    public final void loadAndShowScene() {
        // Sounds stop before the saved game is loaded into the scene.
        if(this.viewState != null)
            GameListener.getInstance().stopAll();
        SlotGame.load();
        setView(this.scene.createScene());
    }

    public final void saveAndShowScene() {
        if(this.viewState != null)
            GameListener.getInstance().stopAll();
        // Unlike loadAndShowScene, the scene starts from reset state, not from the save.
        SlotGame.reset();
        setView(this.scene.createScene());
    }

    public final void showMainMenu() {
        if(this.viewState != null)
            this.viewState.playMusic(0, -1);
        SlotGame.save();
        // hasSavedGame is read after save, so the extra option reflects the flushed
        // configs.
        menu.setShowExtra(SlotGame.hasSavedGame());
        setView(this.menu.buildMainMenu());
    }

    public final void showHelp() {
        if(this.viewState != null)
            this.viewState.playMusic(0, -1);
        // Text 1 is help and text 2 is about; both are shown with the flag false.
        setView(this.menu.buildTextScreen
                (scene.getText(1), false));
    }

    public final void showAbout() {
        if(this.viewState != null)
            this.viewState.playMusic(0, -1);
        setView(this.menu.buildTextScreen
                (scene.getText(2), false));
    }

    /** Credit ran out: the saved game is dropped and the game-over text is shown. */
    public final void showGameOver() {
        // The reset runs before hasSavedGame, so the menu's extra entry reflects the dropped save.
        SlotGame.reset();
        menu.setShowExtra(SlotGame.hasSavedGame());
        setView(this.menu.buildTextScreen(scene.getText(3), false));
    }

    /** The top credit was reached: the saved game is dropped and the win text is shown. */
    public final void showWin() {
        // Same order as showGameOver, with text 4 in place of 3.
        SlotGame.reset();
        menu.setShowExtra(SlotGame.hasSavedGame());
        setView(this.menu.buildTextScreen(scene.getText(4), false));
    }
}
