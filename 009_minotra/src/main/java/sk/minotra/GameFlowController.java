package sk.minotra;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import sk.minotra.gui.GuiCanvas;
import sk.minotra.gui.Rect;
import sk.minotra.gui.View;
import sk.minotra.gui.events.Event;
import sk.minotra.gui.events.EventListener;
import sk.minotra.gui.styles.FontStyle;
import sk.minotra.gui.styles.Style;
import sk.minotra.gui.widgets.IntroScreen;
import sk.minotra.gui.widgets.QuestionView;
import sk.minotra.gui.widgets.models.IntroModel;
import sk.minotra.gui.widgets.models.QuestionModel;

/**
 * Controls the flow of the views
 */
public final class GameFlowController implements EventListener {
    private MIDlet midlet = null;
    private GuiCanvas canvas = null;
    private GameMenu menu = null;
    private SlotGame scene = null;
    /**
     * Only the constructor assigns this, and the root's type 20 event nulls it for good. After
     * that, the null checks below skip all state and session updates.
     */
    GameListener viewState = null;

    /**
     * onEvent dispatches on the source id: 0 is the canvas root, 1 the question view and 2 the
     * intro screen. The canvas is shown as soon as it is built.
     */
    public GameFlowController( MIDlet midlet ){
        this.midlet = midlet;
        canvas = new GuiCanvas(new Style());
        canvas.getRoot().setId(0);
        canvas.getRoot().setListener(this);
        viewState = new GameListener();
        menu = new GameMenu(midlet, canvas, this);
        menu.setGameListener(viewState);
        scene = new SlotGame(midlet, canvas, this);
        scene.setGameListener(viewState);
        Display.getDisplay(this.midlet).setCurrent(canvas);
    }

    public final void showCanvas(){
        Display.getDisplay(this.midlet).setCurrent(canvas);
    }

    private View buildMenu() {
        Style palette = null;
        palette = new Style();
        palette.setColor(0);

        IntroModel model = new IntroModel();
        model.setStyle(palette);

        IntroScreen menuView = null;
        menuView =
                new IntroScreen(model, canvas.getRoot().getResources(), new String[]{"/l.png", "/s.png"});
        menuView.setBounds(new Rect(0,0,GuiCanvas.screenWidth,GuiCanvas.screenHeight));
        // Id 2 routes this screen's events to the case 2 branch of onEvent.
        menuView.setId(2);
        menuView.setListener(this);
        menuView.setSharedData(canvas.sharedData);
        return menuView;
    }

    // asks whether the stored values should be reused
    private View buildQuestion() {
        Style palette = new Style();
        palette.setColor(0);

        FontStyle font = new FontStyle();
        font.setFont(Font.getFont(0, 1, 16));
        font.setColor(0);

        QuestionModel model = new QuestionModel();
        model.setStyle(palette);
        model.setTitleFont(font);
        model.setTextFont(font);
        model.setButtonFont(font);

        QuestionView questionView =
                new QuestionView(midlet, model, canvas.getRoot().getResources());
        questionView.setBounds(new Rect(0,0,GuiCanvas.screenWidth,GuiCanvas.screenHeight));
        // Id 1 routes this view's answer to the case 1 branch of onEvent.
        questionView.setId(1);
        questionView.setListener(this);
        return questionView;
    }

    /**
     * Any id and type pair not matched below falls through to break and is ignored.
     */
    public final void onEvent(Event evt) {
        switch(evt.getSource().getId()) {
            case 1:
                if(evt.getType() == 0) {
                    // Confirming copies the stored values back, and declining zeroes both. Either
                    // way the result is saved before the canvas is reset and the menu is built.
                    if(((QuestionView)evt.getSource()).isConfirmed()){
                        viewState.setPrimaryValue(viewState.getStoredPrimaryValue());
                        viewState.setSecondaryValue(viewState.getStoredSecondaryValue());
                    }else{
                        viewState.setPrimaryValue(0);viewState.setSecondaryValue(0);
                    }
                    viewState.getStorage().save();
                    this.canvas.reset();
                    this.canvas.setView(this.buildMenu());
                    return;
                }
                break;
            case 0:
                if(evt.getType() == 21) {
                    GuiCanvas _canvas = canvas;
                    // With no viewState there are no stored values to offer, so the question is
                    // skipped and the menu is shown directly.
                    _canvas.setView(viewState == null ? buildMenu() : buildQuestion());
                    return;
                }else if(evt.getType() == 18) {
                    // If goBack returns false the event is left unhandled and reaches the break.
                    if(GuiCanvas.goBack())
                        return;
                }else if(evt.getType() == 20) {
                    // Nothing here sets viewState again, so every later type 21 event goes
                    // straight to the menu.
                    SlotGame.flushConfigs();
                    if(viewState != null) {
                        viewState = null;                        
                    }
                    return;
                }
                break;
            case 2:
                if(evt.getType() == 0) {
                    if(this.viewState != null)
                        this.viewState.setState(0, -1);
                    // The extra menu entry is offered only when SlotGame reports its configs
                    // ready.
                    menu.setShowExtra(SlotGame.isConfigReady());
                    this.canvas.setView(this.menu.buildMainMenu());
                }
                break;
        }
    }

    public final void loadAndShowScene() {
        // The session is reset only while viewState still exists.
        if(this.viewState != null)
            GameListener.getSession().reset();
        SlotGame.loadConfigs();
        this.canvas.setView(this.scene.buildScene());
    }

    public final void saveAndShowScene() {
        if(this.viewState != null)
            GameListener.getSession().reset();
        SlotGame.saveConfigs();
        this.canvas.setView(this.scene.buildScene());
    }

    public final void showMainMenu() {
        if(this.viewState != null)
            this.viewState.setState(0, -1);
        SlotGame.flushConfigs();
        // isConfigReady is read after flushConfigs, so the extra option reflects the flushed
        // configs.
        menu.setShowExtra(SlotGame.isConfigReady());
        this.canvas.setView(this.menu.buildMainMenu());
    }

    public final void showHelp() {
        if(this.viewState != null)
            this.viewState.setState(0, -1);
        this.canvas.setView(this.menu.buildTextScreen
                (scene.lookupText(1), false));
    }

    public final void showAbout() {
        if(this.viewState != null)
            this.viewState.setState(0, -1);
        this.canvas.setView(this.menu.buildTextScreen
                (scene.lookupText(2), false));
    }
}
