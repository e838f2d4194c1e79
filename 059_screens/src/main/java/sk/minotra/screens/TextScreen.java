/*
 * Shows one long entry from the text table in a scrollable box, with soft-key images at the
 * bottom. onEnter builds the rectangles and the wrapped text that render and handleInput use.
 * Actions 1 and 2 scroll by half a line height within the text's extent, and a press reported by
 * KeyInput switches to a new Layout screen. Touches on the soft-key rectangles become canvas key
 * events, and onExit frees font 5 and both sprites.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.graphics.Sprite;
import sk.minotra.text.TextBox;
import sk.minotra.util.KeyInput;
import sk.minotra.ui.Rect;

public final class TextScreen implements Screen
{
	private GameCanvas canvas;
	/**
	 * Only slot 0 is assigned here, so slots 1 and 2 stay null and pointerPressed skips them.
	 */
	private  Rect[] softKeys =  new Rect[3]; 
	private Rect iconBounds;
	private int selected;

	private Rect listBounds=null;
	private Sprite leftSprite, rightSprite;

	private static  TextBox textRenderer=null;

	private int scrollOffset;

	public TextScreen(GameCanvas canv)
	{
		canvas=canv;
	}
	public void onEnter()
	{
		Layout.apply(0);
		// Rectangles are built only when both soft-key images exist; otherwise listBounds stays
		// null.
		if(Resources.layers[29]!=null && Resources.layers[28]!=null)
		{
			leftSprite= new Sprite(Resources.layers[28]);
			int w= Resources.layers[28].getWidth();
			int h= Resources.layers[28].getHeight();

			softKeys[0]= new Rect(5,GameCanvas.height-h+5 ,w,h);

			rightSprite = new Sprite(Resources.layers[29]);
			w= Resources.layers[29].getWidth();
			h= Resources.layers[29].getHeight();

			iconBounds= new Rect(softKeys[0].x+Layout.marginX,softKeys[0].y+Layout.marginY, w, h);
			// The bottom inset is only half of area.height/yDiv, with no room kept for centre
			// keys; e.g. height 300 and yDiv 10 give a y offset of 15 and a height of 285.
			listBounds= new Rect(Layout.area.x+(Layout.area.width/Layout.xDiv>>1),Layout.area.y+(Layout.area.height/Layout.yDiv>>1),Layout.area.width - (Layout.area.width/Layout.xDiv),Layout.area.height - (Layout.area.height/Layout.yDiv>>1));
		}
		Resources.prepare(0);
		if(Resources.useDefaultFont)
		{
			textRenderer= new TextBox(Font.getDefaultFont());
			textRenderer.setAlignment(0);
		}
		else 
		{
			Resources.loadFont(5);
			textRenderer= new TextBox(Resources.fonts[5]);
		}
		scrollOffset=0;
		// Wraps text entry 2 to the list width; its height later caps scrolling.
		textRenderer.setText(Resources.texts[0].get(2),listBounds.width);
	}

	public void onExit()
	{
		if( ! Resources.useDefaultFont)
		{
			Resources.unload(5);
			// Besides dropping font 5, this clears loaded resources through Resources.clear.
			Resources.clear();
		}
		if(leftSprite!=null)
		{
			leftSprite.dispose();
			leftSprite=null;
		}
		if(rightSprite!=null)
		{
			rightSprite.dispose();
			rightSprite=null;
		}
	}
	
	public void onPause() {}
	public void onUpdate() 
	{

		if(GameCanvas.scroller.canScroll())	GameCanvas.scroller.scroll(0,-1);
	}
	public void update(long delta) 
	{
		
		handleInput(-9999);
		
		
		canvas.repaint();
	}
	private void handleInput(int key)
	{
		if(KeyInput.isPressed(key)) 
		{
			canvas.setScreen( new Layout(canvas));
			return;
		}

		if(KeyInput.isAction(1))
		{
			if(Resources.useDefaultFont)scrollOffset-=Font.getDefaultFont().getHeight()/2;
			else scrollOffset-=Resources.fonts[5].getHeight()>>1;
			if(scrollOffset<0)
			{
				scrollOffset=0; 
				return;
			}
		}
		else if(KeyInput.isAction(2))
		{
			int textHeight= textRenderer.getHeight();
			// Positive only when the text overflows the list, e.g. 400 px of text in a 285 px list
			// allows 115 px of scrolling.
			int maxOffset = textHeight- listBounds.height;
			if(maxOffset>0)
			{
				if(Resources.useDefaultFont)scrollOffset+=Font.getDefaultFont().getHeight()/2;
				else scrollOffset+=Resources.fonts[5].getHeight()>>1;
				if(scrollOffset> maxOffset) scrollOffset=maxOffset;
			}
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
		
		Layout.draw(g,true);
		
		textRenderer.draw(g,listBounds,scrollOffset,Graphics.LEFT|Graphics.TOP);

		if(leftSprite!=null)leftSprite.draw(g,0,softKeys[0]);
		if(rightSprite!=null)rightSprite.draw(g,2,iconBounds);

	}
	
	public void  pointerPressed  (int x, int y)
	{
		for(int i=0; i< softKeys.length; i++)
		{
			if(softKeys[i]!=null && softKeys[i].contains(x,y)) 
			{
				selected=i;
				switch(selected)
				{
				case 0:		canvas.keyPressed(-6);		break;
				case 1:  	canvas.keyPressed(50); 	break;
				case 2: 		canvas.keyPressed(56);	break;
				default: 				canvas.keyPressed(53);break;
				}
			}
		}
	}
	
	public void pointerReleased (int x, int y)
	{
		// Releasing outside the selected slot consumes its key: -6 for slot 0 and 53 for any other
		// slot.
		if(!softKeys[selected].contains(x,y))
		{
			switch(selected)
			{
			case 0: 	KeyInput.consume(-6);   break;
			default: 				KeyInput.consume(53);	break;
			}
		}
	}
	public void softKeyReleased(int key)
	{
		// Forwards a release only if KeyInput already reports the mapped code as released; the
		// argument is unused.
		switch(selected)
		{
		case 0: 	if(KeyInput.isReleased(-6)) canvas.keyReleased(-6); return;		
		case 1: if(KeyInput.isReleased(50)) canvas.keyReleased(50); return;
		case 2: if(KeyInput.isReleased(56)) canvas.keyReleased(56); return;
		default: if(KeyInput.isReleased(53)) canvas.keyReleased(53); break;
		}
	}
}
