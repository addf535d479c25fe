/*
 * Checks Analyze both through its printed output and by calling its board methods directly. Boards
 * are 48-character strings read as six rows of eight cells at index y*8+x, with 0 for an empty
 * cell. A class-level setup runs main once on BOARD and splits the printout into five sections,
 * which the tests read in turn as the isolation-start, random-start, exhaustive, fewest-removals
 * and first-found runs. The remaining tests build their own Analyze and call fall, melt, remove,
 * isIsolation, search or find on a char array.
 */
package com.norbetix.puzzpuyo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Stack;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnalyzeTest {
  /** Removing the isolated 3 drops a 1 into a group of four 1s, then a 2 into a group of four 2s. */
  static final String BOARD =
      "00000000" + "02000000" + "01000000" + "23000000" + "21000000" + "21100000";
  /**
   * Expected printout when only the 3 at index 25 is removed: the original board with zeros shown
   * as spaces and the removed piece as *, ending with two chainlinks.
   */
  static final String ONE_REMOVAL = answer(" 2      ", " 1      ", "2*      ", "21      ", "211     ", 2);
  /** All 1s and the 3 by hand; the 2 from the top then joins the three 2s. */
  static final String FIVE_REMOVALS = answer(" 2      ", " *      ", "2*      ", "2*      ", "2**     ", 1);
  /**
   * Sections of the single main run, filled once by analyzeBoard before any test.
   */
  private static String[] parts;

  /**
   * Builds the text Analyze prints for one answer: a header, an all-blank top row, the five given
   * rows, a rule and the chainlink count; only five rows are taken, so the top row is always
   * blank.
   */
  static String answer(String r1, String r2, String r3, String r4, String r5, int chainlinks) {
    return String.join("\n", "Answer.", "        ", r1, r2, r3, r4, r5, "--------",
        "chainlinks: " + chainlinks + "\n");
  }

  /**
   * Runs the program with System.out pointed at a buffer and returns what it printed; the finally
   * restores the real stream even if the program throws, so later tests still print normally.
   */
  static String capture(Runnable program) {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
    try {
      program.run();
    } finally {
      System.setOut(out);
    }
    return buf.toString(StandardCharsets.UTF_8);
  }

  static String run(String... args) {
    return capture(() -> Analyze.main(args));
  }

  /**
   * Counts non-overlapping occurrences of part. Pattern.quote keeps * and . literal, and the -1
   * limit keeps trailing empty pieces so a match at the very end still counts: "a.a." split on "."
   * gives three pieces, so two.
   */
  static int count(String text, String part) {
    return text.split(Pattern.quote(part), -1).length - 1;
  }

  @BeforeClass
  public static void analyzeBoard() {
    // The timing line separates the runs' output, so splitting on it yields one section per run;
    // its digits vary, so a regex is needed.
    parts = run(BOARD).split("処理時間: \\d+ms\n");
    assertEquals(5, parts.length);
  }

  @Test
  public void isolationStartFindsTheOneRemoval() {
    assertTrue(parts[0].endsWith(ONE_REMOVAL));
  }

  @Test
  public void randomStartPrintsAnAnswer() {
    assertTrue(parts[1].endsWith(ONE_REMOVAL) || parts[1].endsWith(FIVE_REMOVALS));
  }

  @Test
  public void exhaustivePrintsEveryAnswer() {
    assertTrue(parts[2].contains(ONE_REMOVAL));
    assertTrue(parts[2].contains(FIVE_REMOVALS));
    // The five removals are found along four removal orders and printed once.
    assertEquals(1, count(parts[2], FIVE_REMOVALS));
    assertEquals(2, count(parts[2], "Answer."));
  }

  @Test
  public void fewestRemovalsPrintsTheOneRemoval() {
    assertTrue(parts[3].endsWith(ONE_REMOVAL));
    assertEquals(1, count(parts[3], "Answer."));
  }

  @Test
  public void fewestRemovalsPrintsAnAnswerWithoutChain() {
    // A single piece in the last cell; each of the five runs removes it directly, so each prints
    // an answer with zero chainlinks.
    String out = run("000000000000000000000000000000000000000000000001");
    assertEquals(5, count(out, "chainlinks: 0"));
  }

  @Test
  public void firstFoundPrintsOneAnswer() {
    assertTrue(parts[4].endsWith(FIVE_REMOVALS));
    assertEquals(1, count(parts[4], "Answer."));
  }

  @Test
  public void argumentChecks() {
    assertEquals("No argument.\n", run());
    assertEquals("Illegal Argument. Length mast 48.\n", run("123"));
  }

  @Test
  public void fallDropsPiecesInOrder() {
    char[] map = ("10000000" + "00000000" + "20000000" + "00000000" + "00000000" + "00000003").toCharArray();
    String fallen = new String(new Analyze().fall(map));
    assertEquals("00000000" + "00000000" + "00000000" + "00000000" + "10000000" + "20000003", fallen);
  }

  @Test
  public void meltClearsFourAndKeepsThree() {
    char[] map = ("00000000" + "00000000" + "00000000" + "11000000" + "21100000" + "22000000").toCharArray();
    String melted = new String(new Analyze().melt(map));
    assertEquals("00000000" + "00000000" + "00000000" + "00000000" + "20000000" + "22000000", melted);
  }

  @Test
  public void isAllClearPlaysOutTheChain() {
    Analyze az = new Analyze();
    assertFalse(az.isAllClear(BOARD.toCharArray()));
    // Removing the 3 at x=1, y=3 (index 25) lets the chain clear the board.
    assertTrue(az.isAllClear(az.remove(1, 3, BOARD.toCharArray())));
    // The count reaches the answer through search.
    az.setFast(true);
    assertTrue(az.search(1, 3, 1, BOARD.toCharArray(), new Stack<Integer>()));
    Answer ans = az.getAnswers().iterator().next();
    // Index 25 is 3*8+1, the cell removed above.
    assertArrayEquals(new int[] {25}, ans.getAnswer());
    assertEquals(2, ans.getChainlinks());
  }

  @Test
  public void isIsolationCountsTheRunOfColumns() {
    Analyze az = new Analyze();
    char[] map = BOARD.toCharArray();
    assertTrue(az.isIsolation(1, 3, map));
    // One 1 in its column and three in the column beside it.
    assertFalse(az.isIsolation(2, 5, map));
    assertFalse(az.isIsolation(0, 0, map));
    // A column without the colour ends the run: two 1s on each side of it.
    char[] split = ("00000000" + "00000000" + "00000000" + "00000000" + "10100000" + "10100000").toCharArray();
    assertTrue(az.isIsolation(0, 5, split));
  }

  @Test
  public void searchStopsAtTheDepthLimit() {
    Analyze az = new Analyze();
    az.setMaxDepth(4);
    az.find(BOARD.toCharArray());
    // With at most four removals the five-removal answer is out of reach, leaving only the
    // one-removal answer.
    assertEquals(1, az.getAnswers().size());
  }
}
