/*
 * Checks how enemies behave and how the player takes losses: a patrol turning, an enemy blow, a
 * projectile, flinch then knockback, a dodge, lost lives, the boss win and the restart from an end
 * screen. Each test builds its scene with TestGame.alone or TestGame.foe, which call newGame.
 * newGame reloads pack 1 and rebuilds the units, so a test that switched packs or ended the game
 * still leaves the next test a fresh level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class EnemyTest {

  @BeforeClass
  public static void boot() throws Exception {
    TestGame.boot();
  }

  @Test
  public void aPatrolTurnsAtItsBound() {
    // foe sets moveStep to 0. Setting it to 2 afterwards lets this thug patrol again, starting in
    // mode 2, which walks right.
    Sprite thug = TestGame.foe(3, 150, 100);
    thug.moveStep = 2;
    // The loop stops on the tick when moveEnemy inverts the mode. That happens once moveWithin
    // leaves offX + offY unchanged at the bound.
    for (int i = 0; i < 60 && thug.mode == 2; i++) {
      TestGame.tick(1);
    }
    assertEquals(Sprite.STATE_WALK, thug.state);
    assertEquals(4, thug.mode);
    // In mode 4, moveEnemy sets facing to 6 - 4 = 2.
    assertEquals(2, thug.facing);
    // The turn lands at limitHigh or less than one moveStep past it.
    assertTrue(thug.offX >= thug.limitHigh && thug.offX < thug.limitHigh + thug.moveStep);
    TestGame.tick(3);
    assertTrue(thug.offX < thug.limitHigh);
  }

  @Test
  public void anEnemyAttackHurtsAndFlinchesThePlayer() {
    // At 15 px the thug is within reach. With cooldown 0 the timer, raised to 1, already exceeds
    // it, so the thug attacks on the first tick it stands idle.
    Sprite thug = TestGame.foe(3, 15, 100);
    Sprite hero = GameScreen.player;
    thug.cooldown = 0;
    // The loop stops on the first tick that costs health, so exactly one blow is counted.
    for (int i = 0; i < 12 && hero.health == hero.maxHealth; i++) {
      TestGame.tick(1);
    }
    // A blow costs the attacker's offsetX + offsetY, the same sum that strikeArea uses for the
    // player.
    assertEquals(hero.maxHealth - thug.offsetX - thug.offsetY, hero.health);
    assertEquals(Sprite.STATE_FLINCH, hero.state);
  }

  @Test
  public void aProjectileStopsOnThePlayer() {
    // Kind 8 is one of the kinds for which moveEnemy also sets flyingEffect when it attacks.
    Sprite archer = TestGame.foe(8, 80, 100);
    Sprite hero = GameScreen.player;
    archer.cooldown = 0;
    TestGame.tick(1);
    assertTrue(archer.flyingEffect);
    for (int i = 0; i < 20 && archer.flyingEffect; i++) {
      TestGame.tick(1);
    }
    assertFalse(archer.flyingEffect);
    assertEquals(hero.maxHealth - archer.offsetX - archer.offsetY, hero.health);
  }

  @Test
  public void blowsFlinchThenKnockBackAndMissADodge() {
    Sprite hero = TestGame.alone();
    int x = hero.x;
    // The area's centre is hero.x + 4, hero.y + 20 in world points, because cameraX is added here
    // and subtracted in damageArea. That point lies inside the body.
    assertTrue(GameScreen.damageArea(hero.x - 6 + GameScreen.cameraX, hero.y + 10, 20, 20, 5));
    assertEquals(Sprite.STATE_FLINCH, hero.state);
    TestGame.tick(3);
    // The second blow brings hurtCount up to hitLimit, so the player is knocked back. The centre
    // lies left of the body's middle, so reverse is set.
    assertTrue(GameScreen.damageArea(hero.x - 6 + GameScreen.cameraX, hero.y + 10, 20, 20, 5));
    assertEquals(Sprite.STATE_KNOCKBACK, hero.state);
    assertTrue(hero.reverse);
    // While the player is in STATE_KNOCKBACK, damageArea returns false before it touches health.
    assertFalse(GameScreen.damageArea(hero.x + GameScreen.cameraX, hero.y + 10, 20, 20, 5));
    TestGame.tick(12);
    assertEquals(Sprite.STATE_IDLE, hero.state);
    assertTrue(hero.x > x);
    assertEquals(GameScreen.groundY, hero.y + hero.bodyHeight);
    TestGame.press(Canvas.DOWN);
    assertFalse(GameScreen.damageArea(hero.x + GameScreen.cameraX, hero.y + 10, 20, 20, 5));
    // Health shows only the two earlier 5-point blows, because DOWN started STATE_DODGE, which
    // damageArea skips.
    assertEquals(hero.maxHealth - 10, hero.health);
  }

  /**
   * Drops the player to 1 health and lands a 5-point blow. It then ticks, for at most 40 ticks,
   * until health is above 0 again.
   */
  static void loseALife(Sprite hero) {
    hero.health = 1;
    GameScreen.damageArea(hero.x + GameScreen.cameraX, hero.y + 10, 20, 20, 5);
    for (int i = 0; i < 40 && hero.health <= 0; i++) {
      TestGame.tick(1);
    }
  }

  @Test
  public void aLostLifeShowsTheLivesLeft() {
    Sprite hero = TestGame.alone();
    loseALife(hero);
    assertEquals(2, hero.lives);
    assertEquals(hero.maxHealth, hero.health);
    // The tick after a respawn, step shows "Lives left: " followed by the lives for 40 ticks.
    TestGame.tick(1);
    assertTrue(hero.isMessageShown());
    assertTrue(hero.messageLines[hero.messageLines.length - 1].endsWith("2"));
    // Forty ticks count messageTicks down to 0, and at 0 step clears the message.
    TestGame.tick(40);
    assertFalse(hero.isMessageShown());
  }

  @Test
  public void losingEveryLifeEndsTheGame() {
    Sprite hero = TestGame.alone();
    for (int life = 0; life < 3; life++) {
      loseALife(hero);
    }
    assertEquals(GameScreen.STATE_LOST, GameScreen.gameState);
  }

  @Test
  public void beatingTheBossLoadsPackTwoAndWins() {
    Sprite boss = TestGame.foe(7, 10, 100);
    boss.health = 5;
    TestGame.press(Canvas.FIRE);
    for (int i = 0; i < 40 && GameScreen.gameState == GameScreen.STATE_PLAYING; i++) {
      TestGame.tick(1);
    }
    assertEquals(GameScreen.STATE_WON, GameScreen.gameState);
    // Winning switches to pack 2. Its win.s member starts with the WAV tag that playSound expects.
    assertEquals("RIFF", new String(GameScreen.resources.readBytes("/win.s"), 0, 4));
  }

  @Test
  public void fireOnAnEndScreenStartsANewGame() {
    Sprite old = TestGame.alone();
    GameScreen.gameState = GameScreen.STATE_LOST;
    TestGame.press(Canvas.FIRE);
    assertEquals(GameScreen.STATE_PLAYING, GameScreen.gameState);
    assertTrue(GameScreen.player != old);
    assertEquals(3, GameScreen.player.lives);
    // newGame spawns one unit for each triple in levelUnits, besides the player in slot 0.
    assertEquals(GameScreen.levelUnits.length / 3, countUnits() - 1);
  }

  static int countUnits() {
    int count = 0;
    for (int slot = 0; slot < GameScreen.units.length; slot++) {
      count += GameScreen.units[slot] != null ? 1 : 0;
    }
    return count;
  }
}
