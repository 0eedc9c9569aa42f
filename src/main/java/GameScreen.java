import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game: the unit table and images, the level, the loop and the rules that move the units.
 * World points are screen points less cameraX and cameraY.
 */
public class GameScreen extends Canvas implements Runnable {

  public static final int STATE_PLAYING = 101;
  public static final int STATE_LOST = 102;
  public static final int STATE_WON = 103;
  public static final int LEVEL_WIDTH = 2000;
  public static final int mirrorTransform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;

  public static String[] unitNames = {"Hero", "Hawk", "Jaws", "Thug", "Lancer", "Thrower", "Spikes",
    "Warlord", "Archer", "Mage", "Bomber", "Spider", "Bat", "Imp", "Ghoul", "Golem", "Wolf", "Bandit",
    "Croc"};
  public static String[] unitImageNames = {"hero", "hawk", "jaws", "thug", "lancer", "thrower",
    "spikes", "warlord", "archer", "mage", "bomber", "spider", "bat", "imp", "ghoul", "golem", "wolf",
    "bandit", "croc"};
  // The level: unit kind, x and y of each unit, with the camera at 0. Flyers keep their y, at head
  // height where blows reach them; the others drop to the ground.
  public static int[] levelUnits = {3, 140, 100, 1, 240, 95, 2, 340, 100, 11, 440, 70, 4, 540, 100,
    13, 640, 100, 6, 740, 100, 12, 840, 104, 14, 940, 100, 5, 1040, 100, 16, 1140, 100,
    8, 1240, 100, 17, 1340, 100, 9, 1440, 100, 10, 1540, 100, 18, 1640, 100, 15, 1740, 100,
    7, 1840, 100};

  public static byte[] unitData;
  public static int unitRecordSize;
  public static ResourcePack resources;
  public static Font font = Font.getDefaultFont();
  public static int screenWidth;
  public static int groundY;
  public static int cameraX;
  public static int cameraY = 0;
  // Slot 0 holds the player; a unit's team is its slot.
  public static Sprite[] units = new Sprite[24];
  public static Sprite player;
  public static int gameState;
  public static int comboHits;
  public static long lastHitTime;
  public static boolean playerRespawned;
  // The unit that the player struck last, shown on the HUD.
  public static Sprite lastStruck;
  boolean running;
  boolean leftHeld;
  boolean rightHeld;

  public GameScreen() {
    screenWidth = this.getWidth();
    groundY = this.getHeight() - 24;
    this.newGame();
  }

  public void newGame() {
    this.loadPack("/1.pak");
    unitData = resources.readBytes("/unit.dat");
    unitRecordSize = (unitData[0] & 0xFF) << 8 | unitData[1] & 0xFF;
    Sprite.sharedImages = loadFrames(resources, "/hit.png", 29, 34);
    for (int slot = 0; slot < units.length; slot++) {
      units[slot] = null;
    }
    cameraX = 0;
    comboHits = 0;
    lastStruck = null;
    player = new Sprite(0, 0);
    player.x = 12;
    player.y = groundY - player.bodyHeight;
    units[0] = player;
    for (int i = 0; i < levelUnits.length; i += 3) {
      this.spawn(levelUnits[i], 2, levelUnits[i + 1], levelUnits[i + 2]);
    }
    gameState = STATE_PLAYING;
  }

  public void loadPack(String path) {
    resources = new ResourcePack(path);
  }

  // Plays a member of the current pack; a phone without sound throws, and the game goes on.
  public void playSound(String name) {
    try {
      Player sound = Manager.createPlayer(new ByteArrayInputStream(resources.readBytes(name)), "audio/x-wav");
      sound.start();
    } catch (Exception e) {
    }
  }

  public static Image[] splitFrames(Image img, int w, int h) {
    Image[] frames = new Image[img.getWidth() / w];
    for (int i = 0; i < frames.length; i++) {
      frames[i] = Image.createImage(img, i * w, 0, w, h, 0);
    }
    return frames;
  }

  public static Image[] loadFrames(ResourcePack pack, String name, int w, int h) {
    return splitFrames(pack.readImage(name), w, h);
  }

  public static void drawFrame(Graphics g, Image img, int x, int y, int transform) {
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
  }

  public static int textWidth(String s, Font f) {
    return f.stringWidth(s);
  }

  // Breaks text at spaces into lines no wider than width; a word wider than width stands alone.
  public static String[] wrapText(String text, int width) {
    Vector lines = new Vector();
    String line = "";
    int start = 0;
    while (start <= text.length()) {
      int end = text.indexOf(' ', start);
      if (end < 0) {
        end = text.length();
      }
      String word = text.substring(start, end);
      if (line.length() > 0 && textWidth(line + " " + word, font) > width) {
        lines.addElement(line);
        line = word;
      } else {
        line = line.length() > 0 ? line + " " + word : word;
      }
      start = end + 1;
    }
    lines.addElement(line);
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public static void drawText(Graphics g, String s, int x, int y, int anchor, int colour) {
    g.setFont(font);
    g.setColor(colour);
    g.drawString(s, x, y, anchor);
  }

  /**
   * Builds a unit in the first free slot at a screen point. A unit that does not fly starts in
   * STATE_AIRBORNE, so it drops to the ground.
   */
  public void spawn(int unitId, int facing, int x, int y) {
    for (int slot = 1; slot < units.length; slot++) {
      if (units[slot] == null) {
        Sprite unit = new Sprite(unitId, slot);
        unit.facing = facing;
        unit.x = x - cameraX;
        unit.y = y - cameraY;
        // A unit patrols within its patrol reach of this point; unit 11 goes up and down its thread.
        unit.setLimits(-unit.statValues[0], unit.statValues[0]);
        if (unitId == 11) {
          unit.setMode(3);
        }
        if (!unit.flies) {
          unit.setAnimation(Sprite.STATE_AIRBORNE);
        }
        units[slot] = unit;
        return;
      }
    }
  }

  public static void removeUnit(int slot) {
    units[slot] = null;
  }

  // dir 4 moves the sprite px right, 2 moves it left.
  public void pushSprite(Sprite s, int dir, int px) {
    if (dir == 4) {
      s.x += px;
    } else if (dir == 2) {
      s.x -= px;
    }
  }

  /**
   * The player's blow at a screen area: every other unit that is alive, not already knocked back,
   * sliding or blinking, and whose attack box holds the area's centre loses the player's damage.
   */
  public static void strikeArea(int x, int y, int w, int h) {
    int centreX = x + w / 2 - cameraX;
    int centreY = y + h / 2 - cameraY;
    for (int slot = 1; slot < units.length; slot++) {
      Sprite s = units[slot];
      if (s != null && s.health > 0 && s.state != Sprite.STATE_KNOCKBACK && s.state != Sprite.STATE_SLIDE
          && s.state != Sprite.STATE_BLINK && s.isInAttackRange(centreX, centreY)) {
        s.health -= player.offsetX + player.offsetY;
        s.hurtFlash = true;
        s.setAnimation(s.stage == 1 ? Sprite.STATE_FLINCH : Sprite.STATE_KNOCKBACK);
        lastStruck = s;
        comboHits++;
        lastHitTime = System.currentTimeMillis();
        if (player.state == Sprite.STATE_RAPID_STRIKES) {
          player.comboCount++;
        }
      }
    }
  }

  /**
   * An enemy's blow at a screen area. When the player's body holds the area's centre and the player
   * is not knocked back, sliding, blinking or dodging, the player loses damage and flinches, or is
   * knocked back once hitLimit blows have landed. Returns whether it hit.
   */
  public static boolean damageArea(int x, int y, int w, int h, int damage) {
    int centreX = x + w / 2 - cameraX;
    int centreY = y + h / 2 - cameraY;
    Sprite p = player;
    if (!p.containsPoint(centreX, centreY) || p.state == Sprite.STATE_KNOCKBACK || p.state == Sprite.STATE_SLIDE
        || p.state == Sprite.STATE_BLINK || p.state == Sprite.STATE_DODGE) {
      return false;
    }
    p.health -= damage;
    p.hurtFlash = true;
    if (++p.hurtCount < p.hitLimit) {
      p.setAnimation(Sprite.STATE_FLINCH);
    } else {
      p.hurtCount = 0;
      p.reverse = centreX < p.x + p.bodyWidth / 2;
      p.setAnimation(Sprite.STATE_KNOCKBACK);
    }
    return true;
  }

  protected void keyPressed(int keyCode) {
    int action = this.getGameAction(keyCode);
    if (gameState != STATE_PLAYING) {
      // On the end screens FIRE starts a new game.
      if (action == FIRE) {
        this.newGame();
      }
      return;
    }
    Sprite p = player;
    if (action == LEFT) {
      this.leftHeld = true;
    } else if (action == RIGHT) {
      this.rightHeld = true;
    } else if (p.state == Sprite.STATE_WALK) {
      // A move from walking first returns to STATE_IDLE, since setAnimation ignores some states.
      p.setAnimation(Sprite.STATE_IDLE);
    }
    if (action == FIRE) {
      // FIRE starts the combo, chains its next part, or attacks in the air.
      if (p.state == Sprite.STATE_IDLE) {
        p.setComboPart((byte) 0);
      } else if (p.state == Sprite.STATE_COMBO && p.comboPart < 2) {
        p.setComboPart((byte) (p.comboPart + 1));
      } else if (p.state == Sprite.STATE_AIRBORNE) {
        p.airAttack = true;
      }
    } else if (p.state == Sprite.STATE_IDLE) {
      if (action == UP) {
        p.setAnimation(this.leftHeld || this.rightHeld ? Sprite.STATE_JUMP_FORWARD : Sprite.STATE_JUMP_UP);
      } else if (action == DOWN) {
        p.setAnimation(Sprite.STATE_DODGE);
      } else if (action == GAME_A) {
        p.setAnimation(Sprite.STATE_RAPID_STRIKES);
      }
    }
  }

  protected void keyReleased(int keyCode) {
    int action = this.getGameAction(keyCode);
    if (action == LEFT) {
      this.leftHeld = false;
    } else if (action == RIGHT) {
      this.rightHeld = false;
    } else if (action == GAME_A && player.state == Sprite.STATE_RAPID_STRIKES) {
      player.setAnimation(Sprite.STATE_IDLE);
    }
  }

  public void start() {
    this.running = true;
    new Thread(this).start();
  }

  public void run() {
    while (this.running) {
      this.step();
      this.repaint();
      this.serviceRepaints();
      try {
        Thread.sleep(60);
      } catch (InterruptedException e) {
      }
    }
  }

  // The rules of one tick; paint then draws, and so advances, every unit.
  public void step() {
    if (gameState != STATE_PLAYING) {
      return;
    }
    // LEFT or RIGHT walks the player within the level, steers a jump and rolls a dodge: the spikes
    // (unit 6) cannot be beaten and strike all who stand by them, so the player rolls past them.
    Sprite p = player;
    if (this.leftHeld || this.rightHeld) {
      if (p.state == Sprite.STATE_IDLE) {
        p.setAnimation(Sprite.STATE_WALK);
      }
      if (p.state == Sprite.STATE_WALK || p.state == Sprite.STATE_JUMP_UP || p.state == Sprite.STATE_JUMP_FORWARD
          || p.state == Sprite.STATE_AIRBORNE || p.state == Sprite.STATE_DODGE) {
        p.facing = this.rightHeld ? 4 : 2;
        int levelStart = p.offX - p.x;
        p.moveWithin(this.rightHeld ? 2 : 4, levelStart, 0, levelStart + LEVEL_WIDTH - p.bodyWidth, 0);
      }
    } else if (p.state == Sprite.STATE_WALK) {
      p.setAnimation(Sprite.STATE_IDLE);
    }
    if (playerRespawned) {
      playerRespawned = false;
      p.setMessage("Lives left: " + p.lives, 40);
    }
    for (int slot = 0; slot < units.length; slot++) {
      Sprite s = units[slot];
      if (s == null) {
        continue;
      }
      if (slot > 0 && s.health > 0 && (s.state == Sprite.STATE_IDLE || s.state == Sprite.STATE_WALK)) {
        this.moveEnemy(s);
      }
      // Airborne: a jump rises for jumpHeight ticks. A unit in STATE_AIRBORNE, or one that does not
      // fly standing or walking above the ground, falls until it stands on the ground; STATE_AIRBORNE
      // then lands in STATE_IDLE. Sprite sets a dead stage 2 unit blinking there itself.
      if (s.state == Sprite.STATE_JUMP_UP || s.state == Sprite.STATE_JUMP_FORWARD) {
        s.y -= s.moveSpeed;
        if (++s.stepCount >= s.jumpHeight) {
          s.setAnimation(Sprite.STATE_AIRBORNE);
        }
      } else if (s.state == Sprite.STATE_AIRBORNE || !s.flies && (s.state == Sprite.STATE_IDLE || s.state == Sprite.STATE_WALK)) {
        int floor = groundY - s.bodyHeight;
        if (s.y < floor) {
          s.y = Math.min(s.y + s.moveSpeed, floor);
        } else {
          s.y = floor;
          if (s.state == Sprite.STATE_AIRBORNE && (s.stage != 2 || s.health > 0)) {
            s.setAnimation(Sprite.STATE_IDLE);
          }
        }
      }
      if (s.messageTicks > 0 && --s.messageTicks == 0) {
        s.clearMessage();
      }
    }
    // The camera keeps the player in the middle of the screen, within the level.
    cameraX = Math.max(screenWidth - LEVEL_WIDTH, Math.min(0, screenWidth / 2 - p.x));
  }

  /**
   * An enemy standing or walking: traps 2 and 6 spring while the player is within attack reach;
   * a unit that moves patrols its limits, and with the player within attack reach and its cooldown
   * past it faces the player and attacks. Units 1, 8, 9 and 10 also launch their projectile.
   */
  void moveEnemy(Sprite s) {
    boolean near = Math.abs(player.x - s.x) <= s.statValues[1];
    if (s.kind == 2) {
      s.biteActive = near;
      return;
    }
    if (s.kind == 6) {
      s.strikeActive = near;
      return;
    }
    if (s.moveStep > 0) {
      if (s.state != Sprite.STATE_WALK) {
        s.setAnimation(Sprite.STATE_WALK);
      }
      int before = s.offX + s.offY;
      s.moveWithin(s.mode, s.limitLow, s.limitLow, s.limitHigh, s.limitHigh);
      if (s.offX + s.offY == before) {
        s.setModeInverted(s.mode);
      }
      // Mode 2 walks right (facing 4), mode 4 left (facing 2).
      if (s.mode % 2 == 0) {
        s.facing = 6 - s.mode;
      }
    }
    s.timer++;
    if (near && s.timer > s.cooldown) {
      s.timer = 0;
      s.facing = player.x < s.x ? 2 : 4;
      s.setAnimation(Sprite.STATE_STRIKE);
      if (s.kind == 1 || s.kind == 8 || s.kind == 9 || s.kind == 10) {
        s.flyingEffect = true;
        s.flyX = s.lastX;
        s.flyY = s.lastY;
      }
    }
  }

  protected void paint(Graphics g) {
    g.setColor(0x5080C0);
    g.fillRect(0, 0, screenWidth, this.getHeight());
    if (gameState != STATE_PLAYING) {
      drawText(g, gameState == STATE_WON ? "YOU WIN" : "GAME OVER", screenWidth / 2, 60,
          Graphics.TOP | Graphics.HCENTER, 0xFFFFFF);
      drawText(g, "FIRE: new game", screenWidth / 2, 90, Graphics.TOP | Graphics.HCENTER, 0xFFFF00);
      return;
    }
    g.setColor(0x407030);
    g.fillRect(0, groundY + cameraY, screenWidth, this.getHeight());
    for (int slot = 0; slot < units.length; slot++) {
      if (units[slot] != null) {
        units[slot].draw(g, cameraX, cameraY);
      }
    }
    for (int slot = 0; slot < units.length; slot++) {
      if (units[slot] != null) {
        units[slot].paintMessage(g);
      }
    }
    // HUD: the player's health and lives, the hit counter, and the unit struck last.
    drawText(g, "HP " + Math.max(0, player.health) + "  Lives " + player.lives, 2, 2, 0, 0xFFFFFF);
    if (comboHits > 1) {
      drawText(g, comboHits + " hits", 2, 16, 0, 0xFFFF00);
    }
    if (lastStruck != null) {
      drawText(g, lastStruck.label + " " + Math.max(0, lastStruck.health), screenWidth - 2, 2,
          Graphics.TOP | Graphics.RIGHT, 0xFFFFFF);
    }
  }
}
