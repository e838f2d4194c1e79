/*
 * Runs one tennis match screen on a Java ME canvas. start() loads the court art, sizes every
 * rectangle for the current screen, measures the shot trajectory tables and walks both players to
 * their serving spots. The host then calls update() once per tick: it reads keys, moves the player
 * and the opponent, flies and bounces the ball, and scores points, games, sets and tie-breaks, and
 * it ends by asking the host to repaint. render() draws the court, the players, the ball and the
 * overlay picked by screenState. The hit, bounce and reset code all read and write shared rally
 * state: playerSideFlag, rallyActive, bounceCount and pointPending. When tournamentMode is set,
 * the same loop runs a staged tutorial keyed by the static fault, and the opponent is a still
 * image.
 */
package sk.minotra.tennis;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.text.BitmapFont;
import sk.minotra.ui.Rect;

/**
 * Implements the GameListener callbacks: start, stop, update, render and the key and pointer
 * handlers. Several fields are static, so their values outlive a single scene unless start()
 * resets them.
 */
public final class ArenaScene implements GameListener {

  /**
   * View that receives a repaint request at the end of every update() tick.
   */
  private GameView host;
  /**
   * Ticks left before sound 0 starts looping. When play reports failure, update() retries 10 ticks
   * later. Turning sound on in the pause menu sets it back to 10.
   */
  public static int idleTimer=0;
  /**
   * Limits of the local player's walk (Player.update): not above its court's top plus
   * groundOffset, not below ceilingY, not sideways past three quarters of backLayer's width from
   * the centre; none while scrollLocked. baseSpeed is the walking speed that Player.computeSpeed
   * scales.
   */
  public static boolean scrollLocked=false;
  public static int groundOffset=0;
  public static int ceilingY=GameView.screenHeight;
  public static Sprite backLayer;
  public static int baseSpeed=220;
  /**
   * Sentinel -9999 meaning unset. It marks no ball position, no bounce target, no drop meter, no
   * pointer press, no menu selection and no match result, and code compares against it instead of
   * using flags.
   */
  private static int NO_VALUE=-9999;
  /**
   * Layer that gets input and is drawn on top: 0 is play, 1 the pause menu, 2 the instructions
   * text and 3 the quit confirmation. It is static, and start() sets it back to 0.
   */
  private static int screenState=0;
  /**
   * Highlighted row in the pause or confirmation list. NO_VALUE means no row, and touch mode opens
   * the pause menu that way.
   */
  private static int menuSelection=ArenaScene.NO_VALUE;
  /**
   * True from 6-6 in the current set until the tie-break is won. It switches scorePoint to
   * counting single points, and it hides the points slide in render().
   */
  private boolean tieBreak=false;
  /**
   * Ball ground position (ballX, ballY) and height ballZ. The ball is drawn at contactY() = ballY
   * - ballZ, and its shadow near ballY.
   */
  private int ballX=0;
  private int ballY=0;
  private int ballZ=0;
  private int ballSize=4;
  /**
   * Horizontal speed in sixteenths per tick, plus the carried remainder. Each tick adds ballSpeed
   * minus half the height, so a high ball covers less ground until it comes down.
   */
  private int ballSpeed=0;
  private int ballSpeedFrac=0;
  /**
   * Vertical velocity and its remainder, in sixteenths. gravity is subtracted from the velocity
   * every tick, and a bounce negates it.
   */
  private int ballVertVel=0;
  private int ballVertFrac=0;
  private int gravity=4;
  /**
   * Distance flown along launchAngle from (originX, originY). The position is rebuilt from origin
   * and distance every tick, so a new shot only needs a new origin, an angle and a zero distance.
   */
  private int ballDistance=0;
  private int originX=0;
  private int originY=0;
  /**
   * Whole-screen rectangle. predictBounce falls back to a default speed when a probe point leaves
   * it.
   */
  private Rect screenRect;
  /**
   * Strip across the screen just above the opponent's court, one sixth of that court's height
   * tall. The tutorial image and the balls fed in the tutorial start at its bottom edge.
   */
  private Rect enemyBackStrip;
  /**
   * Service boxes. The opponent's are the two halves of a netHeight-tall strip at the bottom of
   * its court. The player's are the two halves of a netWidth-tall strip at the top of the player's
   * court. All four are built in start().
   */
  private Rect enemyServiceLeft;
  private Rect playerServiceLeft;
  private Rect enemyServiceRight;
  private Rect playerServiceRight;
  /**
   * Zone where the shot in flight must first bounce. predictBounce sets it for every shot, and
   * update() tests it at the first bounce.
   */
  private Rect currentZone=new Rect(0,0,0,0);
  /**
   * Direction of the ball in flight, in degrees. ballY subtracts sinOffset, so launch angles run
   * opposite to the screen-down angles that angleOf returns. After resetBall it is NO_VALUE, which
   * stops the camera following the ball.
   */
  private int launchAngle=90;
  /**
   * Aim each side will use for its next shot. Starting a swing resets it to the reverse of the
   * incoming launchAngle, and then nudgePlayer, or the opponent's random spread, shifts it within
   * the service-box limits.
   */
  private int playerAngle=90;
  private int enemyAngle=90;
  /**
   * Initial vertical velocities: serveSpeed for drives, lobSpeed for serves and volleys. They are
   * set per resolution and doubled in touch mode. measureTrajectories must run after they are
   * final, because its tables depend on them.
   */
  private int serveSpeed=0;
  private int lobSpeed=0;
  /**
   * Height shots start from. Serves and the trajectory trials for them start from half of it.
   */
  private int launchHeight=35;
  /**
   * Full height of the result panel and its margin from the screen edges, both derived from the
   * panel and arrow sprites in start().
   */
  private int bottomY=0;
  private int panelMargin=0;
  /**
   * Games per set. Row 0 is the opponent named by STRINGS_MENU[GameState.champion] and row 1 is
   * the player; resetSets() reallocates it with GameState.numSets columns.
   */
  private int[][] setScores={{0,0,0,0,0},{0,0,0,0,0}};
  private char[][] menuTexts;
  private char[][] confirmTexts;
  /**
   * Points in the current game. What each slot means depends on tieBreak (see scorePoint).
   */
  private int[] gamesWon={0,0};
  /**
   * Text shown for a gamesWon count outside a tie-break. Index 3 is shown for deuce at 3-3, and
   * index 4 marks the advantage.
   */
  private String[] scoreNames={"0","15","30","40","a"};
  private String playerName=" PLAYER ";
  /**
   * Sixteen padded entrant names. Index 15 equals playerName and is the row that DIFFICULTY_B and
   * GameState.ranking use for the local player.
   */
  public static String[] STRINGS_MENU={" M.ARRY "," R.ADEL "," R.FEDRE "," N.DJOVAK "," S.WAV "," M.CLC "," T.DOMIN ",
    " K.NIKORI "," M.RONIK "," D.GIMITRV "," Z.ALEX "," W.TOSG "," M.GAEL "," T.ROMAN "," T.BRDCH ",
    " PLAYER "};
  public static int[] SCORE_STEPS={200,320,720,1200,2000};
  public static int[][] DEFAULT_RESULTS={{4,4,4,3},{3,3,2,4},{2,1,3,0},{2,1,1,2},{1,2,0,0},{1,1,2,1},
    {1,2,0,0},{1,1,0,1},{0,1,1,0},{0,1,0,0},{0,0,1,0},{0,0,1,1},{0,0,0,2},
    {0,0,1,0},{0,0,0,1},{0,0,0,0}};
  /**
   * Stage each entrant reached, one row per STRINGS_MENU index and one column per cup. keyPressed
   * writes 4 for the cup winner, 3 for the beaten finalist, 2 and 1 for semi- and
   * quarter-finalists, and 0 for everyone before a simulated cup is filled in.
   */
  public static int[][] DIFFICULTY_B={{4,4,4,3},{3,3,2,4},{2,1,3,0},{2,1,1,2},{1,2,0,0},{1,1,2,1},
    {0,2,0,0},{1,1,0,1},{0,1,1,0},{1,1,0,0},{0,0,1,0},{0,0,1,1},{0,0,0,2},
    {0,0,1,0},{0,0,0,1},{0,0,0,0}};
  /**
   * Tutorial stage 0 to 4 in tournamentMode. It indexes tutorialPages and picks which counter
   * advances. It is static and start() does not reset it.
   */
  public static int fault=0;
  private static char[] titleText;
  private static char[] resultText;
  private static String[] tutorialPages;
  private ScrollText textBox;
  /**
   * Static switch read throughout. When set, the opponent is a still image, its AI and all scoring
   * are skipped, and the tutorial stages drive play.
   */
  public static boolean tournamentMode=false;
  /**
   * A tutorial page is on screen. The play block of update() is skipped until select closes the
   * page.
   */
  private static boolean tutorialActive=false;
  /**
   * Successful shots in each tutorial stage. start() resets them, and a stage ends when its count
   * reaches 5.
   */
  private static int servesMade=0;
  private static int volleysMade=0;
  private static int rallyCount=0;
  private static int returnsMade=0;
  private static int servesHit=0;
  /**
   * Ticks after a reset before a tutorial ball is fed. While it is non-zero the ball is not drawn.
   */
  private static int tutorialDelay=0;
  /**
   * Marks that the shot in progress was aimed (playerPointFlag) or asked to be slow
   * (enemyPointFlag). Tutorial stages 2 and 3 count a shot only with the matching mark.
   */
  private static boolean playerPointFlag=false;
  private static boolean enemyPointFlag=false;
  /**
   * Match intro popup is showing. It blocks serving until select dismisses it.
   */
  private boolean tutorialShown=false;
  /**
   * True while the ball is the player's to hit next. The player's swings strike only while it is
   * true and the opponent's only while it is false. Every hit flips it.
   */
  private boolean playerSideFlag=true;
  /**
   * Bounces since the last hit. Only the first and second bounce are judged.
   */
  private int bounceCount=0;
  public static Sprite courtSprite;
  private Image courtImage;
  private Player player;
  private Player enemy;
  /**
   * Serve power meter phase, 0 to 150 in steps of dropStep while serveDrop is on. NO_VALUE means
   * the meter has not been started for this serve.
   */
  private int dropPhase=ArenaScene.NO_VALUE;
  /**
   * Per-resolution sizes and offsets set in start(): court rectangles, the toss heights that
   * trigger the swing, the serving spot offsets, and the pixel offsets render() uses for stands,
   * crowd and decoration images.
   */
  private int sprRacketX=0;
  private int sprRacketY=0;
  private int sprRacketZ=0;
  private int sprSpread=0;
  private int netHeight=0;
  private int netWidth=0;
  private int sprOffsetX=0;
  private int sprOffsetY=0;
  private int sprOffsetY2=0;
  private int sprLift=0;
  private int sprDrop=0;
  private int sprA=0;
  private int sprB=0;
  private int sprC=0;
  private int sprD=0;
  private int sprE=0;
  private int sprF=0;
  private int sprG=0;
  private int sprH=0;
  private int sprI=0;
  private int hudMargin=0;
  /**
   * Set per resolution. start() gives the player a walking speed of one and a half times this
   * value.
   */
  public static int shotSpread=0;
  public static int shotOffset=0;
  /**
   * Base hit-box width and height. They are enlarged by a third and by a half after the
   * per-resolution branch, and sprBallY shifts the boxes vertically.
   */
  private int sprBallW;
  private int sprBallH;
  private int sprBallY;
  private int sprCourtW;
  private int sprCourtX;
  private int sprCourtY;
  private int sprCourtW2;
  private int sprCourtH;
  private int sprPlayerX;
  private int sprPlayerY;
  private int sprPlayerW;
  private int sprPlayerH;
  /**
   * Vertical shift applied to the court layer with Graphics.translate in render(). predictBounce
   * adds it when checking probe points against the screen.
   */
  private static int verticalOffset=0;
  /**
   * Per-resolution value that is also used as the speed of the balls fed to the player in the
   * tutorial.
   */
  private int menuHeight=350;
  /**
   * Chosen from the court sprite height in start(). A height not listed keeps the previous value,
   * which is 700 at first.
   */
  public static int horizonY=700;
  /**
   * Indexed by GameState.round 0 to 3 for the match intro popup.
   */
  private String[] roundNames={"R16",GameView.resources.getString("QUARTERFINAL"),
    GameView.resources.getString("SEMIFINAL"),GameView.resources.getString("FINAL")};
  /**
   * First-bounce point written by stepBall. measureTrajectories resets both to NO_VALUE before
   * each trial and steps the ball until they are set.
   */
  private int targetX=ArenaScene.NO_VALUE;
  private int targetY=ArenaScene.NO_VALUE;
  /**
   * Trajectory tables filled by measureTrajectories and paired by index. setRallyA, setRallyC and
   * lobRallyA hold the distance of the first bounce. setRallyB, setRallyD and lobRallyB hold the
   * speed that produced it, rising 10, 20, 30 and so on.
   */
  private int[] setRallyA;
  private int[] setRallyB;
  private int[] setRallyC;
  private int[] setRallyD;
  private int[] lobRallyA;
  private int[] lobRallyB;
  /**
   * Shot kinds for predictBounce: SIDE_ENEMY is a drive and SIDE_PLAYER is a serve. The literal 0,
   * used by the high-arc shot after a slow request, shares its value with SIDE_NONE.
   */
  private int SIDE_NONE=0;
  private int SIDE_PLAYER=1;
  private int SIDE_ENEMY=2;
  /**
   * Tie-break points since the last change of server. scorePoint starts it at 1, so the first
   * change comes after a single point.
   */
  private static int tieBreakIndex=0;
  private int textLineHeight=0;
  private Sprite ballSprite;
  private int ballSpriteW;
  /**
   * Width of the name column: the wider of the opponent's and the player's name in font 5.
   */
  private int scoreBoardSpan;
  private int lineHeight;
  /**
   * Width of the points slide: twice the width of image 30.
   */
  private int courtSlideWidth;
  private int pad;
  /**
   * Column of setScores being played. It stays at numSets-1 once the last set has started.
   */
  private int currentSet=0;
  /**
   * Ticks of play. The crowd frame changes only on ticks divisible by 3.
   */
  private int frameCounter=0;
  private int dropStep=15;
  /**
   * Serve speed adjustment used in startRally, where each unit removes ballSpeed/30. From the
   * meter it spans -5 to 5; for the opponent it is random.
   */
  private int hitDelay=0;
  /**
   * While positive, the player's swing starts as soon as the ball enters reach. Pressing fire
   * while the ball is still out of reach arms it.
   */
  private int hitCooldown=0;
  /**
   * Request for a higher, slower next shot, made with down during a swing or with a vertical
   * swipe. tryHitPlayer and tryHitEnemy read it before predictBounce clears it.
   */
  private boolean slowServe=false;
  /**
   * Countdown before the opponent tosses its serve. When it passes 10 it also closes the points
   * slide.
   */
  private int resetTicks=0;
  /**
   * Angles from each player to the outer edges of the other side's service boxes. They are
   * recomputed on every tick of play and used to clamp aim.
   */
  private int playerMinAngle;
  private int playerMaxAngle;
  private int enemyMinAngle;
  private int enemyMaxAngle;
  /**
   * Points slide is shown or arriving. When it is off, slideFrame shrinks back to 0.
   */
  private boolean slideActive=false;
  /**
   * Crowd sprite frame, 0 to 2.
   */
  private int crowdFrame=0;
  /**
   * Camera y limits derived from the screen, court and stand sprite heights. They are only set
   * when sprite 9 exists.
   */
  private int netHalfA;
  private int netHalfB;
  /**
   * When true the camera stays at y 0. It is set when sprite 9 did not load and on 320-wide
   * screens.
   */
  private boolean noCourt=false;
  private int courtWidth;
  private int courtHeight;
  private int netLeftH;
  private int netRightH;
  /**
   * Opponent reaction delay. While positive it counts down instead of letting the opponent walk.
   */
  private int pauseFrames;
  private int hudBaseY;
  /**
   * Shared geometry of the instructions, tutorial and result panels. Each method that opens a
   * panel recomputes it.
   */
  private static int infoX=0;
  private static int infoY=0;
  private static int infoW=0;
  private static int infoH=0;
  private static int infoPad=0;
  private static int infoTextMax=0;
  private Rect textRect;
  /**
   * True only while the shot in flight is a serve; predictBounce sets it for SIDE_PLAYER and
   * clears it for every other shot. A first bounce outside currentZone then counts as a fault.
   */
  private boolean isLob;
  /**
   * Serve faults in the current point. Reaching 2 scores the point. While it is non-zero, endRally
   * keeps the same court half for the second serve.
   */
  private int faultCount;
  /**
   * Ticks that the serve speed label scoreText stays on screen.
   */
  private int wordTimer;
  private String scoreText;
  private int setCount;
  /**
   * Second value of serveSideId; serveSideId alternates between 0 and it.
   */
  private int sideCount;
  /**
   * Serve meter is running. update() moves dropPhase only while it is set.
   */
  private boolean serveDrop;
  /**
   * Five points ahead of the ball along its path, filled each tick in update(). They are used to
   * choose forehand or backhand.
   */
  private int[] crossX;
  private int[] crossY;
  /**
   * Set once an out ball has decided the point. While set, no hit returns the ball, and its second
   * bounce ends the rally.
   */
  private boolean pointPending;
  /**
   * Ticks that game and set messages stay in the centre banner.
   */
  private int scoreLimit;
  /**
   * NO_VALUE while the match is on, 0 when the player has won, playerSideId when the opponent has.
   */
  private int matchResult;
  /**
   * Height of the result panel content, compared with scrollMax to limit scrolling.
   */
  private int scrollLimit;
  /**
   * True while the players walk back to their serving spots between points. The ball is not
   * simulated and the camera eases back during that time. update() clears it once both players
   * have stopped.
   */
  public static boolean rallyActive=false;
  /**
   * Who serves: 0 is the player and playerSideId is the opponent.
   */
  private int serveSide;
  private int sideTemp;
  /**
   * Side value 1, which stands for the opponent in serveSide, scorePoint and matchResult.
   */
  private int playerSideId;
  /**
   * Court half for the next serve, 0 or sideCount. It picks the serving spots and, for serves, the
   * target service box.
   */
  private int serveSideId;
  private Rect hitBox;
  /**
   * Slide-in scoreboard animation: slideFrame grows by slideSpeed, which doubles every tick, up to
   * slideHeight+slideMargin.
   */
  private int slideFrame;
  private int slideSpeed;
  private int slideX;
  private int slideMargin;
  private int scoreBoardWidth;
  private int slideHeight;
  /**
   * Ticks left for the centre banner that shows hudText.
   */
  private int hudTimer;
  private char[] hudText;
  private char[] hudSubText;
  private Rect popupRect;
  /**
   * Pixels the open panel's text is scrolled by, shared by the instructions, tutorial and result
   * panels.
   */
  private int scrollOffset;
  private int panelWidth;
  private int panelHeight;
  private int panelY;
  private int panelX;
  /**
   * Whether the open text panel is taller than its area. It is set when a panel opens and, for the
   * result panel, on every render.
   */
  private boolean canScroll;
  private int scrollMax;
  /**
   * Top of the pause or confirmation list, from computeMenuOffset.
   */
  private int menuY;
  /**
   * Last pointer position and the drag accumulated since the press. They are NO_VALUE when no
   * press is in progress or when applySwipe has already used the drag.
   */
  private int lastPointerX;
  private int lastPointerY;
  private int dragAccumX;
  private int dragAccumY;
  /**
   * True until the drag grows past a tenth of the screen width. On release it chooses walking to
   * the point over a swipe.
   */
  private boolean tapPending;
  // arctangent lookup: index is 45*min/max of the two legs, value is the angle in degrees
  private static int[] ANGLE_TABLE;

  static{
    int[] table={
      1024, 1023, 1023, 1022,
      1021, 1020, 1018, 1016,
      1014, 1011, 1008, 1005,
      1001,  997,  993,  989,
      984,  979,  973,  968,
      962,  955,  949,  942,
      935,  928,  920,  912,
      904,  895,  886,  877,
      868,  858,  848,  838,
      828,  817,  806,  795,
      784,  772,  760,  748,
      736,  724,  711,  698,
      685,  671,  658,  644,
      630,  616,  601,  587,
      572,  557,  542,  527,
      512,  496,  480,  464,
      448,  432,  416,  400,
      383,  366,  350,  333,
      316,  299,  282,  265,
      247,  230,  212,  195,
      177,  160,  142,  124,
      107,   89,   71,   53,
      35,   17,    0};
    // Holds 46 entries, so every index angleOf can form, 0 through 45, has an entry.
    ANGLE_TABLE=new int[]{
      0, 1, 2, 3,
      5, 6, 7, 8,
      10, 11, 12, 13,
      14, 16, 17, 18,
      19, 20, 21, 22,
      23, 25, 26, 27,
      28, 29, 30, 30,
      31, 32, 33, 34,
      35, 36, 37, 37,
      38, 39, 40, 40,
      41, 42, 43, 43,
      44, 45};
  }

  /**
   * Only sets defaults. Art, players and layout are created in start(), which must run before
   * update() or render().
   */
  public ArenaScene(GameView host) {
    new ScrollText(GameResources.fonts[2]);
    courtWidth=0;
    courtHeight=0;
    netLeftH=0;
    netRightH=0;
    pauseFrames=0;
    hudBaseY=0;
    textRect=new Rect(0,0,0,0);
    isLob=false;
    faultCount=0;
    wordTimer=0;
    scoreText="";
    setCount=0;
    sideCount=1;
    serveDrop=false;
    crossX=new int[5];
    crossY=new int[5];
    pointPending=false;
    scoreLimit=40;
    matchResult=ArenaScene.NO_VALUE;
    scrollLimit=0;
    serveSide=0;
    sideTemp=0;
    playerSideId=1;
    serveSideId=0;
    slideFrame=0;
    slideSpeed=0;
    hudTimer=0;
    hudText=null;
    hudSubText=null;
    Font.getFont(0, 0, 8);
    popupRect=new Rect(0,0,0,0);
    scrollOffset=0;
    panelWidth=0;
    panelHeight=0;
    panelY=0;
    panelX=0;
    canScroll=false;
    scrollMax=0;
    lastPointerX=ArenaScene.NO_VALUE;
    lastPointerY=ArenaScene.NO_VALUE;
    dragAccumX=ArenaScene.NO_VALUE;
    dragAccumY=ArenaScene.NO_VALUE;
    tapPending=false;
    this.host = host;
  }

  // Advances the ball one tick; speeds and heights are kept in 1/16 fixed point.
  private void stepBall() {
    // Worked example: ballSpeed 100 at ballZ 20 adds 90 to the remainder, so ballDistance grows by
    // 5 and 10 is carried over. While ballZ/2 exceeds ballSpeed, the step is negative.
    ballSpeedFrac+=ballSpeed-(ballZ>>1);
    ballDistance+=ballSpeedFrac>>4;
    ballSpeedFrac%=16;
    // The position is rebuilt from the origin and the distance each time, with half of ballSize
    // taken off both axes.
    ballX=originX+GameState.cosOffset(launchAngle, ballDistance)-(ballSize>>1);
    ballY=originY-GameState.sinOffset(launchAngle, ballDistance)-(ballSize>>1);
    ballVertVel-=gravity;
    ballVertFrac+=ballVertVel;
    ballZ+=ballVertFrac>>4;
    ballVertFrac%=16;
    // Only a moving ball records a landing point, so a toss with speed 0 is ignored. Nothing
    // bounces here, so measureTrajectories stops at the first landing.
    if(ballZ<=0&&ballSpeed!=0){
      targetX=ballX;
      targetY=ballY;
    }
  }

  /**
   * Sets up a trial shot for measureTrajectories: origin at 0,0, heading along 270 degrees,
   * starting from launchHeight with the given vertical velocity. resetBallMotion keeps every trial
   * identical.
   */
  private void launchServe(int speed, int vertVel) {
    resetBallMotion();
    originY=0;
    originX=0;
    ballY=0;
    ballX=0;
    ballSpeed=speed;
    ballDistance=0;
    ballZ=launchHeight;
    ballVertVel=vertVel;
    launchAngle=270;
  }

  /**
   * Same trial as launchServe, but starting from half of launchHeight, like a real serve in
   * startRally.
   */
  private void launchLob(int speed, int vertVel) {
    resetBallMotion();
    originY=0;
    originX=0;
    ballY=0;
    ballX=0;
    ballSpeed=speed;
    ballDistance=0;
    ballZ=launchHeight>>1;
    ballVertVel=vertVel;
    launchAngle=270;
  }

  // Simulates shots of growing speed and records the distance of the first bounce for each.
  private void measureTrajectories() {
    // The first pass counts how many speeds land on screen so the arrays can be sized. The second
    // pass replays the same trials to fill them. Both loops must keep the same start speed, step
    // and stop test, or the fill would run past the array.
    int count=0;
    int speed=10;
    targetX = ArenaScene.NO_VALUE;
    targetY = ArenaScene.NO_VALUE;
    while(true){
      launchServe(speed,serveSpeed);
      while(targetX == ArenaScene.NO_VALUE)
        stepBall();
      // Stops at the first speed whose landing point is below the screen. The inner loop ends
      // because every trial speed is at least 10 and gravity brings ballZ down to 0.
      if(targetY>GameView.screenHeight)
        break;
      targetX = ArenaScene.NO_VALUE;
      targetY = ArenaScene.NO_VALUE;
      speed+=10;
      count++;
    }
    setRallyA=new int[count];
    setRallyB=new int[count];
    targetX = ArenaScene.NO_VALUE;
    targetY = ArenaScene.NO_VALUE;
    for(int i=0, status=10;;i++,status+=10) {
      launchServe(status,serveSpeed);
      while(targetX == ArenaScene.NO_VALUE) {
        stepBall();
      }
      if(targetY>GameView.screenHeight)
        break;
      // Entry i holds the first-bounce distance and the speed 10*(i+1) that produced it.
      setRallyA[i]=ballDistance;
      setRallyB[i]=status;
      targetX = ArenaScene.NO_VALUE;
      targetY = ArenaScene.NO_VALUE;
    }
    // Serve tables: trials from half height with lobSpeed, selected through SIDE_PLAYER.
    int count2=0;
    int speed2=10;
    targetX = ArenaScene.NO_VALUE;
    targetY = ArenaScene.NO_VALUE;
    while(true){
      launchLob(speed2,lobSpeed);
      while(targetX == ArenaScene.NO_VALUE)
        stepBall();
      if(targetY>GameView.screenHeight)
        break;
      targetX = ArenaScene.NO_VALUE;
      targetY = ArenaScene.NO_VALUE;
      speed2+=10;
      count2++;
    }
    lobRallyA=new int[count2];
    lobRallyB=new int[count2];
    targetX = ArenaScene.NO_VALUE;
    targetY = ArenaScene.NO_VALUE;
    for(int j=0,status2=10;;j++,status2+=10){
      launchLob(status2,lobSpeed);
      while(targetX == ArenaScene.NO_VALUE)
        stepBall();
      if(targetY>GameView.screenHeight)
        break;
      lobRallyA[j]=ballDistance;
      lobRallyB[j]=status2;
      targetX = ArenaScene.NO_VALUE;
      targetY = ArenaScene.NO_VALUE;
    }
    // High-arc tables with twice serveSpeed, matching the doubled vertical velocity of a slow
    // shot.
    int count3=0;
    int speed3=10;
    targetX = ArenaScene.NO_VALUE;
    targetY = ArenaScene.NO_VALUE;
    while(true){
      launchServe(speed3,serveSpeed<<1);
      while(targetX == ArenaScene.NO_VALUE)
        stepBall();
      if(targetY> GameView.screenHeight)
        break;
      targetX = ArenaScene.NO_VALUE;
      targetY = ArenaScene.NO_VALUE;
      speed3+=10;
      count3++;
    }
    setRallyC=new int[count3];
    setRallyD=new int[count3];
    targetX = ArenaScene.NO_VALUE;
    targetY = ArenaScene.NO_VALUE;
    for(int k=0, status3=10;;k++,status3+=10) {
      launchServe(status3,serveSpeed<<1);
      while(targetX == ArenaScene.NO_VALUE) {
        stepBall();
      }
      if(targetY> GameView.screenHeight) {
        return;
      }
      setRallyC[k]=ballDistance;
      setRallyD[k]=status3;
      targetX = ArenaScene.NO_VALUE;
      targetY = ArenaScene.NO_VALUE;
    }
  }

  // Picks the shot speed whose bounce lands just past the far edge of the target zone.
  private int predictBounce(int sideOfShotToBePredicted, Player byWhom) {
    // Cleared on every prediction, so only a serve (SIDE_PLAYER) leaves isLob set for the bounce
    // check.
    isLob=false;
    int[] targetAngles=new int[2];
    int[] trajectorySpeeds=new int[2];
    Rect targetZone=new Rect(0,0,0,0);
    // A slow request from side 0 turns any non-serve shot into the high-arc kind 0, and it is
    // consumed here. tryHitPlayer and tryHitEnemy have already doubled the vertical velocity to
    // match that table.
    if(slowServe&&byWhom.getSide()==0) {
      if(sideOfShotToBePredicted!=SIDE_PLAYER)
        sideOfShotToBePredicted=0;
      slowServe=false;
    }
    // Drives aim at the whole court of the side that did not hit.
    if(sideOfShotToBePredicted==SIDE_ENEMY){
      targetAngles=setRallyA;
      trajectorySpeeds=setRallyB;
      if(byWhom.getSide()==1)
        targetZone=player.getCourtRect();
      else
        targetZone=enemy.getCourtRect();
    }else if(sideOfShotToBePredicted==0) {
      targetAngles=setRallyC;
      trajectorySpeeds=setRallyD;
      // High-arc shots aim at both service boxes of that court together: the left box at double
      // width.
      if(byWhom.getSide()==1)
        targetZone=new Rect(playerServiceLeft.x,
          playerServiceLeft.y,
          playerServiceLeft.width<<1,
          playerServiceLeft.height);
      else
        targetZone=new Rect(enemyServiceLeft.x,
          enemyServiceLeft.y,
          enemyServiceLeft.width<<1,
          enemyServiceLeft.height);
    }else if(sideOfShotToBePredicted==SIDE_PLAYER) {
      isLob=true;
      targetAngles=lobRallyA;
      trajectorySpeeds=lobRallyB;
      // A serve aims at one service box chosen by serveSide and serveSideId. A combination not
      // listed keeps the empty zone.
      if(serveSide==0&&serveSideId==0)
        targetZone=enemyServiceLeft;
      else if(serveSide==0&&serveSideId==sideCount)
        targetZone=enemyServiceRight;
      else if(serveSide==playerSideId&&serveSideId==0)
        targetZone=playerServiceLeft;
      else if(serveSide==playerSideId&&serveSideId==sideCount)
        targetZone=playerServiceRight;
    }
    currentZone=targetZone;
    hitBox.x=currentZone.x;
    hitBox.y=currentZone.y;
    hitBox.width=currentZone.width;
    hitBox.height=currentZone.height;
    int angleOffset=0;
    boolean inTargetZone=false;
    // Number of table entries to step back from the first entry past the exit point: 4 for drives
    // and serves, 1 for the high-arc table.
    int angleIndex=4;
    if(sideOfShotToBePredicted==0)
      angleIndex=1;
    // Walks the aiming line one unit at a time from the origin. The ball enters the zone, and the
    // first point after it leaves marks the far-edge distance.
    while(true) {
      int testX=originX+GameState.cosOffset(launchAngle, angleOffset)-(ballSize>>1);
      int testY=originY-GameState.sinOffset(launchAngle, angleOffset)-(ballSize>>1);
      if(targetZone.contains(testX,testY)) {
        inTargetZone=true;
      } else {
        if(!targetZone.contains(testX,testY)&&inTargetZone) {
          for(int k=0;k<targetAngles.length;k++) {
            // Example: the line leaves the zone at angleOffset 120 and the first longer bounce is
            // at index 9, so it returns trajectorySpeeds[5]. For a drive that is speed 60, since
            // entry i holds 10*(i+1).
            if(targetAngles[k]>angleOffset){
              if(byWhom.getSide()==0 && sideOfShotToBePredicted != SIDE_PLAYER) {
                // When the player (side 0) hits anything but a serve, the opponent is sent toward
                // a point 4 units past the far edge.
                moveEnemyToward(
                  originX+GameState.cosOffset(launchAngle, angleOffset+4)-(ballSize>>1),
                  originY-GameState.sinOffset(launchAngle, angleOffset+4)-(ballSize>>1));
              }
              return trajectorySpeeds[k-angleIndex];
            }
          }
          if(byWhom.getSide()==0 && sideOfShotToBePredicted != SIDE_PLAYER){
            moveEnemyToward(
              originX+GameState.cosOffset(launchAngle,angleOffset+4)-(ballSize>>1),
              originY-GameState.sinOffset(launchAngle,angleOffset+4)-(ballSize>>1));
          }
          // No measured bounce is that long, so the second-fastest entry is used.
          return trajectorySpeeds[trajectorySpeeds.length-2];
        }
        // The line left the screen, shifted by verticalOffset, without crossing the zone, so the
        // same fallback applies.
        if(!screenRect.contains(testX, testY+verticalOffset)) {
          return trajectorySpeeds[trajectorySpeeds.length-2];
        }
      }
      angleOffset++;
    }
  }

  /**
   * Sets the server and points playerSideFlag at the side that strikes first.
   */
  private void setServeSide(int side) {
    serveSide = side;
    if(serveSide==0) {
      playerSideFlag=true;
      return;
    }
    playerSideFlag=false;
  }

  /**
   * Must run before the first update() or render(). It loads all art, builds every rectangle and
   * trajectory table, places the players, and resets the score and the tutorial counters.
   */
  public final void start() {
    InputDispatcher.inputBlocked=true;
    resultText = GameView.resources.getString("YOU_WIN").toCharArray();
    titleText = GameView.resources.getString("TUTORIAL").toCharArray();
    // Pause rows in the order handleMenuAction numbers them: 0 instructions, 1 sound, 2 main menu.
    menuTexts=new char[][]{
      GameView.resources.getString("INSTRUCTIONS").toCharArray(),
      (GameView.resources.getString("SOUNDS") + " " + GameView.resources.getString(GameView.soundPlayer.isEnabled()?"ON":"OFF")).toCharArray(),
      GameView.resources.getString("MAIN_MENU").toCharArray()};
    // Confirmation rows: index 0 returns to the pause menu and 1 leaves to the main menu.
    confirmTexts = new char[][]{
      GameView.resources.getString("NO").toCharArray(),
      GameView.resources.getString("YES").toCharArray()
    };
    // Tutorial pages are indexed by the stage in fault, 0 to 4. The touch and key versions differ
    // only in the second half of each page.
    if(tournamentMode) {
      if(!GameView.touchMode)
        tutorialPages=new String[]{
          GameView.resources.getString("SERVING")
          +"\n\n"
          +GameView.resources.getString("SERVING_NOTOUCH"),
          GameView.resources.getString("HITTING")
          +"\n\n"
          +GameView.resources.getString("HITTING_NOTOUCH"),
          GameView.resources.getString("AIMING")
          +"\n\n"
          +GameView.resources.getString("AIMING_NOTOUCH"),
          GameView.resources.getString("LOBBING")
          +"\n\n"
          +GameView.resources.getString("LOBBING_NOTOUCH"),
          GameView.resources.getString("TUTORIAL_COMPLETE")
        };
      else
        tutorialPages=new String[]{
          GameView.resources.getString("SERVING")
          +"\n\n"
          +GameView.resources.getString("SERVING_TOUCH"),
          GameView.resources.getString("HITTING")
          +"\n\n"
          +GameView.resources.getString("HITTING_TOUCH"),
          GameView.resources.getString("AIMING")
          +"\n\n"
          +GameView.resources.getString("AIMING_TOUCH"),
          GameView.resources.getString("LOBBING")
          +"\n\n"
          +GameView.resources.getString("LOBBING_TOUCH"),
          GameView.resources.getString("TUTORIAL_COMPLETE")
        };
    }
    int courtRandomizer = 0;
    int courtFloor= 0;
    // Each surface selects a court sprite and a floor image. An unlisted surface leaves both
    // indices at 0.
    if(GameState.surface==0) {
      courtRandomizer = 5;
      courtFloor = 13;
    } else if(GameState.surface ==1) {
      courtRandomizer = 6;
      courtFloor = 12;
    } else if(GameState.surface ==2) {
      courtRandomizer = 8;
      courtFloor = 14;
    } else if(GameState.surface == 3) {
      courtRandomizer = 7;
      courtFloor = 15;
    }
    // Drops the old court reference before loading, so its memory can be collected.
    courtSprite = null;
    System.gc();
    GameResources.loadSprite(courtRandomizer);
    GameResources.loadSprite(9);
    GameResources.loadSprite(10);
    GameResources.loadImage(courtFloor);
    courtSprite= GameResources.sprites[courtRandomizer];
    backLayer=courtSprite;
    courtImage   = GameResources.images[courtFloor];
    // Without sprite 9 the stands are not drawn and the camera stays at y 0.
    if(GameResources.sprites[9] == null) {
      noCourt = true;
    } else {
      GameResources.sprites[9].getWidth();
      netLeftH = GameResources.sprites[9].getHeight();
      GameResources.sprites[10].getWidth();
      netRightH= GameResources.sprites[10].getHeight();
    }
    // If the surface's art did not load, floor image 13 and court sprite 8 are used instead.
    if(courtImage == null)  {
      GameResources.loadImage(13);
      courtImage = GameResources.images[13];
    }
    if(courtSprite==null) {
      GameResources.loadSprite(8);
      courtSprite=GameResources.sprites[8];
    }
    courtSprite.setFrame(0);
    courtWidth  = courtSprite.getWidth();
    courtHeight = courtSprite.getHeight();
    // Per-resolution layout. A size with no branch keeps earlier values, and static fields such as
    // verticalOffset and horizonY keep what a previous start() left wherever a branch does not set
    // them.
    if(GameView.screenWidth ==240) {
      sprBallW = 30; sprBallH = 40; sprBallY = 0;
      sprCourtW= 185; sprCourtX= 52; sprCourtY=175;
      sprCourtW2=135; sprCourtH=113; sprPlayerX=57;
      sprPlayerY=71; sprPlayerW=126; sprPlayerH=103;
      serveSpeed=14; lobSpeed=10; launchHeight=35;
      sprRacketX=20; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=5;
      netHeight=56; netWidth=61; sprOffsetX=-26;
      shotOffset=20; sprOffsetY=-10; sprOffsetY2=-10;
      sprLift=120; sprDrop=15; sprA=12; sprB=1;
      sprC=63; sprD=5; sprE=110; sprF=13;
      sprG=230; sprH=18; sprI=280;
      hudMargin=3;
      shotSpread=200;
      if(GameView.screenHeight==260){
        verticalOffset=-40;
      }
      if(GameView.touchMode){
        menuHeight=250;
      }else{
        menuHeight=320;
      }
    }else if(GameView.screenWidth ==320) {
      noCourt=true;
      sprBallW = 22; sprBallH = 30; sprBallY = -20;
      sprCourtW= 135; sprCourtX= 111; sprCourtY=130;
      sprCourtW2=98; sprCourtH=85; sprPlayerX=114;
      sprPlayerY=54; sprPlayerW=92; sprPlayerH=75;
      netHeight=41; netWidth=46;
      serveSpeed=14; lobSpeed=10; launchHeight=35;
      sprRacketX=8; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=5;
      sprOffsetX=52; shotOffset=20;
      sprOffsetY=-10; sprOffsetY2=-10;
      sprLift=120; sprDrop=15; sprA=12; sprB=1;
      sprC=55; sprD=5; sprE=90; sprF=13; sprG=170;
      sprH=18; sprI=210; hudMargin=3;
      shotSpread=133;
      verticalOffset=0;
      menuHeight=250;
    } else if(GameView.screenWidth ==176) {
      sprBallW=22; sprBallH=30; sprBallY=-20;
      sprCourtW=135; sprCourtX=39; sprCourtY=130;
      sprCourtW2=98; sprCourtH=85; sprPlayerX=42;
      sprPlayerY=54; sprPlayerW=92; sprPlayerH=75;
      netHeight=41; netWidth=46;
      serveSpeed=14; lobSpeed=10; launchHeight=35;
      sprRacketX=8; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=5;
      sprOffsetX=-20; shotOffset=20;
      sprOffsetY=-10; sprOffsetY2=-10;
      sprLift=120; sprDrop=15; sprA=12; sprB=1;
      sprC=55; sprD=5; sprE=90; sprF=13; sprG=170;
      sprH=18; sprI=210; hudMargin=3; shotSpread=133;
      if(GameView.screenHeight<=208){
        verticalOffset=-25;
      }else{
        verticalOffset=-20;
      }
      menuHeight=250;
    } else if(GameView.screenWidth ==208) {
      sprBallW=22; sprBallH=30; sprBallY=-20;
      sprCourtW=135; sprCourtX=55; sprCourtY=130;
      sprCourtW2=98; sprCourtH=85; sprPlayerX=58;
      sprPlayerY=54; sprPlayerW=92; sprPlayerH=75;
      netHeight=41; netWidth=46;
      serveSpeed=14; lobSpeed=10; launchHeight=35;
      sprRacketX=8; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=5;
      sprOffsetX=-20; shotOffset=20;
      sprOffsetY=-10; sprOffsetY2=-10;
      sprLift=120; sprDrop=15; sprA=12; sprB=1;
      sprC=55; sprD=5; sprE=90; sprF=13; sprG=170;
      sprH=18; sprI=210; hudMargin=3; shotSpread=133;
      verticalOffset=-25;
      menuHeight=250;
    } else if(GameView.screenWidth ==128) {
      sprBallW=18; sprBallH=25; sprBallY=-10;
      sprCourtW=95; sprCourtX=28; sprCourtY=97;
      sprCourtW2=70; sprCourtH=60; sprPlayerX=30;
      sprPlayerY=39; sprPlayerW=68; sprPlayerH=48;
      netHeight=24; netWidth=29;
      serveSpeed=14; lobSpeed=10; launchHeight=35;
      sprRacketX=7; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=1;
      sprOffsetX=-20; shotOffset=20;
      sprOffsetY=-10; sprOffsetY2=-10;
      sprLift=120; sprDrop=15; sprA=12; sprB=1;
      sprC=55; sprD=5; sprE=90; sprF=13; sprG=170;
      sprH=18; sprI=210; hudMargin=1; shotSpread=100;
      verticalOffset=-15;
      menuHeight=200;
    } else if(GameView.screenWidth ==220) {
      sprBallW=18; sprBallH=25; sprBallY=-10;
      sprCourtW=95; sprCourtX=74; sprCourtY=97;
      sprCourtW2=70; sprCourtH=60; sprPlayerX=76;
      sprPlayerY=39; sprPlayerW=68; sprPlayerH=48;
      netHeight=24; netWidth=29;
      serveSpeed=14; lobSpeed=10; launchHeight=35;
      sprRacketX=7; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=1;
      sprOffsetX=-20; shotOffset=20;
      sprOffsetY=-10; sprOffsetY2=-10;
      sprLift=120; sprDrop=15; sprA=12; sprB=1;
      sprC=55; sprD=5; sprE=90; sprF=13; sprG=170;
      sprH=18; sprI=210; hudMargin=1; shotSpread=100;
      verticalOffset=-15;
      menuHeight=160;
    } else if(GameView.screenWidth ==480 && GameView.screenHeight >360){
      sprBallW=45; sprBallH=60; sprBallY=-30;
      sprCourtW=350; sprCourtX=104; sprCourtY=350;
      sprCourtW2=271; sprCourtH=230; sprPlayerX=114;
      sprPlayerY=142; sprPlayerW=252; sprPlayerH=206;
      serveSpeed=21; lobSpeed=15; launchHeight=47;
      sprRacketX=30; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=5;
      netHeight=112; netWidth=122;
      sprOffsetX=-26; shotOffset=20;
      sprOffsetY=-10; sprOffsetY2=-10;
      sprLift=240; sprDrop=30; sprA=24;
      sprB=1; sprC=126; sprD=5; sprE=220; sprF=13; sprG=460;
      sprH=18; sprI=560; hudMargin=3; shotSpread=400;
      menuHeight=400;
    } else if(GameView.screenWidth ==360) {
      sprBallW=45; sprBallH=60; sprBallY=-30;
      sprCourtW=265; sprCourtX=78; sprCourtY=265;
      sprCourtW2=205; sprCourtH=170; sprPlayerX=86;
      sprPlayerY=107; sprPlayerW=187; sprPlayerH=160;
      serveSpeed=21; lobSpeed=15; launchHeight=47;
      sprRacketX=30; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=5;
      netHeight=86; netWidth=89;
      sprOffsetX=-26; shotOffset=20;
      sprOffsetY=-10; sprOffsetY2=-10;
      sprLift=240; sprDrop=30; sprA=24;
      sprB=1; sprC=126; sprD=5; sprE=220; sprF=13; sprG=460;
      sprH=18; sprI=560; hudMargin=3; shotSpread=280;
      menuHeight=300;
      if(GameView.screenHeight ==400){
        verticalOffset=-55;
      }
    }else if(GameView.screenWidth ==480 && (GameView.screenHeight ==320 || GameView.screenHeight ==360)){
      sprBallW = 30; sprBallH = 40; sprBallY = -20;
      sprCourtW= 185; sprCourtX= 172; sprCourtY=175;
      sprCourtW2=135; sprCourtH=113; sprPlayerX=177;
      sprPlayerY=71; sprPlayerW=126; sprPlayerH=103;
      serveSpeed=14; lobSpeed=10; launchHeight=35;
      sprRacketX=20; sprRacketY=launchHeight;
      sprRacketZ=launchHeight<<1; sprSpread=5;
      netHeight=56; netWidth=61; sprOffsetX=94;
      shotOffset=20; sprOffsetY=-130; sprOffsetY2=-10;
      sprLift=120; sprDrop=15; sprA=12; sprB=-119;
      sprC=63; sprD=-115; sprE=110; sprF=-107;
      sprG=230; sprH=-102; sprI=280;
      hudMargin=3;
      shotSpread=200;
      verticalOffset=0;
      menuHeight=300;
    }
    // Hit boxes are enlarged after the branch: width by a third and height by a half, so 30x40
    // becomes 40x60.
    sprBallW+=sprBallW/3;
    sprBallH+=sprBallH/2;
    // Picks horizonY from the court sprite height; any other height keeps the previous value.
    if(courtSprite.getHeight()==196) {
      horizonY=190;
    } else if(courtSprite.getHeight()==268) {
      horizonY=270;
    } else if(courtSprite.getHeight()==360) {
      horizonY=360;
    } else if(courtSprite.getHeight()==540) {
      horizonY=550;
    } else if(courtSprite.getHeight()==720) {
      horizonY=700;
    }
    // Doubles both vertical speeds before measureTrajectories, so the tables match the shots
    // actually played in touch mode.
    if(GameView.touchMode) {
      serveSpeed<<=1;
      lobSpeed<<=1;
    }

    GameResources.loadImages(new int[]{24,26,27,29,30,31,33,34,35});
    GameResources.loadSprites(new int[]{12,22,23,24,25,26});
    GameResources.loadFonts(new int[] {5});
    GameResources.loadFonts(new int[] {6});
    GameResources.loadFonts(new int[] {7});
    // textLineHeight comes from sprite 19 and sets the menu row spacing and the popup padding.
    textLineHeight=GameResources.sprites[19].getHeight();
    ballSprite = GameResources.sprites[20];
    ballSpriteW = ballSprite.getWidth();
    ballSprite.getHeight();
    hudSubText = (" "+GameView.resources.getString("GOOD")+" ").toCharArray();
    if(hudBaseY==0)
      hudBaseY=GameView.screenWidth -textLineHeight;
    hudText = " 0/5 ".toCharArray();
    textBox = new ScrollText(GameResources.fonts[2]);
    textBox.setFont(GameResources.fonts[2]);
    servesMade = 0;
    rallyCount = 0;
    volleysMade = 0;
    returnsMade = 0;
    servesHit = 0;
    GameResources.loadImages(new int[]{16,17,18});
    GameResources.loadSprites(new int[]{13});
    // The player walks within the screen width by three quarters of its height. The opponent's
    // area depends on tournamentMode.
    player=new Player("/tennis.anu", 10,0);
    player.setArea(GameView.screenWidth,(GameView.screenHeight>>2)*3);
    player.setSpeed(shotSpread+(shotSpread>>1));
    // In tournamentMode the opponent is image 3 drawn still, and its AI code in update() is
    // skipped.
    if(tournamentMode)  {
      GameResources.loadImages(new int[]{3});
      enemy = new Player("/plain", 1, 1);
      enemy.mirror();
      enemy.setArea(GameView.screenWidth,GameView.screenHeight>>2);
    } else {
      enemy =new Player("/tennis_enemy.anu", 1, 1);
      enemy.mirror();
      enemy.setArea(GameView.screenWidth,GameView.screenHeight>>1);
    }
    // Starts with rallyActive set, so the players first walk to their serving spots.
    rallyActive=true;
    // Championship matches open with an intro popup showing cup, round and both names.
    // tutorialShown blocks serving until select dismisses it.
    if(!GameState.exhibition&&!tournamentMode) {
      tutorialShown = true;
      scrollOffset=0;
      String showNames=new String(TennisScreen.cupNames[GameState.cup])
      +"\n"+roundNames[GameState.round]+"\n\n"
      +STRINGS_MENU[GameState.champion]+"\nvs\n"+playerName;
      // Narrow screens upper-case the text, as every other panel here does.
      if(GameView.screenWidth <240) showNames=showNames.toUpperCase();
      textBox.setText(showNames,
      GameView.screenWidth -(textLineHeight<<2));
    }
    int boxW=sprBallW;
    int boxH=sprBallH;
    // The opponent's reach boxes use four fifths of the box size: (boxW/5)<<2, so 40 gives 32.
    int smallW=boxW/5<<2;
    int smallH=boxH/5<<2;
    int boxY=sprBallY;
    screenRect=new Rect(0,0,GameView.screenWidth,GameView.screenHeight);
    player.setCourtRect(sprCourtX,sprCourtY,sprCourtW2,sprCourtH);
    // The player's contact boxes sit above its feet, forehand to the right of x and backhand to
    // the left. The reach boxes are twice as large: they decide when a swing starts, and the
    // contact boxes decide when the ball is struck.
    player.setForehandBox(0,-boxH+boxY,boxW,boxH);
    player.setBackhandBox(-boxW,-boxH+boxY,boxW,boxH);
    player.setBackhandReach(-(boxW<<1),-(boxH<<1)+boxY,boxW<<1,boxH<<1);
    player.setForehandReach(0,-(boxH<<1)+boxY,boxW<<1,boxH<<1);
    enemy.setCourtRect(sprPlayerX,sprPlayerY,sprPlayerW,sprPlayerH);
    enemyServiceLeft=new Rect(enemy.getCourtRect().x,
      enemy.getCourtRect().y+enemy.getCourtRect().height-netHeight,
      enemy.getCourtRect().width>>1,netHeight);
    enemyServiceRight=new Rect(enemy.getCourtRect().x+(enemy.getCourtRect().width>>1),
      enemy.getCourtRect().y+enemy.getCourtRect().height-netHeight,
      enemy.getCourtRect().width>>1,netHeight);
    // The opponent's boxes are mirrored, forehand on the left, and extend down from boxY.
    enemy.setForehandBox(-boxW,boxY,boxW,boxH);
    enemy.setBackhandBox(0,boxY,boxW,boxH);
    enemy.setForehandReach(-(smallW<<1),boxY,smallW<<1,smallH<<1);
    enemy.setBackhandReach(0,boxY,smallW<<1,smallH<<1);
    enemyBackStrip=new Rect(0,
      enemy.getCourtRect().y-enemy.getCourtRect().height/6,
      GameView.screenWidth,
      enemy.getCourtRect().height/6);
    playerServiceLeft=new Rect(player.getCourtRect().x,
      player.getCourtRect().y,player.getCourtRect().width>>1,
      netWidth);
    playerServiceRight=new Rect(player.getCourtRect().x+(player.getCourtRect().width>>1),
      player.getCourtRect().y,
      player.getCourtRect().width>>1,
      netWidth);
    // The player serves the first point, from court half 0.
    setServeSide(0);
    positionPlayers(0);
    ballX=player.getX();
    ballY=player.getY();
    originX=player.getX();
    originY=player.getY();
    // ballSize must be set before measureTrajectories, because every trial subtracts half of it.
    ballSize=GameResources.sprites[12].getWidth();
    resetSets();
    lineHeight=GameResources.sprites[20].getHeight();
    slideX=hudMargin;
    slideMargin=hudMargin<<1;
    // Initial width only; drawScoreBoard overwrites scoreBoardWidth each time it draws.
    scoreBoardWidth=hudMargin*(2+GameState.numSets)+0*GameState.numSets;
    slideHeight=hudMargin*3;
    courtSlideWidth=GameResources.images[30].getWidth()<<2>>1;
    BitmapFont font;
    if((font=GameResources.fonts[5]).stringWidth(STRINGS_MENU[GameState.champion])>font.stringWidth(playerName)) {
      scoreBoardSpan=font.stringWidth(STRINGS_MENU[GameState.champion]);
    } else {
      scoreBoardSpan=font.stringWidth(playerName);
    }
    bottomY=GameView.screenHeight-(GameResources.sprites[21].getHeight()<<1)-GameResources.sprites[14].getHeight()*5/4;
    panelMargin=GameResources.sprites[21].getHeight()/4*3;
    pad=GameResources.fonts[4].getHeight();
    // The trajectory trials overwrite every ball field, so resetBall() must come after them.
    measureTrajectories();
    resetBall();
    matchResult=ArenaScene.NO_VALUE;
    screenState=0;
    // Camera y limits from half the screen, half the court and each stand sprite's height.
    if(GameResources.sprites[9]!=null) {
      netHalfA = Math.abs((GameView.screenHeight>>1)-(courtSprite.getHeight()>>1)-GameResources.sprites[9].getHeight());
      netHalfB = Math.abs((GameView.screenHeight>>1)-(courtSprite.getHeight()>>1)-GameResources.sprites[10].getHeight());
    }
    computeMenuOffset();
    tutorialDelay = 0;
    // hitBox is created last. predictBounce writes into it, so no shot can be predicted before
    // start() ends.
    hitBox = new Rect(0,0,0,0);
  }

  /**
   * Sized from GameState.numSets, so numSets must be set before start(). It also clears the points
   * of the current game.
   */
  private void resetSets() {
    currentSet=0;
    setScores=new int[2][GameState.numSets];
    for(int i=0;i<GameState.numSets;i++){
      setScores[0][i]=0;
      setScores[1][i]=0;
    }
    gamesWon = new int[] {0,0};
  }

  /**
   * Releases the art start() loaded for the match and drops both players. update() and render()
   * must not run again until start() has.
   */
  public final void stop() {
    GameResources.releaseSprites(new int[]{5, 7, 8, 6, 9, 10});
    GameResources.releaseImages(new int[]{16, 17, 18});
    GameResources.releaseSprites(new int[]{13});
    GameResources.releaseImages(new int[]{24, 26, 27});
    GameResources.releaseSprites(new int[]{12});
    courtSprite = null;
    courtImage = null;
    player = null;
    enemy = null;
    System.gc();
  }

  /**
   * Maps the opponent's walking direction to a facing frame, except while it serves (7, 8), while
   * it pauses, or in tournamentMode. The ranges overlap and are tested in order: 110 gives 4, not
   * 0, and 280 gives 3. A direction outside every range, such as angleOf's -300 for a zero vector,
   * gives 1.
   */
  private void updateEnemyFrame() {
    if(!tournamentMode && pauseFrames==0 && enemy.getAnimation()!=7 && enemy.getAnimation()!=8) {
      int newFrame=1;
      int angle;
      if((angle=enemy.getDirection())>255 && angle<285) {
        newFrame=3;
      } else if(angle>75 && angle<115) {
        newFrame=4;
      } else if(angle>=100 && angle<=260) {
        newFrame=0;
      } else if((angle>=280 && angle<=360)||(angle>=0 && angle<=80)) {
        newFrame=2;
      }
      if(newFrame!=enemy.getAnimation()) {
        enemy.setAnimation(newFrame);
      }
    }
  }

  /**
   * Uses the same direction ranges as updateEnemyFrame, but picks the player's walk animations 1,
   * 2, 7 and 8, and 0 when nothing matches. A change restarts the animation at frame 0.
   */
  private void updatePlayerFrame() {
    int playerRadial=0;
    int angle;
    if((angle = player.getDirection())>255 && angle<285) {
      playerRadial=1;
    } else if(angle>75 && angle<115) {
      playerRadial=2;
    } else if(angle>=100 && angle<=260) {
      playerRadial=7;
    } else if((angle>=280 && angle<=360)||(angle>=0 && angle<=80)) {
      playerRadial=8;
    }
    if(playerRadial!=player.getAnimation()) {
      player.setAnimation(playerRadial);
      player.setAnimFrame(0);
    }
  }

  /**
   * Puts the ball, and the origin of its next flight, at a player's position for the next serve.
   */
  private void syncBall(Player p) {
    ballX = p.getX();
    ballY = p.getY();
    originX = ballX;
    originY = ballY;
  }

  /**
   * One tick. During play the steps run in this order: aim limits, player input and swing choice,
   * animation and hit windows, opponent AI, serve meter, rally reset, key walking, ball flight and
   * bounces, camera, crowd and slide. Because the flight comes after the hit windows, hit tests
   * see the ball where the previous tick left it.
   */
  public final void update() {
    // When the countdown reaches zero the background sound starts looping. A failed start retries
    // 10 ticks later.
    if(idleTimer > 0 && --idleTimer == 0 && !GameView.soundPlayer.play(0,-1)) {
      idleTimer = 10;
    }
    if(screenState == 2) {
      if (canScroll) {
        if (InputDispatcher.isKeyDown(1)) {
          scrollOffset -= 4;
        } else if (InputDispatcher.isKeyDown(2)) {
          scrollOffset += 4;
        }
        clampScroll();
      }
    } else if(screenState == 0) {
      // The result panel scrolls in 4-pixel steps, up to the part that is not visible: scrollLimit
      // - scrollMax.
      if(matchResult!=ArenaScene.NO_VALUE&&canScroll) {
        if(InputDispatcher.isKeyDown(1)) {
          scrollOffset -= 4;
        }else if(InputDispatcher.isKeyDown(2)) {
          scrollOffset += 4;
        }
        if(scrollOffset < 0) {
          scrollOffset = 0;
        }
        if(Math.abs(scrollOffset) > scrollLimit - scrollMax) {
          scrollOffset = scrollLimit - scrollMax;
        }
      }
      if(tournamentMode) {
        if(tutorialActive){
          int tutorialHeight = GameResources.sprites[19].getHeight()*5;
          // Only text taller than five tutorial lines, minus padding, is scrolled.
          if(textBox.getTextHeight() > tutorialHeight-(TennisScreen.itemPadding<<1)
            && canScroll
            && tutorialActive){
            if(InputDispatcher.isKeyDown(1)){
              scrollOffset -= 4;
            }else if(InputDispatcher.isKeyDown(2)){
              scrollOffset += 4;
            }
            clampScroll();
          }
        }
        // Tutorial stages 1 to 3: 20 ticks after a reset the ball is fed from the bottom of
        // enemyBackStrip at menuHeight's speed, turned 180 degrees from the last launchAngle.
        if((fault ==1||fault ==2||fault ==3)
          && !tutorialActive && tutorialDelay>0 && --tutorialDelay==0) {
          ballX=GameView.screenWidth >>1;
          ballY=GameState.cameraY+enemyBackStrip.y+enemyBackStrip.height;
          originX=ballX;
          originY=ballY;
          ballX=originX;
          ballY=originY;
          ballSpeed=menuHeight;
          ballDistance=0;
          ballZ=launchHeight;
          ballVertVel=serveSpeed;
          launchAngle=(launchAngle+180)%360;
          // The fed ball counts as the player's to hit, which opens the player's swing windows.
          playerSideFlag=true;
        }
      }

      if(!tutorialActive) {
        frameCounter++;
        if(hudTimer>0)
          hudTimer--;
        // Each limit is the angle from the striker to one outer corner of the other side's service
        // boxes. nudgePlayer and the opponent's spread clamp against these values.
        playerMinAngle=angleOf(enemyServiceLeft.y-player.getY(),enemyServiceLeft.x-player.getX());
        playerMaxAngle=angleOf(enemyServiceRight.y-player.getY(),enemyServiceRight.x+enemyServiceRight.width-player.getX());
        enemyMinAngle=angleOf(playerServiceLeft.y+playerServiceLeft.height-enemy.getY(),playerServiceLeft.x-enemy.getX());
        enemyMaxAngle=angleOf(playerServiceLeft.y+playerServiceLeft.height-enemy.getY(),playerServiceRight.x+playerServiceRight.width-enemy.getX());
        if(hitCooldown>0)
          hitCooldown--;
        // A swing is chosen only outside the serve poses (4, 9, 10) and while the players are not
        // walking back between points.
        if(player.getAnimation()!=4
         &&player.getAnimation()!=10
         &&player.getAnimation()!=9
         &&!rallyActive) {
          int playerRadial=0;
          // In touch mode a walking player keeps its walk animation instead of dropping to 0.
          if(GameView.touchMode && player.getDirection()!= Player.noTarget) {
            playerRadial=player.getAnimation();
          }
          // Left is key 3 or keypad codes 49 and 55, right is key 4 or 51 and 57. Up (1) and down
          // (2) are tested next, then fire (5).
          if(!InputDispatcher.isKeyDown(3)&&!InputDispatcher.isKeyCodeDown(49)&&!InputDispatcher.isKeyCodeDown(55)) {
            if(!InputDispatcher.isKeyDown(4)&&!InputDispatcher.isKeyCodeDown(51)&&!InputDispatcher.isKeyCodeDown(57)) {
              // Up and down never interrupt a swing (3, 5), a volley (11) or a stroke (12, 13).
              if(InputDispatcher.isKeyDown(1)) {
                if(player.getAnimation()!=5&&player.getAnimation()!=3) {
                  if(player.getAnimation()!=11&&player.getAnimation()!=12&&player.getAnimation()!=13) {
                    playerRadial=1;
                  } else {
                    playerRadial=player.getAnimation();
                  }
                } else {
                  playerRadial=player.getAnimation();
                }
              } else if(InputDispatcher.isKeyDown(2)) {
                if(player.getAnimation()!=5&&player.getAnimation()!=3) {
                  if(player.getAnimation()!=11&&player.getAnimation()!=12&&player.getAnimation()!=13) {
                    // Down with the ball in forehand reach, on the player's turn, picks animation
                    // 6 instead of walking down.
                    if(player.getForehandReach().contains(ballX-player.getX(),contactY()-player.getY())&&playerSideFlag) {
                      playerRadial=6;
                    } else {
                      playerRadial=2;
                    }
                  } else {
                    playerRadial=player.getAnimation();
                  }
                } else {
                  playerRadial=player.getAnimation();
                }
              } else if(!InputDispatcher.isKeyDown(5)&&hitCooldown<=0) {
                if(player.getAnimation()==3) {
                  playerRadial=3;
                }else if(player.getAnimation()==5){
                  playerRadial=5;
                }else if(player.getAnimation()==11){
                  playerRadial=11;
                }else if(player.getAnimation()==12){
                  playerRadial=12;
                }else if(player.getAnimation()==13){
                  playerRadial=13;
                }
              } else if(!player.getForehandReach().contains(ballX-player.getX(),contactY()-player.getY())
                &&!player.getBackhandReach().contains(ballX-player.getX(),contactY()-player.getY())) {
                hitCooldown=5;
              } else {
                playerRadial=chooseShot();
                hitCooldown=0;
              }
            } else if((player.getAnimation()!=5&&player.getAnimation()!=3&&player.getAnimation()!=11
              &&player.getAnimation()!=12&&player.getAnimation()!=13)||!playerSideFlag) {
              if(player.getAnimation()==11&&playerSideFlag) {
                playerRadial=player.getAnimation();
                nudgePlayer(-30);
                if(tournamentMode)
                  playerPointFlag=true;
              } else {
                playerRadial=8;
              }
            } else {
              playerRadial=player.getAnimation();
              nudgePlayer(-15);
              if(tournamentMode)
                playerPointFlag=true;
            }
          } else if((player.getAnimation()!=5&&player.getAnimation()!=3&&player.getAnimation()!=12
            &&player.getAnimation()!=13)||!playerSideFlag) {
            if(player.getAnimation()==11&&playerSideFlag) {
              playerRadial=player.getAnimation();
              nudgePlayer(30);
              if(tournamentMode)
                playerPointFlag=true;
            } else {
              playerRadial=7;
            }
          } else {
            playerRadial=player.getAnimation();
            nudgePlayer(15);
            if(tournamentMode)
              playerPointFlag=true;
          }
          // With no fire key in touch mode, an idle player swings on its own once the ball enters
          // either reach box.
          if(GameView.touchMode&&player.getDirection()==Player.noTarget
            &&(player.getForehandReach().contains(ballX-player.getX(),contactY()-player.getY())
            ||player.getBackhandReach().contains(ballX-player.getX(),contactY()-player.getY()))) {
            if(player.getAnimation()==3) {
              playerRadial=3;
            } else if(player.getAnimation()==5) {
              playerRadial=5;
            } else if(player.getAnimation()==11) {
              playerRadial=11;
            } else if(player.getAnimation()==12) {
              playerRadial=12;
            } else if(player.getAnimation()==13) {
              playerRadial=13;
            } else {
              playerRadial=chooseShot();
              hitCooldown=0;
            }
          }
          // Walk animations restart at frame 0. Swings start at frame -1 and reset the aim to the
          // reverse of the incoming flight: launchAngle 280 makes playerAngle 100, and the
          // opponent's aim becomes launchAngle itself.
          if(playerRadial!=player.getAnimation()) {
            player.setAnimation(playerRadial);
            if(player.getAnimation()!=3&&player.getAnimation()!=5&&player.getAnimation()!=11
              &&player.getAnimation()!=12&&player.getAnimation()!=13) {
              player.setAnimFrame(0);
            } else {
              playerAngle=(launchAngle+180)%360;
              enemyAngle=launchAngle;
              player.setAnimFrame(-1);
            }
          }
        } else if(player.getAnimation()==9) {
          if(InputDispatcher.isKeyDown(3)) {
            nudgePlayer(1);
          } else if(InputDispatcher.isKeyDown(4)) {
            nudgePlayer(-1);
          }
        }
        player.animate();
        // The player walks while returning to its spot, or in touch mode toward a tapped point.
        if(rallyActive||(player.getDirection()!= Player.noTarget&&GameView.touchMode)) {
          player.move();
        }
        // Hit windows: a swing strikes only on certain frames, and only while playerSideFlag says
        // the ball is the player's. Animations 3, 12 and 13 use tryHitPlayer and 5 uses
        // tryHitEnemy; the two differ in the contact box the new flight starts from.
        if(player.getAnimation()==3 && playerSideFlag) {
          int animFrame;
          if((animFrame= player.getAnimFrame())==3
            ||animFrame==4
            ||animFrame==5
            ||animFrame==6) {
            tryHitPlayer(player);
          }
        } else if(player.getAnimation()==5 && playerSideFlag) {
          int animFrame;
          if((animFrame = player.getAnimFrame())==3
            || animFrame ==4
            || animFrame ==5
            || animFrame ==6) {
            tryHitEnemy(player);
          }
        } else if(player.getAnimation()==11&&playerSideFlag) {
          // A volley (11) is hit right here: vertical velocity lobSpeed from launchHeight, with
          // the speed predicted as a drive.
          int animFrame;
          if((animFrame=player.getAnimFrame())== 1
            ||animFrame== 2
            ||animFrame== 3) {
            if(player.getForehandBox().contains(ballX-player.getX(),contactY()-player.getY())
              ||player.getBackhandBox().contains(ballX-player.getX(),contactY()-player.getY())) {
              if(GameView.touchMode&&player.getSide()==0){
                applySwipe();
              }
              if(!pointPending) {
                resetBallMotion();
                bounceCount=0;
                originY=player.getY()+player.getForehandBox().y+(player.getForehandBox().height>>2)*3;
                originX=ballX;
                ballY=originY;
                ballDistance=0;
                ballZ=launchHeight;
                ballVertVel=lobSpeed;
                if(player.getSide()==1) {
                  launchAngle=enemyAngle;
                } else {
                  launchAngle=playerAngle;
                }
                ballSpeed=predictBounce(SIDE_ENEMY,player);
                if(player.getSide()==0) {
                  playerSideFlag=false;
                } else {
                  playerSideFlag=true;
                }
              }
            }
          }
        } else if(player.getAnimation()==12&&playerSideFlag) {
          int animFrame;
          if((animFrame=player.getAnimFrame())==1
            ||animFrame==2
            ||animFrame==3) {
            tryHitPlayer(player);
          }
        } else if(player.getAnimation()==13&&playerSideFlag) {
          int animFrame;
          if((animFrame=player.getAnimFrame())==1
            ||animFrame==2
            ||animFrame==3) {
            tryHitPlayer(player);
          }
        } else if(player.getAnimation()==9&&player.getAnimFrame()==2&&playerSideFlag) {
          startRally(player);
        }

        // Opponent AI, skipped in tournamentMode.
        if(!tournamentMode) {
          if(resetTicks >0){
            resetTicks--;
            // At 0 the opponent starts tossing its serve. At 10, earlier in the same countdown,
            // the points slide is closed.
            if(resetTicks ==0) {
              enemy.setAnimation(7);
              enemy.setAnimFrame(-1);
              startServe(enemy);
            }else if(resetTicks ==10) {
              slideActive=false;
              System.gc();
            }
          }
          // The opponent walks only when it is not swinging or serving. pauseFrames is the
          // reaction delay set by moveEnemyToward, and the facing frame is refreshed when it runs
          // out.
          if(enemy.getAnimation()!=5
            &&enemy.getAnimation()!=6
            &&enemy.getAnimation()!=9
            &&enemy.getAnimation()!=7
            &&enemy.getAnimation()!=8
            &&enemy.getAnimation()!=11
            &&enemy.getAnimation()!=12) {
            if(pauseFrames==0) {
              enemy.move();
            } else if(pauseFrames>0) {
              pauseFrames--;
              if(pauseFrames==0)
                updateEnemyFrame();
            }
          }
          enemy.animate();
          if(!rallyActive) {
            if(enemy.getAnimation()==5 && !playerSideFlag) {
              int animFrame;
              // The opponent's swing windows are frames 2 to 6, one frame wider than the player's
              // 3 to 6.
              if((animFrame = enemy.getAnimFrame())==2
                || animFrame == 3
                || animFrame == 4
                || animFrame == 5
                || animFrame == 6){
                tryHitPlayer(enemy);
              }
            } else if(enemy.getAnimation()==6 && !playerSideFlag) {
              int animFrame;
              if((animFrame = enemy.getAnimFrame())==2
                || animFrame ==3
                || animFrame ==4
                || animFrame ==5
                || animFrame ==6) {
                tryHitEnemy(enemy);
              }
            } else if(enemy.getAnimation()==12 && !playerSideFlag) {
              int animFrame;
              if((animFrame = enemy.getAnimFrame())==1
                || animFrame ==2
                || animFrame ==3) {
                tryHitPlayer(enemy);
              }
            } else if(enemy.getAnimation()== 11&&!playerSideFlag) {
              int animFrame;
              if((animFrame=enemy.getAnimFrame())==1||animFrame==2||animFrame==3) {
                tryHitPlayer(enemy);
              }
            } else if(enemy.getAnimation()== 8&&enemy.getAnimFrame()==2&&!playerSideFlag) {
              startRally(enemy);
            }
            // Shot choice for an opponent that has reached its target (direction NO_VALUE), only
            // when the ball is its to hit and within reach. A ball inside a contact box gives 11
            // (forehand side) or 12; otherwise the crossX samples vote between 5 and 6.
            if (enemy.getAnimation()!=5&&enemy.getAnimation()!=6&&enemy.getAnimation()!=7
              &&enemy.getAnimation()!=8&&enemy.getAnimation()!=9) {
              int target= ArenaScene.NO_VALUE;
              if(enemy.getDirection()== ArenaScene.NO_VALUE
                &&(enemy.getForehandReach().contains(ballX-enemy.getX(),contactY()-enemy.getY())
                ||enemy.getBackhandReach().contains(ballX-enemy.getX(),contactY()-enemy.getY()))
                &&!playerSideFlag&&!rallyActive) {
                int state = 5;
                int countA = 0, countB = 0;
                if(enemy.getForehandBox().contains(ballX-enemy.getX(),contactY()-enemy.getY())) {
                  target=11;
                } else if(enemy.getBackhandBox().contains(ballX-enemy.getX(),contactY()-enemy.getY())) {
                  target=12;
                } else {
                  for(int k=0;k<5;k++) {
                    if(enemy.getForehandBox().contains(crossX[k]-enemy.getX(),crossY[k]-enemy.getY())) {
                      countA++;
                      state=5;
                    } else if(enemy.getBackhandBox().contains(crossX[k]-enemy.getX(),crossY[k]-enemy.getY())) {
                      countB++;
                      state=6;
                    }
                  }
                  // A tie keeps the state of the last sample that fell in a box, or 5 if none did.
                  if(countA>countB){
                    state=5;
                  } else if(countA<countB) {
                    state=6;
                  }
                  target=state;
                }
              }
              if(target!=enemy.getAnimation()&&target!=ArenaScene.NO_VALUE) {
                enemy.setAnimation(target);
                enemyAngle=(launchAngle+180)% 360;
                playerAngle=launchAngle;
                enemy.setAnimFrame(-1);
              }
            }
          }
        }
        // The meter phase runs back and forth between 0 and 150. With step 15 it lands on both
        // ends exactly (150 is 10 steps), which the equality tests need; any other step must
        // divide 150.
        if(serveDrop) {
          dropPhase+=dropStep;
          if(dropPhase==150||dropPhase==0) {
            dropStep=-dropStep;
          }
        }

        // The reset finishes once both players have reached their spots (direction NO_VALUE).
        if(rallyActive && enemy.getDirection()== ArenaScene.NO_VALUE&&
          player.getDirection()== ArenaScene.NO_VALUE) {
          if(!tournamentMode) {
            // When the player serves, it takes serve-ready pose 10 with the ball at its feet. When
            // the opponent serves, its toss waits 15 + MathUtil.randomInt(15) ticks in resetTicks.
            if(serveSide==0) {
              player.setAnimation(10);
              player.moveTo(Player.noTarget, Player.noTarget);
              if(!tournamentMode) {
                enemy.setAnimation(1);
                enemy.moveTo(Player.noTarget, Player.noTarget);
              }
              syncBall(player);
              rallyActive = false;
            }else if(serveSide==playerSideId) {
              resetTicks = 15+MathUtil.randomInt(15);
              if(!tournamentMode) {
                enemy.setAnimation(9);
                enemy.moveTo(Player.noTarget, Player.noTarget);
              }
              player.setAnimation(0);
              player.moveTo(Player.noTarget, Player.noTarget);
              syncBall(enemy);
              rallyActive=false;
            }
          } else {
            // Tutorial: a page opens when the current stage has no progress yet (counter 0) or has
            // just finished (counter 5, which also advances fault). The counters for stages 0 to 3
            // are servesMade, volleysMade, rallyCount and returnsMade.
            if(fault == 0 && servesMade == 0) {
              tutorialActive = true;
              showTutorialPage();
            } else if(fault == 0 && servesMade == 5) {
              fault++;
              tutorialActive = true;
              hudText = " 0/5 ".toCharArray();
              showTutorialPage();
            } else if(fault == 1 && volleysMade == 0) {
              tutorialActive = true;
              showTutorialPage();
              hudText = " 0/5 ".toCharArray();
            } else if(fault == 1 && volleysMade == 5) {
              fault++;
              tutorialActive = true;
              showTutorialPage();
              hudText = " 0/5 ".toCharArray();
            } else if(fault == 2 && rallyCount == 0) {
              tutorialActive = true;
              showTutorialPage();
              hudText = " 0/5 ".toCharArray();
            } else if(fault==2 && rallyCount == 5) {
              fault++;
              tutorialActive = true;
              showTutorialPage();
              hudText = " 0/5 ".toCharArray();
            } else if(fault==3 && returnsMade == 0) {
              tutorialActive = true;
              showTutorialPage();
              hudText = " 0/5 ".toCharArray();
            } else if(fault==3 && returnsMade == 5) {
              fault++;
              tutorialActive = true;
              showTutorialPage();
              hudText = " 0/5 ".toCharArray();
            }
            // In stage 0 the player serves. Stages 1 to 3 wait 20 ticks and then feed the ball
            // (see the tutorialDelay branch above).
            if(tournamentMode) {
              if(fault==0) {
                player.setAnimation(10);
                player.moveTo(Player.noTarget, Player.noTarget);
                syncBall(player);
                rallyActive = false;
              } else if(fault ==1) {
                player.setAnimation(0);
                player.moveTo(Player.noTarget, Player.noTarget);
                rallyActive=false;
                tutorialDelay = 20;
              } else if(fault ==2) {
                player.setAnimation(0);
                player.moveTo(Player.noTarget, Player.noTarget);
                rallyActive = false;
                tutorialDelay = 20;
              } else if(fault==3) {
                player.setAnimation(0);
                player.moveTo(Player.noTarget, Player.noTarget);
                rallyActive = false;
                tutorialDelay = 20;
              }
            }
          }
        }
        // Key walking sets a direction in screen degrees: key 4 gives 0, key 2 gives 90, key 3
        // gives 180 and key 1 gives 270, and pairs give the diagonals. With nothing pressed the
        // player stops.
        if(!GameView.touchMode) {
          if(player.getAnimation() != 3
            && player.getAnimation() != 5
            && player.getAnimation() != 4
            && player.getAnimation() != 9
            && player.getAnimation() != 10
            && !rallyActive
            && player.getAnimation() != 12
            && player.getAnimation() != 13
            && player.getAnimation() != 11) {
            if(InputDispatcher.isKeyDown(3)&&InputDispatcher.isKeyDown(1)) {
              player.setDirection(225);
            }else if(InputDispatcher.isKeyDown(3)&& InputDispatcher.isKeyDown(2)) {
              player.setDirection(135);
            }else if(InputDispatcher.isKeyDown(4)&& InputDispatcher.isKeyDown(1)) {
              player.setDirection(315);
            }else if(InputDispatcher.isKeyDown(4)&&InputDispatcher.isKeyDown(2)) {
              player.setDirection(45);
            }else if (InputDispatcher.isKeyDown(4)) {
              player.setDirection(0);
            }else if(InputDispatcher.isKeyDown(3)) {
              player.setDirection(180);
            }else if(InputDispatcher.isKeyDown(1)) {
              player.setDirection(270);
            }else if(InputDispatcher.isKeyDown(2)) {
              player.setDirection(90);
            }else {
              player.setDirection(Player.noTarget);
            }
            player.move();
          } else if((player.getAnimation()==3
            || player.getAnimation()==5
            || player.getAnimation()==13
            || player.getAnimation()==12)
            && InputDispatcher.isKeyDown(2) && playerSideFlag) {
            slowServe = true;
            if(tournamentMode) {
              enemyPointFlag = true;
            }
          }
        }

        // Ball flight with bounces: the same steps as stepBall plus the play rules. It is skipped
        // while the players walk back, after the match, and while the ball is hidden (ballX
        // NO_VALUE).
        if(!rallyActive&&matchResult==ArenaScene.NO_VALUE&&ballX!= ArenaScene.NO_VALUE) {
          ballSpeedFrac+=ballSpeed-(ballZ>>1);
          ballDistance+=ballSpeedFrac>>4;
          ballSpeedFrac%=16;
          ballX=originX+GameState.cosOffset(launchAngle,ballDistance)-(ballSize>>1);
          ballY=originY-GameState.sinOffset(launchAngle,ballDistance)-(ballSize>>1);
          // points further along the flight path, used to decide between forehand and backhand
          for(int i=0;i<5;i++) {
            crossX[i]=originX+GameState.cosOffset(launchAngle,ballDistance+i*(player.getForehandReach().width>>1))-(ballSize>>1);
            crossY[i]=originY-GameState.sinOffset(launchAngle,ballDistance+i*(player.getForehandReach().width>>1))-(ballSize>>1);
          }
          ballVertVel-=gravity;
          ballVertFrac+=ballVertVel;
          ballZ+=ballVertFrac>>4;
          // A bounce halves the horizontal speed and reflects the vertical velocity. A toss
          // (ballSpeed 0) never bounces.
          if(ballZ<=0&&ballSpeed!=0) {
            bounceCount++;
            ballVertVel=-ballVertVel;
            ballSpeed>>=1;
            ballZ=0;
            // Only the first bounce is judged. Outside currentZone it is a fault on a serve
            // (isLob) and a lost point otherwise.
            if(bounceCount==1&&!currentZone.contains(ballX,ballY)) {
              if(isLob) {
                faultCount++;
              }
              // playerSideFlag false means the player hit last, so the opponent gets the point. A
              // first serve fault scores nothing; the second (faultCount 2) does.
              if(!playerSideFlag&&player.getAnimation()!=10&&bounceCount==1) {
                if(!tournamentMode) {
                  hudTimer=30;
                  if (isLob&&faultCount==1){
                    hudText=" FAULT ".toCharArray();
                  }else if(isLob&&faultCount==2){
                    hudText=" DOUBLE FAULT ".toCharArray();
                  }else{
                    hudText=" OUT ".toCharArray();
                  }
                  if(!isLob){
                    scorePoint(playerSideId);
                  } else if(isLob&&faultCount==2){
                    scorePoint(playerSideId);
                  }
                }
                // pointPending blocks further returns. The second bounce below then ends the rally
                // without scoring again.
                if(!tournamentMode)
                  pointPending=true;
                enemy.stop();
                player.stop();
              }else if(playerSideFlag&&bounceCount==1) {
                if(!tournamentMode) {
                  hudTimer=30;
                  if (isLob&&faultCount==1){
                    hudText=" FAULT ".toCharArray();
                  }else if(isLob&&faultCount==2){
                    hudText=" DOUBLE FAULT ".toCharArray();
                  }else{
                    hudText=" OUT ".toCharArray();
                  }
                  if(!isLob){
                    scorePoint(0);
                  }else if(isLob&&faultCount==2){
                    scorePoint(0);
                  }
                }
                if(!tournamentMode)
                  pointPending=true;
                enemy.stop();
                player.stop();
              }
            }else if(bounceCount==1&&tournamentMode&&!playerSideFlag) {
              if(isLob)
                faultCount=0;
              if(fault ==0) {
                servesMade++;
                hudText=new StringBuffer().append(" ").append(servesMade).
                append("/5 ").toString().toCharArray();
                hudTimer=30;
              }else if(fault ==1) {
                volleysMade++;
                hudText=new StringBuffer().append(" ").append(volleysMade).
                append("/5 ").toString().toCharArray();
                hudTimer=30;
              }else if(fault ==2 && playerPointFlag) {
                rallyCount++;
                hudText=new StringBuffer().append(" ").append(rallyCount).
                append("/5 ").toString().toCharArray();
                hudTimer=30;
              }else if(fault ==3 && enemyPointFlag) {
                returnsMade++;
                hudText = new StringBuffer().append(" ").append(returnsMade).
                append("/5 ").toString().toCharArray();
                hudTimer=30;
              }
            }
            // Both marks are cleared at every bounce, after the check above.
            playerPointFlag=false;
            enemyPointFlag=false;
            // Second bounce of a ball in play: the side that hit last wins the point. This is not
            // judged during the player's serve-ready pose.
            if(bounceCount==2 && pointPending && !tournamentMode) {
              endRally();
              resetBall();
              pointPending=false;
            } else if(bounceCount==2 && player.getAnimation() != 10) {
              if(!playerSideFlag) {
                if(!tournamentMode) {
                  hudTimer=30;
                  hudText=new StringBuffer().append(" POINT").append(playerName).append(" ").toString().toCharArray();
                  scorePoint(0);
                }
                endRally();
                resetBall();
              } else {
                if(!tournamentMode) {
                  hudTimer=30;
                  hudText=new StringBuffer().append(" POINT").append(STRINGS_MENU[GameState.champion]).append(" ").toString().toCharArray();
                  scorePoint(playerSideId);
                }
                endRally();
                resetBall();
              }
            }
            // In the tutorial, a ball that has bounced and left the screen on the player's side
            // ends the drill rally.
            if(tournamentMode && bounceCount>=1 && !screenRect.contains(ballX,ballY)
              && playerSideFlag){
              endRally();
              resetBall();
            }
          }
          ballVertFrac%=16;
          // Toss to swing: once the tossed ball falls below sprRacketZ the player starts swinging
          // (9). The opponent switches at sprRacketY, which is half that height.
          if(player.getAnimation()== 4 && ballVertVel<0 && ballZ<sprRacketZ) {
            player.setAnimation(9);
            player.setAnimFrame(-1);
          }else if(enemy.getAnimation()== 7 && ballVertVel<0 && ballZ<sprRacketY) {
            enemy.setAnimation(8);
            enemy.setAnimFrame(-1);
          }
        }
        // Camera: while the ball flies, it follows the ball horizontally and a sixteenth of the
        // vertical offset. Screen height 320 and contactY 400 give (160 - 400) >> 4 = -15.
        // Otherwise it eases to three quarters of its value each tick.
        if (!noCourt) {
          if (!rallyActive && launchAngle != ArenaScene.NO_VALUE) {
            GameState.cameraX=(GameView.screenWidth>>1)-ballX;
            GameState.cameraY=(GameView.screenHeight>>1)-contactY()>>4;
            // Horizontal follow is clamped to |screenWidth/2 - courtWidth| on either side.
            if (GameState.cameraX > Math.abs((GameView.screenWidth >> 1) - courtWidth)) {
              GameState.cameraX=Math.abs((GameView.screenWidth>>1)-courtWidth);
            } else if (Math.abs(GameState.cameraX) > Math.abs((GameView.screenWidth >> 1) - courtWidth)) {
              GameState.cameraX=(GameView.screenWidth>>1)-courtWidth;
            }
          } else {
            GameState.cameraX=(GameState.cameraX>>2)*3;
            GameState.cameraY=(GameState.cameraY>>2)*3;
          }
          // Vertical limits come from start(). With noCourt the camera stays at 0.
          if (GameState.cameraY > netHalfA) {
            GameState.cameraY=Math.abs((GameView.screenHeight>>1)-(courtHeight>>1)-netLeftH);
          } else if (Math.abs(GameState.cameraY) > netHalfB) {
            GameState.cameraY=(GameView.screenHeight>>1)-(courtHeight>>1)-netRightH;
          }
        } else {
          GameState.cameraY=0;
        }
        // The crowd frame counts up to 2 while the players walk back and down to 0 during play,
        // one step every third tick.
        if(!rallyActive && crowdFrame>0 && frameCounter%3==0) {
          crowdFrame--;
        }
        if(rallyActive && crowdFrame<2 && frameCounter%3==0) {
          crowdFrame++;
        }
        // Slide-in: speeds 1, 2, 4 and 8 give frames 1, 3, 7 and 15, capped at 5 * hudMargin (15
        // for hudMargin 3). When closed, it shrinks to three quarters per tick: 15, 9, 6, 3, 0.
        if(slideActive) {
          slideFrame+=slideSpeed;
          slideSpeed+=slideSpeed;
          if(slideFrame>slideHeight+slideMargin){
            slideFrame= slideHeight+slideMargin;
            slideSpeed=0;
          }
        } else if(slideFrame>0) {
          slideFrame=(slideFrame>>2)*3;
        }
      }
    }
    // A repaint is requested every tick, whatever the screenState.
    host.repaint();
  }

  /**
   * Public and static, and ignored while a tutorial page is up. Keys start on the first row; touch
   * starts with none selected.
   */
  public static void pauseGame() {
    if(tutorialActive)
      return;
    if(GameView.touchMode) {
      menuSelection= ArenaScene.NO_VALUE;
    } else {
      menuSelection=0;
    }
    screenState=1;
    InputDispatcher.inputBlocked=false;
  }

  /**
   * Runs a pause row: 0 opens the instructions panel, 1 toggles sound and 2 asks for confirmation.
   * Value 5 resumes play.
   */
  private void handleMenuAction(int item) {
    switch(item){
      case 0:
        {
          // The panel sits one panel-sprite size in from the edges. Its text area leaves room for
          // the title, the padding and the arrow sprite.
          Sprite panel=GameResources.sprites[21];
          infoX= panel.getWidth();
          infoY= panel.getHeight();
          infoW= GameView.screenWidth -(panel.getWidth()<<1);
          infoH= GameView.screenHeight - (panel.getHeight()<<1)- GameResources.sprites[14].getHeight()*5/4;
          infoPad=infoX;
          infoTextMax=infoH-(infoPad<<1)-GameResources.fonts[4].getHeight()-(GameResources.sprites[14].getHeight()>>1);
          String help=GameView.resources.getString("INST_HEAD")+"\n\n"
            +GameView.resources.getString(GameView.touchMode?"INST_TOUCH":"INST_NOTOUCH");
          if(GameView.screenWidth<240)
            help=help.toUpperCase();
          textBox.setText(help,infoW-(infoPad<<1));
          // Text that fits shrinks the panel to it and turns scrolling off.
          if(infoTextMax>=textBox.getTextHeight()) {
            canScroll=false;
            infoH-=infoTextMax-textBox.getTextHeight();
          } else {
            canScroll=true;
          }
          screenState=2;
          return;
        }
      case 1:
        GameState.toggleSound();
        if(GameView.soundPlayer.isEnabled()) {
          menuTexts[1] =(GameView.resources.getString("SOUNDS")+" "+GameView.resources.getString("ON")).toCharArray();
          // Sets idleTimer back to 10, so the background sound starts 10 ticks later.
          idleTimer = 10;
          return;
        }
        menuTexts[1] = (GameView.resources.getString("SOUNDS") + " " + GameView.resources.getString("OFF")).toCharArray();
        GameView.soundPlayer.stopAll();
        return;
      case 2:
        menuSelection=0;
        screenState=3;
        computeMenuOffset();
        break;
      case 5:
        screenState=0;
        InputDispatcher.inputBlocked=true;
        return;
      default:
        break;
    }
  }

  /**
   * Sends the opponent toward where the player's shot will land, after a random reaction delay
   * drawn from 20, 15 or 10 for difficulty 0, 1 or 2. It aims half a forehand box to the right of
   * the point when the ball is left of the opponent, and to the left otherwise.
   */
  private void moveEnemyToward(int hitX, int hitY) {
    if(!tournamentMode) {
      if(GameState.difficulty==0) {
        pauseFrames=MathUtil.randomInt(20);
      } else if(GameState.difficulty==1) {
        pauseFrames=MathUtil.randomInt(15);
      } else if(GameState.difficulty==2) {
        pauseFrames=MathUtil.randomInt(10);
      }
      enemy.stop();
      enemy.setDirection(angleOf(hitY-enemy.getY(),hitX-enemy.getX()));
      updateEnemyFrame();
      int adjustedX;
      if(ballX < enemy.getX()) {
        adjustedX = hitX + (enemy.getForehandBox().width >> 1);
      } else {
        adjustedX = hitX - (enemy.getForehandBox().width >> 1);
      }
      enemy.moveTo(adjustedX, hitY);
    }
  }

  /**
   * Starts a toss: the ball sits three quarters down the server's backhand box, with no horizontal
   * speed and vertical velocity 80 from launchHeight. As it falls, the toss check in update()
   * switches to the serve swing.
   */
  private void startServe(Player server) {
    originY = server.getY()
      + server.getBackhandBox().y
      + (server.getBackhandBox().height >> 2) * 3;
    originX = server.getX();
    ballY = originY;
    ballSpeed =0;
    ballDistance =0;
    ballZ =launchHeight;
    ballVertVel =80;
    if(server.getSide()==1) {
      launchAngle =enemyAngle;
    } else {
      launchAngle =playerAngle;
    }
    ballVertFrac =0;
    ballSpeedFrac =0;
    if(server.getSide()==0) {
      playerSideFlag=true;
      return;
    }
    playerSideFlag=false;
  }

  /**
   * Fills the tutorial panel with page tutorialPages[fault], so fault must be 0 to 4. It resets
   * the scroll, and the panel shrinks when the text fits.
   */
  private void showTutorialPage() {
    Sprite panel=GameResources.sprites[21];
    infoX= panel.getWidth();
    infoY= panel.getHeight();
    infoW= GameView.screenWidth -(panel.getWidth()<<1);
    infoH= GameView.screenHeight - (panel.getHeight()<<1)-GameResources.sprites[14].getHeight()*5/4;
    infoPad=infoX;
    infoTextMax = infoH-(infoPad<<1)-GameResources.fonts[4].getHeight()-(GameResources.sprites[14].getHeight()>>1);
    scrollOffset = 0;
    if(GameView.screenWidth<240) {
      textBox.setText(tutorialPages[fault].toUpperCase(),infoW-(infoPad<<1));
    } else {
      textBox.setText(tutorialPages[fault], infoW-(infoPad<<1));
    }
    if(infoTextMax>=textBox.getTextHeight()) {
      canScroll=false;
      infoH-=infoTextMax-textBox.getTextHeight();
      return;
    }
    canScroll=true;
  }

  /**
   * Clears the fixed-point remainders so a new flight does not carry a fraction from the old one.
   * Every launch calls it first.
   */
  private void resetBallMotion() {
    ballSpeedFrac =0;
    ballVertFrac =0;
  }

  /**
   * Sends a serve from the striker's backhand box, with the speed from predictBounce(SIDE_PLAYER)
   * adjusted by hitDelay, and sets the speed label.
   */
  private void startRally(Player p) {
    resetBallMotion();
    bounceCount =0;
    originY = p.getY()
      + p.getBackhandBox().y
      + (p.getBackhandBox().height>>2)*3;
    originX = p.getX();
    ballY = originY;
    ballSpeed = predictBounce(SIDE_PLAYER, p);
    if(p.getSide()==1) {
      hitDelay=MathUtil.randomRange(4-GameState.difficulty);
    }
    // Worked example: a predicted 120 with a full meter (hitDelay 5) gives 120 - 5 * (120/30) =
    // 100, and an empty meter (-5) gives 140.
    ballSpeed-=hitDelay*(ballSpeed/30);
    wordTimer = 40;
    if(p.getSide()==0) {
      // The shown speed falls as the meter phase rises: phase 0 shows 210 and phase 150 shows 180.
      scoreText=new StringBuffer().append(" ").append(180+(150-dropPhase)/5).append("KM ").toString();
    } else {
      scoreText=new StringBuffer().append(" ").append(180+MathUtil.randomRange(4-GameState.difficulty)*10).append("KM ").toString();
    }
    // Cleared so the next serve starts without an adjustment.
    hitDelay=0;
    ballDistance =0;
    ballZ =launchHeight>>1;
    ballVertVel =lobSpeed;
    if(p.getSide()==1) {
      launchAngle =enemyAngle;
    } else {
      launchAngle =playerAngle;
    }
    if(p.getSide()==0) {
      playerSideFlag=false;
    } else {
      // After the opponent's serve, the player's return aim starts within 75 to 105 degrees.
      if(playerAngle>105)
        playerAngle=105;
      else if(playerAngle< 75)
        playerAngle= 75;
      playerSideFlag=true;
    }
    if(tournamentMode)
      servesHit++;
  }

  public final void keyHeld(int keyCode) {
    if((tournamentMode || screenState == 1) && !InputDispatcher.isAction(1, keyCode)) {
      InputDispatcher.isAction(2, keyCode);
    }
  }

  /**
   * Routes a key press by screenState. In play it also runs the serve meter, closes the slide,
   * dismisses popups, and leaves the scene after the match or the tutorial.
   */
  public final void keyPressed(int keyCode) {
    if(screenState == 0) {
      if(!tutorialActive) {
        if(!slideActive) {
          // The first fire in serve-ready pose starts the meter. The second locks hitDelay from
          // the phase (0 to 150 gives -5 to 5) and starts the toss.
          if(InputDispatcher.isAction(5, keyCode) && !tutorialShown) {
            if(player.getAnimation()==10 && dropPhase== ArenaScene.NO_VALUE) {
              serveDrop=true;
              dropStep=15;
              dropPhase = 0;
            } else if(player.getAnimation()== 10) {
              serveDrop=false;
              hitDelay=dropPhase/15-5;
              player.setAnimation(4);
              player.setAnimFrame(-1);
              startServe(player);
            } else if(player.getAnimation()== 4) {}
          }
        } else if(slideFrame==slideHeight+slideMargin) {
          slideActive = false;
          System.gc();
        }
      }
      // Select closes a tutorial page. The intro popup gives way to the points slide.
      if(InputDispatcher.isSelectKey(keyCode)) {
        tutorialActive = false;
        if(tutorialShown) {
          tutorialShown = false;
          slideFrame = 0;
          slideActive = true;
          slideSpeed = 1;
        } else if(matchResult!= ArenaScene.NO_VALUE||fault ==4) {
          if(!tournamentMode
            &&!GameState.exhibition
            &&matchResult==0) {
            GameMidlet.gameCanvas.setScene(1,null);
            GameState.playerControlled=true;
            // Winning the final records the results, marks the player (row 15) as cup winner and
            // the opponent as finalist, then moves to the next cup, or after cup 3 to cup 0 of the
            // next season.
            if(GameState.round==3) {
              GameState.round=0;
              TennisScreen.recordResults();
              DIFFICULTY_B[15][GameState.cup]=4;
              DIFFICULTY_B[GameState.champion][GameState.cup]=3;
              if(GameState.cup==3) {
                GameState.cup=0;
                GameState.season++;
                TennisScreen.resetBracket();
              } else {
                GameState.cup++;
                TennisScreen.resetBracket();
              }
              TennisScreen.showChampionshipMenu();
            } else {
              GameState.round++;
              TennisScreen.showBracket();
            }
          } else if(!tournamentMode
            && !GameState.exhibition
            && matchResult==playerSideId) {
            GameMidlet.gameCanvas.setScene(1, null);
            GameState.playerControlled=false;
            for(int i=0;i<16;i++)
              DIFFICULTY_B[i][GameState.cup]=0;
            // Only rounds not yet played are simulated: GameState.round steps forward as each one
            // is filled.
            if(GameState.round==0) {
              for(int i=0;i<4;i++) {
                GameState.bracket[0][i+8]=TennisScreen.pickWinner(GameState.bracket[0][i<<1], GameState.bracket[1][i<<1]);
                GameState.bracket[1][i+8]=TennisScreen.pickWinner(GameState.bracket[0][(i<<1)+1], GameState.bracket[1][(i<<1)+1]);
              }
              GameState.round++;
            }
            for(int i=0;i<4;i++) {
              DIFFICULTY_B[GameState.bracket[0][i+8]][GameState.cup]=1;
              DIFFICULTY_B[GameState.bracket[1][i+8]][GameState.cup]=1;
            }
            if(GameState.round==1) {
              for(int i=0;i<2;i++) {
                GameState.bracket[0][i+12]=TennisScreen.pickWinner(GameState.bracket[0][8+(i<<1)], GameState.bracket[1][8+(i<<1)]);
                GameState.bracket[1][i+12]=TennisScreen.pickWinner(GameState.bracket[0][8+(i<<1)+1], GameState.bracket[1][8+(i<<1)+1]);
              }
              GameState.round++;
            }
            for(int i=0;i<2;i++) {
              DIFFICULTY_B[GameState.bracket[0][i+12]][GameState.cup]=2;
              DIFFICULTY_B[GameState.bracket[1][i+12]][GameState.cup]=2;
            }
            if(GameState.round==2) {
              GameState.bracket[0][14]=TennisScreen.pickWinner(GameState.bracket[0][12], GameState.bracket[1][12]);
              GameState.bracket[1][14]=TennisScreen.pickWinner(GameState.bracket[0][13], GameState.bracket[1][13]);
            }
            DIFFICULTY_B[GameState.bracket[0][14]][GameState.cup]=3;
            DIFFICULTY_B[GameState.bracket[1][14]][GameState.cup]=3;
            DIFFICULTY_B[TennisScreen.pickWinner(GameState.bracket[0][14], GameState.bracket[1][14])][GameState.cup]=4;
            GameState.round=0;
            TennisScreen.initRanking();
            TennisScreen.sortRanking();
            if(!GameState.exhibition) {
              GameState.round=0;
              if(GameState.cup==3){
                GameState.cup=0;
                GameState.season++;
                TennisScreen.resetBracket();
              } else {
                GameState.cup++;
                TennisScreen.resetBracket();
              }
              TennisScreen.showChampionshipMenu();
            }
          } else {
            GameMidlet.gameCanvas.setScene(1, null);
            if(!GameState.exhibition) {
              if(!tournamentMode) {
                TennisScreen.showChampionshipMenu();
              } else {
                TennisScreen.showMainMenu();
              }
            }
          }
        }
      }
      if(InputDispatcher.isBackKey(keyCode)) {
        if(matchResult==ArenaScene.NO_VALUE&&
          !tutorialActive&&screenState == 0) {
          pauseGame();
          computeMenuOffset();
          return;
        }
        if(screenState == 1) {
          screenState = 0;
          return;
        }
      }
    } else if(screenState == 1) {
      // Up and down wrap around the list.
      if(InputDispatcher.isAction(1, keyCode)) {
        if (menuSelection > 0) {
          menuSelection--;
        } else {
          menuSelection=menuTexts.length-1;
        }
      } else if(InputDispatcher.isAction(2, keyCode)) {
        if(menuSelection<menuTexts.length-1) {
          menuSelection++;
        } else {
          menuSelection = 0;
        }
      } else {
        // Keys other than fire, select or back are ignored here; back resumes play.
        if(!InputDispatcher.isAction(5, keyCode) && !InputDispatcher.isSelectKey(keyCode)) {
          if(InputDispatcher.isBackKey(keyCode)) {
            screenState = 0;
            InputDispatcher.inputBlocked = true;
          }
          return;
        }
        handleMenuAction(menuSelection);
      }
    } else if(screenState == 3) {
      if(InputDispatcher.isAction(1, keyCode)) {
        if (menuSelection > 0) {
          menuSelection--;
        } else {
          menuSelection= confirmTexts.length-1;
        }
      } else if(InputDispatcher.isAction(2, keyCode)) {
        if (menuSelection< confirmTexts.length-1) {
          menuSelection++;
        } else {
          menuSelection = 0;
        }
      } else if(InputDispatcher.isAction(5, keyCode)
        ||InputDispatcher.isSelectKey(keyCode)) {
        // NO returns to the pause menu. YES leaves to the main menu without recording the match.
        if(menuSelection==0) {
          pauseGame();
          computeMenuOffset();
          return;
        }
        if(menuSelection==1) {
          GameMidlet.gameCanvas.setScene(1, null);
          TennisScreen.showMainMenu();
          return;
        }
      } else if(InputDispatcher.isBackKey(keyCode)) {
        pauseGame();
        computeMenuOffset();
      }
    } else if(screenState == 2 && InputDispatcher.isBackKey(keyCode)) {
      screenState = 1;
    }
  }

  // Turns the player's aim, kept between the two enemy service box edges.
  private void nudgePlayer(int i) {
    // Example: limits 250 and 290 keep playerAngle within 70 to 110, so 120 becomes 110 and 60
    // becomes 70. A screen angle from angleOf turns into a launch angle as 360 minus that angle.
    playerAngle+=i;
    if(Math.abs(playerAngle-360)<playerMinAngle) {
      playerAngle=Math.abs(playerMinAngle-360);
    }
    if(Math.abs(playerAngle-360)>playerMaxAngle) {
      playerAngle=Math.abs(playerMaxAngle-360);
    }
  }

  /**
   * Sends both players to their spots for the next point; c, 0 or sideCount, picks the court half.
   * The server stands ballSize beside the centre and aims 100 or 80 (player) or 260 or 280
   * (opponent). The receiver stands a quarter in from its court's side. The serve meter is
   * cleared.
   */
  private void positionPlayers(int c) {
    if(serveSide==0) {
      playerSideFlag=true;
      if(c==0) {
        // In tournamentMode only the player moves.
        if(!tournamentMode) {
          int enemyX=enemy.getCourtRect().x+(enemy.getCourtRect().width>>2);
          int enemyY=enemy.getCourtRect().y-sprSpread;
          enemy.setAnimFrame(0);
          enemy.stop();
          enemy.setDirection(angleOf(enemyY-enemy.getY(), enemyX-enemy.getX()));
          updateEnemyFrame();
          enemy.moveTo(enemyX,enemyY);
        }
        int playerX=(GameView.screenWidth>>1)+ballSize;
        int playerY=player.getCourtRect().y+player.getCourtRect().height+sprRacketX;
        player.setAnimFrame(0);
        player.stop();
        player.setDirection(angleOf(playerY-player.getY(), playerX-player.getX()));
        updatePlayerFrame();
        player.moveTo(playerX, playerY);
        playerAngle=100;
      } else {
        if(!tournamentMode) {
          int enemyX=enemy.getCourtRect().x+(enemy.getCourtRect().width>>2)*3;
          int enemyY=enemy.getCourtRect().y-sprSpread;
          enemy.setAnimFrame(0);
          enemy.stop();
          enemy.setDirection(angleOf(enemyY-enemy.getY(), enemyX-enemy.getX()));
          updateEnemyFrame();
          enemy.moveTo(enemyX,enemyY);
        }
        int playerX=(GameView.screenWidth>>1)-ballSize;
        int playerY=player.getCourtRect().y+player.getCourtRect().height+sprRacketX;
        player.setAnimFrame(0);
        player.stop();
        player.setDirection(angleOf(playerY-player.getY(), playerX-player.getX()));
        updatePlayerFrame();
        player.moveTo(playerX, playerY);
        playerAngle=80;
      }
    } else if(serveSide==playerSideId) {
      playerSideFlag=false;
      if(c==0) {
        int playerX=player.getCourtRect().x+(player.getCourtRect().width>>2);
        int playerY=player.getCourtRect().y+player.getCourtRect().height+sprRacketX;
        player.setAnimFrame(0);
        player.stop();
        player.setDirection(angleOf(playerY-player.getY(), playerX-player.getX()));
        updatePlayerFrame();
        player.moveTo(playerX,playerY);
        if(!tournamentMode) {
          int enemyX=(GameView.screenWidth>>1)+ballSize;
          int enemyY=enemy.getCourtRect().y-sprSpread;
          enemy.setAnimFrame(0);
          enemy.stop();
          enemy.setDirection(angleOf(enemyY-enemy.getY(), enemyX-enemy.getX()));
          updateEnemyFrame();
          enemy.moveTo(enemyX,enemyY);
        }
        enemyAngle=260;
      }else{
        int playerX=player.getCourtRect().x+(player.getCourtRect().width>>2)*3;
        int playerY=player.getCourtRect().y+player.getCourtRect().height+sprRacketX;
        player.setAnimFrame(0);
        player.stop();
        player.setDirection(angleOf(playerY-player.getY(), playerX-player.getX()));
        updatePlayerFrame();
        player.moveTo(playerX,playerY);
        if(!tournamentMode) {
          int enemyX=(GameView.screenWidth>>1)-ballSize;
          int enemyY=enemy.getCourtRect().y-sprSpread;
          enemy.setAnimFrame(0);
          enemy.stop();
          enemy.setDirection(angleOf(enemyY-enemy.getY(), enemyX-enemy.getX()));
          updateEnemyFrame();
          enemy.moveTo(enemyX,enemyY);
        }
        enemyAngle=280;
      }
    }
    dropPhase = ArenaScene.NO_VALUE;
    serveDrop=false;
  }

  /**
   * Hides the ball between points. ballX NO_VALUE stops the flight code in update(), and
   * launchAngle NO_VALUE stops the camera following.
   */
  private void resetBall() {
    ballX= ArenaScene.NO_VALUE;
    ballY= ArenaScene.NO_VALUE;
    ballZ =0;
    ballVertFrac =0;
    ballVertVel =0;
    ballDistance =0;
    ballSpeed =0;
    launchAngle= ArenaScene.NO_VALUE;
    bounceCount =0;
  }

  /**
   * side 0 is a point for the player; any other value is a point for the opponent. Any fault count
   * ends with the point.
   */
  private void scorePoint(int side) {
    faultCount =0;
    if(!tieBreak) {
      if(!tournamentMode) {
        // Outside a tie-break, gamesWon[0] counts the server's points and gamesWon[1] the
        // receiver's; both index scoreNames.
        if(side==0) {
          if(serveSide==0){
            gamesWon[0]++;
          }else{
            gamesWon[1]++;
          }
        }else if(serveSide==playerSideId){
          gamesWon[0]++;
        }else{
          gamesWon[1]++;
        }
        // Deuce is held at 3-3: when both reach 4 they step back, so 4-3 is an advantage and 5
        // wins the game.
        if(gamesWon[0] == 4 && gamesWon[1] == 4){
          gamesWon[0] = 3;
          gamesWon[1] = 3;
        }
        // The server wins the game with 4 against at most 2, or with 5 after an advantage. The
        // game goes to the player's row 1 or the opponent's row 0, and the serve passes to the
        // other side.
        if((gamesWon[0] == 4 && gamesWon[1] < 3)||gamesWon[0] == 5) {
          gamesWon[0] = 0;
          gamesWon[1] = 0;
          hudTimer = scoreLimit;
          if(serveSide == 0) {
            hudText = new StringBuffer().append(" GAME").append(playerName).append(" ").toString().toCharArray();
            setServeSide(playerSideId);
            setScores[1][currentSet]++;
          }else{
            hudText = new StringBuffer().append(" GAME").append(STRINGS_MENU[GameState.champion]).append(" ").toString().toCharArray();
            setScores[0][currentSet]++;
            setServeSide(0);
          }
        }else if((gamesWon[1] == 4 && gamesWon[0] < 3)|| gamesWon[1] == 5) {
          gamesWon[0] = 0;
          gamesWon[1] = 0;
          hudTimer=scoreLimit;
          if(serveSide==playerSideId) {
            hudText = new StringBuffer().append(" GAME").append(playerName).append(" ").toString().toCharArray();
            setServeSide(0);
            setScores[1][currentSet]++;
          }else{
            hudText=new StringBuffer().append(" GAME").append(STRINGS_MENU[GameState.champion]).append(" ").toString().toCharArray();
            setScores[0][currentSet]++;
            setServeSide(playerSideId);
          }
        }
        boolean winSets=false;
        // 6-6 starts a tie-break. The first point played in it brings tieBreakIndex to 2 and
        // switches the server.
        if(setScores[0][currentSet]==6&&setScores[1][currentSet]==6&&!tieBreak) {
          tieBreak=true;
          tieBreakIndex=1;
          hudTimer=50;
          hudText = " TIE BREAK ".toCharArray();
        }
        // A set is won at 6 or 7 games with a two-game lead. currentSet advances unless it is
        // already the last, and checkSetWinner runs once currentSet has reached numSets/2 (1 of 3,
        // 2 of 5).
        if((setScores[0][currentSet]== 6 || setScores[1][currentSet]==6)&&Math.abs(setScores[0][currentSet]-setScores[1][currentSet])>=2){
          winSets=true;
        }
        if((setScores[0][currentSet]== 7 || setScores[1][currentSet]==7)&&Math.abs(setScores[0][currentSet]-setScores[1][currentSet])>=2){
          winSets=true;
        }
        if(setScores[0][currentSet]>=6 && setScores[1][currentSet]>=6 && Math.abs(setScores[0][currentSet]-setScores[1][currentSet])>=2){
          winSets=true;
        }
        if(winSets) {
          hudTimer = scoreLimit;
          if(setScores[1][currentSet]>setScores[0][currentSet]){
            hudText=new StringBuffer().append(" SET").append(playerName).append(" ").toString().toCharArray();
          } else {
            hudText = new StringBuffer().append(" SET").append(STRINGS_MENU[GameState.champion]).append(" ").toString().toCharArray();
          }
          if(currentSet<GameState.numSets-1) currentSet++;
          if(currentSet>=GameState.numSets/2){
            checkSetWinner();
          }
        }
      }
    } else if(tieBreak) {
      // In a tie-break, gamesWon[0] is the player's count and gamesWon[1] the opponent's, whoever
      // serves.
      if(side==0){
        gamesWon[0]++;
      }else {
        gamesWon[1]++;
      }
      // server changes after every two tie-break points
      if(++tieBreakIndex==2) {
        if(serveSide == 0) {
          setServeSide(playerSideId);
        } else {
          setServeSide(0);
        }
        tieBreakIndex=0;
      }
      // The tie-break is won at 7 or more with a two-point lead. The set score gets one game, so
      // it ends 7-6, and the tie-break ends.
      if((gamesWon[0] >=7||gamesWon[1] >= 7)&& Math.abs(gamesWon[0]-gamesWon[1]) >=2) {
        if(gamesWon[0] > gamesWon[1]) {
          setScores[1][currentSet]++;
          hudText = new StringBuffer().append(" SET").append(playerName).append(" ").toString().toCharArray();
        } else {
          setScores[0][currentSet]++;
          hudText = new StringBuffer().append(" SET").append(STRINGS_MENU[GameState.champion]).append(" ").toString().toCharArray();
        }
        gamesWon[0]=0;
        gamesWon[1]=0;
        if(currentSet<GameState.numSets-1)
          currentSet++;
        tieBreak=false;
        checkSetWinner();
      }
    }
  }

  /**
   * Builds the result panel once the match is decided. It picks the headline and text, sets
   * scrollLimit, and walks both players to the centre.
   */
  private void showResult() {
    Sprite panel=GameResources.sprites[21];
    infoX= panel.getWidth();
    infoY= panel.getHeight();
    infoW= GameView.screenWidth -(panel.getWidth()<<1);
    infoH= GameView.screenHeight - (panel.getHeight()<<1)-GameResources.sprites[14].getHeight()*5/4;
    infoPad=infoX;
    infoTextMax=infoH-(infoPad<<1)-GameResources.fonts[4].getHeight()-(GameResources.sprites[14].getHeight()>>1);
    boolean topRanked=false;
    // A championship final won by the player is recorded here so the ranking can be checked. If
    // the player's row 15 ranks first, the WORLD_1 text is used.
    if(!tournamentMode&&!GameState.exhibition&&matchResult==0){
      if(GameState.round==3) {
        TennisScreen.recordResults();
        DIFFICULTY_B[15][GameState.cup]=4;
        DIFFICULTY_B[GameState.champion][GameState.cup]=3;
        TennisScreen.initRanking();
        TennisScreen.sortRanking();
        if(GameState.ranking[0][0]==15)
          topRanked=true;
      }
    } else if(!tournamentMode
      &&!GameState.exhibition
      &&matchResult==playerSideId) {
      GameState.playerControlled=false;
    }
    scrollOffset=0;
    String showResult="";
    if(matchResult==0) {
      resultText=GameView.resources.getString("YOU_WIN").toCharArray();
      if(GameState.exhibition) {
        if(GameState.difficulty==0) {
          showResult=GameView.resources.getString("WIN_BASE")+GameView.resources.getString("WIN_EASY");
        } else if(GameState.difficulty==1) {
          showResult=GameView.resources.getString("WIN_BASE")+GameView.resources.getString("WIN_MEDIUM");
        } else if(GameState.difficulty==2) {
          showResult=GameView.resources.getString("WIN_BASE")+GameView.resources.getString("WIN_HARD");
        }
      } else if(GameState.round==0) {
        showResult=GameView.resources.getString("WIN_CHAMP_1");
      } else if(GameState.round==1) {
        showResult=GameView.resources.getString("WIN_CHAMP_2");
      } else if(GameState.round==2) {
        showResult=GameView.resources.getString("WIN_CHAMP_3");
      } else if(GameState.round==3) {
        showResult=GameView.resources.getString("WIN_CHAMP_4");
      }
      if(topRanked){
        showResult=GameView.resources.getString("WORLD_1");
      }
    }else{
      resultText=GameView.resources.getString("YOU_LOST").toCharArray();
      if(GameState.exhibition){
        showResult=GameView.resources.getString("LOST_"+(1+MathUtil.randomInt(2)));
      }else{
        showResult=GameView.resources.getString("LOST_"+(1+MathUtil.randomInt(2)));
      }
      if(topRanked){
        showResult+=GameView.resources.getString("WORLD_1");
      }
    }
    if(GameView.screenWidth <240){
      showResult=showResult.toUpperCase();
    }
    textBox.setText(showResult, infoW-(infoPad<<1));
    // Scroll extent is the text plus padding, plus the trophy image when the player won.
    if(matchResult==0){
      scrollLimit=textBox.getTextHeight()+(pad<<1)+(pad>>1)+GameResources.images[33].getHeight();
    } else {
      scrollLimit=textBox.getTextHeight()+(pad<<1)+(pad>>1);
    }
    infoY = panel.getHeight();
    // Both players walk to the screen centre, behind the result panel.
    int centerX=GameView.screenWidth >>1;
    int centerY=GameView.screenHeight>>1;
    enemy.setAnimFrame(0);
    enemy.stop();
    enemy.setDirection(angleOf(centerY-enemy.getY(), centerX-enemy.getX()));
    updateEnemyFrame();
    enemy.moveTo(centerX,centerY);
    player.setAnimFrame(0);
    player.stop();
    player.setDirection(angleOf(centerY-player.getY(), centerX-player.getX()));
    updatePlayerFrame();
    player.moveTo(centerX,centerY);
  }

  /**
   * Counts the sets won up to currentSet; a set not played yet (equal rows) counts for neither. A
   * majority of setCount/2+1 (2 of 3, 3 of 5) ends the match: matchResult is playerSideId when row
   * 0 reaches it and 0 when row 1 does, so 0 means the player won.
   */
  private void checkSetWinner() {
    matchResult= ArenaScene.NO_VALUE;
    int toWin=0;
    int eWin=0;
    // Example with three sets: rows {6,2,6} and {4,6,3} give row 0 two sets, which is 3/2 + 1, so
    // matchResult becomes playerSideId.
    for(int i=0;i<=currentSet;i++) {
      if(setScores[0][i]>setScores[1][i])
        toWin++;
      else if(setScores[1][i]>setScores[0][i]) eWin++;
    }
    if(toWin==GameState.numSets/2+1){
      matchResult=playerSideId;
      showResult();
      return;
    }
    if(eWin== GameState.numSets/2+1) {
      matchResult=0;
      showResult();
    }
  }

  /**
   * Starts the walk back for the next point, unless the match is over. Outside tournamentMode it
   * also opens the points slide.
   */
  private void endRally() {
    if(matchResult== ArenaScene.NO_VALUE) {
      if(serveSide==0) {
        playerSideFlag=true;
      }else{
        playerSideFlag=false;
      }
      rallyActive=true;
      if(!tournamentMode) {
        slideFrame=0;
        slideActive=true;
        slideSpeed=1;
      }
      // After a played point the serve alternates court halves; after a first fault the same half
      // serves again.
      if(faultCount==0) {
        if(serveSideId==0)
          serveSideId=sideCount;
        else
          serveSideId=0;
      }
      positionPlayers(serveSideId);
    }
  }

  /**
   * Player's shot choice. A ball that has not bounced, within reach, while the player stands in a
   * service box, is volleyed (11). A ball inside a contact box gives 12 or 13. Otherwise the
   * samples ahead vote 3 or 5; a tie keeps the last sample's pick, and no sample gives 0.
   */
  private int chooseShot() {
    int playerRadial=0;
    int forehandCount=0;
    int backhandCount=0;
    if(bounceCount==0
      &&(player.getForehandReach().contains(ballX-player.getX(),contactY()-player.getY())
      ||player.getBackhandReach().contains(ballX-player.getX(),contactY()-player.getY()))
      &&(playerServiceLeft.contains(player.getX(),player.getY())
      ||playerServiceRight.contains(player.getX(),player.getY()))) {
      return 11;
    }
    if(player.getForehandBox().contains(ballX-player.getX(),contactY()-player.getY())) {
      return 12;
    }
    if(player.getBackhandBox().contains(ballX-player.getX(),contactY()-player.getY())) {
      return 13;
    }
    for(int i=0;i<5;i++){
      if(player.getForehandBox().contains(crossX[i]-player.getX(),crossY[i]-player.getY())) {
        forehandCount++;
        playerRadial=3;
      }else if(player.getBackhandBox().contains(crossX[i]-player.getX(),crossY[i]-player.getY())) {
        backhandCount++;
        playerRadial=5;
      }
    }
    if(forehandCount>backhandCount) playerRadial=3;
    else if(forehandCount<backhandCount) playerRadial=5;
    return playerRadial;
  }

  /**
   * Draws the scene back to front, then the overlay for the current screenState. The court layer
   * is shifted by verticalOffset; the HUD is not.
   */
  public final void render(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0,0, GameView.screenWidth, GameView.screenHeight);
    graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
    graphics.translate(0, verticalOffset);
    graphics.setColor(0);
    graphics.fillRect(0,0, GameView.screenWidth, GameView.screenHeight);
    // Stands and court are half-width images. Each is drawn once plain, left of centre, and once
    // with transform 2 (Sprite.TRANS_MIRROR) right of centre.
    if(GameResources.sprites[9]!=null){
      GameResources.sprites[9].setFrame(0);
      GameResources.sprites[9].setTransform(0);
      GameResources.sprites[9].setPosition(
        (GameView.screenWidth>>1)-courtSprite.getWidth()+GameState.cameraX,
        0+GameState.cameraY-GameResources.sprites[9].getHeight());
      GameResources.sprites[9].paint(graphics);
      GameResources.sprites[9].setFrame(0);
      GameResources.sprites[9].setTransform(2);
      GameResources.sprites[9].setPosition(
        (GameView.screenWidth>>1)+GameState.cameraX,
        0+GameState.cameraY-GameResources.sprites[9].getHeight());
      GameResources.sprites[9].paint(graphics);
    }
    courtSprite.setTransform(0);
    courtSprite.setPosition((GameView.screenWidth>>1)-courtSprite.getWidth()+GameState.cameraX,0+GameState.cameraY);
    courtSprite.paint(graphics);
    courtSprite.setTransform(2);
    courtSprite.setPosition((GameView.screenWidth>>1)+GameState.cameraX,0+GameState.cameraY);
    courtSprite.paint(graphics);
    if(GameResources.sprites[10]!=null){
      GameResources.sprites[10].setFrame(0);
      GameResources.sprites[10].setTransform(0);
      GameResources.sprites[10].setPosition(
        (GameView.screenWidth>>1)-courtSprite.getWidth()+GameState.cameraX,
        0+GameState.cameraY+courtSprite.getHeight());
      GameResources.sprites[10].paint(graphics);
      GameResources.sprites[10].setFrame(0);
      GameResources.sprites[10].setTransform(2);
      GameResources.sprites[10].setPosition(
        (GameView.screenWidth>>1)+GameState.cameraX,
        0+GameState.cameraY+courtSprite.getHeight());
      GameResources.sprites[10].paint(graphics);
    }
    if(!tournamentMode){
      if(courtImage!=null){
        // Graphics anchors used here: 6 is LEFT|VCENTER, 17 TOP|HCENTER and 3 HCENTER|VCENTER.
        graphics.drawImage(courtImage, sprOffsetX+GameState.cameraX, GameState.cameraY+(courtSprite.getHeight()>>1),6);
      }
      if(GameResources.images[16]!=null){
        graphics.drawImage(GameResources.images[16], sprOffsetY+GameState.cameraX+GameView.screenWidth,
          GameState.cameraY+(courtSprite.getHeight()>>1)+sprOffsetY2,6);
        graphics.drawImage(GameResources.images[17], -sprLift+GameState.cameraX+(GameView.screenWidth>>1), GameState.cameraY+sprDrop,17);
        graphics.drawImage(GameResources.images[17], sprLift+GameState.cameraX+(GameView.screenWidth>>1), GameState.cameraY+sprDrop, 17);
        int cW=GameResources.sprites[13].getWidth();
        GameResources.sprites[13].setFrame(crowdFrame);
        GameResources.sprites[13].setPosition((GameView.screenWidth-cW>>1)+GameState.cameraX, GameState.cameraY+sprA);
        GameResources.sprites[13].paint(graphics);
        GameResources.sprites[13].setFrame(crowdFrame);
        GameResources.sprites[13].setPosition((GameView.screenWidth-cW>>1)+GameState.cameraX-courtSprite.getWidth()/3,GameState.cameraY+sprA);
        GameResources.sprites[13].paint(graphics);
        GameResources.sprites[13].setFrame(crowdFrame);
        GameResources.sprites[13].setPosition((GameView.screenWidth-cW>>1)+GameState.cameraX+courtSprite.getWidth()/3,GameState.cameraY+sprA);
        GameResources.sprites[13].paint(graphics);
        graphics.drawImage(GameResources.images[18],GameState.cameraX+GameView.screenWidth+sprB,GameState.cameraY+sprC, 3);
        graphics.drawImage(GameResources.images[18],GameState.cameraX+GameView.screenWidth+sprD,GameState.cameraY+sprE, 3);
        graphics.drawImage(GameResources.images[18],GameState.cameraX+GameView.screenWidth+sprF,GameState.cameraY+sprG, 3);
        graphics.drawImage(GameResources.images[18],GameState.cameraX+GameView.screenWidth+sprH,GameState.cameraY+sprI, 3);
      }
    }
    // The ball is hidden during either serve-ready pose, during the walk back and during the
    // tutorial feed delay.
    if(player.getAnimation()!= 10
      && enemy.getAnimation()!= 9
      && !rallyActive
      && tutorialDelay==0){
      // shadow first, then the ball itself
      GameResources.sprites[12].setFrame(1);
      GameResources.sprites[12].setPosition(
        ballX-(ballZ>>1)+GameState.cameraX-(ballSize>>1),
        contactY()+ballZ-(ballSize>>1));
      GameResources.sprites[12].paint(graphics);
      GameResources.sprites[12].setFrame(0);
      GameResources.sprites[12].setPosition(
        ballX+GameState.cameraX-(ballSize>>1),
        contactY()-(ballSize>>1));
      GameResources.sprites[12].paint(graphics);
    }
    // Anchor 33 is HCENTER|BOTTOM, so the image stands on the strip's bottom edge.
    if(tournamentMode) {
      graphics.drawImage(GameResources.images[3], (GameView.screenWidth >> 1)+GameState.cameraX,GameState.cameraY+enemyBackStrip.y+enemyBackStrip.height,33);
    } else {
      enemy.paint(graphics);
    }
    player.paint(graphics);
    // The meter is kept on screen, and subtracting verticalOffset places it in unshifted
    // coordinates.
    if(serveDrop){
      int h=GameResources.images[26].getHeight();
      int y=player.getY()-player.getBackhandBox().height;
      int eY=MathUtil.scale(dropPhase,150,h);
      if(y+h>GameView.screenHeight) {
        y=GameView.screenHeight-h;
      }
      graphics.drawImage(GameResources.images[26],player.getX()-player.getBackhandBox().width,y-verticalOffset,0);
      graphics.drawImage(GameResources.images[27],player.getX()-player.getBackhandBox().width,y+eY-verticalOffset,10);
    }
    // The HUD below is drawn without the vertical shift.
    graphics.translate(0,-verticalOffset);
    BitmapFont font = GameResources.fonts[4];
    // Banner: a left cap (frame 0) and right cap (frame 2), with middle frame 1 tiled inside a
    // clip that leaves out the caps, then centred text.
    if(hudTimer>0&&!tournamentMode){
      char[] text=hudText;
      int td=font.charsWidth(text);
      int com=GameView.screenHeight-lineHeight>>1;
      int dx=td/ballSpriteW;
      if(tournamentMode&&hudTimer==0){
        com=0;
      }
      ballSprite.setFrame(1);
      graphics.setClip((GameView.screenWidth-td>>1)+ballSpriteW,com,td-(ballSpriteW<<1),lineHeight);
      for(int i=0;i<dx;i++){
        ballSprite.setPosition((GameView.screenWidth-td>>1)+ballSpriteW*i,com);
        ballSprite.paint(graphics);
      }
      graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);
      ballSprite.setFrame(0);
      ballSprite.setPosition(GameView.screenWidth-td>>1,com);
      ballSprite.paint(graphics);
      ballSprite.setFrame(2);
      ballSprite.setPosition((GameView.screenWidth-td>>1)+td-ballSpriteW,com);
      ballSprite.paint(graphics);
      font.drawChars(graphics,text,GameView.screenWidth>>1,com+(lineHeight>>1),3);
    } else if(tournamentMode){
      char[] newName=hudSubText;
      int COL=font.charsWidth(hudText);
      int COT=COL/ballSpriteW;
      ballSprite.setFrame(1);
      graphics.setClip((GameView.screenWidth-COL>>1)+ballSpriteW,0,COL-(ballSpriteW<<1),lineHeight);
      for(int i=0;i<COT;i++){
        ballSprite.setPosition((GameView.screenWidth-COL>>1)+ballSpriteW*i,0);
        ballSprite.paint(graphics);
      }
      graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);
      ballSprite.setFrame(0);
      ballSprite.setPosition(GameView.screenWidth-COL>>1,0);
      ballSprite.paint(graphics);
      ballSprite.setFrame(2);
      ballSprite.setPosition((GameView.screenWidth-COL>>1)+COL-ballSpriteW,0);
      ballSprite.paint(graphics);
      font.drawChars(graphics,hudText,GameView.screenWidth>>1,0+(lineHeight>>1),3);
      if(hudTimer>0){
        int cEB1=font.charsWidth(newName);
        int cCM=GameView.screenHeight-lineHeight>>1;
        int cDP=cEB1/ballSpriteW;
        ballSprite.setFrame(1);
        graphics.setClip((GameView.screenWidth-cEB1>>1)+ballSpriteW,cCM,cEB1-(ballSpriteW<<1),lineHeight);
        for(int i=0;i<cDP;i++) {
          ballSprite.setPosition((GameView.screenWidth-cEB1>>1)+ballSpriteW*i,cCM);
          ballSprite.paint(graphics);
        }
        graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);
        ballSprite.setFrame(0);
        ballSprite.setPosition(GameView.screenWidth-cEB1>>1,cCM);
        ballSprite.paint(graphics);
        ballSprite.setFrame(2);
        ballSprite.setPosition((GameView.screenWidth-cEB1>>1)+cEB1-ballSpriteW,cCM);
        ballSprite.paint(graphics);
        font.drawChars(graphics,newName,GameView.screenWidth>>1, cCM+(lineHeight>>1),3);
      }
    }
    if(!tournamentMode){
      // Points slide. At 3-3 both ends use sprite 20 and image 30 is drawn in the middle; at 4 the
      // advantaged side shows image 31.
      if(slideActive && !tieBreak){
        Sprite bkgRight=GameResources.sprites[19];
        Sprite bkgLeft=GameResources.sprites[20];
        if(gamesWon[0]==3&& gamesWon[1]==3){
          bkgRight=bkgLeft;
        }
        int width=bkgRight.getWidth();
        int icTiled=(courtSlideWidth>>1)/width+1;
        graphics.setClip(slideX+width,0,courtSlideWidth-(width<<1),GameView.screenHeight);
        bkgRight.setFrame(1);
        bkgLeft.setFrame(1);
        int fX=GameView.screenHeight-bkgRight.getHeight()-slideMargin;
        for(int a=0;a<icTiled;a++){
          bkgLeft.setPosition(slideX+(courtSlideWidth>>1)-width-width*a,fX);
          bkgLeft.paint(graphics);
          bkgRight.setPosition(slideX+(courtSlideWidth>>1)+width*a,fX);
          bkgRight.paint(graphics);
        }
        graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);
        bkgLeft.setFrame(0);
        bkgLeft.setPosition(slideX,fX);
        bkgLeft.paint(graphics);
        bkgRight.setFrame(2);
        bkgRight.setPosition(slideX+courtSlideWidth-width,fX);
        bkgRight.paint(graphics);
        if(gamesWon[0]==3&&gamesWon[1]==3){
          graphics.drawImage(GameResources.images[30],slideX+(courtSlideWidth>>1),fX+(bkgRight.getHeight()>>1),3);
        }else if(gamesWon[0]==4){
          graphics.drawImage(GameResources.images[31],slideX+(courtSlideWidth>>2),fX+(bkgRight.getHeight()>>1),3);
          GameResources.fonts[7].drawString(graphics,scoreNames[gamesWon[1]], slideX+courtSlideWidth-(courtSlideWidth>>2),
            fX+(bkgRight.getHeight()>>1),3);
        }else if(gamesWon[1]==4){
          GameResources.fonts[7].drawString(graphics,scoreNames[gamesWon[0]], slideX+(courtSlideWidth>>2),
            fX+(bkgRight.getHeight()>>1),3);
          graphics.drawImage(GameResources.images[31],slideX+courtSlideWidth-(courtSlideWidth>>2),
            fX+(bkgRight.getHeight()>>1),3);
        }else{
          GameResources.fonts[7].drawString(graphics,scoreNames[gamesWon[0]],slideX+(courtSlideWidth>>2),
            fX+(bkgRight.getHeight()>>1),3);
          GameResources.fonts[7].drawString(graphics,scoreNames[gamesWon[1]],slideX+courtSlideWidth-(courtSlideWidth>>2),
            fX+(bkgRight.getHeight()>>1),3);
        }
      }
      // The scoreboard stays while slideFrame decays to 0.
      if(slideFrame!=0) {
        drawScoreBoard(slideX, slideMargin, graphics);
      }
    }
    // Serve speed label at the top right. render() counts wordTimer down, so its duration follows
    // how often the scene is painted.
    if(wordTimer>0){
      int w= GameResources.fonts[5].stringWidth(scoreText);
      Sprite letter=GameResources.sprites[26];
      letter.setFrame(1);
      for(int i=0;i<w/letter.getWidth()-2;i++){
        letter.setPosition(GameView.screenWidth-w-hudMargin+(i+1)*letter.getWidth(),hudMargin);
        letter.paint(graphics);
      }
      letter.setPosition(GameView.screenWidth-(letter.getWidth()<<1)-hudMargin,hudMargin);
      letter.paint(graphics);
      letter.setFrame(0);
      letter.setPosition(GameView.screenWidth-w-hudMargin,hudMargin);
      letter.paint(graphics);
      letter.setFrame(2);
      letter.setPosition(GameView.screenWidth-letter.getWidth()-hudMargin,hudMargin);
      letter.paint(graphics);
      GameResources.fonts[5].drawString(graphics,
        scoreText,
        GameView.screenWidth-(w>>1)-hudMargin,
        hudMargin+(letter.getHeight()>>1),3);
      wordTimer--;
    }
    // Tutorial panel, with scroll arrows (frame 6; transform 3 turns one by 180 degrees) and a
    // scroll thumb when the text is taller than its area.
    if(tutorialActive){
      GameState.drawPanel(infoX, infoY, infoW, infoH, graphics);
      GameResources.fonts[4].drawChars(graphics,titleText,GameView.screenWidth>>1,infoY+(infoPad>>1),17);
      textRect.x=infoX+infoPad;
      textRect.y=infoY+infoPad+GameResources.fonts[4].getHeight();
      textRect.width=infoW-(infoPad<<1);
      textRect.height=infoTextMax;
      textBox.paint(graphics,textRect,scrollOffset,20,true);
      GameResources.sprites[14].setFrame(6);
      if(scrollOffset>0){
        GameResources.sprites[14].setTransform(3);
        GameResources.sprites[14].setPosition((GameView.screenWidth>>1)-GameResources.sprites[14].getWidth(),
          infoY+infoH-infoPad-(GameResources.sprites[14].getHeight()>>2));
        GameResources.sprites[14].paint(graphics);
      }
      if(scrollOffset<textBox.getTextHeight()-infoTextMax){
        GameResources.sprites[14].setTransform(0);
        GameResources.sprites[14].setPosition(GameView.screenWidth>>1,
          infoY+infoH-infoPad-(GameResources.sprites[14].getHeight()>>2));
        GameResources.sprites[14].paint(graphics);
      }
      if(textBox.getTextHeight()>infoTextMax){
        graphics.drawImage(GameResources.images[28],
          infoX+infoW-(infoPad>>1),
          textRect.y+MathUtil.scale(scrollOffset,textBox.getTextHeight()-infoTextMax,infoTextMax),17);
      }
      if(fault ==4){
        GameState.drawOverlay(1,graphics);
      } else{
        GameState.drawOverlay(0,graphics);
      }
    }
    // Intro popup, centred above the button row and sized to its text.
    if(tutorialShown){
      int w=GameView.screenWidth -textLineHeight;
      int h=textBox.getTextHeight()+(textLineHeight>>1);
      int x=GameView.screenWidth-w>>1;
      int y=GameView.screenHeight-h-GameState.rowHeight>>1;
      GameState.drawPanel(x, y, w, h, graphics);
      popupRect.x=textLineHeight>>1;
      popupRect.y=y+(textLineHeight>>2);
      popupRect.width=w-(textLineHeight>>1);
      popupRect.height=textBox.getTextHeight();
      textBox.paint(graphics,popupRect,0,17,false);
      GameState.drawOverlay(0,graphics);
    }
    // Result panel. If scrollLimit fits within bottomY, the panel shrinks to scrollLimit plus pad.
    // Otherwise it is full height, clipped and scrollable, and scrollMax is the visible height
    // used by update().
    if(matchResult!= ArenaScene.NO_VALUE) {
      canScroll=false;
      panelWidth = GameView.screenWidth -(panelMargin<<1);
      panelHeight=bottomY;
      panelX=panelMargin;
      panelY=panelMargin;
      if(scrollLimit<panelHeight){
        panelHeight=scrollLimit+pad;
        panelY=GameView.screenHeight-panelHeight-GameState.rowHeight>>1;
      } else {
        canScroll=true;
      }
      GameState.drawPanel(panelX,panelY,panelWidth, panelHeight, graphics);
      Image frameImage;
      if(matchResult==0) {
        frameImage=GameResources.images[34];
      } else {
        frameImage=GameResources.images[35];
      }
      int frameSize=frameImage.getHeight();
      // Decorative frame images run down both inner edges, as many whole ones as fit after one
      // frame size at the top and one at the bottom.
      int frames=(panelHeight-(frameSize<<1))/frameSize;
      int y=panelY+(panelHeight-frames*frameSize>>1);
      for(int a=0;a<frames;a++) {
        graphics.drawImage(frameImage, panelX+frameSize, y+frameSize*a,20);
        graphics.drawImage(frameImage, panelX+panelWidth-frameSize, y+frameSize*a,24);
      }
      if(canScroll){
        scrollMax=panelHeight-(pad>>1)-GameState.rowHeight-(GameState.rowHeight>>1);
        graphics.setClip(0,panelY+(pad>>1),GameView.screenWidth,scrollMax);
      }
      GameResources.fonts[4].drawChars(graphics,resultText, GameView.screenWidth>>1,panelY+(pad>>1)-scrollOffset,17);
      textRect.x=infoX+infoPad;
      textRect.y=panelY+pad+(pad>>1)-scrollOffset;
      textRect.width=infoW-(infoPad<<1);
      textRect.height=infoTextMax;
      textBox.paint(graphics,textRect,0,20,false);
      int h=GameResources.images[33].getHeight();
      int trophyY=textRect.y+textBox.getTextHeight()+(pad>>1);
      if(matchResult==0){
        graphics.drawImage(GameResources.images[33], GameView.screenWidth >>1,trophyY,17);
      }else{
        h=0;
      }
      drawScoreBoard(GameView.screenWidth-scoreBoardWidth>>1,trophyY+h+(pad>>1),graphics);
      graphics.setClip(0,0,GameView.screenWidth,GameView.screenHeight);
      if(canScroll) {
        GameResources.sprites[14].setFrame(6);
        if(scrollOffset>0){
          GameResources.sprites[14].setTransform(3);
          GameResources.sprites[14].setPosition((GameView.screenWidth>>1)-GameResources.sprites[14].getWidth(),
            panelY+panelHeight-GameState.rowHeight-(GameState.rowHeight>>2));
          GameResources.sprites[14].paint(graphics);
        }
        if(Math.abs(scrollOffset)<scrollLimit-scrollMax){
          GameResources.sprites[14].setTransform(0);
          GameResources.sprites[14].setPosition(GameView.screenWidth>>1,
            panelY+panelHeight-GameState.rowHeight-(GameState.rowHeight>>2));
          GameResources.sprites[14].paint(graphics);
        }
      }
      GameState.drawOverlay(1,graphics);
    }
    // Only one of the remaining overlays is drawn, chosen by screenState.
    if(matchResult== ArenaScene.NO_VALUE&&screenState ==0&&!tutorialShown&&!tutorialActive){
      GameState.drawButtons(5,graphics);
      return;
    }
    if(screenState == 1) {
      TennisScreen.drawItem(0,menuY,TennisScreen.pauseTitle,0,graphics);
      // Pause rows are textLineHeight+1 apart below the title row, matching the pointer hit test.
      for(int i=0;i<menuTexts.length;i++) {
        if(menuSelection==i) {
          TennisScreen.drawItem(0,menuY+(textLineHeight+1)*(i+1),menuTexts[i],TennisScreen.FRAME_SELECTED,graphics);
        } else {
          TennisScreen.drawItem(0,menuY+(textLineHeight+1)*(i+1),menuTexts[i],TennisScreen.FRAME_NORMAL,graphics);
        }
      }
      if(!GameView.touchMode){
        GameState.drawOverlay(1,graphics);
      }
      GameState.drawButtons(4,graphics);
      return;
    }
    if(screenState == 2){
      GameState.drawPanel(infoX, infoY, infoW, infoH, graphics);
      GameResources.fonts[4].drawChars(graphics,menuTexts[0],GameView.screenWidth>>1,infoY+(infoPad>>1),17);
      textRect.x=infoX+infoPad;
      textRect.y=infoY+infoPad+GameResources.fonts[4].getHeight();
      textRect.width=infoW-(infoPad<<1);
      textRect.height=infoTextMax;
      textBox.paint(graphics,textRect,scrollOffset,20,true);
      if(canScroll){
        GameResources.sprites[14].setFrame(6);
        if(scrollOffset>0){
          GameResources.sprites[14].setTransform(3);
          GameResources.sprites[14].setPosition((GameView.screenWidth>>1)-GameResources.sprites[14].getWidth(),
            infoY+infoH-infoPad-(GameResources.sprites[14].getHeight()>>2));
          GameResources.sprites[14].paint(graphics);
        }
        GameResources.sprites[14].setTransform(0);
        if(Math.abs(scrollOffset)!=textBox.getTextHeight()-infoTextMax) {
          GameResources.sprites[14].setPosition(GameView.screenWidth>>1,
            infoY+infoH-infoPad-(GameResources.sprites[14].getHeight()>>2));
          GameResources.sprites[14].paint(graphics);
        }
        graphics.drawImage(GameResources.images[28],infoX+infoW-(infoPad>>1),
          textRect.y+MathUtil.scale(scrollOffset,textBox.getTextHeight()-infoTextMax,infoTextMax),17);
      }
      GameState.drawButtons(4,graphics);
      return;
    }
    if(screenState== 3){
      TennisScreen.drawItem(0,menuY,menuTexts[2],0,graphics);
      for(int i=0;i<confirmTexts.length;i++){
        if(menuSelection==i) {
          TennisScreen.drawItem(0,menuY+textLineHeight*(i+1),confirmTexts[i],TennisScreen.FRAME_SELECTED,graphics);
        } else {
          TennisScreen.drawItem(0,menuY+textLineHeight*(i+1),confirmTexts[i],TennisScreen.FRAME_NORMAL,graphics);
        }
      }
      if(!GameView.touchMode){
        GameState.drawOverlay(1, graphics);
      }
      GameState.drawButtons(4, graphics);
    }
  }

  /**
   * Draws two rows at (x, y): the opponent's row 0 on top and the player's row 1 below. Each row
   * has the name column and one games digit per set so far (sprite 24 for the current set, 23 for
   * earlier ones, frame = games). During play it adds the current game score and a marker beside
   * the server.
   */
  private void drawScoreBoard(int x,int y,Graphics g){
    g.getClipX();
    g.getClipY();
    g.getClipWidth();
    g.getClipHeight();
    BitmapFont font=GameResources.fonts[5];
    Sprite square=GameResources.sprites[22];
    int w=square.getWidth();
    int h=square.getHeight();
    // After the match, a backing strip (sprite 25) spans the board.
    if(matchResult!= ArenaScene.NO_VALUE){
      int itW=GameResources.sprites[25].getWidth();
      int dY=y-(GameResources.sprites[25].getHeight()-(h<<1)>>1);
      int w2=(GameView.screenWidth>>1)-x<<1;
      GameResources.sprites[25].setFrame(0);
      GameResources.sprites[25].setPosition(x-itW,dY);
      GameResources.sprites[25].paint(g);
      GameResources.sprites[25].setFrame(2);
      GameResources.sprites[25].setPosition(
        x+scoreBoardSpan+(currentSet+1)*GameResources.sprites[24].getWidth(),
        dY);
      GameResources.sprites[25].paint(g);
      GameResources.sprites[25].setFrame(1);
      GameResources.sprites[25].setPosition(
        x-itW+scoreBoardSpan+(currentSet+1)*GameResources.sprites[24].getWidth(),
        dY);
      GameResources.sprites[25].paint(g);
      for(int a=0;a<w2/itW;a++){
        GameResources.sprites[25].setPosition(x+itW*a,dY);
        GameResources.sprites[25].paint(g);
      }
    }
    square.setFrame(1);
    for(int a=0;a<scoreBoardSpan/w;a++){
      square.setPosition(x+a*w,y);
      square.paint(g);
      square.setPosition(x+a*w,y+h);
      square.paint(g);
    }
    square.setPosition(x+scoreBoardSpan-w,y);
    square.paint(g);
    square.setPosition(x+scoreBoardSpan-w,y+h);
    square.paint(g);
    square.setFrame(0);
    square.setPosition(x,y);
    square.paint(g);
    square.setPosition(x,y+h);
    square.paint(g);
    font.drawChars(g,STRINGS_MENU[GameState.champion].toCharArray(),x,y+(h>>1),6);
    font.drawChars(g,playerName.toCharArray(),x,y+h+(h>>1),6);
    for(int a=0;a <= currentSet;a++) {
      if(currentSet!=a){
        GameResources.sprites[23].setFrame(setScores[0][a]);
        GameResources.sprites[23].setPosition(x+scoreBoardSpan+a*GameResources.sprites[23].getWidth(),y);
        GameResources.sprites[23].paint(g);
        GameResources.sprites[23].setFrame(setScores[1][a]);
        GameResources.sprites[23].setPosition(x+scoreBoardSpan+a*GameResources.sprites[23].getWidth(),y+h);
        GameResources.sprites[23].paint(g);
      }else {
        GameResources.sprites[24].setFrame(setScores[0][a]);
        GameResources.sprites[24].setPosition(x+scoreBoardSpan+a*GameResources.sprites[23].getWidth(),y);
        GameResources.sprites[24].paint(g);
        GameResources.sprites[24].setFrame(setScores[1][a]);
        GameResources.sprites[24].setPosition(x+scoreBoardSpan+a*GameResources.sprites[23].getWidth(),y+h);
        GameResources.sprites[24].paint(g);
      }
    }
    int hX=GameResources.sprites[24].getWidth();
    int scoreX=x+scoreBoardSpan+(currentSet+1)*GameResources.sprites[24].getWidth();
    // Recomputed on every draw. render() centres the result board using the width from the
    // previous draw.
    scoreBoardWidth=scoreBoardSpan+(currentSet+1)*GameResources.sprites[24].getWidth();
    if(matchResult== ArenaScene.NO_VALUE){
      g.drawImage(GameResources.images[29], scoreX, y, 0);
      g.drawImage(GameResources.images[29], scoreX, y+h, 0);
      // Outside a tie-break each row picks the receiver's or the server's count, as its side
      // receives or serves, so each row shows its own player's score.
      if(!tieBreak){
        GameResources.fonts[6].drawString(g, scoreNames[gamesWon[serveSide==0?1:0]],
          scoreX+(hX>>1), y+(h>>1), 3);
        GameResources.fonts[6].drawString(g, scoreNames[gamesWon[serveSide==0?0:1]],
          scoreX+(hX>>1), y+h+(h>>1), 3);
      } else{
        GameResources.fonts[6].drawString(g,
          new StringBuffer().append("").append(gamesWon[1]).toString(),
          scoreX+(hX>>1), y+(h>>1), 3);
        GameResources.fonts[6].drawString(g,
          new StringBuffer().append("").append(gamesWon[0]).toString(),
          scoreX+(hX>>1), y+h+(h>>1), 3);
      }
      if(serveSide==0) {
        g.drawImage(GameResources.images[24],
          scoreX+GameResources.images[29].getWidth()+hudMargin,
          y+h+(h>>1),6);
        return;
      }
      g.drawImage(GameResources.images[24],
        scoreX+GameResources.images[29].getWidth()+hudMargin,
        y+(h>>1),6);
    }
  }

  /**
   * Keeps scrollOffset between 0 and the part of the text that extends beyond infoTextMax.
   */
  private void clampScroll() {
    if(scrollOffset<0)
      scrollOffset=0;
    if(Math.abs(scrollOffset)>textBox.getTextHeight()-infoTextMax)
      scrollOffset=textBox.getTextHeight()-infoTextMax;
  }

  /**
   * Centres the title plus the menuTexts rows vertically: height 320, three rows and
   * textLineHeight 20 give (320 - 80) / 2 = 120.
   */
  private void computeMenuOffset() {
    menuY=GameView.screenHeight-(menuTexts.length+1)*textLineHeight>>1;
  }

  /**
   * Starts a tap or drag. Presses that GameState.isPointerOnHud reports are not handled further
   * here.
   */
  public final void pointerPressed(int x, int y) {
    try{
      lastPointerX=x;
      lastPointerY=y;
      dragAccumX=0;
      dragAccumY=0;
      if(!tutorialActive){
        tapPending =true;
      }
      if(GameState.isPointerOnHud(x,y)){
        return;
      }
      if(screenState == 0){
        if(rallyActive||tutorialShown)
          return;
        // In a serve pose, a press is passed to keyPressed as key code 53.
        if(player.getAnimation()== 10
          || player.getAnimation()== 4
          || player.getAnimation()== 9){
          keyPressed(53);
        }
      } else if(screenState == 1) {
        // Row hit test below the title, with rows textLineHeight+1 high. menuY 100 and height 20
        // map y 125 to row (125 - 121) / 21 = 0. The x test uses the row text's width.
        int item=y<menuY+textLineHeight+1 ? -1 : (y-menuY-(textLineHeight+1))/(textLineHeight+1);
        if(item>= 0 && item<menuTexts.length&&x<=TennisScreen.measureWidth(menuTexts[item],GameResources.fonts[4])){
          menuSelection=item;
          return;
        }
        menuSelection= ArenaScene.NO_VALUE;
      } else if(screenState == 3) {
        int i=y<menuY+textLineHeight+1 ? -1 : (y-menuY-(textLineHeight+1))/(textLineHeight+1);
        if(i<0||i>=confirmTexts.length||x>TennisScreen.measureWidth(confirmTexts[i],GameResources.fonts[4])){
          menuSelection= ArenaScene.NO_VALUE;
          return;
        }
        menuSelection=i;
      }
    }catch(Exception e){}
  }

  /**
   * A drag scrolls a scrollable text panel and tracks the hovered row in menus. In play it
   * accumulates the drag for applySwipe.
   */
  public final void pointerDragged(int x, int y) {
    if((tutorialActive||screenState == 2) && canScroll){
      int tutorialHeight = GameResources.sprites[19].getHeight()*5;
      if(textBox.getTextHeight() > tutorialHeight-(TennisScreen.itemPadding<<1)){
        scrollOffset+=lastPointerY-y;
      }
    }
    if(screenState!=0 && screenState!=2){
      if(screenState == 1) {
        int item=y<menuY+textLineHeight+1 ? -1 : (y-menuY-(textLineHeight+1))/(textLineHeight+1);
        if(item<0||item>=menuTexts.length||x>TennisScreen.measureWidth(menuTexts[item],GameResources.fonts[4])){
          menuSelection = ArenaScene.NO_VALUE;
          return;
        }
        menuSelection=item;
      }else if(screenState == 3) {
        int i=y<menuY+textLineHeight+1 ? -1 : (y-menuY-(textLineHeight+1))/(textLineHeight+1);
        if(i>=0&&i<confirmTexts.length&&x<=TennisScreen.measureWidth(confirmTexts[i],GameResources.fonts[4])){
          menuSelection=i;
          return;
        }
        menuSelection= ArenaScene.NO_VALUE;
      }
      return;
    }
    // More than a tenth of the screen width (24 pixels at 240) on either axis turns the gesture
    // into a swipe. The test uses the total before this move is added.
    if(Math.abs(dragAccumX)>GameView.screenWidth/10||Math.abs(dragAccumY)>GameView.screenWidth/10){
      tapPending =false;
    }
    dragAccumX+=x-lastPointerX;
    dragAccumY+=y-lastPointerY;
    lastPointerX=x;
    lastPointerY=y;
  }

  /**
   * A tap walks the player to the tapped point, converted from screen to court by removing the
   * camera. A drag is applied as a swipe. Menus act on release.
   */
  public final void pointerReleased(int x, int y) {
    if(screenState == 0) {
      if(!rallyActive) {
        if(tapPending&&(player.getAnimation()== 0
          || player.getAnimation()== 2
          || player.getAnimation()== 6
          || player.getAnimation()== 1
          || player.getAnimation()== 7
          || player.getAnimation()== 8)) {
          if(matchResult== ArenaScene.NO_VALUE
            &&enemy.getAnimation()!= 9
            &&enemy.getAnimation()!= 7) {
            int nX=x-GameState.cameraX;
            int nY=y-GameState.cameraY;
            player.stop();
            player.setDirection(angleOf(nY-player.getY(),nX-player.getX()));
            updatePlayerFrame();
            player.moveTo(nX, nY);
            tapPending = false;
          }
        }else if(!tapPending) {
          applySwipe();
        }
      }
    }else if(screenState== 1) {
      handleMenuAction(menuSelection);
      menuSelection= ArenaScene.NO_VALUE;
    } else if(screenState== 3) {
      keyPressed(53);
    }
    lastPointerX= ArenaScene.NO_VALUE;
    lastPointerY= ArenaScene.NO_VALUE;
  }

  // A horizontal swipe aims the shot, a vertical one asks for a lob.
  private void applySwipe() {
    // Accumulators at NO_VALUE mean no fresh drag. A left swipe turns the aim by +30 (+5 during
    // serve animations 4 and 9) and a right one by -30 (-5). A zero drag takes the right-swipe
    // branch.
    if(dragAccumX!= ArenaScene.NO_VALUE||dragAccumY!= ArenaScene.NO_VALUE) {
      if(Math.abs(dragAccumX)>=Math.abs(dragAccumY)) {
        if(dragAccumX<0) {
          if(player.getAnimation()!= 4&&player.getAnimation()!= 9) {
            nudgePlayer(30);
          }else{
            nudgePlayer(5);
          }
          if(tournamentMode)
            playerPointFlag=true;
        }else{
          if(player.getAnimation()!= 4&&player.getAnimation()!= 9) {
            nudgePlayer(-30);
          }else{
            nudgePlayer(-5);
          }
          if(tournamentMode)
            playerPointFlag=true;
        }
      }else{
        slowServe=true;
        if(tournamentMode)
          enemyPointFlag=true;
      }
    }
    // The drag is used up, so a second call without a new press does nothing.
    dragAccumX= ArenaScene.NO_VALUE;
    dragAccumY= ArenaScene.NO_VALUE;
  }

  // Direction in degrees of the vector (dx, dy); -300 for a zero vector.
  private static int angleOf(int dy,int dx) {
    // index is 45 times the shorter leg over the longer, so a 10-by-10 vector uses index 45. A
    // zero vector returns -300 before any division. Then dy<0 with dx>=0 gives 360 minus the
    // angle, dx<0 with dy>=0 gives 180 minus it, and both negative adds 180. With y growing
    // downward, dy<0 (up the screen) lands above 180.
    boolean swapped=false;
    int absDy=Math.abs(dy);
    int absDx=Math.abs(dx);
    if(absDy>absDx){
      int tmp=absDx;
      absDx=absDy;
      absDy=tmp;
      swapped=true;
    }else if(absDx==0){
      return -300;
    }
    int index=absDy*45/absDx;
    int angle=ANGLE_TABLE[index];
    if(swapped){
      angle=90-angle;
    }
    if(dx<0 && dy<0){
      angle+=180;
    }else if(dy<0){
      angle=90-angle;
      angle+=270;
    }else if(dx<0){
      angle=90-angle;
      angle+=90;
    }
    if(angle==360){
      angle=0;
    }
    return angle;
  }

  /**
   * Screen y of the ball itself: its ground y lifted by its height. Hit tests and the camera use
   * it.
   */
  private int contactY(){
    return ballY-ballZ;
  }

  /**
   * Strikes when the ball is inside either contact box of p. The flight starts at the ball's x and
   * three quarters down p's forehand box, from launchHeight, with the speed from predictBounce.
   * The opponent's aim gets a random spread of MathUtil.randomRange(10 + 10 * difficulty), clamped
   * to its service-box limits.
   */
  private void tryHitPlayer(Player p){
    if(!p.getForehandBox().contains(ballX-p.getX(), contactY()-p.getY())
      && !p.getBackhandBox().contains(ballX-p.getX(), contactY()-p.getY())) {
      return;
    }
    if(GameView.touchMode&&p.getSide()==0){
      applySwipe();
    }
    // While pointPending the ball is dead and no return is made.
    if(!pointPending) {
      resetBallMotion();
      bounceCount =0;
      originY =p.getY()+p.getForehandBox().y+(p.getForehandBox().height>>2)*3;
      originX =ballX;
      ballY =originY;
      ballDistance =0;
      ballZ =launchHeight;
      // slowServe is read here, before predictBounce clears it.
      if(slowServe&&p.getSide()==0){
        ballVertVel =serveSpeed<<1;
      }else{
        ballVertVel =serveSpeed;
      }
      if(p.getSide()==1){
        int spread=MathUtil.randomRange(10+GameState.difficulty*10);
        enemyAngle +=spread;
        if(enemyAngle <Math.abs(enemyMinAngle -360)){
          enemyAngle =Math.abs(enemyMinAngle -360);
        }
        if(enemyAngle >Math.abs(enemyMaxAngle -360)){
          enemyAngle =Math.abs(enemyMaxAngle -360);
        }
        launchAngle =enemyAngle;
      }else{
        launchAngle =playerAngle;
      }
      ballSpeed =predictBounce(SIDE_ENEMY,p);
      // Hands the ball to the other side: false after side 0 hits, true after the opponent hits.
      if(p.getSide()==0){
        playerSideFlag=false;
        return;
      }
      playerSideFlag=true;
    }
  }

  /**
   * Same as tryHitPlayer, except the flight starts three quarters down p's backhand box and the
   * opponent's spread range is 10 + 15 * difficulty.
   */
  private void tryHitEnemy(Player p){
    if(!p.getForehandBox().contains(ballX-p.getX(), contactY()-p.getY())
      && !p.getBackhandBox().contains(ballX-p.getX(), contactY()-p.getY())) {
      return;
    }
    if(GameView.touchMode&&p.getSide()==0){
      applySwipe();
    }
    if(!pointPending) {
      resetBallMotion();
      bounceCount =0;
      bounceCount =0;
      originY =p.getY()+p.getBackhandBox().y+(p.getBackhandBox().height>>2)*3;
      originX =ballX;
      ballY =originY;
      ballDistance =0;
      ballZ =launchHeight;
      if(slowServe&&p.getSide()==0){
        ballVertVel =serveSpeed<<1;
      } else {
        ballVertVel =serveSpeed;
      }
      if(p.getSide()==1){
        int spread=MathUtil.randomRange(10+GameState.difficulty*15);
        enemyAngle +=spread;
        if(enemyAngle <Math.abs(enemyMinAngle -360)){
          enemyAngle =Math.abs(enemyMinAngle -360);
        }
        if(enemyAngle >Math.abs(enemyMaxAngle -360)){
          enemyAngle =Math.abs(enemyMaxAngle -360);
        }
        launchAngle =enemyAngle;
      }else{
        launchAngle =playerAngle;
      }
      ballSpeed =predictBounce(SIDE_ENEMY,p);
      if(p.getSide()==0){
        playerSideFlag=false;
        return;
      }
      playerSideFlag=true;
    }
  }
}
