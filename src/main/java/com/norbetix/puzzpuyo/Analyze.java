/*
 * Solves an all-clear puzzle on an 8-column, 6-row board held as a 48-character row-major array in
 * which '0' is empty. It looks for a short path of adjacent cells whose removal, followed by
 * repeated gravity and removal of same-character groups of four or more, empties the board. Each
 * entry point picks start cells and hands them to a recursive depth-first search, which removes
 * one cell per level, simulates the cascade and records clearing paths as Answer objects in a set.
 * The fields maxDepth and fast steer the search and are set before a find call, while chainlinks
 * is written by the cascade check and read straight after it. The main method runs five strategies
 * on one board and prints their answers and times.
 */
package com.norbetix.puzzpuyo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.Stack;

public class Analyze {
  private static final char BLANK = '0';
  /**
   * Upper bound on removals per path; search counts the first removal as depth 1, so 5 allows five
   * cells.
   */
  private int maxDepth = 5;
  /**
   * Board width X=8 and height Y=6, so a board argument must have exactly 48 characters.
   */
  private static final int X = 8;
  private static final int Y = 6;
  /**
   * Collects clearing paths; Answer equality ignores removal order, so the same cells reached in
   * different orders are kept once.
   */
  private Set<Answer> answers = new HashSet<Answer>();
  /**
   * Cascade pass count left by the most recent isAllClear call, meaningful only when read right
   * after it.
   */
  private int chainlinks = 0;
  /**
   * When true, the search loops return at the first answer found instead of exploring every path.
   */
  private boolean fast = false;

  public static void main(String[] args) {
    if(args.length != 1) {
      System.out.println("No argument.");
      return;
    }
    char[] target = args[0].toCharArray();
    if(target.length != X*Y) {
      System.out.println("Illegal Argument. Length mast 48.");
      return;
    }

    long result = 0;
    long start = 0;
    Analyze az = null;
    boolean found = false;

    System.out.println("これは、アイソレーションぷよを探し、それを基点に正解を探すアルゴリズム。問題がアイソレーションを含む場合は高速に答えが見つかる。");
    start = System.currentTimeMillis();
    // A fresh instance per strategy keeps answers from an earlier run out of the next run's set.
    az = new Analyze();
    az.debug(target, "Target.");
    az.setMaxDepth(5);
    az.setFast(true);
    az.isolationFind(target);
    if (!az.getAnswers().isEmpty()) {
      for(Answer ans: az.getAnswers()) {
        az.showAnswer(az.mark(ans.getAnswer(), target));
        System.out.println("chainlinks: " + ans.getChainlinks());
      }
    } else {
      System.out.println("NOT found(no isolation puyo).");
    }
    result = System.currentTimeMillis() - start;
    System.out.println("処理時間: " + result + "ms");

    System.out.println("これは、ランダム点について探し、最初に見つけたものを正解とする例。5個消しとか、数が多い場合に有効。");
    start = System.currentTimeMillis();
    az = new Analyze();
    az.debug(target, "Target.");
    az.setMaxDepth(5);
    az.setFast(true);
    az.randomFind(target);
    if (!az.getAnswers().isEmpty()) {
      for(Answer ans: az.getAnswers()) {
        az.showAnswer(az.mark(ans.getAnswer(), target));
        System.out.println("chainlinks: " + ans.getChainlinks());
      }
    } else {
      System.out.println("NO answer.");
    }
    result = System.currentTimeMillis() - start;
    System.out.println("処理時間: " + result + "ms");

    System.out.println("これは、全部のパターンを愚直に探す例。一番時間がかかるが確実に全ての答えが分かる。");
    start = System.currentTimeMillis();
    az = new Analyze();
    az.debug(target, "Target.");
    az.setMaxDepth(5);
    az.setFast(false);
    az.find(target);
    if (!az.getAnswers().isEmpty()) {
      for(Answer ans: az.getAnswers()) {
        az.showAnswer(az.mark(ans.getAnswer(), target));
        System.out.println("chainlinks: " + ans.getChainlinks());
      }
    } else {
      System.out.println("NO answer.");
    }
    result = System.currentTimeMillis() - start;
    System.out.println("処理時間: " + result + "ms");

    System.out.println("これは、できるだけ少ない消し数の最適解を極力早く探す例。3個消し以下なら実用的に早い。");
    start = System.currentTimeMillis();
    az = new Analyze();
    az.debug(target, "Target.");
    // Iterative deepening: the first depth limit that yields any answer wins, so fewer removals
    // beat more chainlinks.
    int[] maxdepths = {1, 2, 3, 4, 5};
    found = false;
    for(int maxdepth: maxdepths) {
      az = new Analyze();
      az.setMaxDepth(maxdepth);
      az.setFast(false);
      az.find(target);
      if(!az.getAnswers().isEmpty()){
        found = true;
        // Starts with a null path so the first answer is always taken; the strict < keeps the
        // earlier of equal chainlink counts in set iteration order.
        Answer ans = new Answer();
        for(Answer a: az.getAnswers()){
          if(ans.getAnswer() == null || ans.getChainlinks() < a.getChainlinks()){
            ans = a;
          }
        }
        az.showAnswer(az.mark(ans.getAnswer(), target));
        System.out.println("chainlinks: " + ans.getChainlinks());
        break;
      }
    }
    if(!found){
      System.out.println("NO answer.");
    }
    result = System.currentTimeMillis() - start;
    System.out.println("処理時間: " + result + "ms");

    System.out.println("これは、最初に見つけたものを正解とする例。最適解ではないが、5個消しとか、数が多い場合に有効。");
    start = System.currentTimeMillis();
    az = new Analyze();
    az.debug(target, "Target.");
    az.setMaxDepth(5);
    az.setFast(true);
    az.find(target);
    if (!az.getAnswers().isEmpty()) {
      for(Answer ans: az.getAnswers()) {
        az.showAnswer(az.mark(ans.getAnswer(), target));
        System.out.println("chainlinks: " + ans.getChainlinks());
      }
    } else {
      System.out.println("NO answer.");
    }
    result = System.currentTimeMillis() - start;
    System.out.println("処理時間: " + result + "ms");
  }

  /**
   * Starts searches only from cells that isIsolation flags, scanning rows top to bottom; in fast
   * mode the first success ends the scan.
   */
  boolean isolationFind(char[] map) {
    Stack<Integer> answer = new Stack<Integer>();
    for(int y=0; y<Y; y++){
      for(int x=0; x<X; x++) {
        if(isIsolation(x, y, map)){
          boolean r = search(x, y, 1, map, answer);
          if(r && isFast()){
            return true;
          }
        }
      }
    }
    return true;
  }

  /**
   * Counts cells equal to (cx,cy) in its column, then in each run of neighbouring columns until
   * one lacks that character; e.g. a cell in column 3 with counts 1, 2, 0 in columns 2, 3, 4 and
   * none in column 1 totals 3, so it is isolated.
   */
  boolean isIsolation(int cx, int cy, char[] map) {
    if(!isValid(cx, cy, map)){
      return false;
    }
    int count = 0;
    char target = map[pos(cx, cy)];
    for(int y=0; y<Y; y++) {
      count += (map[pos(cx, y)] == target)? 1: 0;
    }
    for(int x=cx+1; x<X; x++) {
      int c = 0;
      for(int y=0; y<Y; y++) {
        c += (map[pos(x, y)] == target)? 1: 0;
      }
      if(c == 0){
        break;
      } else {
        count += c;
      }
    }
    for(int x=cx-1; x>=0; x--) {
      int c = 0;
      for(int y=0; y<Y; y++) {
        c += (map[pos(x, y)] == target)? 1: 0;
      }
      if(c == 0){
        break;
      } else {
        count += c;
      }
    }
    return (count < 4);
  }

  /**
   * Visits all 48 cells in a random order, so repeated runs in fast mode can return different
   * first answers.
   */
  boolean randomFind(char[] map) {
    Stack<Integer> answer = new Stack<Integer>();
    class Point {
      int x;
      int y;
    }
    Point[] t = new Point[X*Y];
    for(int y=0; y<Y; y++){
      for(int x=0; x<X; x++) {
        Point e = new Point();
        e.x = x;
        e.y = y;
        t[y*X+x] = e;
      }
    }
    Random rand = new Random();
    // Five passes of swapping each slot with a random slot scramble the start order.
    for(int c=0; c<5; c++){ //magic number
      for(int p=0; p<t.length; p++){
        int dest = rand.nextInt(t.length);
        Point swap = t[dest];
        t[dest] = t[p];
        t[p] = swap;
      }
    }
    for(Point e: t) {
      boolean r = search(e.x, e.y, 1, map, answer);
      if(r && isFast()){
        return true;
      }
    }
    return true;
  }

  /**
   * Tries every cell as the first removal, bottom row first and left to right within a row.
   */
  boolean find(char[] map) {
    Stack<Integer> answer = new Stack<Integer>();
    for(int y=Y-1; y>=0; y--){
      for(int x=0; x<X; x++) {
        boolean r = search(x, y, 1, map, answer);
        if(r && isFast()){
          return true;
        }
      }
    }
    return true;
  }

  /**
   * Applies gravity to a copy; row 0 is the top, so scanning from the bottom row upward lets each
   * cell slide into space already settled below it.
   */
  char[] fall(char[] map) {
    char[] t = map.clone();
    for(int y=Y-1; y>=0; y--){
      for(int x=0; x<X; x++) {
        if(t[pos(x, y)] == BLANK) {
          continue;
        }
        try {
          // Moves the cell down one row at a time while the cell beneath is blank; reaching the
          // bottom makes pos throw, which ends the slide.
          for(int i=0; t[pos(x, y+i+1)] == BLANK; i++){
            t[pos(x, y+i+1)] = t[pos(x, y+i)];
            t[pos(x, y+i)] = BLANK;
          }
        } catch (IllegalArgumentException e) {
          continue;
        }
      }
    }
    return t;
  }

  /**
   * Blanks each 4-connected group of four or more equal characters on a copy; blanking happens
   * during the scan, so later cells of a removed group are already blank and skipped.
   */
  char[] melt(char[] map) {
    char[] t = map.clone();
    Set<Integer> meltPoints = new HashSet<Integer>();
    for(int y=0; y<Y; y++){
      for(int x=0; x<X; x++) {
        char target = t[pos(x, y)];
        if(target == BLANK) {
          continue;
        }
        meltPoints.clear();
        track(x, y, t, target, meltPoints);
        if(meltPoints.size() >= 4){
          for(Integer p: meltPoints){
            t[p] = BLANK;
          }
        }
      }
    }
    return t;
  }

  /**
   * Flood fill adding each reachable cell of the target character to meltPoints; the visited check
   * stops cycles, and isValid ends a branch at off-board or blank cells.
   */
  void track(int x, int y, char[] t, char target, Set<Integer> meltPoints) {
    if(!isValid(x, y, t)){
      return;
    }
    if(t[pos(x, y)] != target) {
      return;
    }
    if(meltPoints.contains(pos(x, y))){
      return;
    }
    meltPoints.add(pos(x, y));
    track(x+1, y, t, target, meltPoints);
    track(x-1, y, t, target, meltPoints);
    track(x, y+1, t, target, meltPoints);
    track(x, y-1, t, target, meltPoints);
  }

  char[] remove(int x, int y, char[] map) {
    char[] t = map.clone();
    t[pos(x, y)] = BLANK;
    return t;
  }

  /**
   * Copies the board with every removed cell replaced by '*' for display or output.
   */
  char[] mark(int[] answer, char[] map) {
    char[] t = map.clone();
    for(int i: answer) {
      t[i] = '*';
    }
    return t;
  }

  void showAnswer(char[] map) {
    System.out.println("Answer.");
    show(map);
  }

  /**
   * Prints the 48 characters as six rows of eight, showing blanks as spaces.
   */
  void show(char[] map) {
    int p = 0;
    for(int y=0; y<Y; y++) {
      for(int x=0; x<X; x++) {
        char c = map[p++];
        System.out.print((c != BLANK)? c: ' ');
      }
      System.out.println("");
    }
    System.out.println("--------");
  }

  void debug(char[] map, String comment) {
    System.out.println(comment);
    show(map);
  }

  /**
   * Depth-first search. Removes (x,y), tests for an all-clear, then tries each of the eight
   * surrounding cells as the next removal; the cell itself is now blank and is rejected. depth
   * counts removals up to maxDepth, and answer holds the removal path.
   */
  boolean search(int x, int y, int depth, char[] map, Stack<Integer> answer) {
    if(!isValid(x, y, map) || depth > maxDepth) {
      return false;
    }
    // One stack serves the whole recursion; this push and the pop at the end keep it equal to the
    // current path, and setAnswer copies it into the Answer.
    answer.push(pos(x, y));
    char[] t = remove(x, y, map);
    if(isAllClear(t)) {
      Answer ans = new Answer();
      ans.setAnswer(answer);
      // chainlinks was set by the isAllClear call just above for this board.
      ans.setChainlinks(chainlinks);
      answers.add(ans);
      if(isFast()) {
        answer.pop();
        return true;
      }
    }
    // Neighbours are tried on the board with only the removals applied, not the cascaded one, so
    // each level simulates the cascade afresh.
    for(int i=-1; i<=1; i++) {
      for(int j=-1; j<=1; j++) {
        boolean b = search(x+i, y+j, depth+1, t, answer);
        if(b && isFast()) {
          return true;
        }
      }
    }
    answer.pop();
    return false;
  }

  /**
   * True only for an on-board, non-blank cell; pos throws for off-board coordinates and that is
   * caught here.
   */
  boolean isValid(int x, int y, char[] map) {
    try {
      if(BLANK != map[pos(x, y)]) {
        return true;
      }
    } catch (IllegalArgumentException e) {
    }
    return false;
  }

  /**
   * Row-major index; e.g. (3,2) gives 2*8+3=19.
   */
  int pos(int x, int y) throws IllegalArgumentException {
    if((x < 0) || (x >= X) || (y < 0) || (y >= Y)) {
      throw new IllegalArgumentException();
    }
    return y*X+x;
  }

  /**
   * Alternates fall and melt on a copy until a pass leaves it unchanged; cl counts the passes that
   * changed the board, so an already stable board gives 0 and one that settles after a single
   * changing pass gives 1.
   */
  boolean isAllClear(char[] map) {
    char[] t = map.clone();
    int cl = -1;
    char[] check;
    do{
      cl++;
      check = t.clone();
      t = fall(t);
      t = melt(t);
    } while(!Arrays.equals(t, check));

    chainlinks = cl;
    boolean allclear = true;
    for(char c: t){
      allclear &= (c == BLANK);
    }
    return allclear;
  }

  public int getMaxDepth() {
    return maxDepth;
  }

  public void setMaxDepth(int maxDepth) {
    this.maxDepth = maxDepth;
  }

  public boolean isFast() {
    return fast;
  }

  public void setFast(boolean fast) {
    this.fast = fast;
  }

  /**
   * Returns the field itself, so callers see answers added by later searches.
   */
  public Set<Answer> getAnswers() {
    return answers;
  }

  public void setAnswers(Set<Answer> answers) {
    this.answers = answers;
  }

}
