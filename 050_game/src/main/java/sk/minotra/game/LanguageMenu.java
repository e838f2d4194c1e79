/*
 * Shows six language choices as a grid of sprite buttons, two columns by three rows, and lets the
 * player move a cursor or tap a choice. On confirmation, it plays each button's disappear
 * animation, then stores the language and opens IntroScreen. Taps and key handling meet through
 * key code 53 in Input: pointerPressed marks it pressed, and pointerHeld acts on it and then
 * releases it. The grid index, the sprite frame and the entry in codes all share one order, from
 * en at 0 to fr at 5.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Button;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.d.Input;
import sk.minotra.d.Rect;

public final class LanguageMenu implements Scene
{
	private GameCanvas m_game;

	private int m_screenWidth  = 0;
	private int m_screenHeight = 0;

	private Image             m_imgBackground;
	/**
	 * Set by the confirm branch in pointerHeld; update switches scenes only once no button is
	 * still animating.
	 */
	private boolean           m_bConfirm = false;
	private int               m_iSelectedMenu;
	private Rect[]            m_menuButtons = new Rect[6];
	private Button[]          m_items = new Button[6];
	private Sprite            m_sprMenu;
	private Sprite            m_sprCursor;

	public LanguageMenu(GameCanvas game)
	{
		m_game = game;

		m_screenWidth  = m_game.getWidth();
		m_screenHeight = m_game.getHeight();
	}

	public void load()
	{
		Resources.loadImages(new int[]{ 2 });
		Resources.loadSprites(new int[]{ 23, 25, 3 });

		m_imgBackground = Resources.images[ 2 ];
		m_sprMenu = Resources.sprites[ 23 ];
		m_sprCursor = Resources.sprites[ 25 ];

		// The free space is split into three equal horizontal gaps and four equal vertical ones;
		// on a 240x320 screen with 100x60 buttons, the gaps are 13 across and 35 down, giving
		// columns at x 13 and 126 and rows at y 35, 130 and 225.
		int iBlankWidth = m_screenWidth - m_sprMenu.getWidth() * 2;
		int iBlankHeight = m_screenHeight - m_sprMenu.getHeight() * 3;
		
		// horizontal gap between buttons
		int iBetween = iBlankWidth / 3;

		int nHorizontal = 0;
		int nVertical = 0;
		for (int i=0; i<6; ++i)
		{
			// Even indices go in the left column and odd ones in the right, two per row.
			nHorizontal = i % 2;
			
			nVertical = (int)Math.floor(i / 2);
			m_menuButtons[i] = new Rect(
					iBetween * (i % 2 + 1) + (m_sprMenu.getWidth() * (nHorizontal)),
					iBlankHeight / 4 * (nVertical + 1) + (m_sprMenu.getHeight() * (nVertical)),
					m_sprMenu.getWidth(),
					m_sprMenu.getHeight());
		}
		
		int next = 0;
		
		// Each slot gets its own appear argument, and the slot order matches the LANG constants.
		m_items[next] = new Button(m_game, m_menuButtons[next]);
		m_items[next].appear(4);
		
		next++;
		m_items[next] = new Button(m_game, m_menuButtons[next]);
		m_items[next].appear(5);
		
		next++;
		m_items[next] = new Button(m_game, m_menuButtons[next]);
		m_items[next].appear(0);
		
		next++;
		m_items[next] = new Button(m_game, m_menuButtons[next]);
		m_items[next].appear(1);
		
		next++;
		m_items[next] = new Button(m_game, m_menuButtons[next]);
		m_items[next].appear(6);
		
		next++;
		m_items[next] = new Button(m_game, m_menuButtons[next]);
		m_items[next].appear(7);
		
		m_iSelectedMenu = LanguageMenu.LANG_EN;
	}

	public void release()
	{
		Resources.releaseImages(new int[]{ 2 });
		Resources.releaseSprites(new int[]{ 23, 25, 3 });

		m_imgBackground = null;
		m_sprCursor = null;
		m_sprMenu = null;
	}

	public void onLeftSoftKey(){}
	public void onRightSoftKey(){}

	public void update(long timePassed)
	{
		int i = 0;
		boolean bTransitioning = false;
		
		// Any button that is still animating keeps the screen repainting and holds back the scene
		// switch.
		for (i = 0; i < m_items.length; i++)
		{
			if (m_items[i] != null
					&& !m_items[i].isFinished() )
			{
				m_items[i].update(); //update items
				bTransitioning = true;
				m_game.repaint();
			}
		}
		if (m_bConfirm && !bTransitioning)
		{
			Resources.setLanguage(
					codes[m_iSelectedMenu]);
			m_game.setScene(new IntroScreen(m_game));
		}
		
	}

	public void paint2(Graphics g)
	{
		g.drawImage(m_imgBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		for (int i=0; i<m_menuButtons.length; ++i)
		{
			m_sprMenu.setFrame(i);
			m_sprMenu.setPosition(m_menuButtons[i].x, m_menuButtons[i].y);
			m_sprMenu.paint(g);
			
			// The cursor is centered over the selected button and drawn only outside touch mode.
			if (!m_game.isTouchMode()
					&& m_iSelectedMenu==i)
			{
				m_sprCursor.setPosition(
					m_menuButtons[i].x + ((m_sprMenu.getWidth() - m_sprCursor.getWidth()) >> 1),
					m_menuButtons[i].y + ((m_sprMenu.getHeight() - m_sprCursor.getHeight()) >> 1));
				m_sprCursor.paint(g);
			}
		}
	}

	public void pointerPressed(int x, int y)
	{
		// Selecting the tapped button and pressing key 53 hands the choice to pointerHeld; a tap
		// that misses every button changes nothing.
		for (int i=0; i<m_menuButtons.length; ++i)
		{
			if (m_menuButtons[i].contains(x, y)) 
			{
				m_iSelectedMenu = i;
				Input.press(53);
			}
		}
	}

	public void pointerReleased(int x, int y)
	{
		if (!m_menuButtons[m_iSelectedMenu].contains(x, y)) 
			Input.release(53);
		// Lifted on the selected button, a press that pointerHeld has not handled yet is handled and released now.
		pointerHeld(x, y);
	}

	public void pointerHeld(int x, int y)
	{
		// Isolated from repeats by releasing key 53 at the end: isKey 3 and 4 move within a row, 1
		// moves up a row, and 2 moves down except from indices 4 and 5, the bottom row.
		if (Input.isPressed(53)) 
		{
			if (Input.isKey(3, 53))
			{
				if (m_iSelectedMenu % 2 == 1) m_iSelectedMenu--;
			}
			else if (Input.isKey(4, 53))
			{
				if (m_iSelectedMenu % 2 == 0) m_iSelectedMenu++;
			}
			else if (Input.isKey(1, 53))
			{
				if (m_iSelectedMenu/2 > 0) m_iSelectedMenu-= 2;
			}
			else if (Input.isKey(2, 53))
			{
				if (m_iSelectedMenu != 5 && m_iSelectedMenu != 4)
				{
					if (m_iSelectedMenu/2 < 3) m_iSelectedMenu+= 2;
				}
			}
			else if (Input.isKey(5, 53))
			{
				// Confirming index 5 on a screen under 320 wide also sets GameCanvas.narrowLayout;
				// after that, all six buttons start disappearing.
				if (m_iSelectedMenu == 5 
						  && m_screenWidth < 320)
				{
					GameCanvas.narrowLayout = true;
				}
				m_bConfirm = true;
				m_items[LanguageMenu.LANG_EN].disappear();
				m_items[LanguageMenu.LANG_DE].disappear();
				m_items[LanguageMenu.LANG_ES].disappear();
				m_items[LanguageMenu.LANG_PT].disappear();
				m_items[LanguageMenu.LANG_IT].disappear();
				m_items[LanguageMenu.LANG_FR].disappear();
			}
			else if (Input.isKey(-6, 53))
			{
				// These two branches set the language at once while staying on this screen.
				Resources.setLanguage(codes[m_iSelectedMenu]);
			}
			else if (Input.isKey(-7, 53))
			{
				Resources.setLanguage(codes[m_iSelectedMenu]);
			}
			
			m_game.repaint();
			Input.release(53);
		}
				
	}

	//================================
	// Private
	//================================
	private static final int LANG_EN = 0;
	private static final int LANG_DE = 1;
	private static final int LANG_ES = 2;
	private static final int LANG_PT = 3;
	private static final int LANG_IT = 4;
	private static final int LANG_FR = 5;

	/**
	 * Codes of languages supported.
	 */
	private static String[] codes = {"en","de","es","pt","it","fr"};
}
