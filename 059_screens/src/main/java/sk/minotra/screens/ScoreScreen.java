/*
 * Shows the high-score list as a vertically scrollable text box under a title, with soft-key
 * images along the bottom edge. onEnter must run first. It loads fonts and sprites, computes every
 * rectangle and formats the non-zero scores into one newline-separated string, which render,
 * handleInput and the pointer methods then read. Actions 1 and 2 move scrollOffset by half a line
 * height, a key press reported by KeyInput swaps in a new Layout screen, and touches on the
 * soft-key rectangles become canvas key events. onExit releases what onEnter acquired.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.GameData;
import sk.minotra.Resources;
import sk.minotra.text.BitmapFont;
import sk.minotra.graphics.Sprite;
import sk.minotra.text.TextBox;
import sk.minotra.util.KeyInput;
import sk.minotra.ui.Rect;

public final class ScoreScreen  implements Screen
{
	private GameCanvas canvas;
	/**
	 * Slot 0 is the bottom-left key; slots 1 and 2 flank the screen centre and stay null when
	 * layer 3 is absent.
	 */
	private  Rect[] softKeys =  new Rect[3]; 
	private Rect messageBounds;
	private Rect iconBounds;
	private int selected;

	private Rect listBounds=null;
	private Sprite leftSprite, rightSprite,centerSprite;
	/**
	 * Set while action 1 or 2 is active so render draws the pressed frame of the matching centre
	 * key; both are cleared when neither action is active.
	 */
	private boolean leftHeld=false, rightHeld=false;
	private String message;
	private static  TextBox textRenderer=null;
	/**
	 * Pixel offset into the text box, kept between 0 and text height minus list height.
	 */
	private int scrollOffset;
	private BitmapFont font;
	private BitmapFont smallFont;
	
	public ScoreScreen(GameCanvas canv)
	{
		canvas=canv;
	}
	public void onEnter()
	{
		Resources.select(3);
		if(!Resources.useDefaultFont)
		{
			Resources.loadFonts(new int[] {0,5});
		}
		Resources.prepare(0);
		scrollOffset=0;
		if(Resources.useDefaultFont)
		{
			textRenderer= new TextBox(Font.getDefaultFont());
			textRenderer.setAlignment(0);
		}
		else textRenderer= new TextBox(Resources.fonts[5]);
		Layout.apply(0);


		// Without both soft-key images the method stops here, leaving listBounds, message and the
		// text unset.
		if(Resources.layers[29]==null || Resources.layers[28]==null) return;
		if(!Resources.useDefaultFont)
		{
			font = Resources.fonts[0];
			smallFont= Resources.fonts[5];
		}
		leftSprite= new Sprite(Resources.layers[28]);
		int w= Resources.layers[28].getWidth();
		int h= Resources.layers[28].getHeight();

		softKeys[0]= new Rect(5,GameCanvas.height-h +5 ,w,h);

		rightSprite = new Sprite(Resources.layers[29]);
		w= Resources.layers[29].getWidth();
		h= Resources.layers[29].getHeight();

		iconBounds= new Rect(softKeys[0].x+Layout.marginX,softKeys[0].y+Layout.marginY, w, h);
		if(Resources.layers[3]==null)
		{
			// Insets the list by half of area/xDiv on each side, so the total shrink is area/xDiv;
			// e.g. width 240 with xDiv 8 gives an x offset of 15 and a width of 210.
			listBounds= new Rect(Layout.area.x+(Layout.area.width/Layout.xDiv>>1),Layout.area.y+(Layout.area.height/Layout.yDiv>>1),Layout.area.width - (Layout.area.width/Layout.xDiv),Layout.area.height - (Layout.area.height/Layout.yDiv));
		}
		else		
		{
			centerSprite = new Sprite(Resources.layers[3]);
			w= centerSprite.width();
			h= centerSprite.height();

			// The two keys sit left and right of the midline, each with a gap of w/8; e.g. screen
			// width 240 and w 40 put them at x 75 and 125.
			softKeys[1]=new Rect((GameCanvas.width>>1)-w-(w>>3),GameCanvas.height-h,w,h);
			softKeys[2]= new Rect((GameCanvas.width>>1)+ (w>>3),GameCanvas.height-h,w,h);
			// This height also subtracts the centre key height, so the list ends above the keys.
			listBounds= new Rect(Layout.area.x+(Layout.area.width/Layout.xDiv>>1),Layout.area.y+(Layout.area.height/Layout.yDiv>>1),Layout.area.width - (Layout.area.width/Layout.xDiv),Layout.area.height - (h+(Layout.area.height/Layout.yDiv>>1)));
		}
		message= Resources.texts[0].get(55);
		if(Resources.useDefaultFont) 
		{
			messageBounds= new Rect( (GameCanvas.width-Font.getDefaultFont().stringWidth(message))>>1,  Layout.titleBounds.y +(Layout.titleBounds.height-  Font.getDefaultFont().getHeight()>>1), 
									Font.getDefaultFont().stringWidth(message), Font.getDefaultFont().getHeight());
			new Rect(0,Layout.area.y +( Layout.area.height/Layout.yDiv>>4),0,Font.getDefaultFont().getHeight());
		}
		else 
		{
			messageBounds= new Rect( (GameCanvas.width-font.measureText(message.toCharArray()))>>1, Layout.titleBounds.y+(Layout.titleBounds.height-  font.getHeight()>>1), 
									font.measureText(message.toCharArray()), font.getHeight());
			new Rect(0,Layout.area.y +( Layout.area.height/Layout.yDiv>>4),0,smallFont.getHeight());
		}
		
		
		int width= listBounds.width;
		String output="";

		// Counts the non-zero entries; the loop below then prints that many entries from the start
		// of the array.
		int scoreCount=0;
		for(int i=0; i< GameData.Scores.scores.length; i++)
		{
			if(GameData.Scores.scores[i]!= 0) scoreCount++;
		}

		// leading padding that centers the widest possible entry in the list
		String tenscr=Integer.toString(10000);
		String tenth= "10. "+tenscr;
		String space="";
		int spaceWidth;

		if(Resources.useDefaultFont) {
			// Spaces are appended until the padding is strictly wider than half the spare width.
			// E.g. 60 px spare and 4 px spaces stop at 16 spaces (64 px), and a negative spare
			// width gives no spaces.
			spaceWidth=( width-Font.getDefaultFont().stringWidth(tenth))>>1;

			while(Font.getDefaultFont().stringWidth(space)<=spaceWidth)
			{
				space+= " ";
			}
		}
		else 
		{
			spaceWidth=( width-Resources.fonts[5].measureText(tenth.toCharArray()))>>1;

			while(Resources.fonts[5].measureText(space.toCharArray())<=spaceWidth)
			{
				space+= " ";
			}
		}

		String scr=null;
		String number=null;
		String s=null;
		String str=null;
		for(int i=0; i< scoreCount;i++)
		{
			scr= Integer.toString(i+1);
			number= Integer.toString(GameData.Scores.scores[i]);
			s=scr+". "+number;
			str=space+s;
			// Lines are joined with a newline and the last gets none, e.g. scores 500 and 300 give
			// "1. 500\n2. 300" after padding.
			output+=str+(i==scoreCount-1? "":"\n");
		}


		// Wraps to the list width; the resulting height bounds downward scrolling in handleInput.
		textRenderer.setText(output,listBounds.width);
	}

	public void onExit()
	{
		if(!Resources.useDefaultFont)
		{
			Resources.unload(new int[] {0,5});
		}
		leftSprite.dispose();
		rightSprite.dispose();
		if(centerSprite!=null) { centerSprite.dispose(); centerSprite=null; }
	}

	public void onPause() {}
	public void onUpdate() 
	{
		if(GameCanvas.scroller.canScroll())GameCanvas.scroller.scroll(0, -1);
	}
	public void update(long delta) 
	{
		// Runs the same input step as handleKey on each update, with the fixed code -9999, then
		// requests a repaint.
		handleInput(-9999);
		canvas.repaint();
	}
	private void handleInput(int key)
	{
		// A press reported for this key leaves the screen before any scrolling is considered.
		if(KeyInput.isPressed(key)) 
		{
			canvas.setScreen( new Layout(canvas));
			return;
		}

		if(KeyInput.isAction(1))
		{
			leftHeld=true;
			// Moves up half a line, e.g. 7 px for a 14 px font, and clamps at 0.
			if(Resources.useDefaultFont) scrollOffset-=Font.getDefaultFont().getHeight()/2;
			else scrollOffset-=Resources.fonts[5].getHeight()/2;
			
			if(scrollOffset<0)
			{
				scrollOffset=0; 
				return;
			}
		}
		else if(KeyInput.isAction(2))
		{
			rightHeld=true;
			int textHeight= textRenderer.getHeight();
			// Scrolling down happens only when the text is taller than the list, and stops where
			// the last line meets the list bottom, e.g. 300 px of text in a 200 px list allows 100
			// px.
			int maxOffset = textHeight- listBounds.height;
			if(maxOffset>0)
			{
				if(Resources.useDefaultFont) scrollOffset+=Font.getDefaultFont().getHeight()/2;
				else scrollOffset+=Resources.fonts[5].getHeight()/2;
				if(scrollOffset> maxOffset) scrollOffset=maxOffset;
			}
		}
		else 
		{
			leftHeld=false;
			rightHeld=false;
		}
	}
	public void handleKey(int key) 
	{
		handleInput(key);	
		canvas.repaint();
	}
	public void render(Graphics g)
	{
		g.setClip(0,0,GameCanvas.width,GameCanvas.height);
		g.setColor(0);
		g.fillRect(0,0,GameCanvas.width,GameCanvas.height);

		Layout.draw(g,false);

		textRenderer.draw(g,listBounds,scrollOffset,Graphics.LEFT|Graphics.TOP);

		if(Resources.useDefaultFont)
		{
			g.setFont(Font.getDefaultFont());
			g.setColor(0);
			g.drawString(message,messageBounds.x, messageBounds.y,Graphics.LEFT|Graphics.TOP);
		}
		else font.drawChars(g, message.toCharArray(), messageBounds.x, messageBounds.y, Graphics.LEFT|Graphics.TOP);

		if(leftSprite!=null) leftSprite.draw(g,0,softKeys[0]);
		if(rightSprite!=null)rightSprite.draw(g,2,iconBounds);

		// Frames 1 and 0 are the held looks of the left and right centre keys, and frames 3 and 2
		// their idle looks.
		if(centerSprite!=null)
		{
			{
				if(leftHeld) centerSprite.draw(g,1,softKeys[1]);
				else centerSprite.draw(g,3,softKeys[1]);
			}
			{
				if(rightHeld) centerSprite.draw(g,0,softKeys[2]);
				else centerSprite.draw(g,2,softKeys[2]);
			}
		}
	}
	public void  pointerPressed  (int x, int y)
	{
		// Each slot containing the point fires its code through canvas.keyPressed; slots 0, 1 and
		// 2 map to -6, 50 and 56.
		for(int i=0; i< softKeys.length; i++)
		{
			if(softKeys[i]!=null && softKeys[i].contains(x,y)) 
			{
				selected=i;
				switch(selected)
				{
				case 0: 	canvas.keyPressed(-6);		break;
				case 1:  	canvas.keyPressed(50); 	break;
				case 2: 	canvas.keyPressed(56);	break;
				default: 				canvas.keyPressed(53);break;
				}
			}
		}
	}
	public void pointerReleased (int x, int y)
	{
		// Releasing outside the pressed slot consumes key -6 for slot 0, so that press does not
		// register; slots 1 and 2 consume nothing.
		if(!softKeys[selected].contains(x,y))
		{
			switch(selected)
			{
			case 0: 	KeyInput.consume(-6);   break;
			case 1: 	break;
			case 2: 	 break;
			default: 				KeyInput.consume(53);	break;
			}
		}
	}
	public void softKeyReleased(int key)
	{
		// The release reaches the canvas only if KeyInput already reports the mapped code as
		// released; the key argument is not read.
		switch(selected)
		{
		case 0: 	if(KeyInput.isReleased(-6)) canvas.keyReleased(-6); return;		
		case 1: if(KeyInput.isReleased(50)) canvas.keyReleased(50); return;
		case 2: if(KeyInput.isReleased(56)) canvas.keyReleased(56); return;
		default: if(KeyInput.isReleased(53)) canvas.keyReleased(53); break;
		}
	}
}
