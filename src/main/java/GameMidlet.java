import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the phone host runs this MIDlet, which shows the game screen and runs its loop.
 */
public class GameMidlet extends MIDlet {

  static GameScreen screen;

  protected void startApp() {
    if (screen == null) {
      screen = new GameScreen();
    }
    Display.getDisplay(this).setCurrent(screen);
    screen.start();
  }

  // A paused MIDlet stops its loop; startApp starts it again.
  protected void pauseApp() {
    screen.running = false;
  }

  protected void destroyApp(boolean unconditional) {
    screen.running = false;
  }
}
