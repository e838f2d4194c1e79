/*
 * Runs the single screen of a countdown timer: the minus and plus controls or key presses on the
 * start/stop button set a time in 15-second steps, the start/stop button starts or stops the
 * countdown, and a sound plays when it runs out. This object is the listener of every widget it
 * builds, so onEvent dispatches on the source id: root events build the form, update events from
 * the form (id 1) or an open dialog (id 101) drive updateTimer, and button ids change the time or
 * open dialogs. The set time lives in credit and the running countdown in timerEnd; images load
 * lazily into static fields and are reused.
 */
package sk.minotra;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.gui.ScrollWidget;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ResourceStrings;
import sk.minotra.textflow.TextLayout;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.gfx.ImageUtil;

public final class CallScreenController implements EventListener {
	/**
	 * Creates the string table and the canvas and makes this object the root's listener, so root
	 * events (init, pause, resume) reach case 0; the form itself is built later, when init
	 * arrives.
	 */
	public CallScreenController(MIDlet app) {
		midlet = app;
		
		// In the one suite jar /m.csr is Solitaire's string table, so this program's table has its own folder.
		res = new ResourceStrings(app, "/fakecall/m.csr");
		canvas = new Display2(new DefaultRenderer());
		canvas.getRoot().setId(0);
		canvas.getRoot().setListener(this);
		
		// Constructed for their side effects: each loads or creates its stored settings record,
		// and SoundSettings also fills the static player used by later calls.
		new SoundSettings();
		new VibratorSettings();
		Display.getDisplay(midlet).setCurrent(canvas);
	}
	
	public final void showCurrent() {
		Display.getDisplay(midlet).setCurrent(canvas);
	}
	
	public final void onEvent(CommandEvent e) {
		
		// Ids that match no case, and event types a case does not test, fall through to break and
		// are ignored.
		switch(e.getSource().getId()) {
		
			case 0: { // root
				
				if (e.getType() == 21) { //init
					
					// Check size of display				
					if (numbersImage == null) numbersImage = ImageUtil.loadImage(numbersPath);
					
					// The height of the digit strip picks the layout spacing; any height not
					// listed keeps the values the fields start with (6, 10, 10, 13).
					switch(numbersImage.getHeight()) 
					{			
					case 61:
						padding = 9;
					    spacing = 10;
					    smallSpacing = 20;
					    rowHeight = 25;
						break;
					case 39:
						padding = 6;
					    spacing = 10;
					    smallSpacing = 14;
					    rowHeight = 18;
						break;
					case 30:
						padding = 6;
					    spacing = 10;
					    smallSpacing = 10;
					    rowHeight = 13;
						break;
					case 22:
						padding = 3;
					    spacing = 5;
					    smallSpacing = 8;
					    rowHeight = 8;
						break;
					case 17:
						padding = 1;
					    spacing = 3;
					    smallSpacing = 6;
					    rowHeight = 7;
						break;
					default:
						break;
					}
						
					// The ten glyphs are treated as equal width, a tenth of the strip each, e.g. a
					// 150 px strip gives 15 px per digit.
					int letterWidth = numbersImage.getWidth() / 10;				
					
					digitWidths = new short[10];
					
					for (int i = 0; i < 10; ++i) {
						
						digitWidths[i] = (short)letterWidth;
					}
					
					// The number font fills both font slots of the shared skin, so text set on
					// buttons built with skin, such as the formatted time, is drawn from the digit
					// strip.
					numberFont = new BitmapFont(numbersImage, digits, digitWidths, smallSpacing, rowHeight);
					
					skin = new ContentRenderer();
					skin.setColors(-1, -1);				
					skin.setCharFonts(numberFont, numberFont);
					
					DefaultRenderer eb = new DefaultRenderer();				
					
					// Id 1 is what case 1 and every canvas.findById(1) lookup below rely on.
					RootWidget bd = new RootWidget(eb, canvas.getRoot().getGraphics());
					bd.setId(1);
					bd.setTarget(this);
					
					Button background;				
					
					background = new Button(skin, false);
					
					background.setId(2);
					
					if (bgImage == null) bgImage = ImageUtil.loadImage(bgPath);				
					background.setContent(bgImage);
												
					Button toolBar; // toolbar
									
					toolBar = new Button(skin, false);
					
					toolBar.setId(6);
					toolBar.setListener(this);
					
					if (toolBarImage == null) toolBarImage = ImageUtil.loadImage(toolBarPath);	
					toolBar.setContent(toolBarImage);
					
					Button altitudeDecreaseButton; // altitude decrease
					
					altitudeDecreaseButton = new Button(skin, false);
					
					altitudeDecreaseButton.setId(7);
					altitudeDecreaseButton.setListener(this);
					
					if (minusImage == null) minusImage = ImageUtil.loadImage(minusPath);	
					altitudeDecreaseButton.setContent(minusImage);
					
					Button altitudeIncreaseButton; // altitude increase			
					
					altitudeIncreaseButton = new Button(skin, false);
					
					altitudeIncreaseButton.setId(8);
					altitudeIncreaseButton.setListener(this);				

					if (plusImage == null) plusImage = ImageUtil.loadImage(plusPath);	
					altitudeIncreaseButton.setContent(plusImage);
					
					Button valueText; // time shown on the toolbar
					
					valueText = new Button(skin, false);
					
					valueText.setId(9);		
					
					// Shows the current credit, so a rebuilt form keeps the time already set.
					valueText.setContent(formatTime(credit));
					
					ButtonKeyMenu callNowButton;
					
					// The only control built as ButtonKeyMenu, so its presses carry the key code
					// and game action that case 5 tests.
					callNowButton = new ButtonKeyMenu(skin);
					
					callNowButton.setId(5);
					callNowButton.setListener(this);
					
					if (play2Image == null) play2Image = ImageUtil.loadImage(play2Path);	
					callNowButton.setContent(play2Image);
					
					Button instrButton; // instruction button				
					
					instrButton = new Button(skin, false);
					
					instrButton.setId(3);
					instrButton.setListener(this);
									
					if (instrImage == null) instrImage = ImageUtil.loadImage(instrPath);	
					instrButton.setContent(instrImage);
	 
					Button quitButton; // quit button				
					
					quitButton = new Button(skin, false);
					
					quitButton.setId(4);
					quitButton.setListener(this);
					
					if (quitImage == null) quitImage = ImageUtil.loadImage(quitPath);	
					quitButton.setContent(quitImage);
					
					// Background is added first; the ids set above are what findChildById and the
					// event cases use.
					bd.addChild(background);								
					bd.addChild(toolBar);
					bd.addChild(altitudeDecreaseButton);
					bd.addChild(altitudeIncreaseButton);
					bd.addChild(valueText);
					bd.addChild(callNowButton);
					bd.addChild(instrButton);
					bd.addChild(quitButton);
					
					bd.setLeftButton(instrButton);
					bd.setRightButton(quitButton);
									
					// Layout it
					bd.setBounds(new Rect(0, 0, Display2.screenWidth, Display2.screenHeight));
					
					// Background fills the inner bounds of the form's surface.
					bd.findChildById(2).setBounds(bd.getSurface().getInnerBounds(bd));
					
					// Toolbar is centred horizontally at the top; its bounds are then the
					// reference for the three controls on it.
					bd.findChildById(6).setBounds(new Rect((Display2.screenWidth - toolBarImage.getWidth()) / 2, 0, toolBarImage.getWidth(), toolBarImage.getHeight()));
					
					Rect tmp = bd.findChildById(6).getBounds();
					
					// Minus sits spacing px inside the toolbar's left edge and plus the same
					// inside its right edge; both are centred vertically on the plus image height
					// and take the minus image's size.
					bd.findChildById(7).setBounds(new Rect(tmp.x + spacing, tmp.y + (tmp.height - plusImage.getHeight()) / 2, minusImage.getWidth(), minusImage.getHeight()));			
					
					bd.findChildById(8).setBounds(new Rect(tmp.getRight() - plusImage.getWidth() - spacing, tmp.y + (tmp.height - plusImage.getHeight()) / 2, minusImage.getWidth(), minusImage.getHeight()));						
					
					// The time label spans the toolbar width; its top centres the digit strip in
					// the toolbar, then moves down a twentieth of the toolbar height, e.g. toolbar
					// 60 px and strip 30 px: 15 + 3 = 18 px below the toolbar top.
					bd.findChildById(9).setBounds(new Rect(new Rect(tmp.x, tmp.y + (tmp.height - numbersImage.getHeight()) / 2 + tmp.height / 20, tmp.width, numbersImage.getHeight())));						
					
					// Start/stop button is centred on the screen; instructions go bottom-left and
					// quit bottom-right, each sized to its image.
					bd.findChildById(5).setBounds(new Rect((Display2.screenWidth - play2Image.getWidth())/2, (Display2.screenHeight - play2Image.getHeight())/2, play2Image.getWidth(), play2Image.getHeight()));
													
					bd.findChildById(3).setBounds(new Rect(0, Display2.screenHeight - instrImage.getHeight(), instrImage.getWidth(), instrImage.getHeight()));						
					
					bd.findChildById(4).setBounds(new Rect(Display2.screenWidth - quitImage.getWidth(), Display2.screenHeight - quitImage.getHeight(), quitImage.getWidth(), quitImage.getHeight()));
					
					canvas.show(bd);
					return;
				}
				if (e.getType() == 20) {
					pause();
					return;
				}
				if (e.getType() == 19) {
					resume();
					return;
				}
			} break;
			case 1: { // main screen update
				
				// Each update tick refreshes the countdown and repaints the form.
				if (e.getType() == 7) {
					
					updateTimer();
					e.getSource().invalidate();
					return;
				}
			} break;
			case 3: { // instructions button
				
				if (e.getType() == 0) {
					
					// The quit button is blanked while the instructions dialog is open, since that
					// dialog has only a back button; case 201 puts the quit image back.
					if (backImage == null) backImage = ImageUtil.loadImage(backPath);
					((Button)canvas.getCurrent().findChildById(4)).setContent("");
					// the empty content paints nothing, so the form is repainted to clear the old picture
					canvas.getCurrent().invalidate();
					// String 2 is the message; 201 becomes the dialog's left back button and -1
					// leaves it without a right button.
					canvas.show(buildDialog(res.get(2), 201, backImage, -1, null));
					return;
				}
			} break;
			case 4: { // quit button, asks for confirmation
				
				if (e.getType() == 0) {
					
					if (yesImage == null) yesImage = ImageUtil.loadImage(yesPath);
					if (noImage == null) noImage = ImageUtil.loadImage(noPath);
					// Confirmation uses string 1 with yes (202) and no (203) buttons.
					canvas.show(buildDialog(res.get(1), 202, yesImage, 203, noImage));
					return;
				}
			} break;
			case 5: { // call now button    
							
				if (e.getType() == 0) {
					
						// ButtonKeyMenu sends type 0 for all three kinds of press: key 52 or
						// action 2 lowers the time, key 54 or action 5 raises it, anything else is
						// the select press.
						if (e.getKey() == 52 || e.getGameAction() == 2) {
							
							decreaseCredit();
						} else if (e.getKey() == 54 || e.getGameAction() == 5) {
							
							increaseCredit();
						} else {
							// With time set, a select press starts the countdown if none runs and
							// stops it otherwise; stopping clears the set time instead of keeping
							// what remained.
							if (credit > 0) {
								
								if (timerEnd == 0) {										
									// start the countdown
					       			timerEnd = (long)(System.currentTimeMillis() + (credit / 100 * 60000) + (credit % 100 * 1000));
					       			
					       			// While counting, the button shows the stop image and the
					       			// toolbar its second image.
					       			if (stopImage == null) stopImage = ImageUtil.loadImage(stopPath);
									((Button)e.getSource()).setContent(stopImage);
					       			
					       			if (toolBar2Image == null) toolBar2Image = ImageUtil.loadImage(toolBar2Path);
					       			((Button)e.getSource().getParent().findChildById(6)).setContent(toolBar2Image);
								} else {									
									credit = 0;
									timerEnd = 0;	
									
									if (play2Image == null) play2Image = ImageUtil.loadImage(play2Path);
									((Button)e.getSource()).setContent(play2Image);
									((Button)e.getSource().getParent().findChildById(9)).setContent(formatTime(credit));
					    			
									if (toolBarImage == null) toolBarImage = ImageUtil.loadImage(toolBarPath);
					    			((Button)e.getSource().getParent().findChildById(6)).setContent(toolBarImage);
								}
							} else {
								// With no time set the press stops all sounds and restores the
								// idle images; this is how the mute image left by updateTimer is
								// cleared.
								SoundSettings.player.stopAll();
								credit = 0;
								timerEnd = 0;	
								if (play2Image == null) play2Image = ImageUtil.loadImage(play2Path);
								((Button)e.getSource()).setContent(play2Image);
								((Button)e.getSource().getParent().findChildById(9)).setContent(formatTime(credit));
				    			
								if (toolBarImage == null) toolBarImage = ImageUtil.loadImage(toolBarPath);
				    			((Button)e.getSource().getParent().findChildById(6)).setContent(toolBarImage);								
							}
						}
				
					
						// One repaint of the form covers whichever branch ran.
						e.getSource().getParent().invalidate();
						return;
				} 
			} break;
			case 7: { // altitude decrease button 				
				if (e.getType() == 0) {
					decreaseCredit();
					return;
				}
			} break;
			case 8: { // altitude increase button 				
				if (e.getType() == 0) {
					increaseCredit();
					return;
				}
			} break;			
			case 101: { // dialog update
				
				// Dialogs send updates too, so the countdown keeps running and can ring while a
				// dialog covers the form; updateTimer repaints the form itself.
				if (e.getType() == 7) {
					
					updateTimer();
					return;
				}
			} break;
			case 201: { // instructions dialog back				
				if (e.getType() == 0) {		
					// Restores the quit image blanked in case 3, on the form reached by id 1,
					// since the event source here is the dialog button.
					if (quitImage == null) quitImage = ImageUtil.loadImage(quitPath);																					
					((Button)canvas.findById(1).findChildById(4)).setContent(quitImage);	
					
					canvas.pop();
					return;
				}
			} break;
			case 202: { //  quit dialog yes key.. exit			
				if (e.getType() == 0) {				
					// Yes exits the application through the MIDlet.
					FakeCall.exit();
					return;
				}
			} break;
			case 203: { // quit dialog no key.. close the dialog				
				 if (e.getType() == 0) canvas.pop();
			} break;
			default:
				break;
		}
	}
	
	
	/**
	 * Formats minutes*100 + seconds as two zero-padded fields split by a space, e.g. 130 gives "01
	 * 30" and 5 gives "00 05".
	 */
	private static String formatTime(int time) {

		return new StringBuffer().append(time / 100 < 10 ? "0" : "").append(time / 100).append(" ").append(time % 100 < 10 ? "0" : "").append(time % 100).toString();
	}
	
	/**
	 * Does nothing unless a countdown runs (timerEnd not 0). Once the end time passes it plays
	 * sound 0, clears the time and puts the mute image on the start/stop button; before that it
	 * shows the remaining time converted back to minutes*100 + seconds.
	 */
	private void updateTimer() {
		
		if (timerEnd != 0) {
			if (timerEnd <= System.currentTimeMillis()) {							
			    // time is up, ring
				SoundSettings.player.play(0, -1);
				credit = 0;
				timerEnd = 0;			
				
				if (muteImage == null) muteImage = ImageUtil.loadImage(mutePath);
				((Button)canvas.findById(1).findChildById(5)).setContent(muteImage);
				((Button)canvas.findById(1).findChildById(9)).setContent(formatTime(credit));			
				
				if (toolBarImage == null) toolBarImage = ImageUtil.loadImage(toolBarPath);
    			((Button)canvas.findById(1).findChildById(6)).setContent(toolBarImage);				
			} else {
				
				// E.g. 89500 ms left: 89 s, then 1*100 + 29 = 129, shown as "01 29"; the partial
				// second is dropped.
				long time = timerEnd - System.currentTimeMillis();
					((Button)canvas.findById(1).findChildById(9)).setContent(formatTime((int)(((time / 1000) / 60) * 100 + (time / 1000 % 60))));
			}
			
			canvas.findById(1).invalidate();
		}
	}
	
	

	/**
	 * Refused while the mute image shows after the alarm or while a countdown runs. Steps are 15
	 * s, and :45 jumps to the next minute: 45 + 55 = 100, i.e. 1:00. The cap ends at 99:45: from
	 * 9930 one step reaches 9945, after which the test fails. At 0 the play image first replaces
	 * play2.
	 */
	private void increaseCredit() {		
		
		if (((Button)canvas.findById(1).findChildById(5)).getContent() == muteImage) return;
					
		if (credit == 0) {				
			if (playImage == null) playImage = ImageUtil.loadImage(playPath);
			((Button)canvas.findById(1).findChildById(5)).setContent(playImage);
		}
		if (credit < 99 * 100 + 45 && timerEnd == 0) {
			
			credit += (credit % 100 == 45 ? 55 : 15);
			
			((Button)canvas.findById(1).findChildById(9)).setContent(formatTime(credit));
			canvas.findById(1).invalidate();
		}		
	}
	
	/**
	 * Mirror of increaseCredit, only with time set and no countdown: from a full minute it
	 * subtracts 55, e.g. 100 - 55 = 45 (0:45), otherwise 15. Reaching 0 brings back the play2
	 * image.
	 */
	private void decreaseCredit() {
		
		if (credit > 0 && timerEnd == 0) {
				
			credit -= (credit % 100 == 0 ? 55 : 15);
		
			if (credit == 0) {
			
				if (play2Image == null) play2Image = ImageUtil.loadImage(play2Path);
				((Button)canvas.findById(1).findChildById(5)).setContent(play2Image);
			} 
			
			((Button)canvas.findById(1).findChildById(9)).setContent(formatTime(credit));
			canvas.findById(1).invalidate();
		}		
	}
	
	/**
	 * Builds a dialog form (id 101) showing msg in a scroll list (id 102) between up (103) and
	 * down (104) arrows, with optional soft buttons; an id of -1 leaves that button out, and a
	 * given icon must be an Image because its size is read from it. The dialog starts inset by
	 * padding above the soft buttons, then shrinks around the text when the text fits.
	 */
	private RootWidget buildDialog(String msg, int leftId, Object leftIcon, int rightId, Object rightIcon)
    {
		new DefaultRenderer();
		
		DefaultRenderer dg2 = new DefaultRenderer();
		
		// The skin sprite is built once and reused by every dialog; its width and height set the
		// insets.
		if (cSkinSprite == null) {
	        cSkinSprite = ImageUtil.createSprite(ImageUtil.loadImage(skinPath), 3, 3);
		}
		dg2.setBackground(cSkinSprite, cSkinSprite);
		dg2.setInsets(cSkinSprite.getWidth(), cSkinSprite.getHeight());
        dg2.setColors(0xFFFFFF, 0xFFFFFF);
        
        RootWidget dialog = new RootWidget(dg2, canvas.getRoot().getGraphics());
		
		dialog.setId(101);
        dialog.setListener(this);
        dialog.setTarget(this);
        
        Button arrowUp = new Button(skin, false);
        if (arrowUpImage == null) arrowUpImage = ImageUtil.loadImage(arrowUpPath);
        arrowUp.setId(103);
        arrowUp.setContent(arrowUpImage);
        arrowUp.setListener(this);
        dialog.addChild(arrowUp);
        
        Button arrowDown = new Button(skin, false);
        if (arrowDownImage == null) arrowDownImage = ImageUtil.loadImage(arrowDownPath);
        arrowDown.setId(104);
        arrowDown.setContent(arrowDownImage);
        arrowDown.setListener(this);
        dialog.addChild(arrowDown);
        
        DefaultRenderer dlg = new DefaultRenderer();
        dlg.setColors(0xFFFFFF, 0xFFFFFF);
        
        DefaultRenderer dbg = new DefaultRenderer();
        dbg.setColors(0xFFFFFF, 0xFFFFFF);
        
        ScrollWidget textList = new ScrollWidget(dbg, dialog.getGraphics());
        textList.setId(102);
        textList.setListener(this);
        dialog.addChild(textList);
		
		if (leftId != -1) {			
			
            Button leftButton = new Button(skin, false);
            leftButton.setId(leftId);
            leftButton.setListener(this);

			leftButton.setContent(leftIcon);
            leftButton.setFocusable(true);
			
            dialog.addChild(leftButton);
            dialog.setLeftButton(leftButton);
		}
		
		if (rightId != -1) {
            Button rightButton = new Button(skin, false);
            rightButton.setId(rightId);
            rightButton.setListener(this);
            
            rightButton.setContent(rightIcon);
            rightButton.setFocusable(true);
			
            dialog.addChild(rightButton);
            dialog.setRightButton(rightButton);
		}
		
		// soft buttons sit at the bottom of the screen, the dialog ends above them
		int buttonHeight = 0;
		
        if (leftId != -1) {
			
            Button leftButton = (Button)dialog.findChildById(leftId);
			Image im = (Image)leftButton.getContent();			
			leftButton.setBounds(new Rect(0, Display2.screenHeight - im.getHeight(), im.getWidth(), im.getHeight()));			
			buttonHeight = leftButton.getBounds().height;									
		}
		
		// When both buttons exist, the right one's height is the one used.
		if (rightId != -1) {
			
            Button rightButton = (Button)dialog.findChildById(rightId);
			Image im = (Image)rightButton.getContent();			
			rightButton.setBounds(new Rect(Display2.screenWidth - im.getWidth(), Display2.screenHeight - im.getHeight(), im.getWidth(), im.getHeight()));			
			buttonHeight = rightButton.getBounds().height;									
		}
		
        
        // Inset by padding on each side and shortened by the button height, so the dialog ends
        // above the soft buttons.
        dialog.setBounds(new Rect(padding, padding, Display2.screenWidth - 2 * padding, 
        		Display2.screenHeight - 2 * padding - buttonHeight));	
        
		//Layout
        Rect toolbarRect = dialog.getSurface().getInnerBounds(dialog);
        // Both arrows get the up image's width and the down image's height and start at the
        // horizontal centre of the inner area, one at its top, one at its bottom.
        int arrowUpWidth = arrowUpImage.getWidth();
        int arrowDownHeight = arrowDownImage.getHeight();
        
        dialog.findChildById(103).setBounds(new Rect(toolbarRect.x + toolbarRect.width / 2, toolbarRect.y, arrowUpWidth, arrowDownHeight));
        
        dialog.findChildById(104).setBounds(new Rect(toolbarRect.x + toolbarRect.width / 2, toolbarRect.y + toolbarRect.height - arrowDownHeight, arrowUpWidth, arrowDownHeight));
        
        // The list fills the space between the arrows: inner height minus two arrow heights.
        dialog.findChildById(102).setBounds(new Rect(toolbarRect.x, toolbarRect.y + arrowDownHeight, toolbarRect.width, toolbarRect.height - 2 * arrowDownHeight));                      
            
        // tb is a measuring box placed on the list's viewport; the text is laid out within its
        // inner bounds under the list renderer.
        WidgetGroup tb = new WidgetGroup(dbg, dialog.getGraphics());
		tb.setBounds(new Rect(textList.getViewport()));		
            
        ContentRenderer title2 = new ContentRenderer();
        title2.setColors(0xFFFFFF, 0xFFFFFF);
        title2.setBackgroundColors(0x000000, 0x000000);
        title2.setFont(Font.getDefaultFont());
        // Each word is a box of its own: half the 10 px spacing on either side of it, no gap
        // between boxes, so the black rows run unbroken behind the words.
        title2.setPadding(5, 0);
        TextLayout df = new TextLayout();
        df.setGap(0);        
        df.registerStyle("r1", title2);            
        
        // Each element of the returned Vector is a positioned Widget; the loop tracks the furthest
        // right and bottom edges while moving the widgets into the list.
        Vector result = df.layout("[R1]" + msg, dbg.getInnerBounds(tb));
        
		int resultWidth = 0;
		int resultHeight = 0;
        
        Enumeration resultElements = result.elements();
        
        while (resultElements.hasMoreElements()) {
            
            Widget tmp2 = (Widget)resultElements.nextElement();				
			
            if (tmp2.getBounds().getRight() > resultWidth) resultWidth = tmp2.getBounds().getRight();
            if (tmp2.getBounds().getBottom() > resultHeight) resultHeight = tmp2.getBounds().getBottom();
			
            textList.addChild(tmp2);
        }
        
		textList.checkBounds();
		
		// shrink the dialog around the text when it fits
        int widthDiff = dbg.getInnerBounds(tb).width - (resultWidth - dbg.getInnerBounds(tb).x);
        int heightDiff = dbg.getInnerBounds(tb).height - (resultHeight - dbg.getInnerBounds(tb).y);               
		
        // Both slacks must be non-negative, else the full-size dialog stays. E.g. inner width 200
        // from x 10 with the text's right edge at 160: 200 - 150 = 50 spare, so the dialog moves
        // 25 right and loses 50 in width.
        if (widthDiff >= 0 && heightDiff >= 0) {            					
			
			Rect r = dialog.getBounds();
			dialog.setBounds(new Rect(r.x + widthDiff / 2, r.y + heightDiff / 2, r.width - widthDiff, r.height - heightDiff));
			
            // The list is re-fitted to the smaller dialog's inner bounds; after moveBy by half the
            // slack, its viewport and bounds are shifted back by that half.
            ScrollWidget tmp = (ScrollWidget) dialog.findChildById(102);
			tmp.setBounds(dialog.getSurface().getInnerBounds(dialog));
            tmp.moveBy(widthDiff / 2, heightDiff / 2);
            tmp.getViewport().x -= widthDiff / 2;
            tmp.getViewport().y -= heightDiff / 2;
            tmp.getBounds().x -= widthDiff / 2;
            tmp.getBounds().y -= heightDiff / 2;
        }
        
        return dialog;
    }
	
	/**
	 * Runs once per pause: stops all sounds and, when no countdown runs, puts the play image on
	 * the start/stop button, which also replaces a mute image left by the alarm. A running
	 * countdown keeps its absolute end time, so time spent paused still counts.
	 */
	public final void pause() {
		
		if (paused) return;
		
		paused = true;
		
		if (SoundSettings.player != null) SoundSettings.player.stopAll();
		
		if (timerEnd == 0) {
			if (playImage == null) playImage = ImageUtil.loadImage(playPath);
			((Button)canvas.findById(1).findChildById(5)).setContent(playImage);
		}
	}
	
	/**
	 * Only clears the flag; images changed by pause stay until the next time change or press.
	 */
	public final void resume() {
		
		if (!paused) return;
		
		paused = false;
	}
    
    /******************************************/

    private static Image bgImage;
	/**
	 * Each image field caches the file named by the path after it, loaded on first use.
	 */
	private static String bgPath = "/bg.png"; 
    private static Image instrImage;
	private static String instrPath = "/btnInstr.png";
    private static Image quitImage;
	private static String quitPath = "/btnQuit.png";
    private static Image playImage;
	private static String playPath = "/btnPlay.png";
    private static Image play2Image;
	private static String play2Path = "/btnPlay2.png";
    private static Image stopImage;
	private static String stopPath = "/btnStop.png";
    private static Image muteImage;
	private static String mutePath = "/btnMute.png";
    private static Image minusImage;
	private static String minusPath = "/btnMinus.png";
    private static Image plusImage;
	private static String plusPath = "/btnPlus.png";
    private static Image numbersImage;
	private static String numbersPath = "/numbers.png";
    private static Image toolBarImage;
	private static String toolBarPath = "/toolBar.png";
    private static Image toolBar2Image;
	private static String toolBar2Path = "/toolBar2.png";
	
	private static Image arrowUpImage;
	private static String arrowUpPath = "/mArrowU.png";
	private static Image arrowDownImage;
	private static String arrowDownPath = "/mArrowD.png";	
	
	private static Image backImage;
	private static String backPath = "/btnBack.png";
	
	private static Image yesImage;
	private static String yesPath = "/btnYes.png";
	private static Image noImage;
	private static String noPath = "/btnNo.png";
	
    private static String skinPath = "/dcSkin.png";
    
    /*****************************************/
	
	private static Sprite cSkinSprite;
	
    /**
     * Defaults used when the digit strip height matches no case in the init switch; padding insets
     * dialogs, spacing places the toolbar controls, smallSpacing and rowHeight go to the digit
     * font.
     */
    static private short padding = 6;
    static private short spacing = 10; // between the toolbar controls
	static private short smallSpacing = 10;
	static private short rowHeight = 13;
    
	private boolean paused = false;
	
    /**
     * Characters of the digit font, filled by the static block below.
     */
    static private char[] digits = new char[10];
	static private short[] digitWidths;
    
    static private BitmapFont numberFont;
	
	/**
	 * Set time as minutes*100 + seconds, from 0 to 9945, kept to multiples of 15 s.
	 */
	private int credit = 0;
	/**
	 * Absolute end of the countdown in System.currentTimeMillis() terms; 0 means no countdown
	 * runs.
	 */
	private long timerEnd = 0;
	private ResourceStrings res;
	private ContentRenderer skin; 
	/**
	 * Static, so the dialogs and every lookup share the one canvas made in the constructor.
	 */
	static private Display2 canvas = null;	
	
	private MIDlet midlet = null;
	
	static {
		
		digits[0] = '0';
		digits[1] = '1';
		digits[2] = '2';
		digits[3] = '3';
		digits[4] = '4';
		digits[5] = '5';
		digits[6] = '6';
		digits[7] = '7';
		digits[8] = '8';
		digits[9] = '9';
		
	}
}
