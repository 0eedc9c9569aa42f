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

  // One tick: the loop's own step, then paint, which draws and advances every unit.
  static void tick(int count) {
    for (int i = 0; i < count; i++) {
      screen.step();
      screen.paint(g);
    }
  }
}
