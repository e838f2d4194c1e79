package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Rect;
import sk.minotra.game.RandomUtil;
import sk.minotra.game.GameCore;

public final class CellBoard 
{	
	private int[] scoreValues = {
		100, 300, 500, 800
	};
	
	private double[] scoreMultipliers = {
		1, 1.5, 2, 4
	};
	
	private int[] specialValues = {
		3, 5
	};
	
	private int maxBlankCells = 1;
	private int maxScoreCells = 4;;
	private int maxSpecialCells = 2;
	
	public int stateTimer = 0;
	
	// -1 = intro delay, 0 = waiting for a pick, 1 = revealing the pick, 2 and 3 = show all, 4 = slide out
	public int phase = 0;
	
	// Whether the board is running
	public boolean active = false;
	
	// show all timer flag
	public boolean timerRunning = false;
	
	// Set once the intro delay is over, cleared after the board has slid out
	public boolean finished = false;
	
	// 0 = blank
	// 1 = number
	// 2 = special 
	public int[] cellTypes = new int[6];
	public int[] cellValues = new int[6];
	
	// Kurzor
	public int cursor = -1;
	
	// Pozice jednotlivích kariet
	private int[] cellX = new int[6];
	private int[] cellY = new int[6];
	
	// Reveal step of each card (0 = back, 2 = face shown)
	private int[] hitCounts = new int[6];
	
	// Set once the selected card has been fully revealed
	private boolean overflow = false;
	
	// Which cards are revealed
	public boolean[] revealed = new boolean[6];
	
	/**
	 * Plochy jednotlivích kariet
	 */
	private Rect[] cellBounds = new Rect[6];
	
	// Príprava hracích kariet.
	public final void layoutCells()
	{
		// Cards are laid out as a 3x2 grid: indices 0-2 are the top row and 3-5 the bottom row,
		// left to right. moveCursor relies on this numbering.
		int startX = Screen.width >> 1;
		// Column pitch is one card width plus an eighth, e.g. width 80 gives 80 + 10 = 90.
		int colSpacing = GameCore.bonusSprite.getWidth() + (GameCore.bonusSprite.getWidth() >> 3);
		// Malé, velké obrazovky
		if (Screen.width < 480 || Screen.height < 800)
		{
			// Only screens smaller than 480x800 are adjusted. Those at least 360x640, or at least
			// 240x320 but under 320x480, pull the grid left and tighten the columns by width/32
			// (80 gives 2).
			if (Screen.width >= (320+40) && Screen.height >= (480+160))
			{
				startX -= GameCore.bonusSprite.getWidth() >> 5;
				colSpacing -= GameCore.bonusSprite.getWidth() >> 5;
			}
			else if ((Screen.width < 320 || Screen.height < 480) && Screen.width >= 240 && Screen.height >= 320)
			{
				startX -= GameCore.bonusSprite.getWidth() >> 5;
				colSpacing -= GameCore.bonusSprite.getWidth() >> 5;
			}
		}
		
		cellX[0] = startX - colSpacing;
		cellX[1] = startX;
		cellX[2] = startX + colSpacing;
		
		cellX[3] = cellX[0];
		cellX[4] = cellX[1];
		cellX[5] = cellX[2];
		
		// Both rows hang off boardTop plus half the bottom bar. With card height 96 the top row
		// centre is 96/4 - 96 = -72 from there and the bottom row is 24 + 12 = +36, so the rows
		// are 108 apart.
		cellY[0] = GameCore.reelStart + (GameCore.bgImage.getHeight() >> 1)
			- GameCore.bonusSprite.getHeight() + (GameCore.bonusSprite.getHeight() >> 2);
		cellY[1] = cellY[0];
		cellY[2] = cellY[0];
		
		cellY[3] = GameCore.reelStart + (GameCore.bgImage.getHeight() >> 1)
			+ (GameCore.bonusSprite.getHeight() >> 2) + (GameCore.bonusSprite.getHeight() >> 3);
		cellY[4] = cellY[3];
		cellY[5] = cellY[3];
		
	
			if (!GameCore.wideScreen) {
				// Without centering, every card is shifted down by half the space left after the
				// panel and softkey bar.
				int yo = (Screen.height - (GameCore.panelImage.getHeight() + GameCore.messageBox.height) ) >> 1;
				for (int i = 0; i < 6; i++) cellY[i] += yo;
			}
	
		// Bounds are stored as top-left corner plus size, derived from each card's centre.
		for (int i = 0; i < 6; i++)
			cellBounds[i] = new Rect(cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
				cellY[i] - (GameCore.bonusSprite.getHeight() >> 1),
				GameCore.bonusSprite.getWidth(),
				GameCore.bonusSprite.getHeight());
				
		// Zmaž vytbavenie
		for (int i = 0; i < 6; i++)
		{
			cellTypes[i] = -1;
			cellValues[i] = -1;
			revealed[i] = false;
		}
		
		// Reset kurzor na prvú kartu
		cursor = -1;
		cursor = 0;
		for (int i = 0; i < 6; i++)
			hitCounts[i] = 0;
		
		overflow = false;
	}
	
	public final void generateCells()
	{
		// Zmaž vytbavenie
		for (int i = 0; i < 6; i++)
		{
			cellTypes[i] = -1;
			cellValues[i] = -1;
			revealed[i] = false;
			hitCounts[i] = 0;
		}
		overflow = false;
		
		int blankCells = 0;
		int scoreCells = 0;
		int specialCells = 0;
		
		// The quotas allow 1 blank, 4 score and 2 special cards, 7 slots for 6 cards. While
		// filling any card some type still has room, so redrawing the type until one fits can end.
		for (int i = 0; i < 6; i++)
		{
			boolean finding = true;
			do
			{
				// Vygeneruj nový typ
				finding = true;
				cellTypes[i] = RandomUtil.nextNonNegative(3);
				if (cellTypes[i] == 2)
				{
					// Len maxSpecialCells špeciálnych kariet
					if (specialCells < maxSpecialCells)
					{
						specialCells += 1;
					
						// Vygeneruj a skontroluj hodnotu
						int idx = RandomUtil.nextNonNegative(specialValues.length);
						cellValues[i] = specialValues[idx];
					
						// There are two special values and at most two special cards, so a second
						// special is rerolled until it differs from the first.
						for (int n = 0; n < i; n++)
						{
							if (cellTypes[n] == 2 && cellValues[n] == cellValues[i])
							{
								do
								{
									idx = RandomUtil.nextNonNegative(specialValues.length);
									cellValues[i] = specialValues[idx];
					
								} while (cellValues[n] == cellValues[i]);
							}
						}
					}
					else
						finding = false;
				}
				else if (cellTypes[i] == 1)
				{
					// Len maxScoreCells kariet s bodmi
					if (scoreCells < maxScoreCells)
					{
						scoreCells += 1;
					
						// Vygeneruj a skontroluj hodnotu
						int idx = RandomUtil.nextNonNegative(scoreValues.length);
						cellValues[i] = scoreValues[idx];
						
						// The double multiplier is narrowed back to int by the compound
						// assignment. Levels under 50 keep the base values, 50-99 use x1.5 (300
						// becomes 450), 100-499 use x2 and 500 and up use x4 (800 becomes 3200).
						if (GameCore.slotMachine.betPerLine >= 50)
						{
							if (GameCore.slotMachine.betPerLine < 100)
								cellValues[i] *= scoreMultipliers[1];
							else if (GameCore.slotMachine.betPerLine < 500)
								cellValues[i] *= scoreMultipliers[2];
							else
								cellValues[i] *= scoreMultipliers[3];
						}
					
						for (int n = 0; n < i; n++)
						{
							// A duplicate is rerolled using the same level multiplier, and then all
							// earlier cards are checked again.
							if (cellTypes[n] == 1 && cellValues[n] == cellValues[i])
							{
								do
								{
									idx = RandomUtil.nextNonNegative(scoreValues.length);
									cellValues[i] = scoreValues[idx];
									
									if (GameCore.slotMachine.betPerLine >= 50)
									{
										if (GameCore.slotMachine.betPerLine < 100)
											cellValues[i] *= scoreMultipliers[1];
										else if (GameCore.slotMachine.betPerLine < 500)
											cellValues[i] *= scoreMultipliers[2];
										else
											cellValues[i] *= scoreMultipliers[3];
									}
									
								} while (cellValues[n] == cellValues[i]);
								n = -1;
							}
						}
					}
					else
						finding = false;
				}
				else if (cellTypes[i] == 0)
				{
					// Len maxBlankCells prázdnych kariet
					if (blankCells < maxBlankCells)
					{
						blankCells += 1;
					}
					else
						finding = false;
				}
				
			} while (finding == false);
		}
		
		// Reset kurzor na prvú kartu
		cursor = -1;
		cursor = 0;

		// Začni zobrazenie kariet
		GameCore.slotMachine.state = 2;
		GameCore.slotMachine.substate = 6;

		phase = -1;
		stateTimer = 100;
		
		GameCore.slotMachine.payTableReady = false;
		GameCore.slotMachine.betLit = false;
		GameCore.slotMachine.nudgeLeftLit = false;
		GameCore.slotMachine.nudgeRightLit = false;
		GameCore.slotMachine.collectLit = false;
		GameCore.slotMachine.gambleHighLit = false;
		GameCore.slotMachine.gambleLowLit = false;
		GameCore.slotMachine.jackpotShown = false;
		GameCore.slotMachine.inputEnabled = false;
	}
	
	/**
	 * Update nad kartami.
	 */
	public final void update(long delta)
	{
		if (!active)
			return;	
		
		else if (phase == -1)
		{
			if (!finished)
			{				
				// The long delta is narrowed to int by the compound assignment.
				stateTimer -= delta;
				if (stateTimer <= 0)
				{					
					phase = 0;
					
					finished = true;
					
					// When the intro delay runs out, the board waits for a pick and signals
					// roundDone once.
					GameCore.pendingEnd = true;
					
				}
			}
		}
		else if (phase == 0)
		{			
			if (finished)
				GameCore.pendingBonusOff = true;
		}
		
		else if (phase == 1)
		{
			// Odpočet do zobrazenia všetkých kariet
			if (finished && timerRunning)
			{
				stateTimer -= delta;
				if (stateTimer <= 0)
				{
					phase = 2;
					// After the pick, all cards are shown for 1500 units, then flipped back during
					// 250 units.
					stateTimer = 1500;
				}
			}
			
			// Odkrývaj kartu pod kurzorom
			for (int i = 0; i < 6; i++)
			{
				if (cursor == i)
				{
					// The card under the cursor takes one step per update: first revealed, then
					// hitCounts 1, then 2, then overflow. Its face therefore shows on the third
					// update after reveal.
					if (revealed[i] == false)
					{
						revealed[i] = true;
					}
					else
					{
						// Zvýšiť kroky 1 - 2, 2 je koniec
						if (hitCounts[i] < 2)
						{
							hitCounts[i] += 1;
							
							if (hitCounts[i] > 2)
								hitCounts[i] = 2;
						}
						else if (overflow == false)
						{
							overflow = true;
						}
					}
				}
			}
		}
		
		else if (phase == 2)
		{
			if (finished && timerRunning)
			{
				stateTimer -= delta;
				if (stateTimer <= 0)
				{
					phase = 3;
					stateTimer = 250;
				}
			}
			
			// Every card follows the same reveal steps as the picked card, one step per update.
			for (int i = 0; i < 6; i++)
			{
				if (revealed[i] == false)
				{
					revealed[i] = true;
				}
				else
				{
					// Zvýšiť kroky 1 - 2, 2 je koniec
					if (hitCounts[i] < 2)
					{
						hitCounts[i] += 1;
							
						if (hitCounts[i] > 2)
							hitCounts[i] = 2;
					}
				}
			}
		}
		
		else if (phase == 3)
		{
			if (finished && timerRunning)
			{
				stateTimer -= delta;
				if (stateTimer <= 0)
				{
					timerRunning = false;
					phase = 4;
				}
			}
			
			// Cards step back 2, 1, 0 one per update, so all show their backs well before the 250
			// units end.
			for (int i = 0; i < 6; i++)
			{
				if (hitCounts[i] > 0)
				{
					// Zníží kroky 2 - 1 - 0, späť na rub
					hitCounts[i] -= 1;

					if (hitCounts[i] < 0)
						hitCounts[i] = 0;
				}
			}
		}
		else if (phase == 4)
		{
			if (finished)
			{	
				// Posúvaj dosku, kým nedosiahne cieľovú pozíciu
				if (GameCore.screenOffsetX != GameCore.slideTarget)
				{
					// The board slides toward smaller offsets, and the clamp stops it exactly on
					// the target.
					GameCore.screenOffsetX -= GameCore.slideStep;
					if (GameCore.screenOffsetX < GameCore.slideTarget)
						GameCore.screenOffsetX = GameCore.slideTarget;
					
					// Doska je na mieste, ukonči kolo
					if (GameCore.screenOffsetX == GameCore.slideTarget)
					{
						// Clearing active stops all further updates. A positive win goes to
						// payout, otherwise the round is closed right away.
						finished = false;
						active = false;
						GameCore.slotMachine.revealDone = true;
						if (GameCore.slotMachine.winAmount > 0)
							GameCore.slotMachine.startCoinMove();
						else
							endRound();
						GameCore.pendingSlide = true;
					}
				}
			}
		}
	}
	
	/**
	 * Ukončenie spinu, ak vsetko vyhasinalo - reset hry.
	 */
	public static void endRound()
	{		
		// Pending bets are settled first. An empty balance with no win resets the game, and any
		// other case advances.
		if (GameCore.slotMachine.bonusActive || GameCore.slotMachine.bonusLevel > 0)
		{
			GameCore.slotMachine.stopAfterWin = true;
			GameCore.slotMachine.retryPending = false;
			GameCore.slotMachine.betEnabled = false;
			GameCore.slotMachine.startBonus();
		}
		else if ((GameCore.slotMachine.credit+GameCore.slotMachine.winAmount) <= 0)
		{
			GameCore.slotMachine.displayedWin = 0;
			GameCore.slotMachine.displayedCredit = 0;
			GameCore.slotMachine.betEnabled = false;
			
			GameCore.startRoundDelay();
		}
		else
		{
			GameCore.slotMachine.reset(true);
		}
	}
	
	/**
	 * Vykreslovanie kariet a výherných hodnôt bodov.
	 */
	public final void paint(Graphics g)
	{
		GameCore.drawMessage(g, GameCore.statusLabel, true);
		
		// Čakajúce karty rubom
		if (phase == 0)
		{
			for (int i = 0; i < 6; i++)
			{
				GameCore.bonusSprite.setFrame(1);
				GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
					cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
				GameCore.bonusSprite.paint(g);
				
				if (cursor == i)
					GameCore.drawSpriteButton(g, GameCore.screenOffsetX + cellX[i], cellY[i], GameCore.bonusSprite);
			}
		}
		
		// Odkrývanie kariet
		else if (phase == 1)
		{
			// Podkladové casti
			for (int i = 0; i < 6; i++)
			{
				// Karta mimo kurzoru alebo ešte neodkrytá sa kreslí rubom
				if (cursor != i || revealed[i] == false || hitCounts[i] == 0)
				{
					GameCore.bonusSprite.setFrame(1);
					GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
						cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
					GameCore.bonusSprite.paint(g);
				}
				else if (hitCounts[i] == 1)
				{
					// Podklad zadnej časti
					GameCore.bonusSprite.setFrame(0);
					GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
						cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
					GameCore.bonusSprite.paint(g);
				}
				else if (hitCounts[i] == 2)
				{
					// Podklad zadnej časti
					GameCore.bonusSprite.setFrame(0);
					GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
						cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
					GameCore.bonusSprite.paint(g);
					
					// Zvýraznenie vybranej karty
					g.drawImage(GameCore.bonusFlash, GameCore.screenOffsetX + cellX[i], cellY[i], Graphics.VCENTER | Graphics.HCENTER);
					
					// Obrázok podľa typu karty
					if (cellTypes[i] == 1)
						GameCore.bonusSprite.setFrame(2);
					else if (cellTypes[i] == 2)
					{
						if (cellValues[i] == 3)
							GameCore.bonusSprite.setFrame(3);
						else
							GameCore.bonusSprite.setFrame(4);
					}
					else
						GameCore.bonusSprite.setFrame(5);

					GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
						cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
						
					GameCore.bonusSprite.paint(g);
					
					// Vypiš hodnotu
					if (cellTypes[i] == 1)
						GameCore.fontSmall.drawChars(g, (cellValues[i] + "").toCharArray(), GameCore.screenOffsetX + cellX[i], cellY[i] - (GameCore.fontSmall.getHeight() >> 1),
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		
		// Show all; in the slide out (4) the cards, turned back by 3, go with the board
		else if (phase == 2 || phase == 3 || phase == 4)
		{
			// Miesto rubu karty, v rube alebo karty s informaciou
			for (int i = 0; i < 6; i++)
			{
				if (revealed[i] == false)
				{
					boolean drawBack = true;
					if (cursor == i)
						drawBack = false;
					
					if (drawBack)
					{
						GameCore.bonusSprite.setFrame(1);
						GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
							cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
						GameCore.bonusSprite.paint(g);
					}
				}
				else if (hitCounts[i] == 0)
				{
					GameCore.bonusSprite.setFrame(1);
					GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
						cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
					GameCore.bonusSprite.paint(g);
				}
				else if (hitCounts[i] == 1)
				{
					GameCore.bonusSprite.setFrame(0);
					GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
						cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
					GameCore.bonusSprite.paint(g);
				}
				else if (hitCounts[i] == 2)
				{
					GameCore.bonusSprite.setFrame(0);
					GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
						cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
					GameCore.bonusSprite.paint(g);
					
					if (cursor == i)
						g.drawImage(GameCore.bonusFlash, GameCore.screenOffsetX + cellX[i], cellY[i], Graphics.VCENTER | Graphics.HCENTER);
					
					// Obrázok podľa typu karty
					if (cellTypes[i] == 1)
						GameCore.bonusSprite.setFrame(2);
					else if (cellTypes[i] == 2)
					{
						if (cellValues[i] == 3)
							GameCore.bonusSprite.setFrame(3);
						else
							GameCore.bonusSprite.setFrame(4);
					}
					else if (cellTypes[i] == 0)
						GameCore.bonusSprite.setFrame(5);
					else
						GameCore.bonusSprite.setFrame(2);

					GameCore.bonusSprite.setPosition(GameCore.screenOffsetX + cellX[i] - (GameCore.bonusSprite.getWidth() >> 1),
						cellY[i] - (GameCore.bonusSprite.getHeight() >> 1));
						
					GameCore.bonusSprite.paint(g);
					
					// Vypiš hodnotu
					if (cellTypes[i] == 1)
						GameCore.fontSmall.drawChars(g, (cellValues[i] + "").toCharArray(), GameCore.screenOffsetX + cellX[i], cellY[i] - (GameCore.fontSmall.getHeight() >> 1),
							Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
	}

	// Pohyb kurzorom, ak je možný
	public final void moveCursor(int action)
	{
		// Hore
		if (action == 0)
		{
			if (cursor > 2)
			{
				cursor -= 3;
				
				if (cursor < 0)
					cursor = 0;
			}
		}
		// Dole
		else if (action == 1)
		{
			if (cursor < 3)
			{
				cursor += 3;
				
				if (cursor > 5)
					cursor = 5;
			}
		}
		// Vnútorne policko zľava
		else if (action == 2)
		{
			if (cursor != 0 && cursor != 3)
			{
				cursor -= 1;
				
				if (cursor < 0)
					cursor = 0;
			}
		}
		// Vútorne policko sprava
		else if (action == 3)
		{
			if (cursor != 2 && cursor != 5)
			{
				cursor += 1;
				
				if (cursor > 5)
					cursor = 5;
			}
		}
	}

	/** A tap picks the card under it, as fire picks the cursor's card (moved from 025's BonusBoard). */
	public final void handlePress(int x, int y)
	{
		if (!finished) return;
		
		if (phase == 0)
		{
			for (int i = 0; i < 6; ++i)
			{
				// Only the first hit box containing the press is taken. Point cards add to
				// winAmount, while special cards add to bonusLevel and switch on bonusActive. A blank
				// adds nothing.
				if (cellBounds[i].contains(x, y))
				{
					cursor = i;
					
					if (cellTypes[cursor] == 1)
					{
						GameCore.slotMachine.winAmount += cellValues[cursor];
					}
					else if (cellTypes[cursor] == 2)
					{
						GameCore.slotMachine.bonusLevel += cellValues[cursor];
						GameCore.slotMachine.bonusActive = true;
						GameCore.slotMachine.markWinDelay();
					}
					
					phase = 1;
					// Gives the opening animation 1000 ms before phase 2. A later press cuts
					// any remaining wait to 50.
					stateTimer = 1000;
					timerRunning = true;
					break;
				}
			}
		}
		else if (phase == 1 || phase == 2 || phase == 3)
		{
			if (phase == 2 || phase == 3)
			{
				boolean allFlipped = true;
				for (int i = 0; i < 6; ++i)
				{
					if (!revealed[i])
					{
						allFlipped = false;
						break;
					}
				}
				
				// A press skips the wait once everything is revealed, otherwise reveals all cards
				if (allFlipped)
				{
					if (stateTimer > 50) stateTimer = 50;
				}
				else
				{
					for (int i = 0; i < 6; ++i)
					{
						if (!revealed[i])
						{
							revealed[i] = true;
						}
					}
				}
			}
			else
			{
				if (stateTimer > 50) stateTimer = 50;
			}
		}
	}
}
