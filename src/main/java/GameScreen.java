import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
  // The level: unit kind, x and y of each unit, with the camera at 0. Flyers keep their y, the others
  // drop to the ground.
  public static int[] levelUnits = {3, 140, 100, 1, 240, 40, 2, 340, 100, 11, 440, 60, 4, 540, 100,
    13, 640, 100, 6, 740, 100, 12, 840, 50, 14, 940, 100, 5, 1040, 100, 16, 1140, 100,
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

  public void playSound(String name) {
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
   * STATE_ATTACK, so it drops to the ground.
   */
  public void spawn(int unitId, int facing, int x, int y) {
    for (int slot = 1; slot < units.length; slot++) {
      if (units[slot] == null) {
        Sprite unit = new Sprite(unitId, slot);
        unit.facing = facing;
        unit.x = x - cameraX;
        unit.y = y - cameraY;
        if (!unit.attacking) {
          unit.setAnimation(Sprite.STATE_ATTACK);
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
      if (s != null && s.health > 0 && s.state != Sprite.STATE_RECOVER && s.state != Sprite.STATE_CHARGE
          && s.state != Sprite.STATE_BURST && s.isInAttackRange(centreX, centreY)) {
        s.health -= player.offsetX + player.offsetY;
        s.hurtFlash = true;
        s.setAnimation(s.stage == 1 ? Sprite.STATE_TAUNT : Sprite.STATE_RECOVER);
        lastStruck = s;
        comboHits++;
        lastHitTime = System.currentTimeMillis();
        if (player.state == Sprite.STATE_DIE) {
          player.comboCount++;
        }
      }
    }
  }

  public static boolean damageArea(int x, int y, int w, int h, int damage) {
    return false;
  }

  protected void keyPressed(int keyCode) {
    int action = this.getGameAction(keyCode);
    Sprite p = player;
    if (action == LEFT) {
      this.leftHeld = true;
    } else if (action == RIGHT) {
      this.rightHeld = true;
    } else if (p.state == Sprite.STATE_HIT) {
      // A move from walking first returns to STATE_NONE, since setAnimation ignores some states.
      p.setAnimation(Sprite.STATE_NONE);
    }
    if (action == FIRE) {
      // FIRE starts the combo, chains its next part, or attacks in the air.
      if (p.state == Sprite.STATE_NONE) {
        p.setFacing((byte) 0);
      } else if (p.state == Sprite.STATE_BLOCK && p.direction < 2) {
        p.setFacing((byte) (p.direction + 1));
      } else if (p.state == Sprite.STATE_ATTACK) {
        p.flying = true;
      }
    } else if (p.state == Sprite.STATE_NONE) {
      if (action == UP) {
        p.setAnimation(this.leftHeld || this.rightHeld ? Sprite.STATE_SPECIAL : Sprite.STATE_MOVE);
      } else if (action == DOWN) {
        p.setAnimation(Sprite.STATE_FALL);
      } else if (action == GAME_A) {
        p.setAnimation(Sprite.STATE_DIE);
      }
    }
  }

  protected void keyReleased(int keyCode) {
    int action = this.getGameAction(keyCode);
    if (action == LEFT) {
      this.leftHeld = false;
    } else if (action == RIGHT) {
      this.rightHeld = false;
    } else if (action == GAME_A && player.state == Sprite.STATE_DIE) {
      player.setAnimation(Sprite.STATE_NONE);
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
    // LEFT or RIGHT walks the player within the level, and steers a jump.
    Sprite p = player;
    if (this.leftHeld || this.rightHeld) {
      if (p.state == Sprite.STATE_NONE) {
        p.setAnimation(Sprite.STATE_HIT);
      }
      if (p.state == Sprite.STATE_HIT || p.state == Sprite.STATE_MOVE || p.state == Sprite.STATE_SPECIAL
          || p.state == Sprite.STATE_ATTACK) {
        p.facing = this.rightHeld ? 4 : 2;
        int levelStart = p.offX - p.x;
        p.moveWithin(this.rightHeld ? 2 : 4, levelStart, 0, levelStart + LEVEL_WIDTH - p.bodyWidth, 0);
      }
    } else if (p.state == Sprite.STATE_HIT) {
      p.setAnimation(Sprite.STATE_NONE);
    }
    for (int slot = 0; slot < units.length; slot++) {
      Sprite s = units[slot];
      if (s == null) {
        continue;
      }
      // Airborne: a jump rises for jumpHeight ticks, then the unit falls until it stands on the
      // ground. Sprite bursts a dead stage 2 unit there itself.
      if (s.state == Sprite.STATE_MOVE || s.state == Sprite.STATE_SPECIAL) {
        s.y -= s.moveSpeed;
        if (++s.stepCount >= s.jumpHeight) {
          s.setAnimation(Sprite.STATE_ATTACK);
        }
      } else if (s.state == Sprite.STATE_ATTACK) {
        int floor = groundY - s.bodyHeight;
        if (s.y < floor) {
          s.y = Math.min(s.y + s.moveSpeed, floor);
        } else {
          s.y = floor;
          if (s.stage != 2 || s.health > 0) {
            s.setAnimation(Sprite.STATE_NONE);
          }
        }
      }
    }
    // The camera keeps the player in the middle of the screen, within the level.
    cameraX = Math.max(screenWidth - LEVEL_WIDTH, Math.min(0, screenWidth / 2 - p.x));
  }

  protected void paint(Graphics g) {
    g.setColor(0x5080C0);
    g.fillRect(0, 0, screenWidth, this.getHeight());
    g.setColor(0x407030);
    g.fillRect(0, groundY + cameraY, screenWidth, this.getHeight());
    for (int slot = 0; slot < units.length; slot++) {
      if (units[slot] != null) {
        units[slot].draw(g, cameraX, cameraY);
      }
    }
    // HUD: the player's health and lives, the hit counter, and the unit struck last.
    drawText(g, "HP " + player.health + "  Lives " + player.lives, 2, 2, 0, 0xFFFFFF);
    if (comboHits > 1) {
      drawText(g, comboHits + " hits", 2, 16, 0, 0xFFFF00);
    }
    if (lastStruck != null) {
      drawText(g, lastStruck.label + " " + Math.max(0, lastStruck.health), screenWidth - 2, 2,
          Graphics.TOP | Graphics.RIGHT, 0xFFFFFF);
    }
  }
}
