import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real GameMidlet headless once, pauses it so that its loop stops, and then drives the
 * game's ticks and keys itself.
 */
public class TestGame {

  static GameScreen screen;
  static Graphics g;

  static void boot() throws Exception {
    if (screen == null) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[] {"--appclassloader", "system", "GameMidlet"});
      MIDletBridge.getMIDletAccess().pauseApp();
      Thread.sleep(300);
      screen = GameMidlet.screen;
      g = Image.createImage(GameScreen.screenWidth, screen.getHeight()).getGraphics();
    }
  }

  static void press(int gameAction) {
    screen.keyPressed(screen.getKeyCode(gameAction));
  }

  static void release(int gameAction) {
    screen.keyReleased(screen.getKeyCode(gameAction));
  }

  // A new game with the player alone in it.
  static Sprite alone() {
    screen.newGame();
    for (int slot = 1; slot < GameScreen.units.length; slot++) {
      GameScreen.removeUnit(slot);
    }
    return GameScreen.player;
  }

  /**
   * A new game with one unit of the given kind, spawned dx px right of the player at screen y and
   * given ten ticks to land; it neither patrols nor attacks.
   */
  static Sprite foe(int kind, int dx, int y) {
    alone();
    screen.spawn(kind, 2, GameScreen.player.x + dx + GameScreen.cameraX, y);
    Sprite foe = GameScreen.units[1];
    foe.moveStep = 0;
    foe.cooldown = 1000;
    tick(10);
    return foe;
  }

  // One tick: the loop's own step, then paint, which draws and advances every unit.
  static void tick(int count) {
    for (int i = 0; i < count; i++) {
      screen.step();
      screen.paint(g);
    }
  }
}
