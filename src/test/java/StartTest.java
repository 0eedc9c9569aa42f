/*
 * Checks the level that newGame builds, that each Sprite's fields match its record in unit.dat,
 * and that wrapText keeps lines within a width. It uses the shared game from TestGame, calling
 * newGame and tick directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

  @BeforeClass
  public static void boot() throws Exception {
    TestGame.boot();
  }

  @Test
  public void newGameSpawnsEveryKindWithWalkersOnTheGround() {
    TestGame.screen.newGame();
    // Twenty ticks let the units that start in STATE_AIRBORNE drop to the ground.
    TestGame.tick(20);
    assertSame(GameScreen.player, GameScreen.units[0]);
    assertEquals(0, GameScreen.player.kind);
    boolean[] present = new boolean[19];
    for (int slot = 1; slot < GameScreen.units.length; slot++) {
      Sprite unit = GameScreen.units[slot];
      if (unit != null) {
        present[unit.kind] = true;
        // spawn gives each unit its slot as its team.
        assertEquals(slot, unit.team);
        if (unit.stage != 2) {
          assertEquals(unit.label, GameScreen.groundY, unit.y + unit.bodyHeight);
        }
      }
    }
    // Kinds 1 to 18 each appear once in levelUnits, and kind 0 is the player.
    for (int kind = 1; kind < 19; kind++) {
      assertTrue("kind " + kind, present[kind]);
    }
  }

  @Test
  public void everyUnitReadsItsOwnRecord() throws Exception {
    TestGame.screen.newGame();
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameScreen.resources.readBytes("/unit.dat")));
    // The file opens with the record size as a big-endian short, the same way newGame reads
    // unitRecordSize: 26 bytes, which is 13 shorts.
    assertEquals(26, in.readUnsignedShort());
    for (int kind = 0; kind < 19; kind++) {
      // Records follow in kind order, so the stream is read in step with kinds 0 to 18.
      Sprite unit = new Sprite(kind, 1);
      int[] record = new int[13];
      for (int i = 0; i < 13; i++) {
        record[i] = in.readUnsignedShort();
      }
      // Fields 1 to 11 of a record map, in this order, onto these Sprite fields. Fields 0 and 12
      // are not compared.
      int[] read = {unit.stage, unit.maxHealth, unit.moveStep, unit.delay, unit.cooldown, unit.offsetY,
        unit.offsetX, unit.statValues[0], unit.statValues[1], unit.statValues[2], unit.pendingEffect};
      for (int i = 0; i < read.length; i++) {
        assertEquals("kind " + kind + " field " + i, record[i + 1], read[i]);
      }
    }
  }

  @Test
  public void wrapTextKeepsLinesWithinTheWidth() {
    String text = "Three lives left and a long road ahead of the hero tonight";
    String[] lines = GameScreen.wrapText(text, 60);
    StringBuffer joined = new StringBuffer();
    for (int i = 0; i < lines.length; i++) {
      assertTrue(lines[i], GameScreen.textWidth(lines[i], GameScreen.font) <= 60);
      joined.append(i > 0 ? " " : "").append(lines[i]);
    }
    assertTrue(lines.length > 1);
    // Rejoining the lines with single spaces must give back the text, because wrapText splits only
    // at spaces and keeps every word.
    assertEquals(text, joined.toString());
  }
}
