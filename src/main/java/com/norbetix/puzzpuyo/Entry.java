/*
 * Analyses one 48-character board from the command line and writes a single result line to a local
 * Windows named pipe. The result is the board with removed cells marked '*' followed by a letter
 * for the chainlink count. analyze first tries the isolation search in fast mode, then iterative
 * deepening from one to five removals, returning the first answer the set iterator gives.
 */
package com.norbetix.puzzpuyo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Entry {
  private static final int X = 8;
  private static final int Y = 6;

  public static void main(String[] args) {
    if(args.length != 1){
      System.out.println("No argument.");
      return;
    }
    Entry e = new Entry();
    e.start(args[0]);
  }

  void start(String board){
    // The pipe is opened before analysis, so when it cannot be opened nothing is analysed and only
    // 'no pipe.' is printed.
    File pipe = new File("\\\\.\\pipe\\puzzpuyo");
    try {
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
          new FileOutputStream(pipe)));
      String answer = analyze(board);
      bw.write(answer + "\r\n");
      bw.flush();
      bw.close();
    } catch (FileNotFoundException e1) {
      System.out.println("no pipe.");
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  String analyze(String board){
    char[] target = board.toCharArray();
    if(target.length != X*Y) {
      // Wrong-length input yields a fixed marker line instead of an analysis.
      return "************************************************A";
    }

    Analyze az = new Analyze();
    az.setMaxDepth(5);
    az.setFast(true);
    az.isolationFind(target);
    if (!az.getAnswers().isEmpty()) {
      for(Answer ans: az.getAnswers()) {
        // The chainlink count becomes a letter from 'A', e.g. 2 gives 'C'.
        return new String(az.mark(ans.getAnswer(), target)) + (char) ('A'+ans.getChainlinks());
      }
    }

    int[] maxdepths = {1, 2, 3, 4, 5};
    for(int maxdepth: maxdepths) {
      az = new Analyze();
      az.setMaxDepth(maxdepth);
      az.setFast(false);
      az.find(target);
      if(!az.getAnswers().isEmpty()){
        for(Answer ans: az.getAnswers()) {
          return new String(az.mark(ans.getAnswer(), target)) + (char) ('A'+ans.getChainlinks());
        }
      }
    }
    // With no answer up to five removals, an all-blank board followed by 'A' is returned.
    return "000000000000000000000000000000000000000000000000A";
  }
}
