/*
 * Runs the intro sequence: a panel asking whether to turn sound on, with two tappable frames in
 * the bottom corners, then a logo panel, and then it hands control to MenuScreen. Every change of
 * state goes through setPhase, which stores the target in nextState and starts a fade-out. update
 * then takes one call to hide the buttons and switch m_state, and one more to show them again.
 * When the target is 3, it opens the menu on the call after that. The countdown in timer drives
 * the logo step, while the pointer handlers use key code 53 in Input to let the player skip ahead.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Button;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.c.TextBlock;
import sk.minotra.Settings;
import sk.minotra.d.Input;
import sk.minotra.d.Rect;

public final class IntroScreen implements Scene
{
	private GameCanvas m_game;

	private int m_screenWidth  = 0;
	private int m_screenHeight = 0;

	private Image m_imgBackground;
	private Image   m_imgLogo;
	/**
	 * Countdown for the logo and wait states; load sets it to 3000, each advance from those states
	 * resets it to 3000 first, and update subtracts the elapsed time on each call.
	 */
	private long timer;
	private Sprite  m_sprAnim;
	private Sprite m_sprFrame;
	private Sprite m_sprWindow;
	private int m_state;
	private TextBlock m_texTextBlock;
	private boolean m_bTransitioning = false;
	/**
	 * Touch areas of the two corner frames, each twice the frame sprite's size: index 0 at bottom
	 * left turns sound on and index 1 at bottom right turns it off.
	 */
	private Rect[] m_sprRects = new Rect[2];
	private Rect m_windowRect;
	private int[][] m_windowStyles = new int[3][3];
	/**
	 * phase goes from fadeOut (2) to fadeIn (1) to 0, one step per update; nextState holds the
	 * state to enter when the fade-out ends, and 3 means leave for MenuScreen.
	 */
	private int phaseFadeIn = 1, phaseFadeOut = 2, phase = 0, nextState;
	private Button[] m_items = new Button[3];
	private int m_pendingKey;
	
	public IntroScreen(GameCanvas game)
	{
		m_game = game;
		m_state = IntroScreen.STATE_SOUND;

		m_screenWidth  = m_game.getWidth();
		m_screenHeight = m_game.getHeight();
	}

	public void load()
	{
		Resources.loadImages(new int[]{ 2, 3 });
		Resources.loadSprites(new int[]{ 0, 1, 10 });
		Resources.loadFont(0);
		Resources.loadTexts(0);
		
		timer = 3000;
		
		m_imgBackground = Resources.images[ 2 ];
		m_imgLogo = Resources.images[ 3 ];
		m_sprAnim = Resources.sprites[ 0 ];
		m_sprFrame = Resources.sprites[ 1 ];
		m_sprWindow = Resources.sprites[ 10 ];

		m_texTextBlock = new TextBlock(Resources.fonts[ 0 ]);
		System.out.println("" + Resources.texts[ 0 ].getString(28));
		m_texTextBlock.setText(
				Resources.texts[ 0 ].getString(5),
				m_game.getWidth());
		
		// The text window fills the screen height and the width left after reserving one
		// animation-sprite width on each side; for example, a 240-wide screen with a 20-wide
		// sprite gives x 20 and width 200.
		m_windowRect = new Rect(m_sprAnim.getWidth(), 0, m_screenWidth - (m_sprAnim.getWidth() << 1), m_screenHeight);
		// Both corner rects rest on the bottom edge and are twice the frame sprite's size; with a
		// 30x30 frame on a 320-high screen, this one spans x 0 to 60 and y 260 to 320.
		m_sprRects[0] = new Rect(0, GameCanvas.screenHeight - (m_sprFrame.getHeight() << 1), m_sprFrame.getWidth() << 1, m_sprFrame.getHeight() << 1);
		m_sprRects[1] = new Rect(m_screenWidth - (m_sprFrame.getWidth() << 1), GameCanvas.screenHeight - (m_sprFrame.getHeight() << 1), m_sprFrame.getWidth() << 1, m_sprFrame.getHeight() << 1);
		
		if ( m_sprWindow == null )
			System.out.println("Null");
		
		int _windowWidth = (m_screenWidth >> 1);
		int _windowHeight = (m_screenHeight >> 1);
		
		_windowWidth += _windowWidth % m_sprWindow.getWidth()
			> 0 ? m_sprWindow.getWidth() : m_sprWindow.getWidth();
		_windowHeight += _windowHeight % m_sprWindow.getWidth()
			> 0 ? m_sprWindow.getWidth() : m_sprWindow.getWidth();
		_windowHeight += _windowHeight % m_sprWindow.getWidth() 
			!= 0 ? m_sprWindow.getWidth() : 0;
		
		System.out.println("_windowWidth % _sprWindow.getWidth(): " + _windowWidth % m_sprWindow.getWidth());
		
		_windowWidth /= m_sprWindow.getWidth();
		_windowHeight /= m_sprWindow.getWidth();

		// set up window style blocks
		m_windowStyles[0][0] = 0;
		m_windowStyles[0][1] = 1;
		m_windowStyles[0][2] = 2;
		
		m_windowStyles[1][0] = 0;
		m_windowStyles[1][1] = 1;
		m_windowStyles[1][2] = 2;
		
		m_windowStyles[2][0] = 0;
		m_windowStyles[2][1] = 2;
		m_windowStyles[2][2] = 1;
		
		// Button 0 covers the text window, and buttons 1 and 2 cover the right and left corner
		// frames; each gets its own appear argument, which update passes again whenever a fade-in
		// ends.
		m_items[0] = new Button(m_game, m_windowRect);
		m_items[1] = new Button(m_game, m_sprRects[1]);
		m_items[2] = new Button(m_game, m_sprRects[0]);
		
		m_items[0].appear(2);
		m_items[1].appear(1);
		m_items[2].appear(0);
		
		// Starting with a transition to the state that is already set makes the first two updates
		// run the hide-and-show cycle before the sound question waits for input.
		setPhase(IntroScreen.STATE_SOUND);
	}

	public void release()
	{
		Resources.releaseImages(new int[]{ 2, 3 });
		Resources.releaseSprites(new int[]{ 0, 1, 10 });
		Resources.releaseTextResources();

		m_imgBackground = null;
		m_imgLogo = null;
		m_sprAnim = null;
		m_sprFrame = null;
		m_texTextBlock = null;
	}

	@Override
	public void onLeftSoftKey()
	{
		if (m_state == IntroScreen.STATE_SOUND)
			m_game.getSound().stop();
		m_game.getSound().stop();
	}

	@Override
	public void onRightSoftKey()
	{
		m_game.getSound().play(0, -1);
		if (m_state == IntroScreen.STATE_SOUND)
			m_game.getSound().stop();
	}

	public void update(long timePassed)
	{
		
		// Per-state step: the sound question checks m_pendingKey for a soft-key choice, while the
		// logo and wait states count timer down and advance once it is zero or below.
		switch (m_state)
		{
		case IntroScreen.STATE_SOUND:
			if( Input.isRightSoftKey( m_pendingKey ) )
			{
				Settings.soundEnabled = false;
				m_game.getSound().setEnabled( false );	
			}
			else if( Input.isLeftSoftKey( m_pendingKey ) )
			{
				Settings.soundEnabled = true;
				m_game.getSound().setEnabled( true );
			}
			
			break;
		case IntroScreen.STATE_LOGO:
			// For example, with timer at 3000 and 50 passed on each call, the sixty-first call
			// finds it at 0, resets it and advances.
			if (timer > 0) 
				timer -= timePassed;
			
			else
			{
				timer = 3000;
				advancePhase();
			}
			break;
		case IntroScreen.STATE_WAIT:
			if (timer > 0) 
				timer -= timePassed;
			
			else
			{
				timer = 3000;
				advancePhase();
			}
			break;
		}

      // While the transition flag is set, the current phase picks the buttons' animation: fade-in
      // brings all three back, fade-out hides them, and phase 0 only clears the flag.
      if (m_bTransitioning)
      {
    	  if (phase == phaseFadeIn)
    	  {
    		   m_items[0].appear(2);
    		   m_items[1].appear(1);
    		   m_items[2].appear(0);
    		   m_bTransitioning = false;
    	  }
    	  else if (phase == phaseFadeOut)
    	  {
    		  m_items[0].disappear();
    		  m_items[1].disappear();
    		  m_items[2].disappear();
    		  m_bTransitioning = false;
       	  }
    	  else if (phase == 0)
       		  m_bTransitioning = false;
      }
      
      // For example, after setPhase(3) from the logo, the first call hides the buttons and sets
      // m_state to 3, the second shows them and sets phase 0, and the third sees nextState 3 and
      // opens the menu.
      if (phase == phaseFadeOut)
	  {
            phase = phaseFadeIn;
            m_state = nextState;
            m_bTransitioning = true;
            m_game.repaint();
      }
      else if (phase == phaseFadeIn)
      {
            phase = 0;
            m_game.repaint();
      }
      else
      {
            if (nextState == 3)
            {
                  openNextScreen();
            }
            else
            {
                  if (phase == phaseFadeOut)
                  {
                        if (nextState == 3)
                        {
                              openNextScreen();
                        }
                        phase = phaseFadeIn;
                        m_state = nextState;
                        m_bTransitioning = true;
                  }
                  else if (phase == phaseFadeIn)
                  {
                              phase = 0;
                  }
            }
      }
	}

	//================================
	// Private
	//================================
	private void advancePhase()
	{
		// Picks the next target from the current state: sound leads to logo, and logo and wait
		// lead to 3. Calling repaint and then serviceRepaints makes the canvas finish painting
		// before this returns.
		switch (m_state)
		{
		case IntroScreen.STATE_SOUND:
			setPhase(IntroScreen.STATE_LOGO);
			m_game.repaint();
			m_game.serviceRepaints();
			break;

		case IntroScreen.STATE_LOGO:
			setPhase(3);
			m_game.repaint();
			m_game.serviceRepaints();
			break;
		case IntroScreen.STATE_WAIT:
			setPhase(3);
			m_game.repaint();
			m_game.serviceRepaints();
			break;
		}
	}
	
	private void setPhase(int state)
	{
		// Start fade
		m_bTransitioning = true;
		nextState = state;
		phase = phaseFadeOut;
	}

	/**
	 * Builds the menu scene and, only when sound is enabled, starts sound 0 with argument -1
	 * before handing the canvas to the new scene.
	 */
	private void openNextScreen()
	{
		Scene scene;
		scene = new MenuScreen(m_game);

		if (m_game.getSound().isEnabled())
			m_game.getSound().play(0, -1);
		m_game.setScene(scene);
	}
	
	/**
	 * Draws the background first and then the content of the current state; state 3 and any other
	 * value show only the background.
	 */
	public void paint2(Graphics g)
	{
		g.drawImage(m_imgBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		switch (m_state)
		{
		case IntroScreen.STATE_SOUND:
			drawPanel(g, false);

			{
				// The lines start at a y that centers the block's total height on the window's
				// center, and each line sits one font height below the one before.
				int who = m_texTextBlock.getLineCount();
				int _y = m_windowRect.getCenterY() - (m_texTextBlock.getHeight() >> 1);
		
				int recentEdge = 0;
				for (recentEdge = 0; recentEdge < who; ++recentEdge)
				{
					char[] toPaint = m_texTextBlock.getLine(recentEdge).toCharArray();
				
					Resources.fonts[ 0 ].drawChars(g,
							toPaint, m_windowRect.getCenterX(), _y, Graphics.HCENTER | Graphics.TOP);
		
					_y += Resources.fonts[ 0 ].getHeight();
				}
			}
			
		    // Right corner frame: drawn one frame width in from its rect's x and three quarters of
		    // a frame height below its y, with animation frame 5 centered inside it.
		    m_sprFrame.setFrame(0);
		    
			m_sprFrame.setPosition(
							  m_sprRects[1].x + m_sprFrame.getWidth(),
							  m_sprRects[1].y + m_sprFrame.getHeight() - (m_sprFrame.getHeight() >> 2));
			  		
			m_sprFrame.paint(g);
			
			m_sprAnim.setFrame(5);
			m_sprAnim.setPosition(
					m_sprFrame.getX() + ((m_sprFrame.getWidth() >> 1) - (m_sprAnim.getWidth() >> 1)),
					m_sprFrame.getY() + ((m_sprFrame.getHeight() >> 1) - (m_sprAnim.getHeight() >> 1)));
			m_sprAnim.paint(g);

			m_sprFrame.setFrame(0);
			
			// Left corner frame: drawn at its rect's x with the same vertical offset, with
			// animation frame 3 centered inside it.
			m_sprFrame.setPosition(
					m_sprRects[0].x,
					m_sprRects[0].y + m_sprFrame.getHeight() - (m_sprFrame.getHeight() >> 2));
			m_sprFrame.paint(g);
			
			m_sprAnim.setFrame(3);
			m_sprAnim.setPosition(
					m_sprFrame.getX() + ((m_sprFrame.getWidth() >> 1) - (m_sprAnim.getWidth() >> 1)),
					m_sprFrame.getY() + ((m_sprFrame.getHeight() >> 1) - (m_sprAnim.getHeight() >> 1)));
			m_sprAnim.paint(g);
			break;
			
		
		case IntroScreen.STATE_LOGO:
			/* LOGO and company name */
			drawPanel(g, true);
			
			// Half a font height lifts both the logo and the name so the pair stays centered in
			// the taller panel; the name's top lines up with the logo's bottom edge.
			int iSpace = Resources.fonts[ 0 ].getHeight() >> 1;
			g.drawImage(m_imgLogo,
					  m_windowRect.getCenterX(),
					  m_windowRect.getCenterY() - iSpace,
					 Graphics.HCENTER | Graphics.VCENTER);
			
			Resources.fonts[ 0 ].drawChars(g,
					"EXAMPLE STUDIO".toCharArray(),
					  m_windowRect.getCenterX(),
					  m_windowRect.getCenterY() + (m_imgLogo.getHeight() >> 1) - iSpace,
					Graphics.HCENTER | Graphics.TOP);
			
			break;
		}
	}
	

	// Drawing window
	private void drawPanel(Graphics g, boolean bBig)
	{
		// The panel is six font lines tall, or eight when bBig is set, as wide as the text window
		// and centered on it vertically; with a 10-pixel font, the big panel is 80 high and starts
		// 40 above the center.
		int _maxHeight = Resources.fonts[ 0 ].getHeight() * 6;
		if (bBig)
			_maxHeight += Resources.fonts[ 0 ].getHeight() << 1;
	
		Rect size = new Rect(m_windowRect.x, m_windowRect.getCenterY() - (_maxHeight >> 1), m_windowRect.width, _maxHeight);
	
		TextBlock.drawWindow(g, m_sprWindow, size);
	}
	
	public void pointerPressed(int x, int y)
	{
		switch (m_state)
		{
		case IntroScreen.STATE_SOUND:
			// A tap in either corner stores the sound choice in Settings and in the sound player,
			// then moves on toward the logo.
			for (int i=0; i<m_sprRects.length; ++i)
			{
				if (m_sprRects[i].contains(x, y)) 
				{
					if( i == 0 )
					{
						Settings.soundEnabled = true;
						m_game.getSound().setEnabled( true );	
						advancePhase();
					}
					else if( i == 1 )
					{
						Settings.soundEnabled = false;
						m_game.getSound().setEnabled( false );	
						advancePhase();
					}
				}
			}
			break;
		case IntroScreen.STATE_LOGO:
		case IntroScreen.STATE_WAIT:
			// In the logo and wait states, a tap only counts once the countdown has started; it
			// marks key 53 as pressed so pointerHeld can act on it.
			if (timer < 3000 )
				Input.press(53);
			break;
		}
	}

	public void pointerReleased(int x, int y)
	{
	}

	public void pointerHeld(int x, int y)
	{
		switch (m_state)
		{
		case IntroScreen.STATE_SOUND:
			for (int i=0; i<m_sprRects.length; ++i)
			{
				if (m_sprRects[i].contains(x, y)) 
				{
					if( i == 0 )
					{			
						Settings.soundEnabled = true;
						m_game.getSound().setEnabled( true );	
						advancePhase();
					}
					else if( i == 1 )
					{
						Settings.soundEnabled = false;
						m_game.getSound().setEnabled( false );	
						advancePhase();
					}	
				}
			}
			break;
		case IntroScreen.STATE_LOGO:
		case IntroScreen.STATE_WAIT:
			// Key 53 is released at the end of this block, so one tap can skip the countdown at
			// most once.
			if (timer < 3000 && Input.isPressed(53)) 
			{
				switch (m_state)
				{
				case IntroScreen.STATE_SOUND:
					if( Input.isLeftSoftKey( 53 ) )
					{
						m_pendingKey = 53;
						Settings.soundEnabled = true;
						m_game.getSound().setEnabled( true );	
						advancePhase();
					}
					else if( Input.isRightSoftKey( 53 ) )
					{
						m_pendingKey = 53;
						Settings.soundEnabled = false;
						m_game.getSound().setEnabled( false );	
						advancePhase();
					}
					
					break;
				case IntroScreen.STATE_LOGO:
				case IntroScreen.STATE_WAIT:
					// Skipping is ignored once 100 or less remains, so update finishes that
					// stretch and advances by itself.
					if (timer < 3000 && Input.isKey(5, 53) && timer > 100)
					{
						timer = 3000;
						advancePhase();
					}
					break;
				}
				Input.release(53);
			}
			break;
		}
	}

	/**
	 * States of the intro.
	 */
	private static final int STATE_SOUND =    0;
	/**
	 * The numbering leaves 3 free, and nextState uses it as the signal to open MenuScreen.
	 */
	private static final int STATE_LOGO =    1;
	private static final int STATE_WAIT =    2;
}
