/*
 * Runs a level of a tile-matching puzzle: in state 0 the remaining tiles fly in and the player
 * removes pairs of free matching tiles, and in state 1 the result is counted up through numbered
 * phases. Each tile is an index into parallel per-tile arrays, and updateFreeTiles recomputes
 * their free flags after each removal, undo or shuffle. update drives the fly-in, tickTimers, the
 * level 0 tutorial script and the scoring phases. Input handlers route to selectTile, undoMove,
 * shuffleTiles, resetLevel and advanceResult, and init resumes a game saved in Storage record 4 or
 * deals a new board.
 */
package sk.minotra.mahjong;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.SlidingSprites;
import sk.minotra.util.KeyInput;
import sk.minotra.ui.Rect;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.EffectPool;
import sk.minotra.text.TextBox;
import sk.minotra.text.BitmapFont;

// Tile arrays use -128 to mark an empty slot or a removed / blocked tile.
public final class GameScreen implements Screen {
    /** The sparks of combos and results. */
    private static final EffectPool particles = new EffectPool();
    private GameCanvas engine;
    private MenuPanel panel;
    private BitmapFont font;
    private BitmapFont smallFont;
    private Image titleImage;
    private Image footerImage;
    private Image leftGround;
    private Image middleGround;
    private Image rightGround;
    private Sprite tileSprite;
    private Sprite tileBaseSprite;
    private Sprite selectSprite;
    private Sprite buttonSprite;
    private Sprite boardLayer;
    /**
     * Three slots for the effect played when a pair is removed. matchPair starts the first
     * inactive one, and the board counts as cleared only once all three are inactive again.
     */
    private SlidingSprites[] effects = new SlidingSprites[3];
    private Rect scoreRegion;
    private Rect timeRegion;
    private Rect messageRegion;
    /**
     * Static, so every createRegions call replaces the box for all instances. drawScore and
     * drawTimer write into these.
     */
    private static TextBox scoreText;
    private static TextBox timeText;
    private static TextBox messageText;
    private Rect line1Region;
    private Rect line2Region;
    private Rect line3Region;
    private Rect line4Region;
    private Rect line5Region;
    private static TextBox line1Text;
    private static TextBox line2Text;
    private static TextBox line3Text;
    private static TextBox line4Text;
    private static TextBox line5Text;
    /**
     * Hit areas of the four bottom button slots from layoutButtons. Index 0 resets the board in
     * the no-free-pair phase and leaves the result screen, 1 is undo or shuffle, and 3 saves and
     * leaves.
     */
    private Rect[] buttonRegions = new Rect[4];
    /**
     * Stack height of each tile. updateFreeTiles treats row + 1 as lying on top, selectTile
     * searches from the highest row down, and computePositions shifts each higher row by the
     * insets.
     */
    private byte[] tileRow;
    /**
     * Horizontal position in half-tile steps, because computePositions multiplies it by half a
     * tile width. Side neighbours are therefore two columns apart.
     */
    private byte[] tileCol;
    /**
     * Vertical position in half-tile steps, multiplied by half a tile height in computePositions.
     */
    private byte[] tileLayer;
    /**
     * Face of each tile. tileKind groups the values into kinds, and paintTiles draws no face for
     * -128.
     */
    private byte[] tileType;
    /**
     * Removed tile indices in removal order. matchPair writes each pair at moveCount and moveCount
     * + 1, so undoMove finds the last pair just below moveCount.
     */
    private int[] pairHistory;
    /**
     * 1 while the tile is on the board, -128 once it has been removed.
     */
    private byte[] tileActive;
    /**
     * Frame of the base sprite. updateFreeTiles sets 1, and locked or visibly blocked tiles get 2.
     * With 0, paintTiles skips the face.
     */
    private byte[] tileFrame;
    /**
     * Resting screen position from computePositions. Hit tests and the fly-in target use it, never
     * the animated position.
     */
    private int[] tileTargetX;
    private int[] tileTargetY;
    /**
     * 1 when the tile can be picked, -128 when it is blocked or locked.
     */
    private byte[] tileFree;
    /**
     * Position drawn now. It differs from the target only during the fly-in.
     */
    private int[] tileX;
    private int[] tileY;
    /**
     * The first animCount entries list the active tiles that fly in, in index order.
     */
    private int[] animIndex;
    /**
     * Paint order from buildTileOrder, padded with -128.
     */
    private int[] tileOrder;
    /**
     * Up to two picked tile indices, with -128 marking an empty slot.
     */
    private int[] selectedTiles;
    /**
     * Holds the kind from tileKind for each selection, not the raw type.
     */
    private byte[] selectedType;
    /**
     * Two tiles that blink as a hint. Each entry is cleared when its tile is picked.
     */
    private int[] hintPair;
    /**
     * Fly-in speed given as a shift: each update moves a tile roughly 2 to this power pixels.
     */
    private int animSpeedShift;
    private int flashDuration;
    /**
     * 0 while playing, 1 on the result screen.
     */
    private int state;
    private int frameCounter;
    /**
     * Updates to wait after completion before the message panel closes.
     */
    private int pendingDelay;
    /**
     * Counts updates during the fly-in so that one more tile starts every third update.
     */
    private int stepCounter;
    private int bonusDelay;
    private int scoreDelay;
    /**
     * -1 means the countdown has not started. It is set to 5 once the panel is fully gone.
     */
    private int introDelay;
    private int warningDelay;
    private int menuX1;
    private int menuX2;
    private int menuX3;
    private int menuY;
    private int boardX;
    /**
     * Best score for this level as read from record 1.
     */
    private int boardY;
    private int savedBest;
    private int pairCount;
    private int score;
    private int comboCount;
    private int bonusCount;
    /**
     * Milliseconds since the current combo began. At 10000 the combo ends.
     */
    private int comboTime;
    private int tileCount;
    /**
     * Target total on the result screen. advanceScoring sets it from score and raises it in each
     * bonus phase, and saveBestScore stores it.
     */
    private int bestScore;
    private int levelIndex;
    /**
     * Highest stack row among active tiles, from computeMaxLayer.
     */
    private int maxRow;
    /**
     * Smaller of the lowest column and the lowest layer. buildTileOrder starts its diagonals here.
     */
    private int minCoord;
    private int minCol;
    private int maxCol;
    private int minLayer;
    private int maxLayer;
    /**
     * Frame of the selection highlight sprite.
     */
    private int flickerPhase;
    /**
     * Number of tiles removed, two per pair. It equals tileCount once the board is cleared.
     */
    private int moveCount;
    private int timeLimitSec;
    /**
     * Milliseconds left on the level clock, counted down by tickTimers.
     */
    private int timeLeft;
    /**
     * Time of the last clock update. It is refreshed after panels and the fly-in so that the gap
     * is not charged to the player.
     */
    private long lastTickMs;
    /**
     * Milliseconds until tickTimers searches for a hint.
     */
    private int hintTimer;
    /**
     * animCount tiles take part in the fly-in, and animTicks of them have started moving.
     */
    private int animCount;
    private int animTicks;
    /**
     * Set when the clock runs out. In this class only advanceScoring reads it, to skip the
     * doubling phase.
     */
    private boolean outOfTime;
    /**
     * True while no free pair exists. Play input then offers only reset and shuffle.
     */
    private boolean matchPhase;
    /**
     * True when not even blocked tiles hold a matching pair. The shuffle button is then hidden and
     * only reset remains.
     */
    private boolean noMoreMatches;
    /**
     * True while a message panel is up. The level clock stops during that time.
     */
    private boolean panelOpen;
    /**
     * Set while undo, shuffle or reset runs, so that play input waits.
     */
    private boolean actionBusy;
    private boolean comboActive;
    private boolean bonusShown;
    private boolean hintActive;
    /**
     * Whether the 1000-point result phase is awarded, as read by loadSkipFlag.
     */
    private boolean bonusAvailable;
    /**
     * selecting, updatingText and resolving are set for the duration of a pick, a text rebuild and
     * a pair removal, and the input handlers check them.
     */
    private boolean selecting;
    private boolean updatingText;
    private boolean resolving;
    /**
     * Marks the board as finished on every level, not only on the tutorial.
     */
    private boolean tutorialDone;
    private boolean paused;
    /**
     * True while tiles fly in. Tiles stay locked, the cursor is frozen and the clock does not run.
     */
    private boolean returningTiles;
    private boolean warningShown;
    /**
     * Lets the ten-second warning fire once. init sets it.
     */
    private boolean warningPending;
    /**
     * True while the result counters climb toward bestScore.
     */
    private boolean bonusAnimating;
    /**
     * Blocks all input until init has finished.
     */
    private boolean loading;
    /**
     * Margins taken off the tile sprite for layout and hit tests. They also shift each higher
     * stack row up and left.
     */
    private int tileInsetX;
    private int tileInsetY;
    private int tileInsetBottom;
    private int stepSize;
    /**
     * Cursor hot spot, used as the pick point for key input.
     */
    private int playerX;
    private int playerY;
    /**
     * Distance from the hot spot to the top-left corner of the cursor sprite.
     */
    private int playerOffsetX;
    private int playerOffsetY;
    /**
     * Cursor sprite frame. It is 1 after a key pick until the key is released.
     */
    private int pointerHeld;
    private Rect textRegion;
    private static TextBox tutorialText;
    /**
     * Current tutorial step and its sub-step on level 0.
     */
    private int tutorialStep;
    private int tutorialSub;
    /**
     * Updates left before tickTutorial advances the script.
     */
    private int tutorialDelay;
    /**
     * Result phase from 0 to 7. advanceScoring moves between phases.
     */
    private int phase;
    private int bonusTotal;
    private String line1Content;
    private String line2Content;
    private String line3Content;
    private String line4Content;
    private String line5Content;
    /**
     * Left and right margin of the two separator lines on the result screen.
     */
    private int separatorInset;
    private int separatorY1;
    private int separatorY2;
    /**
     * Updates until music is retried after a failed start. -1 or 0 means no retry is pending.
     */
    private int idleTimer;


    /**
     * idleTimer starts at -1, so no music retry runs until a play attempt has failed.
     */
    public GameScreen(GameCanvas engine, int levelIndex) {
        this.engine = engine;
        this.levelIndex = levelIndex;
        this.idleTimer = -1;
    }

    /**
     * Per-frame step. It returns at once while the engine is busy, so clocks and animations do not
     * advance. It also returns without a repaint for states other than 0 and 1, and for state 1
     * while paused.
     */
    public final void update(long time) {
        if (this.engine.isBusy()) {
            return;
        }
        // retry starting the music a while after a failed attempt
        if (!this.engine.isBusy() && this.idleTimer > 0) {
            // After a failure idleTimer is 20, so the retry happens 20 updates later. A new
            // failure sets it again, so attempts repeat until one succeeds.
            this.idleTimer--;
            if (this.idleTimer == 0) {
                GameCanvas.sound.stopAll();
                switch (this.state) {
                case 0:
                    if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
                        this.idleTimer = 20;
                    }
                    break;
                case 1:
                    if (!GameCanvas.sound.play(Keys.RESULT_MUSIC, -1)) {
                        this.idleTimer = 20;
                    }
                    break;
                default:
                    break;
                }
            }
        }
        switch (this.state) {
        case 0:
            this.frameCounter++;
            // The panel needs updates only while it opens or closes.
            if (this.panel.visible && (this.panel.opening || this.panel.closing)) {
                this.panel.update();
            }

            // The cursor is frozen during the fly-in, after the board is finished, and while no
            // free pair exists.
            if (!this.returningTiles && !this.tutorialDone && !this.matchPhase) {
                if (KeyInput.isAction(3) && !KeyInput.isAction(4)) {
                    // Horizontal movement wraps around. For example, with a 48 px cursor sprite, a
                    // 240 px screen and a step of 4, moving left from x 7 or less jumps to 264,
                    // and moving right from 263 or more jumps to 6.
                    if (this.playerX > (this.boardLayer.getWidth() >> 4) + this.stepSize) {
                        this.playerX -= this.stepSize;
                    } else {
                        this.playerX = GameCanvas.width + (this.boardLayer.getWidth() >> 1);
                    }
                } else if (KeyInput.isAction(4) && !KeyInput.isAction(3)) {
                    if (this.playerX < GameCanvas.width + (this.boardLayer.getWidth() >> 1) + (this.boardLayer.getWidth() >> 4) - this.stepSize) {
                        this.playerX += this.stepSize;
                    } else {
                        this.playerX = this.boardLayer.getWidth() >> 3;
                    }
                }

                // Vertical movement is clamped instead of wrapped. The top limit lies below the
                // tutorial panel on level 0 and below a band as tall as footerImage elsewhere, and
                // the bottom limit keeps the cursor above the footer.
                if (KeyInput.isAction(1) && !KeyInput.isAction(2)) {
                    if (this.levelIndex == 0) {
                        if (this.playerY > this.panel.getY() + this.panel.getHeight() + (this.boardLayer.getHeight() >> 2) + this.stepSize) {
                            this.playerY -= this.stepSize;
                        } else {
                            this.playerY = this.panel.getY() + this.panel.getHeight() + (this.boardLayer.getHeight() >> 2);
                        }
                    } else if (this.playerY > this.footerImage.getHeight() + (this.boardLayer.getHeight() >> 1) + this.stepSize) {
                        this.playerY -= this.stepSize;
                    } else {
                        this.playerY = this.footerImage.getHeight() + (this.boardLayer.getHeight() >> 1);
                    }
                } else if (KeyInput.isAction(2) && !KeyInput.isAction(1)) {
                    if (this.playerY < GameCanvas.height - (this.footerImage.getHeight() + (this.boardLayer.getHeight() >> 1) + this.stepSize)) {
                        this.playerY += this.stepSize;
                    } else {
                        this.playerY = GameCanvas.height - (this.footerImage.getHeight() + (this.boardLayer.getHeight() >> 1));
                    }
                }
            }

            // Fly-in: the tiles listed in animIndex start one after another and each glides to its
            // target. The clock does not run now, because the timer branch below is skipped.
            if (this.returningTiles) {
                if (this.animCount > 0) {
                    // Only the first animTicks listed tiles move, so tiles set off in index order,
                    // one every third update.
                    for (int i = 0; i < this.animTicks; i++) {
                        if (this.tileX[this.animIndex[i]] != this.tileTargetX[this.animIndex[i]] || this.tileY[this.animIndex[i]] != this.tileTargetY[this.animIndex[i]]) {
                            int tile = this.animIndex[i];
                            int shift = this.animSpeedShift;
                            int dx = this.tileTargetX[tile] - this.tileX[tile];
                            int dy = this.tileTargetY[tile] - this.tileY[tile];
                            int stepX = 0;
                            int stepY = 0;
                            int absX = this.tileTargetX[tile] - this.tileX[tile];
                            if (absX < 0) {
                                absX = -absX;
                            }

                            int absY = this.tileTargetY[tile] - this.tileY[tile];
                            if (absY < 0) {
                                absY = -absY;
                            }

                            // approximate distance without a square root
                            int distance = absX + absY - ((absX > absY ? absY : absX) >> 1);
                            // distance is 0 only when the tile already sits on its target, so this
                            // guard keeps the division defined.
                            if (this.tileX[tile] != this.tileTargetX[tile] || this.tileY[tile] != this.tileTargetY[tile]) {
                                // Example: dx -100 and dy -60 give distance 100 + 60 - 30 = 130.
                                // With shift 4 the step is -1600/130 = -12 by -960/130 = -7, about
                                // 14 px along the line. Each step is about 2^shift pixels whatever
                                // the distance.
                                stepX = (dx << shift) / distance;
                                stepY = (dy << shift) / distance;
                            }

                            this.tileX[tile] += stepX;
                            this.tileY[tile] += stepY;
                            // Snaps to the target when the remaining offset on both axes is no
                            // larger than the step, so the last move does not overshoot.
                            if (Math.abs(dx) <= Math.abs(stepX) && Math.abs(dy) <= Math.abs(stepY)) {
                                this.tileX[tile] = this.tileTargetX[tile];
                                this.tileY[tile] = this.tileTargetY[tile];
                            }
                        }
                    }
                }

                // The arrival check runs once every listed tile has started. With no active tiles,
                // animCount is 0 and the fly-in ends at once.
                if (this.animTicks >= this.animCount) {
                    boolean arrived = true;

                    for (int i = 0; i < this.animCount; i++) {
                        if (this.tileX[this.animIndex[i]] != this.tileTargetX[this.animIndex[i]] || this.tileY[this.animIndex[i]] != this.tileTargetY[this.animIndex[i]]) {
                            arrived = false;
                            break;
                        }
                    }

                    // Matches finishReturning: unlock the tiles, move the clock reference to now
                    // so the animation time is not charged, restart the hint wait, and check for a
                    // free pair.
                    if (arrived) {
                        this.updateFreeTiles();
                        this.lastTickMs = System.currentTimeMillis();
                        if (this.levelIndex > 0 && GameSettings.hintsEnabled) {
                            this.hintTimer = 30000;
                        }

                        if (this.levelIndex > 0) {
                            this.refreshHint();
                        }

                        this.returningTiles = false;
                    }
                } else {
                    // stepCounter % 3 paces the start of each tile.
                    this.stepCounter++;
                    if (this.stepCounter % 3 == 0) {
                        this.animTicks++;
                    }
                }
            } else {
                if (this.levelIndex == 0) {
                    // Level 0 runs a scripted tutorial. Only the sub-steps listed here advance on
                    // their own; the others wait for input or for matchPair.
                    switch (this.tutorialStep) {
                    case 0:
                        switch (this.tutorialSub) {
                        case 0:
                        case 1:
                        case 2:
                            // Sub-steps 0 to 2 of step 0 show a text for 240 updates and then move
                            // on.
                            this.tickTutorial();
                            break;
                        default:
                            break;
                        }
                        break;
                    case 1:
                        switch (this.tutorialSub) {
                        case 0:
                        case 1:
                            this.tickTutorial();
                            break;
                        case 2:
                            // In step 1 sub-step 2 the clock and combo timer run, because this
                            // part teaches them. Once 12 tiles are gone, tickTutorial counts down
                            // and then advances.
                            this.tickTimers();
                            if (this.moveCount == 12) {
                                this.tickTutorial();
                            }
                            break;
                        case 3:
                            if (this.moveCount == 12) {
                                this.tickTutorial();
                            }
                            break;
                        default:
                            break;
                        }
                        break;
                    case 4:
                        switch (this.tutorialSub) {
                        case 0:
                            break;
                        default:
                            // Tutorial finished: wait pendingDelay updates, close the panel, then
                            // wait 5 more updates once it is fully gone before level 1 starts.
                            if (this.tutorialDone) {
                                if (this.introDelay < 0) {
                                    if (this.pendingDelay > 0) {
                                        this.pendingDelay--;
                                    } else {
                                        this.dismissHint();
                                    }
                                }

                                if (!this.panel.opened && !this.panel.opening && !this.panel.closing && !this.panel.visible) {
                                    if (this.introDelay < 0) {
                                        this.introDelay = 5;
                                    }

                                    if (this.introDelay > 0) {
                                        this.introDelay--;
                                    } else {
                                        // tutorial finished: continue with the first real level
                                        this.bestScore = this.score;
                                        // Only a score above the stored best is written.
                                        if (this.bestScore > this.savedBest) {
                                            this.saveBestScore();
                                        }

                                        this.unlockNextLevel();
                                        // Record 7 holds tutorial progress. It is reset so that
                                        // the next launch does not resume the tutorial.
                                        Storage.open(7);
                                        Storage.records[7].reset();
                                        Storage.close(7);
                                        System.out.println("SAVED TUTORIAL DELETED");
                                        // Rebuilds for level 1 in the same order as init: tile
                                        // count, arrays, coordinates, stored values, regions,
                                        // bounds, positions, a new deal, texts, effects, paint
                                        // order and fly-in. The tile insets and button layout from
                                        // init are kept.
                                        this.levelIndex = 1;
                                        this.tileCount = LevelTable.getTileCount(this.levelIndex);
                                        this.resetTiles();
                                        this.state = 0;
                                        this.loadLevel();
                                        this.loadBestScore();
                                        this.loadSkipFlag();
                                        this.createRegions();
                                        this.computeBounds();
                                        this.computeMaxLayer();
                                        this.computePositions();
                                        this.newGame();
                                        this.drawScore();
                                        this.drawTimer();
                                        this.createMessageText();
                                        this.layoutMessage();

                                        for (int i = 0; i < this.effects.length; i++) {
                                            this.effects[i] = new SlidingSprites();
                                        }

                                        this.resetCounters();
                                        this.paused = false;
                                        this.actionBusy = false;
                                        this.frameCounter = 0;
                                        // introDelay goes back to -1 so that the next completion
                                        // starts its countdown fresh.
                                        this.introDelay = -1;
                                        this.buildTileOrder();
                                        this.startReturning();
                                    }
                                }
                            }
                            break;
                        }
                        break;
                    default:
                        break;
                    }
                } else if (!this.tutorialDone) {
                    // The clock runs only while play is possible: not paused, not in the
                    // no-free-pair phase, and with no message panel up.
                    if (!this.paused && !this.matchPhase && !this.panelOpen) {
                        this.tickTimers();
                    }

                    // Bonus and warning messages stay for bonusDelay or warningDelay updates (20
                    // and 80 as set elsewhere in this class) and then close their panel.
                    if (this.bonusShown) {
                        if (this.bonusDelay > 0) {
                            this.bonusDelay--;
                        } else {
                            this.endAnim();
                            this.bonusShown = false;
                        }
                    }

                    if (this.warningShown) {
                        if (this.warningDelay > 0) {
                            this.warningDelay--;
                        } else {
                            this.endAnim();
                            this.warningShown = false;
                        }
                    }

                    // Completion waits until all removal effects have finished, so the last pair's
                    // effect is seen. moveCount rises by 2 per pair, so it equals tileCount only
                    // when every tile is gone.
                    if (!this.effects[0].active && !this.effects[1].active && !this.effects[2].active) {
                        if (this.moveCount == this.tileCount) {
                            // all tiles cleared
                            this.tutorialDone = true;
                            // tutorialDone is set first so that layoutMessage picks one of the
                            // completion texts. It also stops further clock updates and play
                            // input.
                            this.pendingDelay = 240;
                            this.clearWarning();
                            this.clearBonus();
                            this.layoutMessage();
                            this.stopAnim();
                            // Particle speeds scale with screen height: on a 320 px screen
                            // minSpeed is 3 and speedRange is 2. Both are at least 1.
                            int minSpeed = GameCanvas.height / 106 < 1 ? 1 : GameCanvas.height / 106;
                            int speedRange = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
                            spawnParticles(GameCanvas.width >> 1, this.panel.getCenterY(), 50, 50, 5, 25, minSpeed, speedRange, Config.COMBO_PARTICLE_COLOR, 40);
                            // The best score and the bonus flag are read again now, so the flag
                            // written by any shuffle during play applies to scoring.
                            this.loadBestScore();
                            this.loadSkipFlag();
                            this.layoutStats();
                            this.layoutButtons();
                            // Saving with tutorialDone set makes a resumed game go to the result
                            // screen after its fly-in, through the branch below.
                            this.saveGame();
                            if (this.levelIndex == 0) {
                                this.saveTutorialState();
                            }

                            this.bonusAnimating = false;
                            // scoreDelay is the pause before the first automatic result phase.
                            this.scoreDelay = 40;
                        }
                    }
                } else {
                    // After completion the panel closes once pendingDelay runs out. 5 updates
                    // after it is gone, the result screen starts with its music.
                    if (this.introDelay < 0) {
                        if (this.pendingDelay > 0) {
                            this.pendingDelay--;
                        } else {
                            this.endAnim();
                        }
                    }

                    if (!this.panel.opened && !this.panel.opening && !this.panel.closing && !this.panel.visible) {
                        if (this.introDelay < 0) {
                            this.introDelay = 5;
                        }

                        if (this.introDelay > 0) {
                            this.introDelay--;
                        } else {
                            particles.clear();
                            this.state = 1;
                            if (!this.engine.isBusy()) {
                                GameCanvas.sound.stopAll();
                                if (!GameCanvas.sound.play(Keys.RESULT_MUSIC, -1)) {
                                    this.idleTimer = 20;
                                }
                            }
                        }
                    }
                }

                // Removal effects advance every update until they report inactive.
                for (int i = 0; i < this.effects.length; i++) {
                    if (this.effects[i].active) {
                        this.effects[i].update();
                    }
                }

                // The selection highlight advances every other update and wraps at
                // Config.CURSOR_FRAMES.
                if (this.frameCounter % 2 == 0) {
                    this.flickerPhase = (this.flickerPhase + 1) % Config.CURSOR_FRAMES;
                }
            }

            // Particles also keep moving during the fly-in.
            particles.update();
            break;
        case 1:
            // A paused result screen neither counts nor repaints.
            if (this.paused) {
                return;
            }

            this.frameCounter++;
            // Counting is held while a pick or a text update is in progress.
            if (this.bonusAnimating && !this.selecting && !this.updatingText) {
                // count the displayed total up towards the final score
                if (this.bonusTotal < this.bestScore) {
                    switch (this.phase) {
                    case 2:
                        this.score += 11;
                        this.bonusTotal += 11;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        this.bonusTotal += 11;
                        break;
                    default:
                        break;
                    }
                } else {
                    // Case 2 falls through into the shared assignment, so phase 2 sets both score
                    // and bonusTotal.
                    switch (this.phase) {
                    case 2:
                        this.score = this.bestScore;
                    case 3:
                    case 4:
                    case 5:
                        this.bonusTotal = this.bestScore;
                        break;
                    default:
                        break;
                    }

                    this.bonusAnimating = false;
                }

                this.updateStats();
            } else if (this.phase != 7) {
                if (this.scoreDelay > 0) {
                    this.scoreDelay--;
                } else {
                    this.scoreDelay = 40;
                    this.advanceScoring();
                }
            }

            // Particles exist here only after the bursts of phases 6 and 7.
            if (this.phase == 6 || this.phase == 7) {
                particles.update();
            }
            break;
        default:
            return;
        }

        this.engine.repaint();
    }

    /**
     * Draws the frame for the current state. Each text draw sits in its own try block, so one
     * failure is printed and the rest of the frame is still painted.
     */
    public final void paint2(Graphics g) {
        switch (this.state) {
        case 0:
            this.paintBackground(g);
            // 16777215 is white (0xFFFFFF) in MIDP colour values. It fills a band as tall as
            // footerImage at the top, behind the score and clock.
            g.setColor(16777215);
            g.fillRect(0, 0, GameCanvas.width, this.footerImage.getHeight());
            if (this.levelIndex == 0) {
                switch (this.tutorialStep) {
                case 1:
                    switch (this.tutorialSub) {
                    case 1:
                        try {
                            scoreText.draw(g, this.scoreRegion, 20);
                        } catch (Exception e) {
                            System.out.println("error: " + e);
                        }

                        // the timer blinks while the tutorial explains it
                        if (this.frameCounter % 20 < 10 || this.tutorialDone || this.returningTiles) {
                            try {
                                timeText.draw(g, this.timeRegion, 20);
                            } catch (Exception e) {
                                System.out.println("error: " + e);
                            }
                        }
                        break;
                    default:
                        try {
                            scoreText.draw(g, this.scoreRegion, 20);
                        } catch (Exception e) {
                            System.out.println("error: " + e);
                        }

                        try {
                            timeText.draw(g, this.timeRegion, 20);
                        } catch (Exception e) {
                            System.out.println("error: " + e);
                        }
                    }
                    break;
                default:
                    try {
                        scoreText.draw(g, this.scoreRegion, 20);
                    } catch (Exception e) {
                        System.out.println("error: " + e);
                    }

                    try {
                        timeText.draw(g, this.timeRegion, 20);
                    } catch (Exception e) {
                        System.out.println("error: " + e);
                    }
                }
            } else {
                try {
                    scoreText.draw(g, this.scoreRegion, 20);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }

                try {
                    timeText.draw(g, this.timeRegion, 20);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }

            // Paint order: buttons, then tiles with their effects, then the cursor, particles, and
            // the panel on top.
            this.paintButtons(g);
            this.paintTiles(g);
            // The cursor frame follows pointerHeld, and the sprite's top-left is placed so that
            // the hot spot lands on playerX, playerY.
            this.boardLayer.setFrame(this.pointerHeld);
            this.boardLayer.setPosition(this.playerX - this.playerOffsetX, this.playerY - this.playerOffsetY);
            this.boardLayer.paint(g);
            particles.render(g);
            if (this.panel.visible) {
                this.panel.paint(g);
                if (this.panel.opened) {
                    if (this.levelIndex == 0) {
                        try {
                            // The scroll is minus half the spare height. A 60 px region holding 40
                            // px of text gives -10, which centres the block vertically.
                            tutorialText.setScroll(-(this.textRegion.height - tutorialText.getHeight() >> 1));
                            tutorialText.draw(g, this.textRegion, 17);
                        } catch (Exception e) {
                            System.out.println("error: " + e);
                        }
                    } else {
                        try {
                            messageText.draw(g, this.messageRegion, 17);
                        } catch (Exception e) {
                            System.out.println("error: " + e);
                        }
                    }
                }
            }
            break;
        case 1:
            this.paintBackground(g);
            g.setColor(Config.LINE_COLOR);
            g.drawLine(this.separatorInset, this.separatorY1, GameCanvas.width - this.separatorInset, this.separatorY1);
            g.drawLine(this.separatorInset, this.separatorY2, GameCanvas.width - this.separatorInset, this.separatorY2);
            this.paintButtons(g);
            particles.render(g);

            try {
                line1Text.draw(g, this.line1Region, 17);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }

            try {
                line2Text.draw(g, this.line2Region, 17);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }

            if (this.frameCounter % 20 < 10) {
                try {
                    line3Text.draw(g, this.line3Region, 17);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }

            try {
                line4Text.draw(g, this.line4Region, 17);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }

            try {
                line5Text.draw(g, this.line5Region, 17);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            break;
        default:
            break;
        }
    }

    /**
     * In MIDP Graphics, anchor 20 is TOP|LEFT and 36 is BOTTOM|LEFT, so the footer image sits on
     * the bottom edge.
     */
    private void paintBackground(Graphics g) {
        switch (this.state) {
        case 0:
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            g.drawImage(this.titleImage, 0, 0, 20);
            g.drawImage(this.footerImage, 0, GameCanvas.height, 36);
            break;
        case 1:
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            g.setColor(16777215);
            g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
            // The left image ends half the middle image's height above the bottom edge. The middle
            // image is bottom aligned, and the right image sits in the bottom-right corner.
            g.drawImage(this.leftGround, 0, GameCanvas.height - ((this.middleGround.getHeight() >> 1) + this.leftGround.getHeight()), 20);
            g.drawImage(this.middleGround, 0, GameCanvas.height - this.middleGround.getHeight(), 20);
            g.drawImage(this.rightGround, GameCanvas.width - this.rightGround.getWidth(), GameCanvas.height - this.rightGround.getHeight(), 20);
            break;
        default:
            break;
        }

    }

    /**
     * Button positions match buttonRegions: x 0 is slot 0, menuX1 is slot 1 and menuX3 is slot 3.
     */
    private void paintButtons(Graphics g) {
        if (this.buttonSprite != null) {
            switch (this.state) {
            case 0:
                // Nothing is drawn in state 0 once the board is finished.
                if (!this.tutorialDone) {
                    if (this.levelIndex == 0) {
                        switch (this.tutorialStep) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            this.buttonSprite.setFrame(2);
                            this.buttonSprite.setPosition(this.menuX1, this.menuY);
                            this.buttonSprite.paint(g);
                            break;
                        // In step 3 sub-step 1 the slot 1 button blinks, pointing at undo, which
                        // is the only input that sub-step accepts.
                        case 3:
                            switch (this.tutorialSub) {
                            case 1:
                                if (this.frameCounter % 20 < 10 || this.returningTiles) {
                                    this.buttonSprite.setFrame(2);
                                    this.buttonSprite.setPosition(this.menuX1, this.menuY);
                                    this.buttonSprite.paint(g);
                                }
                                break;
                            default:
                                this.buttonSprite.setFrame(2);
                                this.buttonSprite.setPosition(this.menuX1, this.menuY);
                                this.buttonSprite.paint(g);
                                break;
                            }
                            break;
                        default:
                            break;
                        }
                    } else if (!this.matchPhase) {
                        this.buttonSprite.setFrame(2);
                        this.buttonSprite.setPosition(this.menuX1, this.menuY);
                        this.buttonSprite.paint(g);
                    } else {
                        this.buttonSprite.setFrame(9);
                        this.buttonSprite.setPosition(0, this.menuY);
                        this.buttonSprite.paint(g);
                        if (!this.noMoreMatches) {
                            this.buttonSprite.setFrame(12);
                            this.buttonSprite.setPosition(this.menuX1, this.menuY);
                            this.buttonSprite.paint(g);
                        }
                    }

                    // Slot 3, save and leave, is always shown while the board is unfinished.
                    this.buttonSprite.setFrame(10);
                    this.buttonSprite.setPosition(this.menuX3, this.menuY);
                    this.buttonSprite.paint(g);
                    return;
                }
                break;
            case 1:
                // The result screen shows only slot 0, the button that leaves after phase 7.
                this.buttonSprite.setFrame(7);
                this.buttonSprite.setPosition(0, this.menuY);
                this.buttonSprite.paint(g);
                break;
            default:
                break;
            }

        }
    }

    // Orders the tiles back to front for painting.
    private void buildTileOrder() {
        // Walks stack rows from the bottom and, within a row, diagonals of equal column + layer.
        // For example, diagonal 3 tries (col 3, layer 0), (2, 1), (1, 2) and (0, 3). Higher rows
        // and later diagonals paint over earlier ones.
        this.tileOrder = new int[this.tileCount];
        int count = 0;

        // maxRow comes from computeMaxLayer, so it must be current before this runs.
        for (int row = 0; row <= this.maxRow; row++) {
            for (int diagonal = this.minCoord; diagonal <= this.maxCol + this.maxLayer; diagonal++) {
                int col = diagonal;

                for (int layer = 0; col >= 0; layer++) {
                    for (int i = 0; i < this.tileCount; i++) {
                        if (this.tileRow[i] == row && this.tileCol[i] == col && this.tileLayer[i] == layer) {
                            this.tileOrder[count] = i;
                            count++;
                            // Stops the scan after the first hit, so only the first tile at a
                            // position is taken.
                            i = this.tileCount;
                        }
                    }

                    col--;
                }
            }
        }

        // Slots the walk did not fill are set to -128, which paintTiles skips.
        for (int i = count; i < this.tileCount; i++) {
            this.tileOrder[i] = -128;
        }

    }

    private void paintTiles(Graphics g) {
        for (int i = 0; i < this.tileCount; i++) {
            // Skips empty slots and removed tiles. Hinted tiles are drawn only in the first 10 of
            // every 20 updates so that they blink, except during the fly-in.
            if (this.tileOrder[i] != -128 && this.tileActive[this.tileOrder[i]] != -128
                    && (this.tileOrder[i] != this.hintPair[0] && this.tileOrder[i] != this.hintPair[1] || (this.tileOrder[i] == this.hintPair[0] || this.tileOrder[i] == this.hintPair[1]) && this.frameCounter % 20 < 10 || this.returningTiles)) {
                this.tileBaseSprite.setFrame(this.tileFrame[this.tileOrder[i]]);
                this.tileBaseSprite.setPosition(this.tileX[this.tileOrder[i]], this.tileY[this.tileOrder[i]]);
                this.tileBaseSprite.paint(g);
                // The face goes over the base only when the frame is not 0 and the tile has a
                // type.
                if (this.tileFrame[this.tileOrder[i]] != 0 && this.tileType[this.tileOrder[i]] != -128) {
                    this.tileSprite.setFrame(this.tileType[this.tileOrder[i]]);
                    this.tileSprite.setPosition(this.tileX[this.tileOrder[i]], this.tileY[this.tileOrder[i]]);
                    this.tileSprite.paint(g);
                }

                // Selected tiles get the highlight sprite at the current flicker frame.
                if (this.selectedTiles[0] != -128 && this.tileOrder[i] == this.selectedTiles[0] || this.selectedTiles[1] != -128 && this.tileOrder[i] == this.selectedTiles[1]) {
                    this.selectSprite.setFrame(this.flickerPhase);
                    this.selectSprite.setPosition(this.tileX[this.tileOrder[i]], this.tileY[this.tileOrder[i]]);
                    this.selectSprite.paint(g);
                }
            }
        }

        // Effects paint after all tiles, so they appear on top.
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i].active) {
                this.effects[i].paint(g);
            }
        }

    }

    /**
     * Key input is ignored while loading, picking or updating text. Key code -7 saves and leaves
     * unless the board is finished; other keys act only when not paused.
     */
    public final void keyPressed(int keyCode) {
        if (!this.loading && !this.selecting && !this.updatingText) {
            switch (this.state) {
            case 0:
                if (KeyInput.isKeyDown(-7)) {
                    if (!this.tutorialDone) {
                        saveTutorial();
                    }
                    break;
                }
                if (!KeyInput.isKeyDown(-7) && !this.paused) {
                    if (this.returningTiles) {
                        // During the fly-in, action 5 or key code -6 skips the animation.
                        if (KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) {
                            this.finishReturning();
                        }
                    } else if (this.levelIndex == 0) {
                        // Tutorial: text sub-steps advance on confirm, and pick sub-steps pick at
                        // the cursor while a selection slot is free.
                        switch (this.tutorialStep) {
                        case 0:
                            switch (this.tutorialSub) {
                            case 0:
                            case 1:
                            case 2:
                                if (KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) {
                                    this.advanceTutorial();
                                }
                                break;
                            case 3:
                            case 4:
                                if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && (this.selectedTiles[0] == -128 || this.selectedTiles[1] == -128)) {
                                    // computeMaxLayer runs first because selectTile starts its
                                    // search at maxRow.
                                    this.computeMaxLayer();
                                    this.selectTile(this.playerX, this.playerY);
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        case 1:
                            switch (this.tutorialSub) {
                            case 0:
                            case 1:
                                if (KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) {
                                    this.advanceTutorial();
                                }
                                break;
                            case 2:
                                if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && (this.selectedTiles[0] == -128 || this.selectedTiles[1] == -128)) {
                                    this.computeMaxLayer();
                                    this.selectTile(this.playerX, this.playerY);
                                }
                                break;
                            case 3:
                                // Once 12 tiles are removed, confirm moves the script on instead
                                // of picking.
                                if (this.moveCount < 12) {
                                    if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && (this.selectedTiles[0] == -128 || this.selectedTiles[1] == -128)) {
                                        this.computeMaxLayer();
                                        this.selectTile(this.playerX, this.playerY);
                                    }
                                } else if (KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) {
                                    this.advanceTutorial();
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        case 2:
                            if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && (this.selectedTiles[0] == -128 || this.selectedTiles[1] == -128)) {
                                this.computeMaxLayer();
                                this.selectTile(this.playerX, this.playerY);
                            }
                            break;
                        case 3:
                            switch (this.tutorialSub) {
                            case 1:
                                // Key code 42 is the only input here: it undoes, then the script
                                // moves to the next sub-step.
                                if (KeyInput.isKeyDown(42)) {
                                    this.undoMove();
                                    this.advanceTutorial();
                                }
                                break;
                            default:
                                if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && (this.selectedTiles[0] == -128 || this.selectedTiles[1] == -128)) {
                                    this.computeMaxLayer();
                                    this.selectTile(this.playerX, this.playerY);
                                }
                                break;
                            }
                            break;
                        case 4:
                            switch (this.tutorialSub) {
                            case 0:
                                if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && (this.selectedTiles[0] == -128 || this.selectedTiles[1] == -128)) {
                                    this.computeMaxLayer();
                                    this.selectTile(this.playerX, this.playerY);
                                }
                                break;
                            case 1:
                                if (KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) {
                                    // Confirm advances the last tutorial text or, once the
                                    // tutorial is finished, closes the panel.
                                    if (!this.tutorialDone) {
                                        this.advanceTutorial();
                                    } else {
                                        this.dismissHint();
                                    }
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        default:
                            break;
                        }
                    } else if (this.panelOpen && !this.matchPhase && !this.bonusShown && !this.warningShown) {
                        if (KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) {
                            this.endAnim();
                        }
                    } else if (!this.actionBusy && !this.tutorialDone) {
                        // In the no-free-pair phase, key code -6 resets the level, and key code 42
                        // shuffles while a pair still exists somewhere.
                        if (this.matchPhase) {
                            if (KeyInput.isKeyDown(-6)) {
                                this.resetLevel();
                            }

                            if (!this.noMoreMatches && KeyInput.isKeyDown(42)) {
                                this.shuffleTiles();
                            }
                        } else {
                            // Otherwise confirm picks at the cursor, and key code 42 undoes the
                            // last pair.
                            if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && !this.selecting && !this.resolving) {
                                this.computeMaxLayer();
                                this.selectTile(this.playerX, this.playerY);
                            }

                            if (KeyInput.isKeyDown(42)) {
                                this.undoMove();
                            }
                        }
                    }
                }
                break;
            case 1:
                // Result screen: confirm skips the count-up or moves to the next phase.
                if ((KeyInput.isAction(5) || KeyInput.isKeyDown(-6)) && !this.selecting && !this.updatingText) {
                    this.advanceResult();
                }
                break;
            default:
                break;
            }

        }
    }

    /**
     * Any release shows the cursor's normal frame again.
     */
    public final void keyReleased(int keyCode) {
        this.pointerHeld = 0;
    }

    /**
     * Touch input follows the same routing as keyPressed, with buttonRegions in place of keys and
     * the tapped point as the pick point.
     */
    public final void pointerPressed(int x, int y) {
        if (!this.loading && !this.selecting && !this.updatingText) {
            switch (this.state) {
            case 0:
                // Slot 3 saves and leaves, but not once the board is finished.
                if (this.buttonRegions[3].contains(x, y)) {
                    if (!this.tutorialDone) {
                        saveTutorial();
                    }
                } else if (!this.buttonRegions[3].contains(x, y) && !this.paused) {
                    if (this.returningTiles) {
                        this.finishReturning();
                    } else if (this.levelIndex == 0) {
                        switch (this.tutorialStep) {
                        case 0:
                            switch (this.tutorialSub) {
                            case 0:
                            case 1:
                            case 2:
                                this.advanceTutorial();
                                break;
                            case 3:
                            case 4:
                                // Both branches do the same pick. A pick is allowed while either
                                // slot is empty.
                                if (this.selectedTiles[0] == -128) {
                                    this.computeMaxLayer();
                                    this.selectTile(x, y);
                                } else if (this.selectedTiles[1] == -128) {
                                    this.computeMaxLayer();
                                    this.selectTile(x, y);
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        case 1:
                            switch (this.tutorialSub) {
                            case 0:
                            case 1:
                                this.advanceTutorial();
                                break;
                            case 2:
                                if (this.selectedTiles[0] == -128) {
                                    this.computeMaxLayer();
                                    this.selectTile(x, y);
                                } else if (this.selectedTiles[1] == -128) {
                                    this.computeMaxLayer();
                                    this.selectTile(x, y);
                                }
                                break;
                            case 3:
                                if (this.moveCount < 12) {
                                    if (this.selectedTiles[0] == -128) {
                                        this.computeMaxLayer();
                                        this.selectTile(x, y);
                                    } else if (this.selectedTiles[1] == -128) {
                                        this.computeMaxLayer();
                                        this.selectTile(x, y);
                                    }
                                } else {
                                    this.advanceTutorial();
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        case 2:
                            if (this.selectedTiles[0] == -128) {
                                this.computeMaxLayer();
                                this.selectTile(x, y);
                            } else if (this.selectedTiles[1] == -128) {
                                this.computeMaxLayer();
                                this.selectTile(x, y);
                            }
                            break;
                        case 3:
                            switch (this.tutorialSub) {
                            case 1:
                                if (this.buttonRegions[1].contains(x, y)) {
                                    this.undoMove();
                                    this.advanceTutorial();
                                }
                                break;
                            default:
                                if (this.selectedTiles[0] == -128) {
                                    this.computeMaxLayer();
                                    this.selectTile(x, y);
                                } else if (this.selectedTiles[1] == -128) {
                                    this.computeMaxLayer();
                                    this.selectTile(x, y);
                                }
                                break;
                            }
                            break;
                        case 4:
                            switch (this.tutorialSub) {
                            case 0:
                                if (this.selectedTiles[0] == -128) {
                                    this.computeMaxLayer();
                                    this.selectTile(x, y);
                                } else if (this.selectedTiles[1] == -128) {
                                    this.computeMaxLayer();
                                    this.selectTile(x, y);
                                }
                                break;
                            case 1:
                                if (!this.tutorialDone) {
                                    this.advanceTutorial();
                                } else {
                                    this.dismissHint();
                                }
                                break;
                            default:
                                break;
                            }
                            break;
                        default:
                            break;
                        }
                    } else if (this.panelOpen && !this.matchPhase && !this.bonusShown && !this.warningShown) {
                        this.endAnim();
                    } else if (!this.actionBusy && !this.tutorialDone) {
                        // selectTile runs for every tap, including a tap on the undo button. It
                        // changes the selection only when the point lies on a free tile.
                        if (!this.matchPhase) {
                            if (!this.selecting && !this.resolving && !this.paused) {
                                this.computeMaxLayer();
                                this.selectTile(x, y);
                                if (this.buttonRegions[1].contains(x, y)) {
                                    this.undoMove();
                                }
                            }
                        } else {
                            if (this.buttonRegions[0].contains(x, y)) {
                                this.resetLevel();
                            }

                            if (!this.noMoreMatches && this.buttonRegions[1].contains(x, y)) {
                                this.shuffleTiles();
                            }
                        }
                    }
                }
                break;
            case 1:
                // Before phase 7 any tap advances. In phase 7 only slot 0 leaves.
                if ((this.phase != 7 || this.buttonRegions[0].contains(x, y)) && !this.selecting && !this.updatingText) {
                    this.advanceResult();
                }
                break;
            default:
                break;
            }
        }

        // pointerHeld is cleared right after a tap, so the pressed cursor frame set by selectTile
        // shows only for key picks.
        this.pointerHeld = 0;
    }

    public final void pointerReleased(int x, int y) {
        this.pointerHeld = 0;
    }

    public final void pointerDragged(int x, int y) {
        this.pointerHeld = 0;
    }

    /**
     * Pauses, stores the game (plus tutorial progress on level 0) and switches to GameMenu. The
     * exit key, slot 3 and pause in state 0 all use it.
     */
    private void saveTutorial() {
        this.paused = true;
        this.saveGame();
        if (this.levelIndex == 0) {
            this.saveTutorialState();
        }

        this.engine.setScreen(new GameMenu(this.engine, 10, this.levelIndex));
    }

    /**
     * Frees all loaded resources and silences sound when the screen goes away.
     */
    public final void release() {
        Resources.releaseAll();
        GameCanvas.sound.stopAll();
    }

    /**
     * loading blocks input until the end of init.
     */
    public final void init() {
        this.loading = true;
        this.updatingText = false;
        if (!this.engine.isBusy()) {
            GameCanvas.sound.stopAll();
            if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
                this.idleTimer = 20;
            }
        }

        this.panel = new MenuPanel();
        this.panel.setFillColor(Config.PANEL_COLOR);
        this.panel.setLineColor(Config.LINE_COLOR);
        particles.clear();
        // Step, speed and effect length scale with the screen. On a 240 by 320 screen the cursor
        // step is 4 px, the fly-in shift is 4 and flashDuration is 16.
        this.stepSize = GameCanvas.width / 50;
        this.animSpeedShift = GameCanvas.height / 80;
        this.flashDuration = GameCanvas.height / 20;
        Resources.loadTexts(0);
        Resources.loadFonts(new int[]{2, 0});
        this.font = Resources.fonts[2];
        this.smallFont = Resources.fonts[0];
        // The index lists choose the resources, and the fields below read the same indices back
        // from Resources.
        Resources.loadImages(new int[]{11, 12, 6, 8, 9});
        this.titleImage = Resources.images[11];
        this.footerImage = Resources.images[12];
        this.leftGround = Resources.images[6];
        this.middleGround = Resources.images[8];
        this.rightGround = Resources.images[9];
        Resources.loadSprites(new int[]{7, 6, 5, 0});
        this.tileSprite = Resources.sprites[7];
        this.tileBaseSprite = Resources.sprites[6];
        this.selectSprite = Resources.sprites[5];
        this.buttonSprite = Resources.sprites[0];
        Resources.loadSprites(new int[]{1});
        this.boardLayer = Resources.sprites[1];
        // Result phase, frame counter and completion countdown start fresh. A saved game may
        // overwrite phase below.
        this.phase = 0;
        this.frameCounter = 0;
        this.introDelay = -1;
        this.paused = false;
        this.actionBusy = false;
        // Allows the ten-second warning once for this screen.
        this.warningPending = true;
        SaveState saveState = null;
        // The record is created empty if missing. saveGame writes only entry 0, and that entry is
        // the one read here.
        Storage.open(4);
        if (!Storage.records[4].exists()) {
            Storage.records[4].create();
        }

        if (Storage.records[4].load()) {
            SaveList saves = Storage.levelSave;
            saveState = saves.entries.size() > 0 ? (SaveState) saves.entries.firstElement() : null;
        }

        Storage.close(4);
        boolean loaded;
        if (saveState != null) {
            this.levelIndex = saveState.level;
            this.pairCount = saveState.pairCount;
            this.score = saveState.score;
            this.timeLeft = saveState.timeLeft;
            this.moveCount = saveState.moveCount;
            this.tileCount = saveState.tileCount;
            this.state = saveState.state;
            this.bonusCount = saveState.bonusCount;
            this.timeLimitSec = saveState.timeLimit;
            this.phase = saveState.phase;
            this.bestScore = saveState.bestScore;
            this.bonusTotal = saveState.bonusTotal;
            // tileCount is taken from LevelTable again, replacing the saved count, and the type,
            // history and active arrays are sized from it before copying. The saved arrays must
            // hold at least that many entries.
            this.tileCount = LevelTable.getTileCount(this.levelIndex);
            this.tileType = new byte[this.tileCount];
            this.pairHistory = new int[this.tileCount];
            this.tileActive = new byte[this.tileCount];
            this.selectedTiles = new int[2];
            this.selectedType = new byte[2];
            this.hintPair = new int[2];

            for (int i = 0; i < this.tileCount; i++) {
                this.tileType[i] = saveState.tileTypes[i];
            }

            for (int i = 0; i < this.tileCount; i++) {
                this.pairHistory[i] = saveState.pairHistory[i];
            }

            for (int i = 0; i < this.tileCount; i++) {
                this.tileActive[i] = saveState.tileActive[i];
            }

            for (int i = 0; i < 2; i++) {
                this.selectedTiles[i] = saveState.selectedTiles[i];
            }

            for (int i = 0; i < 2; i++) {
                this.selectedType[i] = saveState.selectedTypes[i];
            }

            for (int i = 0; i < 2; i++) {
                this.hintPair[i] = saveState.hintPair[i];
            }

            this.outOfTime = saveState.outOfTime;
            this.matchPhase = saveState.matchPhase;
            this.noMoreMatches = saveState.noMoreMatches;
            this.hintActive = saveState.hintActive;
            this.panelOpen = saveState.panelOpen;
            this.tutorialDone = saveState.completed;
            System.out.println("SAVED GAME LOADED");
            loaded = true;
        } else {
            System.out.println("GAME NOT LOADED");
            loaded = false;
        }

        // Frame, free and position arrays are not saved. They start at -128 and the layout calls
        // below rebuild them.
        if (loaded) {
            this.tileFrame = new byte[this.tileCount];
            this.tileFree = new byte[this.tileCount];
            this.tileTargetX = new int[this.tileCount];
            this.tileTargetY = new int[this.tileCount];
            this.tileX = new int[this.tileCount];
            this.tileY = new int[this.tileCount];
            this.animIndex = new int[this.tileCount];
            this.tileOrder = new int[this.tileCount];

            for (int i = 0; i < this.tileCount; i++) {
                this.tileFrame[i] = -128;
                this.tileFree[i] = -128;
                this.tileTargetX[i] = -128;
                this.tileTargetY[i] = -128;
                this.tileX[i] = -128;
                this.tileY[i] = -128;
                this.animIndex[i] = -128;
                this.tileOrder[i] = -128;
            }

            // Order matters: coordinates from loadLevel feed computeBounds and computePositions,
            // and the insets from computeTileSize must exist before positions and hit areas are
            // computed.
            this.loadLevel();
            this.loadBestScore();
            this.loadSkipFlag();
            this.computeTileSize();
            this.createRegions();
            this.layoutButtons();
            this.computeBounds();
            this.computeMaxLayer();
            this.computePositions();
            this.computeStartPositions();
            // Level 0 resumes the tutorial step from record 7, defaulting to step 0 when nothing
            // loads.
            if (this.levelIndex == 0) {
                this.tutorialStep = 0;
                this.tutorialSub = 0;
                this.tutorialDelay = 0;
                Storage.open(7);
                if (!Storage.records[7].exists()) {
                    Storage.records[7].create();
                }

                if (Storage.records[7].load()) {
                    this.tutorialStep = Storage.tutorial.step;
                    this.tutorialSub = Storage.tutorial.sub;
                    this.tutorialDelay = Storage.tutorial.delay;
                }

                Storage.close(7);
                System.out.println("TUTORIAL SAVED");
                this.layoutTutorialPanel();
                this.stopAnim();
                this.updateFreeTiles();
                // Step 0 sub-step 0 begins with all tiles locked and a 240-update wait on its
                // text.
                if (this.tutorialStep == 0 && this.tutorialSub == 0) {
                    this.lockAllTiles();
                    this.tutorialDelay = 240;
                    this.stopAnim();
                }

                if (this.tutorialStep == 1) {
                    if (this.tutorialSub == 0) {
                        this.lockAllTiles();
                    }

                    // In step 1 sub-step 2 the clock runs, so its reference time is set to now.
                    if (this.tutorialSub == 2) {
                        this.lastTickMs = System.currentTimeMillis();
                    }
                }

                // Locks the rows the current step has not opened yet.
                this.lockTutorialTiles();
            } else {
                // Levels above 0 start without a message panel.
                this.panelOpen = false;
            }

            this.drawScore();
            this.drawTimer();
            this.createMessageText();
            this.layoutMessage();

            for (int i = 0; i < this.effects.length; i++) {
                this.effects[i] = new SlidingSprites();
            }

            // Bonus, warning and hint states are dropped on resume.
            this.clearWarning();
            this.clearBonus();
            this.resetHints();
            // A finished board resumes with the result texts laid out, so update moves to the
            // result screen after the fly-in.
            if (this.tutorialDone) {
                this.loadBestScore();
                this.loadSkipFlag();
                this.layoutStats();
                this.layoutButtons();
                this.saveGame();
                if (this.levelIndex == 0) {
                    this.saveTutorialState();
                }

                this.bonusAnimating = false;
                this.scoreDelay = 40;
            }

            // Every start, resumed or new, begins with the fly-in, which keeps tiles locked until
            // they land.
            this.startReturning();
        } else {
            // No save was found, so a fresh deal is made for levelIndex.
            this.state = 0;
            this.tileCount = LevelTable.getTileCount(this.levelIndex);
            this.resetTiles();
            this.loadLevel();
            this.loadBestScore();
            this.loadSkipFlag();
            this.computeTileSize();
            this.createRegions();
            this.layoutButtons();
            this.computeBounds();
            this.computeMaxLayer();
            this.computePositions();
            this.computeStartPositions();
            this.newGame();
            if (this.levelIndex == 0) {
                // The tutorial opens at step 0 with everything locked for 240 updates.
                this.bestScore = 0;
                this.tutorialStep = 0;
                this.tutorialSub = 0;
                this.layoutTutorialPanel();
                this.lockAllTiles();
                this.tutorialDelay = 240;
                this.stopAnim();
                this.lockTutorialTiles();
            } else {
                this.panelOpen = false;
            }

            this.clearSelection();
            this.resetCounters();
            this.drawScore();
            this.drawTimer();
            this.createMessageText();
            this.layoutMessage();

            for (int i = 0; i < this.effects.length; i++) {
                this.effects[i] = new SlidingSprites();
            }

            this.startReturning();
        }

        // The paint order is built last, once maxRow and the tile coordinates exist.
        this.buildTileOrder();
        this.loading = false;
    }

    /**
     * Allocates every per-tile array at tileCount and marks all entries empty. tileActive is the
     * exception: it starts at 1, so every tile counts as on the board.
     */
    private void resetTiles() {
        int i = 0;
        this.tileRow = new byte[this.tileCount];
        this.tileCol = new byte[this.tileCount];
        this.tileLayer = new byte[this.tileCount];
        this.tileType = new byte[this.tileCount];
        this.tileActive = new byte[this.tileCount];
        this.pairHistory = new int[this.tileCount];
        this.tileFrame = new byte[this.tileCount];
        this.tileFree = new byte[this.tileCount];
        this.tileTargetX = new int[this.tileCount];
        this.tileTargetY = new int[this.tileCount];
        this.tileX = new int[this.tileCount];
        this.tileY = new int[this.tileCount];
        this.animIndex = new int[this.tileCount];
        this.tileOrder = new int[this.tileCount];
        this.selectedTiles = new int[2];
        this.selectedType = new byte[2];
        this.hintPair = new int[2];

        for (i = 0; i < this.tileCount; i++) {
            this.tileRow[i] = -128;
            this.tileCol[i] = -128;
            this.tileLayer[i] = -128;
            this.tileType[i] = -128;
            this.tileActive[i] = 1;
            this.pairHistory[i] = -128;
            this.tileFrame[i] = -128;
            this.tileFree[i] = -128;
            this.tileTargetX[i] = -128;
            this.tileTargetY[i] = -128;
            this.tileX[i] = -128;
            this.tileY[i] = -128;
            this.animIndex[i] = -128;
            this.tileOrder[i] = -128;
        }

        for (i = 0; i < 2; i++) {
            this.selectedTiles[i] = -128;
            this.selectedType[i] = -128;
            this.hintPair[i] = -128;
        }

    }

    /**
     * Insets scale with the tile height. A 32 px tile gets side and top insets of 2 and a bottom
     * inset of 2; a 30 px tile gets 2 and no bottom inset.
     */
    private void computeTileSize() {
        this.tileInsetY = this.tileBaseSprite.getHeight() / 15;
        this.tileInsetX = this.tileInsetY;
        this.tileInsetBottom = 0;
        if (this.tileBaseSprite.getHeight() > 31) {
            this.tileInsetBottom = this.tileBaseSprite.getHeight() / 11;
        }

    }

    /**
     * Sizes the tutorial panel. With a 12 px font it is 48 + 24 + 6 = 78 px tall and sits just
     * below the top band; the text region is inset inside it.
     */
    private void layoutTutorialPanel() {
        int width = GameCanvas.width - (GameCanvas.width >> 6);
        int height = (this.smallFont.getHeight() << 2) + (this.smallFont.getHeight() << 1) + (this.smallFont.getHeight() >> 1);
        int top = this.footerImage.getHeight() + (this.smallFont.getHeight() >> 3);
        this.panel.setBounds(width, height, top);
        int textX = this.panel.getX() + (GameCanvas.width >> 6);
        int textY = this.panel.getY() + (this.smallFont.getHeight() >> 3);
        int textWidth = this.panel.getWidth() - (GameCanvas.width >> 5);
        int textHeight = this.panel.getHeight() - (this.smallFont.getHeight() >> 2);
        this.textRegion = new Rect(textX, textY, textWidth, textHeight);
        tutorialText = new TextBox(this.smallFont);
        this.updateHint();
    }

    /**
     * Picks the tutorial text for the current step and sub-step. Step 1 past sub-step 2 picks one
     * of two texts at random, and an unknown step shows a single space.
     */
    private void updateHint() {
        String text = " ";
        switch (this.tutorialStep) {
        case 0:
            switch (this.tutorialSub) {
            case 0:
                text = Resources.texts[0].get(54);
                break;
            case 1:
                text = Resources.texts[0].get(55);
                break;
            case 2:
                text = Resources.texts[0].get(156);
                break;
            case 3:
                text = Resources.texts[0].get(157);
                break;
            default:
                text = Resources.texts[0].get(57);
            }
            break;
        case 1:
            switch (this.tutorialSub) {
            case 0:
                text = Resources.texts[0].get(58);
                break;
            case 1:
                text = Resources.texts[0].get(159);
                break;
            case 2:
                text = Resources.texts[0].get(59);
                break;
            default:
                if (RandomUtil.nextIndex(2) == 0) {
                    text = Resources.texts[0].get(60);
                } else {
                    text = Resources.texts[0].get(61);
                }
            }
            break;
        case 2:
            text = Resources.texts[0].get(62);
            break;
        case 3:
            switch (this.tutorialSub) {
            case 0:
                text = Resources.texts[0].get(63);
                break;
            case 1:
                text = Resources.texts[0].get(165);
                break;
            default:
                text = Resources.texts[0].get(65);
            }
            break;
        case 4:
            switch (this.tutorialSub) {
            case 0:
                text = Resources.texts[0].get(70);
                break;
            default:
                text = Resources.texts[0].get(71);
            }
            break;
        default:
            break;
        }

        // Wraps the text to the width of the text region.
        tutorialText.setText(text, this.textRegion.width);
    }

    /**
     * Counts tutorialDelay down once per call and advances the script when it reaches 0.
     */
    private void tickTutorial() {
        if (this.tutorialDelay > 0) {
            this.tutorialDelay--;
        } else {
            this.advanceTutorial();
        }
    }

    /**
     * Moves the tutorial script forward one sub-step, setting the next wait and refreshing the
     * text. Some steps also unlock tiles through updateFreeTiles, which reapplies
     * lockTutorialTiles.
     */
    private void advanceTutorial() {
        switch (this.tutorialStep) {
        case 0:
            switch (this.tutorialSub) {
            case 0:
                // Sub-step 0 unlocks the tiles for the first time.
                this.tutorialDelay = 0;
                this.updateFreeTiles();
                this.tutorialSub++;
                this.tutorialDelay = 240;
                this.updateHint();
                return;
            case 1:
            case 2:
                this.tutorialSub++;
                this.tutorialDelay = 240;
                this.updateHint();
                return;
            case 3:
                // Sub-steps 3 and 4 have no timer. matchPair advances them after 2 and 6 removed
                // tiles.
                this.tutorialSub++;
                this.updateHint();
                return;
            case 4:
                this.tutorialSub = 0;
                this.tutorialStep = 1;
                // Step 1 starts with all tiles locked behind its text until sub-step 2.
                this.lockAllTiles();
                this.tutorialDelay = 240;
                this.updateHint();
                return;
            default:
                return;
            }
        case 1:
            switch (this.tutorialSub) {
            case 0:
                this.tutorialSub++;
                this.tutorialDelay = 240;
                this.updateHint();
                return;
            case 1:
                // The move from sub-step 1 to 2 opens the tiles, clears the combo counters and
                // restarts the clock, so the combo lesson starts clean.
                this.tutorialSub++;
                this.updateFreeTiles();
                this.resetCounters();
                this.lastTickMs = System.currentTimeMillis();
                this.updateHint();
                return;
            case 2:
                // Reached when a combo of three is made: 100 points and a particle burst.
                this.addScore(100);
                this.selectTileEnd();
                this.tutorialSub++;
                // If 12 tiles are already gone, the next sub-step gets its 240-update wait.
                if (this.moveCount == 12) {
                    this.tutorialDelay = 240;
                }
                this.updateHint();
                return;
            case 3:
                this.tutorialSub = 0;
                this.tutorialStep = 2;
                this.updateFreeTiles();
                this.tutorialDelay = 240;
                this.updateHint();
                return;
            default:
                return;
            }
        // Step 2 ends after 16 removed tiles (see matchPair) and opens step 3.
        case 2:
            this.tutorialSub = 0;
            this.tutorialStep = 3;
            this.updateFreeTiles();
            this.updateHint();
            return;
        // Step 3 advances to sub-step 1 after 18 tiles; undo there drops the count to 16. Sub-step
        // 2 ends at 20, so two more pairs are needed.
        case 3:
            switch (this.tutorialSub) {
            case 0:
                this.tutorialSub++;
                this.updateHint();
                return;
            case 1:
                this.tutorialSub++;
                this.updateHint();
                return;
            case 2:
                this.tutorialSub = 0;
                this.tutorialStep = 4;
                this.updateFreeTiles();
                this.updateHint();
                return;
            default:
                return;
            }
        case 4:
            switch (this.tutorialSub) {
            // Last pair of the tutorial, at 26 removed tiles: burst, mark finished, and start the
            // 240-update wait before the panel closes.
            case 0:
                this.tutorialSub++;
                this.selectTileEnd();
                this.tutorialDone = true;
                this.pendingDelay = 240;
                this.updateHint();
                return;
            case 1:
                this.dismissHint();
                return;
            default:
                return;
            }
        default:
        }
    }

    /**
     * Closes the panel if it is up or opening. Unlike endAnim, it leaves panelOpen and the clock
     * reference untouched.
     */
    private void dismissHint() {
        if (this.panel.visible && (this.panel.opened || this.panel.opening)) {
            this.panel.close();
        }

    }

    /**
     * Clears the hint so that paintTiles stops blinking and tickTimers can look for a new one.
     */
    private void resetHints() {
        this.hintPair[0] = -128;
        this.hintPair[1] = -128;
        this.hintActive = false;
    }

    // Starts the animation that flies all remaining tiles in from the corner.
    private void startReturning() {
        // All tiles stay locked until the flight ends, when updateFreeTiles unlocks them.
        this.lockAllTiles();
        // Every active tile starts at the bottom-right corner of the screen. Removed tiles are
        // placed straight on their targets.
        int startX = GameCanvas.width;
        int startY = GameCanvas.height;
        this.tileX = new int[this.tileCount];
        this.tileY = new int[this.tileCount];
        this.animIndex = new int[this.tileCount];

        for (int i = 0; i < this.tileCount; i++) {
            this.tileX[i] = -128;
            this.tileY[i] = -128;
            this.animIndex[i] = -128;
        }

        this.animCount = 0;

        for (int i = 0; i < this.tileCount; i++) {
            if (this.tileActive[i] != -128) {
                this.tileX[i] = startX;
                this.tileY[i] = startY;
                this.animIndex[this.animCount] = i;
                this.animCount++;
            } else {
                this.tileX[i] = this.tileTargetX[i];
                this.tileY[i] = this.tileTargetY[i];
            }
        }

        // animTicks 0 means no tile has started yet. update releases the tiles one by one.
        this.animTicks = 0;
        this.stepCounter = 0;
        this.returningTiles = true;
    }

    /**
     * Skips the rest of the fly-in by placing the listed tiles on their targets, then does what
     * update does on arrival.
     */
    private void finishReturning() {
        for (int i = 0; i < this.animCount; i++) {
            this.tileX[this.animIndex[i]] = this.tileTargetX[this.animIndex[i]];
            this.tileY[this.animIndex[i]] = this.tileTargetY[this.animIndex[i]];
        }

        this.updateFreeTiles();
        this.lastTickMs = System.currentTimeMillis();
        if (this.levelIndex > 0 && GameSettings.hintsEnabled) {
            this.hintTimer = 30000;
        }

        if (this.levelIndex > 0) {
            this.refreshHint();
        }

        this.returningTiles = false;
    }

    /**
     * Ends any running combo and clears the bonus count.
     */
    private void resetCounters() {
        this.comboCount = 0;
        this.bonusCount = 0;
        this.comboTime = 0;
        this.comboActive = false;
    }

    /**
     * Both this and stopAnim set panelOpen, which stops the clock, and start a panel animation.
     * They differ only in which panel call they make.
     */
    private void startAnim() {
        this.panelOpen = true;
        this.panel.popUp();
    }

    private void stopAnim() {
        this.panelOpen = true;
        this.panel.slideIn();
    }

    /**
     * Acts only if the panel is up or opening. Clearing panelOpen and resetting lastTickMs makes
     * the clock resume without charging the time the panel was shown.
     */
    private void endAnim() {
        if (this.panel.visible && (this.panel.opened || this.panel.opening)) {
            this.panelOpen = false;
            this.panel.close();
            this.lastTickMs = System.currentTimeMillis();
        }

    }

    /**
     * In state 0, pausing saves and leaves to the menu. The result screen just freezes.
     */
    public final void pause() {
        GameCanvas.sound.stopAll();
        switch (this.state) {
        case 0:
            this.saveTutorial();
            break;
        case 1:
            this.paused = true;
            break;
        default:
            break;
        }
    }

    /**
     * Restarts the music for the current state. If playback fails, update retries after 20
     * updates.
     */
    public final void resume() {
        this.paused = false;
        if (!this.engine.isBusy()) {
            GameCanvas.sound.stopAll();
            switch (this.state) {
            case 0:
                if (!GameCanvas.sound.play(Keys.GAME_MUSIC, -1)) {
                    this.idleTimer = 20;
                }
                break;
            case 1:
                if (!GameCanvas.sound.play(Keys.RESULT_MUSIC, -1)) {
                    this.idleTimer = 20;
                }
                break;
            default:
                break;
            }
        }

    }

    /**
     * Initial cursor position is the screen centre. On level 0 it is half a tile to the left and
     * an eighth of the height lower, or three sixteenths lower on screens up to 208 px.
     */
    private void computeStartPositions() {
        if (this.levelIndex == 0) {
            this.playerX = (GameCanvas.width >> 1) - (this.tileBaseSprite.getWidth() >> 1);
            if (GameCanvas.height <= 208) {
                this.playerY = (GameCanvas.height >> 1) + (GameCanvas.height >> 3) + (GameCanvas.height >> 4);
            } else {
                this.playerY = (GameCanvas.height >> 1) + (GameCanvas.height >> 3);
            }
        } else {
            this.playerX = GameCanvas.width >> 1;
            this.playerY = GameCanvas.height >> 1;
        }

        // The sprite is drawn at playerX - playerOffsetX, so for a 30 px wide sprite the hot spot
        // is 20 px from its left edge and a fifth of its height from its top.
        this.playerOffsetX = this.boardLayer.getWidth() - this.boardLayer.getWidth() / 3;
        this.playerOffsetY = this.boardLayer.getHeight() / 5;
        this.pointerHeld = 0;
    }

    /**
     * Advances the combo window, the hint wait and the level clock by the milliseconds since
     * lastTickMs. lastTickMs is refreshed only at the end, so all three see the same elapsed time.
     */
    private void tickTimers() {
        if (this.comboActive) {
            // The combo window runs 10 seconds from the first pair. A pair after that starts a new
            // combo in matchPair.
            if (this.comboTime < 10000) {
                this.comboTime = (int) ((long) this.comboTime + (System.currentTimeMillis() - this.lastTickMs));
            } else {
                this.comboActive = false;
                this.comboTime = 0;
                this.comboCount = 0;
            }
        }

        if (this.levelIndex > 0 && GameSettings.hintsEnabled && !this.hintActive) {
            // Hints are searched 30 seconds after the last pick or the end of the fly-in.
            if (this.hintTimer <= 0) {
                // look for a free matching pair to highlight as a hint
                boolean found = false;

                search:
                for (int i = this.tileCount - 1; i >= 0; i--) {
                    // Both loops run from the highest index down. A pair matches when both tiles
                    // share a type of kinds 0 to 4, or both are kind 5, or both are kind 6; equal
                    // types always share a kind, so the per-kind clauses reduce to that rule.
                    if (this.tileFree[i] != -128 && this.tileActive[i] != -128) {
                        for (int j = this.tileCount - 1; j >= 0; j--) {
                            if (this.tileFree[j] != -128 && this.tileActive[j] != -128 && i != j && (this.tileKind(i) == 0 && this.tileKind(j) == 0 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 1 && this.tileKind(j) == 1 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 2 && this.tileKind(j) == 2 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 3 && this.tileKind(j) == 3 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 4 && this.tileKind(j) == 4 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 6 && this.tileKind(j) == 6 || this.tileKind(i) == 5 && this.tileKind(j) == 5)) {
                                // Tiles that are already selected are not marked, and a selected
                                // tile outside the pair is deselected below.
                                if (i != this.selectedTiles[0] && i != this.selectedTiles[1]) {
                                    this.hintPair[0] = i;
                                }

                                if (j != this.selectedTiles[0] && j != this.selectedTiles[1]) {
                                    this.hintPair[1] = j;
                                }

                                for (int k = 0; k < 2; k++) {
                                    if (i != this.selectedTiles[k] && j != this.selectedTiles[k] && this.selectedTiles[k] != -128) {
                                        this.selectedTiles[k] = -128;
                                    }
                                }

                                found = true;
                                break search;
                            }
                        }
                    }
                }

                if (found) {
                    this.hintActive = true;
                }
            } else {
                // Counts the hint wait down by the elapsed time. The search happens on a later
                // call.
                this.hintTimer = (int) ((long) this.hintTimer - (System.currentTimeMillis() - this.lastTickMs));
            }
        }

        // timeLeft is in milliseconds. The clock text is redrawn on each call, and outOfTime is
        // set when time reaches 0. At 0 or below, only the reference time moves on.
        if (this.timeLeft > 0) {
            this.timeLeft = (int) ((long) this.timeLeft - (System.currentTimeMillis() - this.lastTickMs));
            this.lastTickMs = System.currentTimeMillis();
            this.drawTimer();
            if (this.timeLeft <= 0) {
                this.outOfTime = true;
            }
        } else {
            this.lastTickMs = System.currentTimeMillis();
        }

    }

    /**
     * True when value is among the first count entries. Used to keep dealt types distinct.
     */
    private static boolean contains(int value, int[] values, int count) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks the topmost tile under a point and updates the selection, scoring and removing a pair
     * when the two picks match.
     */
    private void selectTile(int x, int y) {
        this.selecting = true;
        int hit = -128;

        // search from the topmost level down
        for (int level = this.maxRow; level >= 0; level--) {
            // The search stops at the first tile under the point in the highest row that has one,
            // even if that tile is blocked. A covered tile underneath can never be picked through
            // it.
            for (int i = 0; i < this.tileCount; i++) {
                // The hit box is the target rectangle shrunk by the insets, with strict bounds, so
                // points on the very edge miss.
                if (this.tileActive[i] != -128 && this.tileRow[i] == level && x > this.tileTargetX[i] && x < this.tileTargetX[i] + (this.tileBaseSprite.getWidth() - this.tileInsetX) && y > this.tileTargetY[i] && y < this.tileTargetY[i] + (this.tileBaseSprite.getHeight() - this.tileInsetY - this.tileInsetBottom)) {
                    if (this.tileFree[i] != -128) {
                        hit = i;
                    }

                    // Setting level to -128 ends the outer loop after this tile.
                    level = -128;
                    i = this.tileCount;
                }
            }
        }

        if (hit != -128) {
            // Both branches do the same thing: picking a hinted tile removes it from the hint, and
            // the hint ends when both entries are gone.
            if (this.levelIndex == 0) {
                if (this.hintPair[0] != -128 || this.hintPair[1] != -128) {
                    if (hit == this.hintPair[0]) {
                        this.hintPair[0] = -128;
                    }

                    if (hit == this.hintPair[1]) {
                        this.hintPair[1] = -128;
                    }

                    if (this.hintPair[0] == -128 && this.hintPair[1] == -128 && this.hintActive) {
                        this.hintActive = false;
                    }
                }
            } else if (this.hintPair[0] != -128 || this.hintPair[1] != -128) {
                if (hit == this.hintPair[0]) {
                    this.hintPair[0] = -128;
                }

                if (hit == this.hintPair[1]) {
                    this.hintPair[1] = -128;
                }

                if (this.hintPair[0] == -128 && this.hintPair[1] == -128 && this.hintActive) {
                    this.hintActive = false;
                }
            }
        }

        if (hit != -128) {
            // A successful pick shows cursor frame 1. A key or pointer release clears it.
            this.pointerHeld = 1;
            byte kind = this.tileKind(hit);
            if (this.selectedTiles[0] == -128) {
                this.selectedTiles[0] = hit;
                this.selectedType[0] = kind;
            } else if (hit == this.selectedTiles[0]) {
                // Picking the selected tile again deselects it.
                this.selectedTiles[0] = -128;
                this.selectedType[0] = -128;
            } else if (kind != 0 && kind != 1 && kind != 2 && kind != 3 && kind != 4) {
                // kinds 5 and 6 match any tile of the same kind
                if (kind == 5 || kind == 6) {
                    // Scores 100 when the first pick is of the same kind. Otherwise the new tile
                    // replaces the selection.
                    if (this.selectedType[0] == kind) {
                        this.addScore(100);
                        this.selectedTiles[1] = hit;
                        this.matchPair();
                    } else {
                        this.selectedTiles[0] = hit;
                        this.selectedType[0] = this.tileKind(hit);
                        this.selectedTiles[1] = -128;
                        this.selectedType[1] = -128;
                    }
                }
            } else {
                // Kinds 0 to 4 need equal types and score 150. A mismatch, including a first pick
                // of kind 5 or 6, makes the new tile the only selection.
                this.selectedTiles[1] = hit;
                if (this.tileType[this.selectedTiles[1]] == this.tileType[this.selectedTiles[0]]) {
                    this.addScore(150);
                    this.matchPair();
                } else {
                    this.selectedTiles[0] = hit;
                    this.selectedType[0] = this.tileKind(hit);
                    this.selectedTiles[1] = -128;
                    this.selectedType[1] = -128;
                }
            }

            // Any pick of a free tile restarts the 30-second hint wait.
            if (GameSettings.hintsEnabled) {
                this.hintTimer = 30000;
            }
        }

        // selecting is cleared last, so input handlers ignore presses while the pick runs.
        this.selecting = false;
    }

    /**
     * Kinds by type range: 0 to 8 is kind 0, 9 to 12 kind 3, 13 to 15 kind 4, 16 to 24 kind 1, 25
     * to 33 kind 2, 34 to 37 kind 6, 38 to 41 kind 5, and any other value also kind 6.
     */
    private byte tileKind(int i) {
        return (byte) (this.tileType[i] >= 0 && this.tileType[i] <= 8 ? 0 : (this.tileType[i] >= 16 && this.tileType[i] <= 24 ? 1 : (this.tileType[i] >= 25 && this.tileType[i] <= 33 ? 2 : (this.tileType[i] >= 9 && this.tileType[i] <= 12 ? 3 : (this.tileType[i] >= 13 && this.tileType[i] <= 15 ? 4 : (this.tileType[i] >= 38 && this.tileType[i] <= 41 ? 5 : (this.tileType[i] >= 34 && this.tileType[i] <= 37 ? 6 : 6)))))));
    }

    /**
     * Same ranges as tileKind, applied to a plain type array during shuffling.
     */
    private static byte tileKindOf(int i, byte[] tileT) {
        return (byte) (tileT[i] >= 0 && tileT[i] <= 8 ? 0 : (tileT[i] >= 16 && tileT[i] <= 24 ? 1 : (tileT[i] >= 25 && tileT[i] <= 33 ? 2 : (tileT[i] >= 9 && tileT[i] <= 12 ? 3 : (tileT[i] >= 13 && tileT[i] <= 15 ? 4 : (tileT[i] >= 38 && tileT[i] <= 41 ? 5 : (tileT[i] >= 34 && tileT[i] <= 37 ? 6 : 6)))))));
    }

    /**
     * The bounds span all tiles, including removed ones, and need at least one tile. minCoord is
     * the first diagonal buildTileOrder visits.
     */
    private void computeBounds() {
        this.minCol = this.tileCol[0];
        this.maxCol = this.tileCol[0];
        this.minLayer = this.tileLayer[0];
        this.maxLayer = this.tileLayer[0];

        for (int i = 1; i < this.tileCount; i++) {
            if (this.tileCol[i] > this.maxCol) {
                this.maxCol = this.tileCol[i];
            }

            if (this.tileCol[i] < this.minCol) {
                this.minCol = this.tileCol[i];
            }

            if (this.tileLayer[i] > this.maxLayer) {
                this.maxLayer = this.tileLayer[i];
            }

            if (this.tileLayer[i] < this.minLayer) {
                this.minLayer = this.tileLayer[i];
            }
        }

        this.minCoord = this.minCol <= this.minLayer ? this.minCol : this.minLayer;
    }

    /**
     * Highest row among active tiles. With none left it stays 0.
     */
    private void computeMaxLayer() {
        this.maxRow = 0;

        for (int i = 0; i < this.tileCount; i++) {
            if (this.tileActive[i] != -128 && this.tileRow[i] > this.maxRow) {
                this.maxRow = this.tileRow[i];
            }
        }

    }

    private void computePositions() {
        // By precedence this is (width - insetX) >> 1. Columns are half a tile apart, so two
        // columns make one tile width.
        int halfW = this.tileBaseSprite.getWidth() - this.tileInsetX >> 1;
        int fullH = this.tileBaseSprite.getHeight() - this.tileInsetY - this.tileInsetBottom;
        int halfH = fullH >> 1;
        // Centres ten tiles across and eight rows down, then nudges the board down. Example: a 240
        // by 320 screen with a 24 by 32 tile gives halfW 11, fullH 28, halfH 14, boardX (240 -
        // 220)/2 = 10 and boardY (320 - 224)/2 + 3 = 51.
        this.boardX = GameCanvas.width - 10 * (halfW << 1) >> 1;
        this.boardY = GameCanvas.height - (fullH << 3) >> 1;
        if (GameCanvas.height < 240) {
            this.boardY += (fullH >> 2) + (fullH >> 3);
        } else {
            this.boardY += fullH >> 3;
        }

        // The tutorial board sits lower on short screens to leave room for the panel.
        if (this.levelIndex == 0) {
            if (GameCanvas.height <= 176) {
                this.boardY += fullH;
            } else if (GameCanvas.height <= 208) {
                this.boardY += halfH;
            }
        }

        this.tileTargetX = new int[this.tileCount];
        this.tileTargetY = new int[this.tileCount];

        for (int i = 0; i < this.tileCount; i++) {
            this.tileTargetX[i] = -128;
            this.tileTargetY[i] = -128;
        }

        // Each higher row shifts up and left by one inset. In the example above, col 4, layer 2,
        // row 1 gives x 10 + 44 - 2 = 52 and y 51 + 28 - 2 = 77.
        for (int i = 0; i < this.tileCount; i++) {
            this.tileTargetX[i] = this.boardX + this.tileCol[i] * halfW - this.tileInsetX * this.tileRow[i];
            this.tileTargetY[i] = this.boardY + this.tileLayer[i] * halfH - this.tileInsetY * this.tileRow[i];
        }

    }

    /**
     * Empties both selection slots and their kinds.
     */
    private void clearSelection() {
        for (int i = 0; i < 2; i++) {
            if (this.selectedTiles[i] != -128) {
                this.selectedTiles[i] = -128;
                this.selectedType[i] = -128;
            }
        }

    }

    // In the tutorial only the levels reached so far can be played.
    private void lockTutorialTiles() {
        // Rows below a limit are locked: step 0 opens rows 4 and up, step 1 rows 3 and up, step 2
        // rows 2 and up, and step 3 rows 1 and up. Later steps lock nothing. This must run after
        // updateFreeTiles, which would otherwise undo it.
        switch (this.tutorialStep) {
        case 0:
            for (int i = 0; i < this.tileCount; i++) {
                if (this.tileRow[i] < 4) {
                    this.tileFree[i] = -128;
                    this.tileFrame[i] = 2;
                }
            }
            return;
        case 1:
            for (int i = 0; i < this.tileCount; i++) {
                if (this.tileRow[i] < 3) {
                    this.tileFree[i] = -128;
                    this.tileFrame[i] = 2;
                }
            }
            return;
        case 2:
            for (int i = 0; i < this.tileCount; i++) {
                if (this.tileRow[i] < 2) {
                    this.tileFree[i] = -128;
                    this.tileFrame[i] = 2;
                }
            }
            return;
        case 3:
            for (int i = 0; i < this.tileCount; i++) {
                if (this.tileRow[i] < 1) {
                    this.tileFree[i] = -128;
                    this.tileFrame[i] = 2;
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Enters the no-free-pair phase and shows its panel. noMoreMatches is set when no two
     * remaining tiles match at all, free or blocked, so only reset is offered.
     */
    private void checkMatches() {
        this.matchPhase = true;
        int freeCount = 0;

        for (int i = 0; i < this.tileCount; i++) {
            if (this.tileFree[i] != -128 && this.tileActive[i] != -128) {
                freeCount++;
            }
        }

        boolean found = false;
        // With fewer than two free tiles the search is skipped, and noMoreMatches ends up set.
        if (freeCount > 1) {
            search:
            for (int i = 0; i < this.tileCount; i++) {
                if (this.tileActive[i] != -128) {
                    for (int j = 0; j < this.tileCount; j++) {
                        if (this.tileActive[j] != -128 && i != j && (this.tileKind(i) == 0 && this.tileKind(j) == 0 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 1 && this.tileKind(j) == 1 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 2 && this.tileKind(j) == 2 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 3 && this.tileKind(j) == 3 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 4 && this.tileKind(j) == 4 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 6 && this.tileKind(j) == 6 || this.tileKind(i) == 5 && this.tileKind(j) == 5)) {
                            found = true;
                            break search;
                        }
                    }
                }
            }
        }

        if (!found) {
            this.noMoreMatches = true;
        }

        // A bonus message in progress is dropped so that the no-match text replaces it.
        this.clearBonus();
        this.layoutMessage();
        this.stopAnim();
    }

    /**
     * Leaves the no-free-pair phase. A bonus panel is left open so that its own timer closes it.
     */
    private void endMatchCheck() {
        if (!this.bonusShown) {
            this.endAnim();
        }

        this.matchPhase = false;
        this.noMoreMatches = false;
    }

    /**
     * Removes the selected pair: records it for undo, plays an effect, updates the free tiles,
     * runs the combo and tutorial logic, and checks whether a free pair remains.
     */
    private void matchPair() {
        this.resolving = true;
        this.pairCount++;
        // moveCount is even and below tileCount while two tiles remain, so both writes stay inside
        // pairHistory.
        this.pairHistory[this.moveCount] = this.selectedTiles[0];
        this.pairHistory[this.moveCount + 1] = this.selectedTiles[1];
        this.moveCount += 2;
        this.resetHints();

        // The first idle slot plays the pair, with the tile of smaller target x passed first. If
        // all three slots are busy, no effect plays.
        for (int i = 0; i < this.effects.length; i++) {
            if (this.effects[i].active) {
                continue;
            }

            if (this.tileTargetX[this.selectedTiles[0]] <= this.tileTargetX[this.selectedTiles[1]]) {
                this.effects[i].start(this.tileType[this.selectedTiles[0]], this.tileType[this.selectedTiles[1]], this.tileFrame[this.selectedTiles[0]], this.tileFrame[this.selectedTiles[1]], this.tileTargetX[this.selectedTiles[0]], this.tileTargetX[this.selectedTiles[1]], this.tileTargetY[this.selectedTiles[0]], this.tileTargetY[this.selectedTiles[1]], this.flashDuration);
            } else {
                this.effects[i].start(this.tileType[this.selectedTiles[1]], this.tileType[this.selectedTiles[0]], this.tileFrame[this.selectedTiles[1]], this.tileFrame[this.selectedTiles[0]], this.tileTargetX[this.selectedTiles[1]], this.tileTargetX[this.selectedTiles[0]], this.tileTargetY[this.selectedTiles[1]], this.tileTargetY[this.selectedTiles[0]], this.flashDuration);
            }
            break;
        }

        // The tiles are removed after the effect has received their data, and before
        // updateFreeTiles, so their neighbours can open up.
        this.tileActive[this.selectedTiles[0]] = -128;
        this.tileActive[this.selectedTiles[1]] = -128;
        this.clearSelection();
        this.updateFreeTiles();
        if (this.levelIndex == 0) {
            this.lockTutorialTiles();
        }

        // The first pair opens a combo, and comboTime keeps counting from then. On levels above 0,
        // three pairs within 10 seconds of the first give a bonus.
        if (!this.comboActive) {
            this.comboTime = 0;
            this.comboCount = 1;
            this.comboActive = true;
        } else {
            this.comboCount++;
            if (this.levelIndex > 0 && this.comboCount == 3) {
                // three quick pairs give a bonus
                this.comboActive = false;
                this.comboTime = 0;
                this.comboCount = 0;
                // Each bonus adds 100 on the result screen, and its message shows for 20 updates.
                this.bonusCount++;
                this.bonusDelay = 20;
                this.bonusShown = true;
                this.layoutMessage();
                this.startAnim();
                int minSpeed = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
                int speedRange = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
                spawnParticles(GameCanvas.width >> 1, this.panel.getCenterY(), 30, 30, 5, 25, minSpeed, speedRange, Config.COMBO_PARTICLE_COLOR, 40);
            }
        }

        // The tutorial script advances by removed-tile counts: 2 and 6 in step 0, a combo of three
        // or 12 tiles in step 1, 16 in step 2, 18 and 20 in step 3, and 26 in step 4.
        if (this.levelIndex == 0) {
            switch (this.tutorialStep) {
            case 0:
                if (this.tutorialSub == 3 && this.moveCount == 2 || this.tutorialSub == 4 && this.moveCount == 6) {
                    this.advanceTutorial();
                }
                break;
            case 1:
                if (this.comboCount == 3) {
                    this.comboTime = 0;
                    this.comboActive = true;
                    this.comboCount = 0;
                    this.advanceTutorial();
                    break;
                }
                // Reaching 12 tiles jumps straight to step 2 without passing through sub-step 3.
                if (this.moveCount == 12) {
                    this.tutorialSub = 0;
                    this.tutorialStep = 2;
                    this.updateFreeTiles();
                    this.tutorialDelay = 240;
                    this.updateHint();
                }
                break;
            case 2:
                if (this.moveCount == 16) {
                    this.advanceTutorial();
                }
                break;
            case 3:
                if (this.tutorialSub == 0 && this.moveCount == 18 || this.tutorialSub == 2 && this.moveCount == 20) {
                    this.advanceTutorial();
                }
                break;
            case 4:
                if (this.tutorialSub == 0 && this.moveCount == 26) {
                    this.advanceTutorial();
                }
                break;
            default:
                break;
            }
        }

        // On levels above 0, checks whether the board still has a free pair.
        if (this.levelIndex > 0) {
            this.refreshHint();
        }

        // resolving is cleared last, so no second pick starts during the removal.
        this.resolving = false;
    }

    /**
     * Spawns 40 particles from one point in four groups of 10. Indexes 0 to 9 get dx and dy of
     * zero or more, 10 to 19 a dx of zero or less, 20 to 29 both zero or less, and 30 to 39 a dy
     * of zero or less.
     */
    private static void spawnParticles(int x, int y, int rangeX, int rangeY, int minLife, int lifeRange, int minSpeed, int speedRange, int color, int count) {
        for (int i = 0; i < 40; i++) {
            int life = 5 + RandomUtil.nextIndex(25);
            int speed = minSpeed + RandomUtil.nextIndex(speedRange);
            int dx;
            int dy;
            // a quarter of the particles flies into each direction
            if (i < 10) {
                dx = RandomUtil.nextIndex(rangeX);
                dy = RandomUtil.nextIndex(rangeY);
            } else if (i < 20) {
                dx = -RandomUtil.nextIndex(rangeX);
                dy = RandomUtil.nextIndex(rangeY);
            } else if (i < 30) {
                dx = -RandomUtil.nextIndex(rangeX);
                dy = -RandomUtil.nextIndex(rangeY);
            } else {
                dx = RandomUtil.nextIndex(rangeX);
                dy = -RandomUtil.nextIndex(rangeY);
            }
            particles.spawn(x, y, dx, dy, 0, speed, color, life);
        }
    }

    /**
     * Burst at the panel centre for a tutorial milestone.
     */
    private void selectTileEnd() {
        int minSpeed = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
        int speedRange = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
        spawnParticles(GameCanvas.width >> 1, this.panel.getCenterY(), 50, 50, 5, 25, minSpeed, speedRange, Config.COMBO_PARTICLE_COLOR, 40);
    }

    private void showTip() {
        int minSpeed = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
        int speedRange = GameCanvas.height / 106 < 1 ? 1 : GameCanvas.height / 106;
        spawnParticles(GameCanvas.width >> 1, this.line4Region.getCenterY(), 40, 40, 5, 25, minSpeed, speedRange, Config.RESULT_PARTICLE_COLOR, 40);
    }

    private void showNewBestEffect() {
        int minSpeed = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
        int speedRange = GameCanvas.height / 106 < 1 ? 1 : GameCanvas.height / 106;
        spawnParticles(GameCanvas.width >> 1, this.line5Region.getCenterY(), 40, 40, 5, 25, minSpeed, speedRange, Config.RESULT_PARTICLE_COLOR, 40);
    }

    /**
     * Drops the bonus message state without touching the panel.
     */
    private void clearBonus() {
        this.bonusShown = false;
        this.bonusDelay = 0;
    }

    /**
     * Drops the warning message state without touching the panel.
     */
    private void clearWarning() {
        this.warningShown = false;
        this.warningDelay = 0;
    }

    /**
     * The score never drops below 0. An undo at 60 points leaves 0.
     */
    private void addScore(int points) {
        this.score += points;
        if (this.score < 0) {
            this.score = 0;
        }

        this.drawScore();
    }

    /**
     * A board with no free pair that still has tiles and is unfinished enters the no-free-pair
     * phase. Any other board leaves it.
     */
    private void refreshHint() {
        if (!this.hasMatch() && !this.tutorialDone && this.moveCount < this.tileCount) {
            this.checkMatches();
            return;
        }

        this.endMatchCheck();
    }

    /**
     * Locks every tile and shows frame 2. Used while texts show and during the fly-in.
     */
    private void lockAllTiles() {
        for (int i = 0; i < this.tileCount; i++) {
            this.tileFree[i] = -128;
            this.tileFrame[i] = 2;
        }

    }

    // A tile is free when it has no neighbour on one side and nothing lies on top of it.
    private void updateFreeTiles() {
        // Every tile, removed ones included, starts as free with frame 1 and is then checked
        // against active tiles only.
        for (int i = 0; i < this.tileCount; i++) {
            this.tileFree[i] = 1;
            this.tileFrame[i] = 1;
            int blockedLeft = 0;
            int blockedRight = 0;

            for (int j = 0; j < this.tileCount; j++) {
                // Side neighbours share the row, sit two columns away and are within one layer
                // step. A tile is blocked only when both sides are taken.
                if (this.tileActive[j] != -128 && this.tileRow[j] == this.tileRow[i]) {
                    for (int k = 0; k < 3; k++) {
                        if (this.tileCol[j] == this.tileCol[i] - 2 && this.tileLayer[j] == this.tileLayer[i] - 1 + k && blockedLeft == 0) {
                            blockedLeft = 1;
                        }

                        if (this.tileCol[j] == this.tileCol[i] + 2 && this.tileLayer[j] == this.tileLayer[i] - 1 + k && blockedRight == 0) {
                            blockedRight = 1;
                        }
                    }
                }
            }

            if (blockedLeft != 0 && blockedRight != 0) {
                this.tileFree[i] = -128;
                // Blocked tiles show frame 2 on the tutorial or when GameSettings.showBlocked is
                // on. Otherwise they look the same as free tiles.
                if (this.levelIndex == 0 || GameSettings.showBlocked) {
                    this.tileFrame[i] = 2;
                }
            }

            // A tile is covered by any active tile one row up whose column and layer are both
            // within one step. Tiles on row 12 or higher skip this check.
            if (this.tileRow[i] < 12) {
                for (int j = 0; j < this.tileCount; j++) {
                    if (this.tileActive[j] != -128 && this.tileRow[j] == this.tileRow[i] + 1) {
                        for (int k = 0; k < 3; k++) {
                            for (int m = 0; m < 3; m++) {
                                if (this.tileCol[j] == this.tileCol[i] - 1 + k && this.tileLayer[j] == this.tileLayer[i] - 1 + m) {
                                    this.tileFree[i] = -128;
                                    if (this.levelIndex == 0 || GameSettings.showBlocked) {
                                        this.tileFrame[i] = 2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The tutorial's row locks are reapplied after every recompute.
        if (this.levelIndex == 0) {
            this.lockTutorialTiles();
        }

    }

    /**
     * True when two free active tiles match, by the same rule as tickTimers. Fewer than two free
     * tiles gives false.
     */
    private boolean hasMatch() {
        int freeCount = 0;

        for (int i = 0; i < this.tileCount; i++) {
            if (this.tileFree[i] != -128 && this.tileActive[i] != -128) {
                freeCount++;
            }
        }

        if (freeCount <= 1) {
            return false;
        } else {
            for (int i = 0; i < this.tileCount; i++) {
                if (this.tileFree[i] != -128 && this.tileActive[i] != -128) {
                    for (int j = 0; j < this.tileCount; j++) {
                        if (this.tileFree[j] != -128 && this.tileActive[j] != -128 && i != j && (this.tileKind(i) == 0 && this.tileKind(j) == 0 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 1 && this.tileKind(j) == 1 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 2 && this.tileKind(j) == 2 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 3 && this.tileKind(j) == 3 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 4 && this.tileKind(j) == 4 && this.tileType[i] == this.tileType[j] || this.tileKind(i) == 6 && this.tileKind(j) == 6 || this.tileKind(i) == 5 && this.tileKind(j) == 5)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * Puts back the last removed pair at a cost of 100 points. With no pair removed it only clears
     * the selection.
     */
    private void undoMove() {
        this.actionBusy = true;
        this.clearSelection();
        if (this.moveCount >= 2) {
            this.addScore(-100);
            if (this.pairCount > 0) {
                this.pairCount--;
            }

            // The last pair sits at moveCount - 2 and moveCount - 1. Those slots go back to -128.
            this.tileActive[this.pairHistory[this.moveCount - 1]] = 1;
            this.tileActive[this.pairHistory[this.moveCount - 2]] = 1;
            this.pairHistory[this.moveCount - 1] = -128;
            this.pairHistory[this.moveCount - 2] = -128;
            this.moveCount -= 2;
            // Restored tiles can change the top row and block others, so maxRow and the free flags
            // are recomputed before the match check.
            this.computeMaxLayer();
            this.updateFreeTiles();
            if (this.levelIndex > 0) {
                if (!this.hasMatch()) {
                    this.checkMatches();
                } else {
                    this.endMatchCheck();
                }
            }

        }

        this.actionBusy = false;
    }

    // Redistributes the remaining types, putting matching pairs on free tiles first.
    private void shuffleTiles() {
        // Only active tiles take part. Their types are gathered and cleared, grouped so that
        // matching types sit next to each other, and dealt back.
        this.actionBusy = true;
        this.clearSelection();
        int count = 0;
        byte[] types = new byte[this.tileCount];
        int typeCount = 0;
        byte[] sorted = new byte[this.tileCount];

        for (int i = 0; i < this.tileCount; i++) {
            if (this.tileActive[i] != -128) {
                types[count] = this.tileType[i];
                count++;
                this.tileType[i] = -128;
            }
        }

        // Pairs are formed greedily by index: each unused type joins the first other unused type
        // it matches, and the pair goes into sorted. Types left without a partner follow at the
        // end.
        for (int i = 0; i < count; i++) {
            if (types[i] != -128) {
                for (int j = 0; j < count; j++) {
                    if (types[j] != -128 && i != j && (tileKindOf(i, types) == 0 && tileKindOf(j, types) == 0 && types[i] == types[j] || tileKindOf(i, types) == 1 && tileKindOf(j, types) == 1 && types[i] == types[j] || tileKindOf(i, types) == 2 && tileKindOf(j, types) == 2 && types[i] == types[j] || tileKindOf(i, types) == 3 && tileKindOf(j, types) == 3 && types[i] == types[j] || tileKindOf(i, types) == 4 && tileKindOf(j, types) == 4 && types[i] == types[j] || tileKindOf(i, types) == 6 && tileKindOf(j, types) == 6 || tileKindOf(i, types) == 5 && tileKindOf(j, types) == 5)) {
                        sorted[typeCount] = types[i];
                        sorted[typeCount + 1] = types[j];
                        typeCount += 2;
                        types[i] = -128;
                        types[j] = -128;
                        i++;
                        j = count;
                    }
                }
            }
        }

        for (int i = 0; i < count; i++) {
            if (types[i] != -128) {
                sorted[typeCount] = types[i];
                typeCount++;
                types[i] = -128;
            }
        }

        int sortedIdx = 0;

        // Free tiles are filled in index order, so the first two free tiles receive the first
        // pair. Blocked tiles take the rest.
        for (int i = 0; i < this.tileCount; i++) {
            if (this.tileActive[i] != -128 && this.tileType[i] == -128 && this.tileFree[i] != -128) {
                this.tileType[i] = sorted[sortedIdx];
                sorted[sortedIdx] = -128;
                sortedIdx++;
            }
        }

        for (int i = 0; i < this.tileCount; i++) {
            if (this.tileActive[i] != -128 && this.tileType[i] == -128 && this.tileFree[i] == -128) {
                this.tileType[i] = sorted[sortedIdx];
                sorted[sortedIdx] = -128;
                sortedIdx++;
            }
        }

        // Free flags and maxRow are recomputed for the new faces.
        this.computeMaxLayer();
        this.updateFreeTiles();
        // Shuffling also calls clearBonus for this level on Storage.levelData, the store that
        // loadSkipFlag reads before the result screen.
        this.clearBestScore();
        // If there is still no free pair, the whole shuffle runs again.
        if (!this.hasMatch()) {
            this.shuffleTiles();
        } else {
            this.endMatchCheck();
        }

        this.actionBusy = false;
    }

    /**
     * Deals the same level again: new types, a fresh tutorial script on level 0 or a closed panel
     * elsewhere, cleared counters and texts, new effects and a new fly-in.
     */
    private void resetLevel() {
        this.actionBusy = true;
        this.newGame();
        if (this.levelIndex == 0) {
            this.bestScore = 0;
            this.tutorialStep = 0;
            this.tutorialSub = 0;
            this.layoutTutorialPanel();
            this.lockAllTiles();
            this.tutorialDelay = 240;
            this.stopAnim();
            this.lockTutorialTiles();
        } else {
            this.endAnim();
            this.panelOpen = false;
        }

        this.clearSelection();
        this.resetCounters();
        this.drawScore();
        this.drawTimer();
        this.createMessageText();
        this.layoutMessage();

        for (int i = 0; i < this.effects.length; i++) {
            this.effects[i] = new SlidingSprites();
        }

        this.paused = false;
        this.buildTileOrder();
        this.startReturning();
        this.actionBusy = false;
    }

    /**
     * Resets score, clock, flags and selection, puts every tile back, and deals types: the fixed
     * tutorial layout on level 0 or a random deal elsewhere.
     */
    private void newGame() {
        this.panelOpen = false;
        this.outOfTime = false;
        this.matchPhase = false;
        this.noMoreMatches = false;
        this.selecting = false;
        this.updatingText = false;
        this.resolving = false;
        this.tutorialDone = false;
        this.resetHints();
        this.clearWarning();
        this.clearBonus();
        this.resetCounters();
        // timeLimitSec is in seconds, while the clock counts milliseconds.
        this.timeLeft = this.timeLimitSec * 1000;
        this.score = 0;
        this.pairCount = 0;
        this.drawScore();
        this.bestScore = 0;
        this.bonusTotal = 0;
        this.clearSelection();

        for (int i = 0; i < this.tileCount; i++) {
            this.tileActive[i] = 1;
            this.pairHistory[i] = -128;
        }

        this.moveCount = 0;
        this.computeMaxLayer();
        if (this.levelIndex == 0) {
            // Tutorial types are copied from LevelData.tutorialTypes unchanged.
            this.tileType = new byte[this.tileCount];

            for (int i = 0; i < this.tileCount; i++) {
                this.tileType[i] = LevelData.tutorialTypes[i];
            }
            return;
        }

        byte[] pool = new byte[this.tileCount];

        for (int i = 0; i < this.tileCount; i++) {
            this.tileType[i] = -128;
            pool[i] = -128;
        }

        int usedCount = 0;
        int[] usedTypes = new int[this.tileCount];
        // kindCounts gives, for each kind, how many distinct types to use. copiesPerKind gives how
        // many tiles each type of kinds 0 to 4 gets.
        byte[] kindCounts = LevelTable.getKindCounts(this.levelIndex);
        byte[] copiesPerKind = LevelTable.getCopiesPerKind();
        int[] types = new int[this.tileCount];
        int typeCount = 0;

        for (int kind = 0; kind < 5; kind++) {
            if (kindCounts[kind] > 0) {
                for (int n = 0; n < kindCounts[kind]; n++) {
                    int type = 0;
                    // pick a type of this kind that is not used yet
                    switch (kind) {
                        case 0:
                            // Draws until an unused type appears. kindCounts may not exceed the
                            // types a kind has (9, 9, 9, 4 and 3), or the loop never ends.
                            while (contains(type = RandomUtil.nextIndex(9), usedTypes, usedCount)) {}
                            break;
                        case 1:
                            while (contains(type = RandomUtil.nextIndex(9) + 16, usedTypes, usedCount)) {}
                            break;
                        case 2:
                            while (contains(type = RandomUtil.nextIndex(9) + 25, usedTypes, usedCount)) {}
                            break;
                        case 3:
                            while (contains(type = RandomUtil.nextIndex(4) + 9, usedTypes, usedCount)) {}
                            break;
                        case 4:
                            while (contains(type = RandomUtil.nextIndex(3) + 13, usedTypes, usedCount)) {}
                            break;
                        default:
                            break;
                    }

                    for (int copy = 0; copy < copiesPerKind[kind]; copy++) {
                        usedTypes[usedCount] = type;
                        usedCount++;
                        types[typeCount] = type;
                        typeCount++;
                    }
                }
            }
        }

        // Kinds 5 and 6 add one tile per count, with consecutive types starting at 38 and at 34.
        // Any two tiles of the same such kind match.
        for (int kind = 5; kind < 8; kind++) {
            if (kindCounts[kind] > 0) {
                for (int n = 0; n < kindCounts[kind]; n++) {
                    switch (kind) {
                        case 5:
                            types[typeCount] = n + 38;
                            break;
                        case 6:
                            types[typeCount] = n + 34;
                            break;
                        default:
                            break;
                    }

                    typeCount++;
                }
            }
        }

        // types must fill all tileCount entries for the deal below.
        for (int i = 0; i < this.tileCount; i++) {
            pool[i] = (byte) types[i];
            this.tileType[i] = -128;
        }

        // deal the pool out in pairs from random even positions
        int target = 0;

        // Each round takes a random even slot and steps forward by two, wrapping, to the next
        // filled one. For example, with 8 tiles a draw of 3 gives slot 6, and if slot 6 is empty
        // the next try is slot 0.
        for (int p = 0; p < this.tileCount >> 1; p++) {
            int first;
            for (first = RandomUtil.nextIndex(this.tileCount >> 1) << 1; pool[first] == -128; first = (first + 2) % this.tileCount) {
            }

            int second;
            // The chosen slot and its right neighbour move together, so pool neighbours end up on
            // tiles target and target + 1.
            if ((second = first + 1) == this.tileCount) {
                second = 0;
            }

            this.tileType[target] = pool[first];
            this.tileType[target + 1] = pool[second];
            target += 2;
            pool[first] = -128;
            pool[second] = -128;
        }
    }

    /**
     * The score box starts at x = width/30 and the clock box at 11/16 of the width. Each is half a
     * screen wide and one font tall, centred in a band as tall as footerImage: a 40 px band and a
     * 12 px font give top 14.
     */
    private void createRegions() {
        int scoreX = GameCanvas.width / 30;
        int timeX = (GameCanvas.width >> 1) + (GameCanvas.width >> 3) + (GameCanvas.width >> 4);
        int top = this.footerImage.getHeight() - this.font.getHeight() >> 1;
        int width = GameCanvas.width >> 1;
        int height = this.font.getHeight();
        this.scoreRegion = new Rect(scoreX, top, width, height);
        this.timeRegion = new Rect(timeX, top, width, height);
        scoreText = new TextBox(this.font);
        timeText = new TextBox(this.font);
    }

    /**
     * updatingText blocks input while the text is rebuilt.
     */
    private void drawScore() {
        this.updatingText = true;
        scoreText.setText("\u00a4 " + this.score, this.scoreRegion.width);
        this.updatingText = false;
    }

    /**
     * Static box replaced on each call, and filled by layoutMessage.
     */
    private void createMessageText() {
        messageText = new TextBox(this.smallFont);
    }

    /**
     * Chooses the message and sizes the panel; level 0 only refreshes the tutorial text. Priority
     * runs completion, bonus, warning, then text 43 while some pair remains and text 45 when none
     * does.
     */
    private void layoutMessage() {
        if (this.levelIndex == 0) {
            this.updateHint();
            return;
        }

        int left = GameCanvas.width >> 4;
        int width = GameCanvas.width - (left << 1);
        int height = this.smallFont.getHeight() << 3;
        int top = GameCanvas.height - height >> 1;
        this.messageRegion = new Rect(left, top, width, height);
        if (this.tutorialDone) {
            switch (RandomUtil.nextIndex(10)) {
            case 0:
                messageText.setText(Resources.texts[0].get(91), this.messageRegion.width);
                break;
            case 1:
                messageText.setText(Resources.texts[0].get(92), this.messageRegion.width);
                break;
            case 2:
                messageText.setText(Resources.texts[0].get(93), this.messageRegion.width);
                break;
            case 3:
                messageText.setText(Resources.texts[0].get(94), this.messageRegion.width);
                break;
            case 4:
                messageText.setText(Resources.texts[0].get(95), this.messageRegion.width);
                break;
            case 5:
                messageText.setText(Resources.texts[0].get(96), this.messageRegion.width);
                break;
            case 6:
                messageText.setText(Resources.texts[0].get(97), this.messageRegion.width);
                break;
            case 7:
                messageText.setText(Resources.texts[0].get(98), this.messageRegion.width);
                break;
            case 8:
                messageText.setText(Resources.texts[0].get(99), this.messageRegion.width);
                break;
            default:
                messageText.setText(Resources.texts[0].get(100), this.messageRegion.width);
            }
        } else if (this.bonusShown) {
            switch (RandomUtil.nextIndex(3)) {
            case 0:
                messageText.setText(Resources.texts[0].get(88), this.messageRegion.width);
                break;
            case 1:
                messageText.setText(Resources.texts[0].get(89), this.messageRegion.width);
                break;
            default:
                messageText.setText(Resources.texts[0].get(90), this.messageRegion.width);
            }
        } else if (this.warningShown) {
            messageText.setText(Resources.texts[0].get(101), this.messageRegion.width);
        } else if (!this.noMoreMatches) {
            messageText.setText(Resources.texts[0].get(43), this.messageRegion.width);
        } else {
            messageText.setText(Resources.texts[0].get(45), this.messageRegion.width);
        }

        // Line count of the wrapped text, used to size the panel. Three lines with a 12 px font
        // give a 48 px panel in the default layout.
        int lines = messageText.getHeight() / this.smallFont.getHeight();
        // Completion uses a two-line panel in the screen centre, the bonus a two-line panel at the
        // top, and other messages a panel fitted to the text at the top.
        if (this.tutorialDone) {
            int panelWidth = GameCanvas.width - (GameCanvas.width >> 2);
            int panelHeight = this.smallFont.getHeight() << 1;
            int panelTop = GameCanvas.height - panelHeight >> 1;
            this.panel.setBounds(panelWidth, panelHeight, panelTop);
            int textHeight = lines * this.smallFont.getHeight();
            int textTop = GameCanvas.height - textHeight >> 1;
            this.messageRegion = new Rect(left, textTop, width, textHeight);
            return;
        }

        if (this.bonusShown) {
            int panelWidth = GameCanvas.width - (GameCanvas.width >> 2);
            int panelHeight = this.smallFont.getHeight() << 1;
            int panelTop = this.footerImage.getHeight() + (this.smallFont.getHeight() >> 2);
            this.panel.setBounds(panelWidth, panelHeight, panelTop);
            int textX = this.panel.getX() + (GameCanvas.width >> 6);
            int textY = this.panel.getY() + (this.smallFont.getHeight() >> 1);
            int textWidth = this.panel.getWidth() - (GameCanvas.width >> 5);
            int textHeight = this.panel.getHeight() - this.smallFont.getHeight();
            this.messageRegion = new Rect(textX, textY, textWidth, textHeight);
            return;
        }

        int panelWidth = GameCanvas.width - (GameCanvas.width >> 4);
        int panelHeight = lines * this.smallFont.getHeight() + this.smallFont.getHeight();
        int panelTop = this.footerImage.getHeight() + (this.smallFont.getHeight() >> 3);
        this.panel.setBounds(panelWidth, panelHeight, panelTop);
        int textX = this.panel.getX() + (GameCanvas.width >> 6);
        int textY = this.panel.getY() + (this.smallFont.getHeight() >> 1);
        int textWidth = this.panel.getWidth() - (GameCanvas.width >> 5);
        int textHeight = this.panel.getHeight() - this.smallFont.getHeight();
        this.messageRegion = new Rect(textX, textY, textWidth, textHeight);
    }

    /**
     * Rebuilds the clock text as minutes:seconds. For example, 65432 ms gives 1:05.
     */
    private void drawTimer() {
        updatingText = true;
        // warn once when ten seconds are left
        if (timeLeft / 1000 == 10 && warningPending) {
            // The test matches the whole second 10, so any value from 10000 to 10999 ms fires it.
            // Clearing warningPending keeps it to one warning.
            warningPending = false;
            warningDelay = 80;
            warningShown = true;
            layoutMessage();
            startAnim();
            int minSpeed = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
            int speedRange = GameCanvas.height / 160 < 1 ? 1 : GameCanvas.height / 160;
            spawnParticles(GameCanvas.width >> 1, panel.getCenterY(), 30, 30, 5, 25, minSpeed, speedRange, Config.COMBO_PARTICLE_COLOR, 40);
        }

        String minutes = "" + timeLeft / 1000 / 60;
        String seconds;
        // Seconds below 10 get a leading zero.
        if (timeLeft / 1000 % 60 >= 10) {
            seconds = "" + timeLeft / 1000 % 60;
        } else {
            seconds = "0" + timeLeft / 1000 % 60;
        }

        timeText.setText("$ " + minutes + ":" + seconds, timeRegion.width);
        updatingText = false;
    }

    /**
     * Spreads four buttons over the width. With a 240 px screen and 40 px buttons the gap is 26,
     * and the slots start at 0, 66, 132 and 198, bottom aligned.
     */
    private void layoutButtons() {
        int gap = (GameCanvas.width - (this.buttonSprite.getWidth() << 2)) / 3;
        this.menuX1 = this.buttonSprite.getWidth() + gap;
        // By precedence this is (width + gap) << 1.
        this.menuX2 = this.buttonSprite.getWidth() + gap << 1;
        this.menuX3 = (this.buttonSprite.getWidth() + gap << 1) + this.buttonSprite.getWidth() + gap;
        this.menuY = GameCanvas.height - this.buttonSprite.getHeight();
        this.buttonRegions[0] = new Rect(0, this.menuY, this.buttonSprite.getWidth(), this.buttonSprite.getHeight());
        this.buttonRegions[1] = new Rect(this.menuX1, this.menuY, this.buttonSprite.getWidth(), this.buttonSprite.getHeight());
        this.buttonRegions[2] = new Rect(this.menuX2, this.menuY, this.buttonSprite.getWidth(), this.buttonSprite.getHeight());
        this.buttonRegions[3] = new Rect(this.menuX3, this.menuY, this.buttonSprite.getWidth(), this.buttonSprite.getHeight());
    }

    /**
     * Reads the time limit and tile coordinates from LevelTable. tileCount must be set first,
     * because it sizes the arrays.
     */
    private void loadLevel() {
        int i = 0;
        this.timeLimitSec = LevelTable.getTimeLimit(this.levelIndex);
        this.tileRow = new byte[this.tileCount];
        this.tileCol = new byte[this.tileCount];
        this.tileLayer = new byte[this.tileCount];

        for (i = 0; i < this.tileCount; i++) {
            this.tileRow[i] = LevelTable.getTileRow(this.levelIndex, i);
            this.tileCol[i] = LevelTable.getTileCol(this.levelIndex, i);
            this.tileLayer[i] = LevelTable.getTileLayer(this.levelIndex, i);
        }

    }

    /**
     * Writes step, sub-step and delay to record 7, creating the record if needed.
     */
    private void saveTutorialState() {
        Storage.open(7);
        if (!Storage.records[7].exists()) {
            Storage.records[7].create();
        }

        Storage.tutorial.step = this.tutorialStep;
        Storage.tutorial.sub = this.tutorialSub;
        Storage.tutorial.delay = this.tutorialDelay;
        Storage.records[7].save();
        Storage.close(7);
        System.out.println("TUTORIAL SAVED");
    }

    /**
     * Snapshots progress, scores, types, removal history, active flags, selection, hint and flags
     * into record 4. Coordinates and positions are not stored, because init rebuilds them from the
     * level index.
     */
    private void saveGame() {
        SaveState saveState;
        (saveState = new SaveState()).level = this.levelIndex;
        saveState.pairCount = this.pairCount;
        saveState.score = this.score;
        saveState.timeLeft = this.timeLeft;
        saveState.moveCount = this.moveCount;
        saveState.tileCount = this.tileCount;
        saveState.state = this.state;
        saveState.bonusCount = this.bonusCount;
        saveState.timeLimit = this.timeLimitSec;
        saveState.phase = this.phase;
        saveState.bestScore = this.bestScore;
        saveState.bonusTotal = this.bonusTotal;
        saveState.tileTypes = new byte[this.tileCount];
        saveState.pairHistory = new int[this.tileCount];
        saveState.tileActive = new byte[this.tileCount];
        saveState.selectedTiles = new int[2];
        saveState.selectedTypes = new byte[2];
        saveState.hintPair = new int[2];

        int i;
        for (i = 0; i < this.tileCount; i++) {
            saveState.tileTypes[i] = this.tileType[i];
        }

        for (i = 0; i < this.tileCount; i++) {
            saveState.pairHistory[i] = this.pairHistory[i];
        }

        for (i = 0; i < this.tileCount; i++) {
            saveState.tileActive[i] = this.tileActive[i];
        }

        for (i = 0; i < 2; i++) {
            saveState.selectedTiles[i] = this.selectedTiles[i];
        }

        for (i = 0; i < 2; i++) {
            saveState.selectedTypes[i] = this.selectedType[i];
        }

        for (i = 0; i < 2; i++) {
            saveState.hintPair[i] = this.hintPair[i];
        }

        saveState.outOfTime = this.outOfTime;
        saveState.matchPhase = this.matchPhase;
        saveState.noMoreMatches = this.noMoreMatches;
        saveState.hintActive = this.hintActive;
        saveState.panelOpen = this.panelOpen;
        saveState.completed = this.tutorialDone;
        Storage.open(4);
        if (!Storage.records[4].exists()) {
            Storage.records[4].create();
        }

        SaveList saves;
        // Only entry 0 is written: it is replaced if present, otherwise added.
        if ((saves = Storage.levelSave).entries.size() > 0) {
            saves.entries.setElementAt(saveState, 0);
        } else {
            saves.entries.addElement(saveState);
        }

        Storage.records[4].save();
        Storage.close(4);
        System.out.println("GAME SAVED");
    }

    private void layoutStats() {
        int gap = (GameCanvas.height - this.buttonSprite.getHeight()) / 21;
        int line1Y = gap << 1;
        int width = GameCanvas.width;
        int lineHeight = this.smallFont.getHeight();
        this.line1Region = new Rect(0, line1Y, width, lineHeight);
        int line2Y = line1Y + line1Y;
        this.line2Region = new Rect(0, line2Y, width, lineHeight);
        int line3Y = line2Y + (gap << 2);
        int doubleHeight = this.smallFont.getHeight() << 1;
        this.line3Region = new Rect(0, line3Y, width, doubleHeight);
        int separator1 = line3Y + (gap << 2);
        this.separatorY1 = separator1;
        int line4Y = separator1 + gap;
        this.line4Region = new Rect(0, line4Y, width, doubleHeight);
        int separator2 = line4Y + (gap << 2);
        this.separatorY2 = separator2;
        this.line5Region = new Rect(0, separator2 + gap, width, doubleHeight);
        // The boxes start as a single space, so lines for phases not yet reached stay blank.
        line1Text = new TextBox(this.smallFont);
        line2Text = new TextBox(this.smallFont);
        line3Text = new TextBox(this.smallFont);
        line4Text = new TextBox(this.smallFont);
        line5Text = new TextBox(this.smallFont);
        this.separatorInset = GameCanvas.width / 10;
        this.line1Content = " ";
        this.line2Content = " ";
        this.line3Content = " ";
        this.line4Content = " ";
        this.line5Content = " ";
        line1Text.setText(this.line1Content, this.line1Region.width);
        line2Text.setText(this.line2Content, this.line2Region.width);
        line3Text.setText(this.line3Content, this.line3Region.width);
        line4Text.setText(this.line4Content, this.line4Region.width);
        line5Text.setText(this.line5Content, this.line5Region.width);
        this.updateStats();
    }

    private void updateStats() {
        this.updatingText = true;
        this.line4Content = Resources.texts[0].get(29) + "\n" + this.bonusTotal;
        line4Text.setText(this.line4Content, this.line4Region.width);
        switch (this.phase) {
            case 0:
                this.line5Content = Resources.texts[0].get(30) + "\n" + this.savedBest;
                line5Text.setText(this.line5Content, this.line5Region.width);
                break;
            case 1:
                this.line1Content = Resources.texts[0].get(31) + " " + this.pairCount;
                line1Text.setText(this.line1Content, this.line1Region.width);
                break;
            case 2:
                this.line2Content = Resources.texts[0].get(32) + " " + this.score;
                line2Text.setText(this.line2Content, this.line2Region.width);
                break;
            case 3:
                this.line3Content = Resources.texts[0].get(35);
                line3Text.setText(this.line3Content, this.line3Region.width);
                break;
            case 4:
                // Phase 4 shows the bonus total, which is bonusCount times 100.
                this.line3Content = Resources.texts[0].get(36) + "\n+ " + this.bonusCount * 100;
                line3Text.setText(this.line3Content, this.line3Region.width);
                break;
            case 5:
                this.line3Content = Resources.texts[0].get(37) + "\n+ " + 1000;
                line3Text.setText(this.line3Content, this.line3Region.width);
                break;
            case 6:
                this.line3Content = " ";
                line3Text.setText(this.line3Content, this.line3Region.width);
                this.line5Content = Resources.texts[0].get(40);
                line5Text.setText(this.line5Content, this.line5Region.width);
                break;
            case 7:
                this.line3Content = " ";
                line3Text.setText(this.line3Content, this.line3Region.width);
                break;
            default:
                break;
        }

        this.updatingText = false;
    }

    /**
     * Either skips the count-up to its final value, moves to the next phase, or after phase 7
     * stores the result and goes to the menu.
     */
    private void advanceResult() {
        if (this.bonusAnimating) {
            this.bonusAnimating = false;
            switch (this.phase) {
                // Case 2 falls through so that both values are set, as in update.
                case 2:
                    this.score = this.bestScore;
                case 3:
                case 4:
                case 5:
                    this.bonusTotal = this.bestScore;
                    break;
                default:
                    break;
            }
            this.updateStats();
        } else if (this.phase != 7) {
            this.advanceScoring();
        } else {
            // At phase 7, bestScore holds the final total and is stored only when it beats
            // savedBest. The saved game is then deleted and clearBestScore calls clearBonus for
            // this level on Storage.levelData, the same store loadSkipFlag reads bonusAvailable
            // from.
            if (this.bestScore > this.savedBest) {
                this.saveBestScore();
            }

            // GameMenu receives the next level index.
            this.unlockNextLevel();
            Storage.open(4);
            Storage.records[4].reset();
            Storage.close(4);
            System.out.println("SAVED GAME DELETED");
            this.clearBestScore();
            this.engine.setScreen(new GameMenu(this.engine, 8, this.levelIndex + 1));
            engine.repaint();
        }

        engine.repaint();
    }

    /**
     * Moves the result to its next phase and raises bestScore to match. Bonus phases run in the
     * order 4 (bonuses), 5 (flag bonus), 3 (doubling), then 6 on a new best or else 7. Example:
     * 2400 points, two bonuses, flag set and finished in time give 2600, 3600, then 7200.
     */
    private void advanceScoring() {
        switch (this.phase) {
            case 0:
                // The score becomes the target and the shown values restart at 0, so phase 2 can
                // count the score up.
                this.bestScore = this.score;
                this.score = 0;
                this.bonusTotal = 0;
                this.phase = 1;
                break;
            case 1:
                this.phase = 2;
                this.bonusAnimating = true;
                break;
            case 2:
                if (this.bonusCount > 0) {
                    this.phase = 4;
                    this.bestScore += this.bonusCount * 100;
                    this.bonusAnimating = true;
                    break;
                }
                if (this.bonusAvailable) {
                    this.phase = 5;
                    this.bestScore += 1000;
                    this.bonusAnimating = true;
                    break;
                }
                // Doubling is given only when the clock has not run out.
                if (!this.outOfTime) {
                    this.phase = 3;
                    this.bestScore <<= 1;
                    this.bonusAnimating = true;
                    break;
                }
                // Phase 6 marks a total above the stored best. Phase 7 is the end.
                if (this.bestScore > this.savedBest) {
                    this.phase = 6;
                    this.showNewBestEffect();
                    break;
                }
                this.phase = 7;
                this.showTip();
                break;
            case 3:
                if (this.bestScore > this.savedBest) {
                    this.phase = 6;
                    this.showNewBestEffect();
                    break;
                }
                this.phase = 7;
                this.showTip();
                break;
            case 4:
                if (this.bonusAvailable) {
                    this.phase = 5;
                    this.bestScore += 1000;
                    this.bonusAnimating = true;
                    break;
                }
                if (!this.outOfTime) {
                    this.phase = 3;
                    this.bestScore <<= 1;
                    this.bonusAnimating = true;
                    break;
                }
                if (this.bestScore > this.savedBest) {
                    this.phase = 6;
                    this.showNewBestEffect();
                    break;
                }
                this.phase = 7;
                this.showTip();
                break;
            case 5:
                if (!this.outOfTime) {
                    this.phase = 3;
                    this.bestScore <<= 1;
                    this.bonusAnimating = true;
                    break;
                }
                if (this.bestScore > this.savedBest) {
                    this.phase = 6;
                    this.showNewBestEffect();
                    break;
                }
                this.phase = 7;
                this.showTip();
                break;
            case 6:
                this.phase = 7;
                break;
            default:
                break;
        }

        this.updateStats();
    }

    /**
     * Stores bestScore as this level's best in record 1.
     */
    private void saveBestScore() {
        Storage.open(1);
        if (!Storage.records[1].exists()) {
            Storage.records[1].create();
        }

        Storage.levelData.setBestScore(this.levelIndex, this.bestScore);
        System.out.println("SAVED NEW BEST SCORE");
        Storage.records[1].save();
        Storage.close(1);
    }

    /**
     * Unlocks the next level unless this is level 49 or above, then saves record 1.
     */
    private void unlockNextLevel() {
        Storage.open(1);
        if (!Storage.records[1].exists()) {
            Storage.records[1].create();
        }

        if (this.levelIndex < 49) {
            Storage.levelData.unlockLevel(this.levelIndex + 1);
            System.out.println("UNLOCKED NEW LEVEL");
        }

        Storage.records[1].save();
        Storage.close(1);
    }

    /**
     * savedBest stays 0 when record 1 cannot be loaded.
     */
    private void loadBestScore() {
        this.savedBest = 0;
        Storage.open(1);
        if (!Storage.records[1].exists()) {
            Storage.records[1].create();
        }

        if (Storage.records[1].load()) {
            this.savedBest = Storage.levelData.getBestScore(this.levelIndex);
        }

        Storage.close(1);
    }

    /**
     * bonusAvailable defaults to true when record 1 cannot be loaded.
     */
    private void loadSkipFlag() {
        this.bonusAvailable = true;
        Storage.open(1);
        if (!Storage.records[1].exists()) {
            Storage.records[1].create();
        }

        if (Storage.records[1].load()) {
            this.bonusAvailable = Storage.levelData.isBonusAvailable(this.levelIndex);
        }

        Storage.close(1);
    }

    /**
     * Writes the cleared flag to record 1 at once.
     */
    private void clearBestScore() {
        Storage.open(1);
        if (!Storage.records[1].exists()) {
            Storage.records[1].create();
        }

        Storage.levelData.clearBonus(this.levelIndex);
        Storage.records[1].save();
        Storage.close(1);
    }
}
