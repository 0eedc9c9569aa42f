/*
 * Runs one combat unit: the constructor reads its stats from the shared unit table
 * GameScreen.unitData and loads its frame sets through GameScreen.resources, and draw, called once
 * per tick, paints it and advances a small state machine. setAnimation is the single entry to each
 * STATE_* value; it picks the frame array and resets the per-state counters that draw later reads
 * and advances. Each tick, draw reports hit boxes to GameScreen.damageArea for the unit's own
 * attacks and to GameScreen.strikeArea for team 0's combo, air, and rapid attacks, and it can end
 * the game through GameScreen.gameState. Team 0 follows its own rules throughout, while other
 * units branch on kind (the unit id) and stage. Movement goes through moveWithin and nudge, hit
 * tests through isInAttackRange and containsPoint, and a speech message through setMessage,
 * paintMessage and clearMessage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

  int timer = 0;
  boolean paused = false;
  /**
   * 4 draws the frame unmirrored with its left edge at the unit's x, and any other value draws it
   * mirrored. Projectiles move toward lower x when this is 2 and toward higher x otherwise. reset
   * sets it to 4 for team 0 and to 2 for other teams.
   */
  int facing = 4;
  int team;
  int kind;
  String label;
  /**
   * Dropping to 0 or below starts the death sequence: STATE_SLIDE from idle, STATE_BLINK from
   * walking, or a blink after the descent for stage 2 units.
   */
  int health;
  /**
   * Taken from the first health value at construction; team 0 is restored to this after losing a
   * life.
   */
  int maxHealth;
  int speed = 100;
  int range = 100;
  /**
   * offsetX + offsetY is passed as the last argument of every damageArea call in draw.
   */
  int offsetX;
  int offsetY;
  int delay;
  int cooldown;
  int[] statValues = new int[3];
  /**
   * Read from the unit table; a stage 2 unit in STATE_KNOCKBACK with a positive value passes it to
   * GameMidlet.screen.spawn and removes itself.
   */
  int pendingEffect;
  int pendingCount;
  String caption;
  int hitLimit = 2;
  /**
   * Each STATE_BLINK tick toggles active and takes one from this count; team 0 resets it to 9
   * after losing a life.
   */
  int blinkTicks = 9;
  /**
   * Debris state for unit 5's death: debrisSteps counts rising and falling steps up to 25, and
   * debrisBounced marks the single bounce.
   */
  int debrisSteps = 0;
  int debrisY = -50;
  int debrisX = -50;
  boolean debrisBounced = false;
  boolean flies = false;
  int score;
  /**
   * Pixels the projectile moves per tick; kind 5 raises it to 20 once its projectile finishes its
   * first animation cycle.
   */
  int projectileSpeed = 5;
  boolean visible;
  /**
   * When false, the body is not drawn and both hit tests fail; STATE_BLINK flips it every tick to
   * make the unit flash.
   */
  boolean active;
  /**
   * Read from the unit table. Stage 2 units die through the airborne descent and start blinking at
   * frame 1, and with stage 2 or more, flies is set.
   */
  int stage;
  private boolean messageShown;
  int messageTicks;
  int hurtCount;
  String[] messageLines;
  byte bodyGroup;
  /**
   * Attack box, relative to (x, y), used by isInAttackRange; ids 2, 8, 9 and 10 never set it, so
   * their zero-width box never contains a point.
   */
  byte attackOffsetX;
  byte attackOffsetY;
  byte attackWidth;
  byte attackHeight;
  /**
   * Body box used by containsPoint and by draw to align the frame with the body; ids 2, 8, 9 and
   * 10 leave it 0.
   */
  byte bodyWidth;
  byte bodyHeight;
  /**
   * Measured from frames[0] at the end of the constructor and not updated later; draw uses them to
   * centre the hurt flash.
   */
  int frameWidth;
  int frameHeight;
  /**
   * Pixels per step for moveWithin and nudge, and the scale of the stage 2 descent check in
   * STATE_AIRBORNE.
   */
  int moveStep;
  String title;
  String subtitle;
  int bounceRate = 5;
  int bounceCount;
  int bounceTimer;
  /**
   * While set and the unit is in STATE_AIRBORNE, airAttackFrames play and strike boxes are sent;
   * draw clears it when the frames run out.
   */
  boolean airAttack;
  int limitLow;
  int limitHigh;
  /**
   * Direction of team 0's knockback push: true moves x up by 10 per step, false moves it down by
   * 10.
   */
  boolean reverse;
  /**
   * Set while a projectile is in flight; a hit reported by damageArea or leaving the x range -20
   * to 200 clears it.
   */
  boolean flyingEffect;
  /**
   * While set, draw overlays hurtFrames for three ticks and then clears it.
   */
  boolean hurtFlash = false;
  /**
   * Kind 2 is drawn and deals damage only while biteActive is set, and kind 6 only while
   * strikeActive is set.
   */
  boolean biteActive = false;
  boolean strikeActive = false;
  /**
   * Projectile position in screen coordinates, since it is taken from drawX and drawY, which
   * already include the draw origin.
   */
  int flyX;
  int flyY;
  /**
   * Copied from the drawn position in STATE_IDLE, 16 px higher there, and in STATE_WALK.
   */
  int lastX;
  int lastY;
  /**
   * Taken on each team 0 death; at 0 the game is lost.
   */
  int lives = 3;
  int gridX;
  int gridY;
  /**
   * STATE_RAPID_STRIKES ends once this exceeds 2 and zeroes it on the way out.
   */
  int comboCount;
  /**
   * The frame array currently drawn, indexed by frameIndex; setAnimation swaps it and the
   * constructor must leave it non-null.
   */
  Image[] frames;
  /**
   * Projectile frames, copied from boltFrames when the unit has them; the projectile branch of
   * draw indexes this by flyFrame.
   */
  Image[] altFrames;
  /**
   * Overlay for hurtFlash, copied from the static sharedImages only if sharedImages was set before
   * this unit was built.
   */
  Image[] hurtFrames;
  Image[] attackFrames;
  Image[] dodgeFrames;
  Image[] airAttackFrames;
  Image[] idleFrames;
  Image[] airborneFrames;
  Image[] jumpFrames;
  Image[] standFrames;
  Image[] walkFrames;
  Image[] rapidStrikeFrames;
  Image[] spareFrames;
  Image[] endFrames;
  Image[] boltFrames;
  /**
   * Shared by all units; it must be assigned before construction, because each constructor copies
   * the reference once.
   */
  public static Image[] sharedImages;

  /**
   * One of the STATE_* values; only setAnimation assigns it, and draw switches on it once per
   * tick.
   */
  public int state = STATE_IDLE;
  /**
   * Selects the team 0 combo part, 0 to 2, which indexes comboStartFrames and comboEndFrames.
   */
  public int comboPart;
  public static final byte STATE_IDLE = 0;
  public static final byte STATE_JUMP_UP = 1;
  public static final byte STATE_JUMP_FORWARD = 15;
  public static final byte STATE_AIRBORNE = 2;
  public static final byte STATE_WALK = 3;
  public static final byte STATE_COMBO = 4;
  public static final byte STATE_STRIKE = 5;
  public static final byte STATE_DODGE = 6;
  public static final byte STATE_RAPID_STRIKES = 7;
  public static final byte STATE_KNOCKBACK = 9;
  public static final byte STATE_FLINCH = 10;
  public static final byte STATE_SLIDE = 11;
  public static final byte STATE_BLINK = 12;
  public static final byte ZONE_NEAR = 0;
  public static final byte ZONE_MID = 1;
  public static final byte ZONE_FAR = 2;
  /**
   * Counts extra loops of combo part 2; only part 0 zeroes it, so part 2 loops again only if part
   * 0 has played since its last use.
   */
  private byte comboRepeats = 0;
  public int stepCount;
  /**
   * Counts dodge ticks from 0; setAnimation zeroes it on entering STATE_DODGE.
   */
  public int dodgeTicks;
  public int baseWidth = 40;
  public int baseHeight = 65;
  public int dodgeLength = 10;
  /**
   * walkSeq plays a ping-pong: with 4 walk frames, tickInFrame values 0 to 3 show frames 0, 1, 2,
   * 1. Because STATE_WALK indexes it by tickInFrame % frames.length, the walk frames must number
   * at most 4.
   */
  public static byte[] walkSeq = {0, 1, 2, 1};
  public static byte[] attackSeq = {0, 1, 2, 3};
  /**
   * Combo part i runs from comboStartFrames[i] to comboEndFrames[i]: frames 0 to 3, 4 to 11 and 12
   * to 15 of the team 0 attack strip.
   */
  public static byte[] comboStartFrames = {0, 4, 12};
  public static byte[] comboEndFrames = {3, 11, 15};
  /**
   * draw uses strikeSeq, flyFrameSeq and hurtSeq only as frame thresholds: strikeSeq[2] and
   * hurtSeq[2] are 2, and flyFrameSeq[3] is 3.
   */
  public static byte[] strikeSeq = {0, 1, 2};
  public static byte[] flyFrameSeq = {0, 1, 2, 3};
  public static byte[] hurtSeq = {0, 1, 2};
  public int rapidStrikeTicks = 10;
  /**
   * Index into frames for the current tick; setAnimation zeroes it or sets a state-specific start
   * frame.
   */
  int frameIndex;
  /**
   * Tick counter within a state: the jump states use it for their one-tick hold, and STATE_WALK
   * raises it every 2 ticks to step the walk sequence.
   */
  int tickInFrame;
  int flyFrame;
  int hurtFrame;
  public byte moveSpeed = 7;
  public byte jumpHeight = 3;
  public byte hitRange = 10;
  public byte cursor = 0;
  /**
   * Set to 3 when the air attack starts.
   */
  public byte trailLength = 10;
  public byte stunTicks = 12;
  /**
   * Accumulated offset moved by moveWithin, checked against its bounds before each step; reset
   * zeroes it.
   */
  int offX;
  int offY;
  /**
   * Position in world units; draw adds the origin to get the screen position.
   */
  int x;
  int y;
  /**
   * Screen position of the frame's top-left corner, recomputed at the start of every draw and used
   * for all hit boxes and projectile launches.
   */
  int drawX;
  int drawY;
  /**
   * Animation counter advanced by nudge every other tick and wrapped at frames.length.
   */
  int loopFrame;
  byte mode;
  /**
   * Incremented at the start of every draw; the modulo checks on it set each state's frame rate,
   * e.g. tick % 3 advances the idle loop every third draw.
   */
  long tick;
  /**
   * Copied at the end of draw, after the state machine has made this tick's knockback or slide
   * moves.
   */
  int prevX;
  int prevY;
  /**
   * Byte cursor into GameScreen.unitData, advanced 2 bytes per readShort call.
   */
  int readPos;
  /**
   * Last drawY recorded during a stage 2 unit's death descent in STATE_AIRBORNE.
   */
  int lastDrawY;

  /**
   * unitId must be one of 0 to 18: the frame arrays for other ids stay null, and frames[0] would
   * fail. The reads below must follow the record's field order, because each readShort moves
   * readPos.
   */
  public Sprite(int unitId, int team) {
    this.team = team;
    this.kind = unitId;
    // Records sit back to back after the first 2 bytes of unitData; unit 3, for example, starts at
    // byte 2 + 3 * unitRecordSize.
    this.readPos = 2 + unitId * GameScreen.unitRecordSize;
    // The first field is read only to advance readPos, keeping the fields after it aligned.
    this.readShort();
    this.label = GameScreen.unitNames[unitId];
    this.stage = this.readShort();
    this.health = this.readShort();
    this.maxHealth = health;
    this.moveStep = this.readShort();
    this.delay = this.readShort();
    this.cooldown = this.readShort();
    this.offsetY = this.readShort();
    this.offsetX = this.readShort();
    this.statValues[0] = this.readShort();
    this.statValues[1] = this.readShort();
    this.statValues[2] = this.readShort();
    this.pendingEffect = this.readShort();
    // Units with stage 2 or higher fly.
    if (this.stage >= 2) {
      this.flies = true;
    }
    // Each id block loads frame strips by file prefix and suffix and sets the attack and body
    // boxes; a block that skips one of those arrays leaves it null, and setAnimation then keeps
    // the previous frames.
    ResourcePack assets = GameScreen.resources;
    String prefix = GameScreen.unitImageNames[unitId];
    if (unitId == 0) {
      this.attackFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_a.png"), 70, 50);
      this.standFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_s.png"), 30, 40);
      this.jumpFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_j.png"), 30, 40);
      this.airborneFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_j.png"), 30, 40);
      this.walkFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_w.png"), 30, 40);
      this.dodgeFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_x.png"), 40, 40);
      this.airAttackFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_da.png"), 40, 25);
      this.rapidStrikeFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_r.png"), 40, 40);
      this.endFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_e.png"), 50, 40);
      this.attackOffsetX = 4;
      this.attackOffsetY = 5;
      this.attackWidth = 24;
      this.attackHeight = 37;
      this.bodyWidth = 30;
      this.bodyHeight = 42;
      // Unit 0 assigns no frames directly. This call installs standFrames as frames, which the
      // frames[0] read after the unit blocks depends on.
      this.setAnimation(STATE_IDLE);
    }
    if (unitId == 1) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + ".png", 28, 28);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + ".png", 28, 28);
      this.boltFrames = GameScreen.loadFrames(assets, "/" + prefix + ".png", 28, 28);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + ".png", 28, 28);
      this.frames = this.walkFrames;
      this.attackOffsetX = 4;
      this.attackOffsetY = 0;
      this.attackWidth = 22;
      this.attackHeight = 20;
      this.bodyWidth = 30;
      this.bodyHeight = 20;
    }
    if (unitId == 2){
      this.frames = GameScreen.loadFrames(assets, "/" + prefix + ".png", 48, 16);
    }
    if (unitId == 3) {
      this.walkFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_w.png"), 28, 38);
      this.endFrames = this.walkFrames;
      this.attackFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_a.png"), 50, 39);
      this.frames = this.walkFrames;
      this.attackOffsetX = 3;
      this.attackOffsetY = 0;
      this.attackWidth = 30;
      this.attackHeight = 46;
      this.bodyWidth = 32;
      this.bodyHeight = 46;
    }
    if (unitId == 4) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 29, 36);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + "_a.png", 60, 36);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_e.png", 40, 40);
      this.frames = this.walkFrames;
      this.attackOffsetX = 3;
      this.attackOffsetY = 0;
      this.attackWidth = 25;
      this.attackHeight = 42;
      this.bodyWidth = 32;
      this.bodyHeight = 36;
    }
    if (unitId == 5) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 30, 40);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + "_a.png", 40, 40);
      this.endFrames = this.walkFrames;
      this.boltFrames = GameScreen.loadFrames(assets, "/" + prefix + "_b.png", 20, 7);
      this.frames = this.walkFrames;
      this.attackOffsetX = 2;
      this.attackOffsetY = 0;
      this.attackWidth = 26;
      this.attackHeight = 36;
      this.bodyWidth = 32;
      this.bodyHeight = 36;
    }
    if (unitId == 6) {
      this.frames = GameScreen.loadFrames(assets, "/" + prefix + ".png", 27, 48);
      this.attackOffsetX = 6;
      this.attackOffsetY = 0;
      this.attackWidth = 21;
      this.attackHeight = 29;
      this.bodyWidth = 37;
      this.bodyHeight = 40;
    }
    if (unitId == 7) {
      this.walkFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_w.png"), 33, 41);
      this.endFrames = this.walkFrames;
      this.attackFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_a.png"), 47, 48);
      this.frames = this.walkFrames;
      this.attackOffsetX = 3;
      this.attackOffsetY = 0;
      this.attackWidth = 30;
      this.attackHeight = 46;
      this.bodyWidth = 32;
      this.bodyHeight = 46;
    }
    if (unitId == 8) {
      this.walkFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_w.png"), 30, 47);
      this.boltFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_b.png"), 14, 16);
      this.endFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_e.png"), 31, 47);
      this.attackFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_a.png"), 29, 47);
      this.frames = this.walkFrames;
    }
    if (unitId == 9) {
      this.walkFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_w.png"), 40, 55);
      this.boltFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_b.png"), 24, 24);
      this.endFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_e.png"), 40, 55);
      this.attackFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_a.png"), 54, 43);
      this.frames = this.walkFrames;
    }
    if (unitId == 10) {
      this.walkFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_w.png"), 38, 55);
      this.boltFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_b.png"), 20, 24);
      this.endFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_e.png"), 56, 54);
      this.attackFrames = GameScreen.splitFrames(assets.readImage("/" + prefix + "_w.png"), 38, 55);
      this.frames = this.walkFrames;
    }
    if (unitId == 11) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 20, 22);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 20, 22);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_e.png", 20, 22);
      this.frames = this.walkFrames;
      this.attackOffsetX = 0;
      this.attackOffsetY = 0;
      this.attackWidth = 20;
      this.attackHeight = 22;
      this.bodyWidth = 20;
      this.bodyHeight = 30;
    }
    if (unitId == 12) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 20, 16);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 20, 16);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_e.png", 20, 16);
      this.frames = this.walkFrames;
      this.attackOffsetX = 0;
      this.attackOffsetY = 0;
      this.attackWidth = 20;
      this.attackHeight = 10;
      this.bodyWidth = 10;
      this.bodyHeight = 10;
    }
    if (unitId == 13) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 22, 34);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_e.png", 22, 34);
      this.frames = this.walkFrames;
      this.attackOffsetX = 0;
      this.attackOffsetY = 0;
      this.attackWidth = 22;
      this.attackHeight = 34;
      this.bodyWidth = 22;
      this.bodyHeight = 35;
    }
    if (unitId == 14) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 22, 34);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_e.png", 22, 34);
      this.frames = this.walkFrames;
      this.attackOffsetX = 0;
      this.attackOffsetY = 0;
      this.attackWidth = 22;
      this.attackHeight = 34;
      this.bodyWidth = 22;
      this.bodyHeight = 40;
    }
    if (unitId == 15) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 60, 49);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + "_a.png", 120, 60);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_e.png", 60, 49);
      this.boltFrames = GameScreen.loadFrames(assets, "/" + prefix + "_b.png", 20, 20);
      this.frames = this.walkFrames;
      this.attackOffsetX = 0;
      this.attackOffsetY = 0;
      this.attackWidth = 60;
      this.attackHeight = 50;
      this.bodyWidth = 50;
      this.bodyHeight = 60;
    }
    if (unitId == 16) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 40, 40);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + "_a.png", 40, 40);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_e.png", 40, 40);
      this.frames = this.walkFrames;
      this.attackOffsetX = 0;
      this.attackOffsetY = 0;
      this.attackWidth = 40;
      this.attackHeight = 40;
      this.bodyWidth = 40;
      this.bodyHeight = 50;
    }
    if (unitId == 17) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 32, 36);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + "_a.png", 50, 47);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_e.png", 36, 37);
      this.frames = this.walkFrames;
      this.attackOffsetX = 3;
      this.attackOffsetY = 0;
      this.attackWidth = 25;
      this.attackHeight = 35;
      this.bodyWidth = 32;
      this.bodyHeight = 35;
    }
    if (unitId == 18) {
      this.walkFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 90, 40);
      this.attackFrames = GameScreen.loadFrames(assets, "/" + prefix + "_a.png", 120, 60);
      this.endFrames = GameScreen.loadFrames(assets, "/" + prefix + "_w.png", 90, 40);
      this.frames = this.walkFrames;
      this.attackOffsetX = 0;
      this.attackOffsetY = 0;
      this.attackWidth = 17;
      this.attackHeight = 33;
      this.bodyWidth = 33;
      this.bodyHeight = 33;
    }

    // Runs for every id, so a unit built with no health already shows endFrames (unless stage 2)
    // and frameIndex 2 before frames[0] is measured.
    this.setAnimation(STATE_IDLE);
    this.frameHeight = this.frames[0].getHeight();
    this.frameWidth = this.frames[0].getWidth();
    if (sharedImages != null) {
      this.hurtFrames = sharedImages;
    }
    if (boltFrames != null) {
      this.altFrames = boltFrames;
    }
    // Team 0 blinks for 11 ticks before losing a life, where other units blink for 9.
    if (this.team == 0) {
      this.blinkTicks = 11;
    }
    // reset zeroes x and y, so callers must place the unit after construction.
    this.reset();
  }

  // Reads a big-endian unsigned 16-bit value from the unit table.
  private int readShort() {
    byte hi = GameScreen.unitData[this.readPos];
    this.readPos++;
    byte lo = GameScreen.unitData[this.readPos];
    this.readPos++;
    // Masking stops sign extension: bytes 0x01 and 0x2C give 300, and a high byte 0xFF gives 65280
    // rather than a negative number.
    return (hi & 0xFF) << 8 | lo & 0xFF;
  }

  /**
   * comboPart must be 0 to 2, because it indexes comboStartFrames here and comboEndFrames in draw.
   * The start frame is set after setAnimation because setAnimation zeroes frameIndex. For team 0 the
   * state change is ignored unless the state is STATE_IDLE, but comboPart and frameIndex are still
   * overwritten.
   */
  public void setComboPart(byte comboPart) {
    this.setAnimation(STATE_COMBO);
    this.comboPart = comboPart;
    this.frameIndex = comboStartFrames[this.comboPart];
  }

  /**
   * Switches frame set and state. Each case keeps the current frames when its own set is null. The
   * early returns leave state and counters untouched: STATE_JUMP_UP and STATE_JUMP_FORWARD are ignored
   * during STATE_AIRBORNE, STATE_DODGE is ignored unless the state is STATE_IDLE, and STATE_COMBO and
   * STATE_STRIKE are ignored for team 0 unless the state is STATE_IDLE.
   */
  public void setAnimation(byte animation) {
    switch(animation) {
      case STATE_IDLE:
        if (this.standFrames != null) {
          this.frames = this.standFrames;
        }
        // A dead unit, unless it is stage 2, shows endFrames even when idle, overriding
        // standFrames.
        if (this.health <= 0 && this.stage != 2) {
          this.frames = this.endFrames;
        }
        break;
      case STATE_JUMP_UP:
        if (this.state == STATE_AIRBORNE) {
          return;
        }
        this.stepCount = 0;
        if (this.jumpFrames != null) {
          this.frames = this.jumpFrames;
        }
        break;
      case STATE_AIRBORNE:
        if (this.airborneFrames != null) {
          this.frames = this.airborneFrames;
        }
        break;
      case STATE_WALK:
        if (this.walkFrames != null) {
          this.frames = this.walkFrames;
        }
        break;
      case STATE_COMBO:
      case STATE_STRIKE:
        if (this.team == 0 && this.state != STATE_IDLE) {
          return;
        }
        if (this.attackFrames != null) {
          this.frames = this.attackFrames;
        }
        break;
      case STATE_DODGE:
        if (this.state != STATE_IDLE) {
          return;
        }
        if (this.dodgeFrames != null) {
          this.frames = this.dodgeFrames;
        }
        this.dodgeTicks = 0;
        break;
      case STATE_RAPID_STRIKES:
        if (this.rapidStrikeFrames != null) {
          this.frames = this.rapidStrikeFrames;
        }
        this.rapidStrikeTicks = 0;
        break;
      case STATE_KNOCKBACK:
        if (this.endFrames != null) {
          this.frames = this.endFrames;
        }
        break;
      case STATE_FLINCH:
        if (this.endFrames != null) {
          this.frames = this.endFrames;
        }
        break;
      case STATE_SLIDE:
        if (this.endFrames != null) {
          this.frames = this.endFrames;
        }
        break;
      case STATE_BLINK:
        if (this.endFrames != null) {
          this.frames = this.endFrames;
        }
        break;
      case STATE_JUMP_FORWARD:
        if (this.state == STATE_AIRBORNE) {
          return;
        }
        this.stepCount = 0;
        if (this.jumpFrames != null) {
          this.frames = this.jumpFrames;
        }
    }

    // These counters reset on every accepted call, including a call that re-enters the current
    // state, which restarts its animation.
    this.hurtFrame = 0;
    this.flyFrame = 0;
    this.frameIndex = 0;
    this.tickInFrame = 0;
    // Start frames: STATE_AIRBORNE starts at 2 and STATE_SLIDE at 1, STATE_BLINK at 1 for stage 2
    // and 2 otherwise, and a dead idle unit at 2.
    if (animation == STATE_AIRBORNE) {
      this.frameIndex = 2;
    }
    if (animation == STATE_SLIDE) {
      this.frameIndex = 1;
    }
    if (animation == STATE_BLINK) {
      if (this.stage == 2) {
        this.frameIndex = 1;
      } else {
        this.frameIndex = 2;
      }
    }
    if (animation == STATE_IDLE && this.health <= 0) {
      this.frameIndex = 2;
    }
    // Assigned last, so the guards above compare against the state being left.
    this.state = animation;
  }

  /**
   * Returns the unit to the origin with zero offsets, mode 2 and the team's default facing, and
   * makes it visible and active; health, state and lives are unchanged.
   */
  public void reset() {
    this.offX = 0;
    this.offY = 0;
    this.y = 0;
    this.x = 0;
    this.facing = 2;
    if (this.team == 0) {
      this.facing = 4;
    }
    this.mode = 2;
    this.active = true;
    this.visible = true;
  }

  public void setMessage(String text, int ticks) {
    // Wraps to two thirds of the screen width; on a 240 px screen the line limit is 240 - 80 = 160
    // px.
    this.messageLines = GameScreen.wrapText(text, GameScreen.screenWidth - GameScreen.screenWidth / 3);
    this.messageTicks = ticks;
    this.messageShown = true;
  }

  public boolean isMessageShown() {
    return this.messageShown;
  }

  public void clearMessage() {
    this.messageShown = false;
  }

  public void paintMessage(Graphics g) {
    if (this.messageShown) {
      // Lines are placed above the unit's y, 15 px per line, but drawn 14 px apart, so three lines
      // start 45 px above y and end 3 px short of it.
      int baseY = this.y + GameScreen.cameraY - this.messageLines.length * 15;
      g.setColor(0);
      for (int line = 0; line < this.messageLines.length; line++) {
        String msg = this.messageLines[line];
        // Each line is centred on the screen and then shifted by half the unit's distance from the
        // screen centre; with screenWidth 240 and cameraX + x = 200, the shift is (200 - 120) / 2
        // = 40 px.
        int lineX = (GameScreen.screenWidth - GameScreen.textWidth(this.messageLines[line], GameScreen.font)) / 2;
        GameScreen.drawText(g, msg, lineX + (GameScreen.cameraX + this.x - GameScreen.screenWidth / 2) / 2, baseY + line * 14, 0, 0xFFFF00);
      }
    }
  }

  public void setLimits(int low, int high) {
    this.limitLow = low;
    this.limitHigh = high;
  }

  /**
   * Per tick it places the frame, paints the body and any projectile, hurt flash or debris,
   * reports this tick's hit boxes, then advances the current state. Any setAnimation called here
   * takes effect on the next draw.
   */
  public void draw(Graphics g, int originX, int originY) {
    this.tick++;
    int screenX = this.x + originX;
    int screenY = this.y + originY;
    // These first hold the gap between the frame and the body box. Facing 4 aligns the frame's
    // left and bottom edges with the body, and mirroring aligns its right edge. For unit 4 (29 by
    // 36 frame, 32 by 36 body), drawY equals screenY, and drawX is screenX, or screenX + 3 when
    // mirrored.
    this.drawY = this.frames[0].getHeight() - this.bodyHeight;
    this.drawX = this.frames[0].getWidth() - this.bodyWidth;
    int flipMode = 0;
    if (this.facing == 4) {
      this.drawX = screenX;
      this.drawY = screenY - this.drawY;
    } else {
      this.drawX = screenX - this.drawX;
      this.drawY = screenY - this.drawY;
      flipMode = GameScreen.mirrorTransform;
    }
    // Kind 11 gets a white line from the top of the screen down to its frame, 10 px in from drawX.
    if (kind == 11) {
      g.setColor(255, 255, 255);
      g.drawLine(drawX + 10, 0, drawX + 10, drawY);
    }
    if (this.active) {
      if (this.kind == 2) {
        if (this.biteActive) {
          GameScreen.drawFrame(g, this.frames[this.frameIndex], this.drawX, this.drawY, flipMode);
          // Kind 2 deals damage only while showing frame 0.
          if (this.frameIndex == 0) {
            GameScreen.damageArea(this.drawX + 9, this.drawY, 30, 20, this.offsetX + this.offsetY);
          }
        }
      } else if (kind == 6){
        if (this.strikeActive) {
          GameScreen.drawFrame(g, this.frames[this.frameIndex], this.drawX, this.drawY, flipMode);
          // Kind 6's damage box grows with the frame: 16, 28 and then 40 px tall, all 15 px wide.
          switch(frameIndex){
          case 0: GameScreen.damageArea(this.drawX + 6, this.drawY, 15, 16, this.offsetX + this.offsetY);break;
          case 1: GameScreen.damageArea(this.drawX + 6, this.drawY, 15, 28, this.offsetX + this.offsetY);break;
          case 2: GameScreen.damageArea(this.drawX + 6, this.drawY, 15, 40, this.offsetX + this.offsetY);break;
          }
        }
      } else {
        GameScreen.drawFrame(g, this.frames[this.frameIndex], this.drawX, this.drawY, flipMode);
      }
    }
    // The projectile moves projectileSpeed px per tick in the facing direction and ends on a hit or
    // once x leaves the range -20 to 200.
    if (this.flyingEffect) {
      GameScreen.drawFrame(g, this.altFrames[this.flyFrame], flyX, flyY, flipMode);
      if (kind == 5) {
        // The post-increment test shows frames 0, 1 and 2, then wraps; on that first wrap, speed
        // rises from 5 to 20 px per tick and stays there.
        if (flyFrame++ >= flyFrameSeq[2]) {
          flyFrame = 0;
          this.projectileSpeed = 20;
        }
        if (GameScreen.damageArea(flyX, flyY, 17, 37, this.offsetX + this.offsetY)) {
          flyingEffect = false;
        }
      } else if (kind == 15) {
        // Kind 15 cycles through frames 0 to 3. Other kinds never advance flyFrame and stay on
        // frame 0.
        if (flyFrame++ >= flyFrameSeq[3]) {
          flyFrame = 0;
        }
        if (GameScreen.damageArea(flyX, flyY, 17, 17, this.offsetX + this.offsetY)) {
          flyingEffect = false;
        }
      } else if (kind == 10) {
        if (GameScreen.damageArea(this.flyX, this.flyY, 20, 24, this.offsetX + this.offsetY)) {
          flyingEffect = false;
        }
        // Kinds 10, and every kind without its own branch, drop 3 px per tick; kinds 5, 9 and 15
        // fly level.
        flyY += 3;
      } else if (kind == 9) {
        if (GameScreen.damageArea(this.flyX, this.flyY, 24, 24, this.offsetX + this.offsetY)) {
          flyingEffect = false;
        }
      } else {
        if (GameScreen.damageArea(flyX, flyY, 14, 16, this.offsetX + this.offsetY)) {
          flyingEffect = false;
        }
        flyY += 3;
      }
      if (flyX < 200 && flyX > -20) {
        if (facing == 2) {
          flyX -= projectileSpeed;
        } else {
          flyX += projectileSpeed;
        }
      } else {
        flyingEffect = false;
      }
    }
    if (hurtFlash) {
      // Centred using the unit's measured frame size; for a 40 by 55 frame the overlay sits 5 px
      // right and 10 px down from drawX and drawY. Frames 0 to 2 show, then the flash ends.
      GameScreen.drawFrame(g, hurtFrames[hurtFrame], drawX + (frameWidth - 29) / 2, drawY + (frameHeight - 34) / 2, flipMode);
      if (hurtFrame++ >= hurtSeq[2]) {
        hurtFrame = 0;
        hurtFlash = false;
      }
    }
    // Death debris for unit 5. The start point is set in STATE_KNOCKBACK.
    if (this.health <= 0 && this.kind == 5) {
      // Drawn while debrisSteps is under 25. Steps count only while rising and while falling
      // before the bounce, so from a start at drawY + 10 the piece rises 24 px and drifts 32 px
      // over the first 8 steps.
      if (debrisSteps < 25) {
        GameScreen.drawFrame(g, boltFrames[0], debrisX, debrisY, flipMode);
        if (GameScreen.player.facing == 4) {
          // For 8 steps it rises 3 px per tick and drifts 4 px sideways in the player's facing
          // direction. After that it falls 8 px per tick, and once it passes this.y it jumps back
          // 16 px and sets debrisBounced.
          if (this.debrisSteps < 8) {
            this.debrisY -= 3;
            this.debrisX += 4;
            this.debrisSteps++;
          } else if (this.debrisBounced) {
            this.debrisY += 8;
          } else {
            this.debrisY += 8;
            this.debrisX += 4;
            if (this.debrisY > this.y) {
              this.debrisBounced = true;
              this.debrisY -= 16;
            } else {
              this.debrisSteps++;
            }
          }
        } else if (this.debrisSteps < 8) {
          this.debrisY -= 3;
          this.debrisX -= 4;
          this.debrisSteps++;
        } else if (this.debrisBounced) {
          this.debrisY += 8;
        } else {
          this.debrisY += 8;
          this.debrisX -= 4;
          if (this.debrisY > this.y) {
            this.debrisBounced = true;
            this.debrisY -= 16;
          } else {
            this.debrisSteps++;
          }
        }
      } else {
        // Runs only after 25 steps, clearing the bounce flag.
        this.debrisBounced = false;
      }
    }
    // Kinds 11 and 12 report damage every tick while alive in any state, not only when attacking.
    if (this.kind == 11) {
      GameScreen.damageArea(this.drawX, this.drawY + 12, 20, 22, this.offsetX + this.offsetY);
    }
    if (kind == 12 && facing == 4) {
      GameScreen.damageArea(this.drawX, this.drawY, 20, 16, this.offsetX + this.offsetY);
    } else if (kind == 12 && facing == 2) {
      GameScreen.damageArea(this.drawX, this.drawY, 20, 16, this.offsetX + this.offsetY);
    }
    switch(state) {
      case STATE_IDLE:
        // Loops every frame of the set, holding each for 3 ticks: with 4 frames, the loop lasts 12
        // ticks.
        if (tick % 3 == 0 && ++frameIndex >= frames.length) {
          frameIndex = 0;
        }
        this.lastX = this.drawX;
        this.lastY = this.drawY - 16;
        // A non-stage-2 unit out of health starts its death slide here. Stage 2 units are handled
        // in STATE_AIRBORNE.
        if (this.stage != 2 && this.health <= 0) {
          this.setAnimation(STATE_SLIDE);
        }
        // The shared combo hit count is zeroed once more than 1000 ms have passed since
        // GameScreen.lastHitTime; STATE_AIRBORNE does the same.
        if (System.currentTimeMillis() - GameScreen.lastHitTime > 1000L) {
          GameScreen.comboHits = 0;
        }
        break;
      case STATE_JUMP_UP:
        // STATE_JUMP_UP and STATE_JUMP_FORWARD hold frame 0 on their first tick, then advance one frame
        // per tick and stay on the last frame.
        this.tickInFrame++;
        if (this.tickInFrame < 2) {
          this.frameIndex = 0;
          break;
        }
        // frameIndex stops at the last frame until another state is set.
        if (this.frameIndex < this.frames.length - 1) {
          this.frameIndex++;
        }
        break;
      case STATE_AIRBORNE:
        // airAttackFrames must be non-null whenever airAttack is set, because its length is read
        // before the null check. The air attack advances every 2 ticks and hits on frames 1 and 2.
        // The mirrored offsets differ in x and y.
        if (this.airAttack && this.frameIndex < this.airAttackFrames.length - 1) {
          if (this.airAttackFrames != null) {
            this.trailLength = 3;
            this.frames = this.airAttackFrames;
          }
          if (GameScreen.player.facing == 4) {
            if (this.frameIndex == 1) {
              GameScreen.strikeArea(this.drawX, this.drawY + 12, 37, 24);
            } else if (this.frameIndex == 2) {
              GameScreen.strikeArea(this.drawX + 25, this.drawY + 26, 32, 21);
            }
          } else if (this.frameIndex == 1) {
            GameScreen.strikeArea(this.drawX, this.drawY + 12, 37, 24);
          } else if (this.frameIndex == 2) {
            GameScreen.strikeArea(this.drawX + 5, this.drawY + 28, 32, 21);
          }
          // Each frame lasts 2 ticks, and the attack ends once frameIndex reaches the last index
          // of airAttackFrames.
          if (tick % 2 == 0) {
            frameIndex++;
          }
        } else {
          // When the air attack ends, the unit falls back to airborneFrames at frame 0.
          this.airAttack = false;
          this.frameIndex = 0;
          if (this.airAttackFrames != null) {
            this.frames = this.airborneFrames;
          }
        }
        if (this.stage == 2 && this.health <= 0) {
          // drawY moving down by less than 4 * moveStep since the last recorded value ends the
          // descent. For example, with moveStep 3, a move of 11 px or less starts the blink, and
          // a move of 12 px or more records drawY and waits.
          if (lastDrawY >= drawY - moveStep * 4 + 1) {
            this.setAnimation(STATE_BLINK);
          } else {
            lastDrawY = drawY;
          }
        }
        if (System.currentTimeMillis() - GameScreen.lastHitTime > 1000L) {
          GameScreen.comboHits = 0;
        }
        break;
      case STATE_WALK:
        // tickInFrame rises every 2 ticks, so each walk sequence entry shows for 2 ticks.
        if (tick % 2 == 0) {
          tickInFrame++;
        }
        // Kind 0 walks with attackSeq (0, 1, 2, 3), and the other kinds except 6 walk with
        // walkSeq.
        if (this.kind == 0) {
          this.frameIndex = attackSeq[this.tickInFrame % this.frames.length];
        } else if (this.kind != 6) {
          this.frameIndex = walkSeq[this.tickInFrame % this.frames.length];
        } else if (this.kind != 8 && this.kind != 9) {
          this.frameIndex = attackSeq[this.tickInFrame % this.frames.length];
        } else {
          this.frameIndex = walkSeq[0];
        }
        this.lastX = this.drawX;
        this.lastY = this.drawY;
        // A unit that dies while walking skips the slide and blinks at once.
        if (this.health <= 0) {
          this.setAnimation(STATE_BLINK);
        }
        break;
      case STATE_COMBO:
        if (tick % 2 == 0) {
          // For team 0 a move starts at comboStartFrames[comboPart] and returns to STATE_IDLE once
          // frameIndex passes comboEndFrames[comboPart]. The strike checks that follow then see the
          // reset frameIndex.
          if (team == 0 && frameIndex++ >= comboEndFrames[comboPart]) {
            this.setAnimation(STATE_IDLE);
          }
          // Team 0's strike boxes depend on comboPart and frameIndex, and are sent every second
          // tick while the part plays.
          if (this.team == 0 && GameScreen.player.facing == 4) {
            switch(this.comboPart) {
              case 0:
                // Starting part 0 re-arms the part 2 repeat count.
                this.comboRepeats = 0;
                if (frameIndex == 0) {
                  GameScreen.strikeArea(this.drawX, this.drawY, 40, 25);
                } else if (frameIndex == 1) {
                  GameScreen.strikeArea(this.drawX, this.drawY, 40, 25);
                } else if (frameIndex == 2) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 50, 55, 20);
                } else if (frameIndex == 3) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 50, 55, 20);
                }
                break;
              case 1:
                if (frameIndex == 4) {
                  GameScreen.strikeArea(this.drawX + 15, this.drawY + 30, 35, 25);
                } else if (frameIndex == 5) {
                  GameScreen.strikeArea(this.drawX + 15, this.drawY + 30, 35, 25);
                } else if (frameIndex == 6) {
                  GameScreen.strikeArea(this.drawX + 20, this.drawY + 0, 45, 20);
                } else if (frameIndex == 7) {
                  GameScreen.strikeArea(this.drawX + 15, this.drawY + 30, 35, 25);
                } else if (frameIndex == 8) {
                  GameScreen.strikeArea(this.drawX + 20, this.drawY + 0, 45, 20);
                } else if (frameIndex == 9) {
                  GameScreen.strikeArea(this.drawX + 10, this.drawY + 40, 55, 20);
                } else if (frameIndex == 10) {
                  GameScreen.strikeArea(this.drawX + 30, this.drawY + 40, 45, 20);
                } else if (frameIndex == 11) {
                  GameScreen.strikeArea(this.drawX + 30, this.drawY + 40, 45, 20);
                }
                break;
              case 2:
                if (frameIndex == 12) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 20, 40, 30);
                } else if (frameIndex == 13) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 20, 60, 30);
                } else if (frameIndex == 14) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 30, 75, 20);
                } else if (frameIndex == 15) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 20, 60, 10);
                }
                // Repeat the last part of this combo up to twice more
                if (comboRepeats <= 1 && frameIndex >= 15) {
                  // Starting from 0 repeats, frames 12 to 15 play three times in all; after the
                  // third pass, frame 15 exceeds comboEndFrames[2] on the next even tick, and the
                  // unit returns to idle.
                  frameIndex = 12;
                  comboRepeats++;
                }
            }
          } else if (this.team == 0 && GameScreen.player.facing == 2) {
            switch(this.comboPart) {
              case 0:
                this.comboRepeats = 0;
                if (frameIndex == 0) {
                  GameScreen.strikeArea(this.drawX, this.drawY, 40, 25);
                } else if (frameIndex == 1) {
                  GameScreen.strikeArea(this.drawX, this.drawY, 40, 25);
                } else if (frameIndex == 2) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 50, 55, 20);
                } else if (frameIndex == 3) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 50, 55, 20);
                }
                break;
              case 1:
                if (frameIndex == 4) {
                  GameScreen.strikeArea(this.drawX + 15, this.drawY + 30, 35, 25);
                } else if (frameIndex == 5) {
                  GameScreen.strikeArea(this.drawX + 15, this.drawY + 30, 35, 25);
                } else if (frameIndex == 6) {
                  GameScreen.strikeArea(this.drawX + 20, this.drawY + 0, 45, 20);
                } else if (frameIndex == 7) {
                  GameScreen.strikeArea(this.drawX + 15, this.drawY + 30, 35, 25);
                } else if (frameIndex == 8) {
                  GameScreen.strikeArea(this.drawX + 20, this.drawY + 0, 45, 20);
                } else if (frameIndex == 9) {
                  GameScreen.strikeArea(this.drawX + 10, this.drawY + 40, 55, 20);
                } else if (frameIndex == 10) {
                  GameScreen.strikeArea(this.drawX + 30, this.drawY + 40, 45, 20);
                } else if (frameIndex == 11) {
                  GameScreen.strikeArea(this.drawX + 30, this.drawY + 40, 45, 20);
                }
                break;
              case 2:
                if (frameIndex == 12) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 20, 40, 30);
                } else if (frameIndex == 13) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 20, 60, 30);
                } else if (frameIndex == 14) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 30, 75, 20);
                } else if (frameIndex == 15) {
                  GameScreen.strikeArea(this.drawX, this.drawY + 20, 60, 10);
                }
                if (comboRepeats <= 1 && frameIndex >= 15) {
                  frameIndex = 12;
                  comboRepeats++;
                }
            }
          }
        }
        break;
      case STATE_STRIKE:
        // The strike advances every 3 ticks.
        if (tick % 3 == 0) {
          // Kinds 5 and 15 launch their projectile from frame 0, 10 px left of drawX when facing
          // 2, or 39 px right of it otherwise, at drawY.
          if ((this.kind == 5 || this.kind == 15) && frameIndex == 0) {
            this.flyingEffect = true;
            if (this.facing == 2) {
              this.flyX = drawX - 10;
            } else {
              flyX = drawX + 39;
            }
            this.flyY = drawY;
          }
          // Units outside team 0, except kind 9, return to idle after their last attack frame.
          if (team != 0 && this.kind != 9 && frameIndex++ >= frames.length - 1) {
            this.setAnimation(STATE_IDLE);
          }
          // Kind 9 goes back to frame 1 while flyingEffect is still set, and only goes idle once
          // it is cleared.
          if (this.kind == 9 && this.frameIndex++ >= this.frames.length - 1) {
            if (!this.flyingEffect) {
              this.setAnimation(STATE_IDLE);
            } else {
              this.frameIndex = 1;
            }
          }
          // Kind 4 uses a long 60 by 14 box on frames 0 and 2, and a smaller offset box on the
          // other frames.
          if (this.kind == 4) {
            if (this.frameIndex == 0 || this.frameIndex == 2) {
              GameScreen.damageArea(this.drawX, this.drawY + 12, 60, 14, this.offsetX + this.offsetY);
            } else {
              GameScreen.damageArea(this.drawX + 17, this.drawY + 17, 26, 11, this.offsetX + this.offsetY);
            }
          }
          if (this.kind == 3) {
            if (this.frameIndex == 2) {
              GameScreen.damageArea(this.drawX, this.drawY + 12, 55, 14, this.offsetX + this.offsetY);
            }
          }
          // Kinds 13, 14, 16 and 18 report damage on every strike step. Kind 18's mirrored box
          // shifts 17 px right, and kind 7 hits only on frame 1, with a wider box when facing 4.
          if (this.kind == 13 && facing == 4) {
            GameScreen.damageArea(this.drawX, this.drawY, 22, 34, this.offsetX + this.offsetY);
          } else if (this.kind == 13 && facing == 2) {
            GameScreen.damageArea(this.drawX, this.drawY, 22, 34, this.offsetX + this.offsetY);
          } else if (this.kind == 14 && facing == 4) {
            GameScreen.damageArea(this.drawX, this.drawY, 22, 34, this.offsetX + this.offsetY);
          } else if (this.kind == 14 && facing == 2) {
            GameScreen.damageArea(this.drawX, this.drawY, 22, 34, this.offsetX + this.offsetY);
          } else if (this.kind == 16 && facing == 4) {
            GameScreen.damageArea(this.drawX, this.drawY, 40, 40, this.offsetX + this.offsetY);
          } else if (this.kind == 16 && facing == 2) {
            GameScreen.damageArea(this.drawX, this.drawY, 40, 40, this.offsetX + this.offsetY);
          } else if (this.kind == 18 && facing == 4) {
            GameScreen.damageArea(this.drawX, this.drawY, 83, 33, this.offsetX + this.offsetY);
          } else if (this.kind == 18 && facing == 2) {
            GameScreen.damageArea(this.drawX + 17, this.drawY, 83, 33, this.offsetX + this.offsetY);
          } else if (kind == 7) {
            if (facing == 4) {
              if (frameIndex == 1) {
                GameScreen.damageArea(drawX + 16, drawY, 76, 51, offsetX + offsetY);
              }
            } else if (facing == 2 && frameIndex == 1) {
              GameScreen.damageArea(drawX - 6, drawY, 66, 51, offsetX + offsetY);
            }
          }
        }
        break;
      case STATE_DODGE:
        // Holds on the last frame. After dodgeLength + 1 ticks (11 with the default 10) it returns
        // to idle and resets the combo.
        if (++this.frameIndex >= this.frames.length) {
          this.frameIndex--;
        }
        if (this.dodgeTicks++ >= dodgeLength) {
          this.setAnimation(STATE_IDLE);
          GameScreen.comboHits = 0;
        }
        break;
      case STATE_RAPID_STRIKES:
        // Every 2 ticks it advances a frame and sends an 18 by 34 box, 20 px in when facing 4 or 2
        // px in otherwise. With any frames other than attackFrames, it alternates frames 0 and 1.
        if (tick % 2 == 0) {
          if (++this.frameIndex >= 2 && this.frames != this.attackFrames) {
            this.frameIndex = 0;
          }
          if (facing == 4) {
            GameScreen.strikeArea(drawX + 20, drawY + 2, 18, 34);
          } else {
            GameScreen.strikeArea(drawX + 2, drawY + 2, 18, 34);
          }
        }
        // With attackFrames, the attack ends after frame 6 or when comboCount exceeds 2; with
        // other frames, only comboCount ends it.
        if (frames == attackFrames) {
          if (comboCount > 2 || frameIndex > 6) {
            this.setAnimation(STATE_IDLE);
            comboCount = 0;
          }
        } else if (comboCount > 2) {
          comboCount = 0;
          this.setAnimation(STATE_IDLE);
        }
        // rapidStrikeTicks is zeroed on every tick of this state, not only on entry.
        rapidStrikeTicks = 0;
        break;
      case STATE_KNOCKBACK:
        if (tick % 2 == 0) {
          // Team 0 trace: frame 0 becomes 1 and rises 10 px, frame 1 becomes 2 and drops 10 px,
          // and frame 2 enters STATE_AIRBORNE and drops another 10 px. Each step also pushes it 10
          // px sideways.
          if (this.team == 0) {
            if (frameIndex++ >= strikeSeq[2]) {
              this.setAnimation(STATE_AIRBORNE);
            }
            if (this.reverse) {
              this.x += 10;
            } else {
              this.x -= 10;
            }
            if (this.frameIndex == 1) {
              this.y -= 10;
            } else {
              this.y += 10;
            }
          } else {
            // Sets the debris start point near the frame for kinds 5 and 15 on the first knockback
            // step; only kind 5 draws debris.
            if (frameIndex == 0 && (this.kind == 5 || this.kind == 15)) {
              this.debrisY = this.drawY + 10;
              this.debrisX = this.drawX + 30;
            }
            if (this.stage == 2) {
              // Repeats on each knockback step, calling spawn and removeUnit, until removeUnit
              // takes effect.
              if (this.pendingEffect > 0) {
                GameMidlet.screen.spawn(this.pendingEffect, this.facing, 94, 6);
                GameScreen.removeUnit(this.team);
              } else {
                // Without a pending spawn, a stage 2 unit stops flying and enters STATE_AIRBORNE
                // after frames 0 and 1, where its death descent is checked.
                this.flies = false;
                if (this.frameIndex++ >= strikeSeq[1]) {
                  this.setAnimation(STATE_AIRBORNE);
                }
              }
            } else {
              if (this.frameIndex++ >= strikeSeq[2]) {
                this.setAnimation(STATE_AIRBORNE);
              }
              // Other enemies are pushed 10 px per 2 ticks in the player's facing direction, then
              // enter STATE_AIRBORNE after frame 2.
              if (GameScreen.player.facing == 4) {
                this.x += 10;
              } else {
                this.x -= 10;
              }
              if (this.frameIndex == 1) {
                this.y -= 10;
              } else {
                this.y += 10;
              }
            }
          }
        }
        break;
      case STATE_FLINCH:
        if (tick % 3 == 0) {
          // Team 0 leaves the flinch on the first tick divisible by 3.
          if (team == 0) {
            this.setAnimation(STATE_IDLE);
          } else {
            // frameIndex is 0 on entry, so stage 1 and 2 enemies leave the flinch on its first
            // step; stage 1 is also pushed by 5 in the player's facing direction. Other stages
            // have no exit in this case.
            if (stage == 2) {
              if (this.frameIndex++ >= strikeSeq[0]) {
                this.setAnimation(STATE_IDLE);
              }
            } else if (this.stage == 1) {
              if (this.frameIndex++ >= strikeSeq[0]) {
                this.setAnimation(STATE_IDLE);
              }
              if (GameScreen.player.facing == 4) {
                GameMidlet.screen.pushSprite(this, 4, 5);
              } else {
                GameMidlet.screen.pushSprite(this, 2, 5);
              }
            }
          }
        }
        break;
      case STATE_SLIDE:
        // Slides 5 px per tick in the player's facing direction. Once frameIndex passes 2, the
        // unit enters STATE_BLINK.
        if (this.frameIndex++ >= strikeSeq[2]) {
          // setAnimation starts the slide at frame 1, so the first tick slides 5 px and the
          // second, seeing frame 2, enters STATE_BLINK.
          this.setAnimation(STATE_BLINK);
        } else if (GameScreen.player.facing == 4) {
          this.x += 5;
        } else if (GameScreen.player.facing == 2) {
          this.x -= 5;
        }
        break;
      case STATE_BLINK:
        // Kind 8 blinks on frame 2 regardless of its blink start frame.
        if (this.kind == 8) {
          this.frameIndex = 2;
        }
        // Blink for a while before the unit is removed or respawned
        if (this.blinkTicks > 0) {
          this.active = !this.active;
          this.blinkTicks--;
        } else if (this.team == 0) {
          // Team 0 loses a life and returns at full health, shown again after an odd number of
          // blinks. On the last life, lives is set to 7 before the state change.
          this.lives--;
          this.health = this.maxHealth;
          this.blinkTicks = 9;
          this.active = true;
          if (this.lives <= 0) {
            this.lives = 7;
            GameScreen.gameState = GameScreen.STATE_LOST;
            GameMidlet.screen.repaint();
          } else {
            GameScreen.playerRespawned = true;
            this.setAnimation(STATE_IDLE);
          }
        } else if (this.kind == 7) {
          GameMidlet.screen.loadPack("/2.pak");
          GameMidlet.screen.playSound("/win.s");
          GameScreen.gameState = GameScreen.STATE_WON;
          GameMidlet.screen.repaint();
        } else {
          // Any other enemy is removed once its blink ends.
          GameScreen.removeUnit(this.team);
        }
        break;
      case STATE_JUMP_FORWARD:
        this.tickInFrame++;
        if (this.tickInFrame < 2) {
          this.frameIndex = 0;
          break;
        } else {
          if (this.frameIndex < this.frames.length - 1) {
            this.frameIndex++;
          }
        }
    }

    this.prevX = this.x;
    this.prevY = this.y;
  }

  /**
   * dir 1 moves toward lower y, 2 toward higher x, 3 toward higher y and 4 toward lower x. The
   * bound is checked before the step, so the offset can pass it by up to moveStep - 1: offX 8,
   * maxX 10 and moveStep 5 give 13.
   */
  public void moveWithin(int dir, int minX, int minY, int maxX, int maxY) {
    switch(dir) {
      case 1:
        if (this.offY > minY) {
          this.offY -= this.moveStep;
          this.nudge(dir);
        }
        break;
      case 2:
        if (this.offX < maxX) {
          this.offX += this.moveStep;
          this.nudge(dir);
        }
        break;
      case 3:
        if (this.offY < maxY) {
          this.offY += this.moveStep;
          this.nudge(dir);
        }
        break;
      case 4:
        if (this.offX > minX) {
          this.offX -= this.moveStep;
          this.nudge(dir);
        }
    }
  }

  /**
   * Moves x or y by moveStep in the same directions as moveWithin. It reads tick, which only draw
   * advances, so loopFrame steps every other draw.
   */
  public void nudge(int dir) {
    if (tick % 2 == 0) {
      this.loopFrame++;
    }
    if (this.loopFrame >= this.frames.length) {
      this.loopFrame = 0;
    }
    switch(dir) {
      case 1:
        this.y -= this.moveStep;
        break;
      case 2:
        this.x += this.moveStep;
        break;
      case 3:
        this.y += this.moveStep;
        break;
      case 4:
        this.x -= this.moveStep;
    }
  }

  /**
   * All edges are exclusive. For unit 3 it holds for x + 3 < px < x + 33 and y < py < y + 46.
   * Inactive units never match.
   */
  public boolean isInAttackRange(int px, int py) {
    return this.active
      && px > this.x + this.attackOffsetX
      && py > this.y + this.attackOffsetY
      && px < this.x + this.attackOffsetX + this.attackWidth
      && py < this.y + this.attackOffsetY + this.attackHeight;
  }

  /**
   * Tests the body box at (x, y) with exclusive edges; unit 0 covers x < px < x + 30 and y < py <
   * y + 42.
   */
  public boolean containsPoint(int px, int py) {
    return this.active
      && px > this.x
      && py > this.y
      && px < this.x + this.bodyWidth
      && py < this.y + this.bodyHeight;
  }

  /**
   * Only values 1 to 4 change mode; any other value leaves it as it was.
   */
  public void setMode(int newMode) {
    switch(newMode) {
      case 1:
        this.mode = 1;
        break;
      case 2:
        this.mode = 2;
        break;
      case 3:
        this.mode = 3;
        break;
      case 4:
        this.mode = 4;
    }
  }

  /**
   * Sets the opposite mode: 1 and 3 swap, and so do 2 and 4. Other values leave mode unchanged.
   */
  public void setModeInverted(int newMode) {
    switch(newMode) {
      case 1:
        this.setMode(3);
        break;
      case 2:
        this.setMode(4);
        break;
      case 3:
        this.setMode(1);
        break;
      case 4:
        this.setMode(2);
    }
  }
}
