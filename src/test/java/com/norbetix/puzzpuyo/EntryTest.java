/*
 * Runs Entry.main on a board and reads back what it wrote to the pipe path: the board with removed
 * cells marked *, a trailing letter and CRLF. A directory placed at that path makes the write
 * fail, which Entry reports on standard output.
 */
package com.norbetix.puzzpuyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/** Surefire runs in target/, where the pipe's name is a plain file that Entry writes. */
public class EntryTest {
  private static final File PIPE = new File("\\\\.\\pipe\\puzzpuyo");

  static String reply(String board) throws IOException {
    Entry.main(new String[] {board});
    return Files.readString(PIPE.toPath());
  }

  @Test
  public void repliesWithTheMarkedBoardAndChainlinks() throws IOException {
    // Marks index 25, the 3 whose removal clears the board.
    String marked = AnalyzeTest.BOARD.substring(0, 25) + "*" + AnalyzeTest.BOARD.substring(26);
    assertEquals(marked + "C\r\n", reply(AnalyzeTest.BOARD));
  }

  @Test
  public void repliesToWrongLengthAndNoAnswer() throws IOException {
    // A wrong-length board comes back as 48 stars.
    assertEquals("*".repeat(48) + "A\r\n", reply("123"));
    // Two lone pieces far apart: no removal path joins them.
    assertEquals("0".repeat(48) + "A\r\n", reply("0".repeat(40) + "10000002"));
  }

  @Test
  public void reportsNoArgumentAndNoPipe() {
    assertEquals("No argument.\n", AnalyzeTest.capture(() -> Entry.main(new String[0])));
    // Deletes the file earlier tests left so mkdir can succeed; the directory then can't be opened
    // for writing, and the finally removes it for later tests.
    PIPE.delete();
    assertTrue(PIPE.mkdir());
    try {
      assertEquals("no pipe.\n", AnalyzeTest.capture(() -> Entry.main(new String[] {AnalyzeTest.BOARD})));
    } finally {
      PIPE.delete();
    }
  }
}
