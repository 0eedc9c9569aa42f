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
  boolean running;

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
    player = new Sprite(0, 0);
    player.x = 10;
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

  public static void strikeArea(int x, int y, int w, int h) {
  }

  public static boolean damageArea(int x, int y, int w, int h, int damage) {
    return false;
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
    cameraX = Math.max(screenWidth - LEVEL_WIDTH, Math.min(0, screenWidth / 2 - player.x));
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
  }
}
