/*
 * Checks the player's moves: walking and the camera at the level ends, the jump, each combo part,
 * the air attack, the dodge, rapid strikes, a killed enemy's removal and a struck carrier. Keys
 * come from TestGame.press and release. Time comes from TestGame.tick, where step runs the rules
 * and then paint advances every unit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest {

  @BeforeClass
  public static void boot() throws Exception {
    TestGame.boot();
  }

  @Test
  public void walkingStopsAtTheLevelEnds() {
    Sprite hero = TestGame.alone();
    TestGame.press(Canvas.LEFT);
    TestGame.tick(10);
    assertEquals(Sprite.STATE_WALK, hero.state);
    assertEquals(2, hero.facing);
    // The player starts at x 12, so 10 ticks of walking left stop at the level's left end, x 0.
    assertEquals(0, hero.x);
    TestGame.release(Canvas.LEFT);
    // With no arrow held, step returns a walking player to STATE_IDLE.
    TestGame.tick(1);
    assertEquals(Sprite.STATE_IDLE, hero.state);
    hero.x = GameScreen.LEVEL_WIDTH - 60;
    TestGame.press(Canvas.RIGHT);
    TestGame.tick(20);
    TestGame.release(Canvas.RIGHT);
    assertEquals(4, hero.facing);
    // x stops at LEVEL_WIDTH less bodyWidth, or less than one moveStep past that.
    assertTrue(hero.x >= GameScreen.LEVEL_WIDTH - hero.bodyWidth && hero.x < GameScreen.LEVEL_WIDTH - hero.bodyWidth + hero.moveStep);
    // The camera clamps to its lowest value here. On a 240 px screen with x near 1980, 120 - 1980
    // = -1860 is below 240 - 2000 = -1760, so cameraX is -1760.
    assertEquals(GameScreen.screenWidth - GameScreen.LEVEL_WIDTH, GameScreen.cameraX);
  }

  @Test
  public void aJumpRisesAndLands() {
    Sprite hero = TestGame.alone();
    int ground = hero.y;
    TestGame.press(Canvas.UP);
    // With no arrow held, UP from idle jumps straight up rather than forward.
    assertEquals(Sprite.STATE_JUMP_UP, hero.state);
    TestGame.tick(hero.jumpHeight);
    assertEquals(Sprite.STATE_AIRBORNE, hero.state);
    // Each of the jumpHeight ticks raises y by moveSpeed, and the last of them switches to
    // STATE_AIRBORNE.
    assertEquals(ground - hero.jumpHeight * hero.moveSpeed, hero.y);
    // Falling at moveSpeed per tick reaches the floor in jumpHeight ticks. One more tick finds y
    // at the floor and lands the player in STATE_IDLE.
    TestGame.tick(hero.jumpHeight + 1);
    assertEquals(Sprite.STATE_IDLE, hero.state);
    assertEquals(ground, hero.y);
  }

  @Test
  public void eachPartOfTheComboHits() {
    Sprite boss = TestGame.foe(7, 10, 100);
    int health = boss.health;
    for (int part = 0; part < 3; part++) {
      // From idle, FIRE starts part 0. Pressed again while in STATE_COMBO, it chains part 1 and
      // then part 2.
      TestGame.press(Canvas.FIRE);
      assertEquals(part, GameScreen.player.comboPart);
      TestGame.tick(4);
      assertTrue("part " + part, boss.health < health);
      health = boss.health;
    }
    assertSame(boss, GameScreen.lastStruck);
    // comboHits counts every hit strikeArea lands since newGame, so it is at least one per part.
    assertTrue(GameScreen.comboHits >= 3);
  }

  @Test
  public void theAirAttackHitsFromAJump() {
    Sprite boss = TestGame.foe(7, 10, 100);
    TestGame.press(Canvas.UP);
    // After jumpHeight ticks the jump is in STATE_AIRBORNE, where keyPressed turns FIRE into
    // airAttack.
    TestGame.tick(GameScreen.player.jumpHeight);
    TestGame.press(Canvas.FIRE);
    TestGame.tick(1);
    assertSame(GameScreen.player.airAttackFrames, GameScreen.player.frames);
    TestGame.tick(5);
    assertTrue(boss.health < boss.maxHealth);
  }

  @Test
  public void theDodgeRollsEndsAndClearsTheHitCounter() {
    Sprite hero = TestGame.alone();
    int x = hero.x;
    GameScreen.comboHits = 5;
    TestGame.press(Canvas.DOWN);
    assertEquals(Sprite.STATE_DODGE, hero.state);
    // step moves a dodging player while an arrow is held, so RIGHT rolls the dodge forward.
    TestGame.press(Canvas.RIGHT);
    TestGame.tick(hero.dodgeLength + 1);
    TestGame.release(Canvas.RIGHT);
    assertEquals(Sprite.STATE_IDLE, hero.state);
    assertTrue(hero.x > x);
    // This assertion shows that the dodge's end sets the hit counter back to 0.
    assertEquals(0, GameScreen.comboHits);
  }

  @Test
  public void rapidStrikesEndAfterThreeHitsOrOnRelease() {
    Sprite boss = TestGame.foe(7, 10, 100);
    Sprite hero = GameScreen.player;
    // In STATE_RAPID_STRIKES, strikeArea raises comboCount on each hit.
    TestGame.press(Canvas.GAME_A);
    for (int i = 0; i < 20 && hero.state == Sprite.STATE_RAPID_STRIKES; i++) {
      TestGame.tick(1);
    }
    assertEquals(Sprite.STATE_IDLE, hero.state);
    // After three hits of offsetX + offsetY each, the state ends on its own and comboCount is 0
    // again.
    assertEquals(boss.maxHealth - 3 * (hero.offsetX + hero.offsetY), boss.health);
    assertEquals(0, hero.comboCount);
    TestGame.press(Canvas.GAME_A);
    assertEquals(Sprite.STATE_RAPID_STRIKES, hero.state);
    // keyReleased ends rapid strikes at once by setting STATE_IDLE.
    TestGame.release(Canvas.GAME_A);
    assertEquals(Sprite.STATE_IDLE, hero.state);
  }

  @Test
  public void aKilledEnemySlidesBlinksAndIsRemoved() {
    Sprite thug = TestGame.foe(3, 10, 100);
    thug.health = 5;
    // With 5 health, the thug dies to combo part 0.
    TestGame.press(Canvas.FIRE);
    boolean slid = false;
    boolean blinked = false;
    // The loop runs until slot 1 empties, recording whether the thug passed through STATE_SLIDE
    // and STATE_BLINK on the way.
    for (int i = 0; i < 60 && GameScreen.units[1] != null; i++) {
      TestGame.tick(1);
      slid |= thug.state == Sprite.STATE_SLIDE;
      blinked |= thug.state == Sprite.STATE_BLINK;
    }
    assertTrue(slid && blinked);
    assertNull(GameScreen.units[1]);
  }

  @Test
  public void aStruckCarrierReleasesItsUnitAndLeaves() {
    // The loop below expects to find a unit whose kind equals this bat's pendingEffect.
    Sprite bat = TestGame.foe(12, 10, 106);
    TestGame.press(Canvas.FIRE);
    TestGame.tick(4);
    boolean released = false;
    for (int slot = 1; slot < GameScreen.units.length; slot++) {
      Sprite unit = GameScreen.units[slot];
      // Four ticks after the blow, no slot holds the bat.
      assertTrue(unit != bat);
      released |= unit != null && unit.kind == bat.pendingEffect;
    }
    assertTrue(released);
  }
}
