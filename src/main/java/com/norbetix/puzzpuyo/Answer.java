package com.norbetix.puzzpuyo;

import java.util.Arrays;
import java.util.Stack;

public class Answer {
  int[] answer = null;
  int chainlinks = 0;

  /**
   * @return answer
   */
  public int[] getAnswer() {
    return answer;
  }

  /**
   * @param answer セットする answer
   */
  public void setAnswer(Stack<Integer> answer) {
    // Copies the stack bottom to top, so the cells are listed in removal order.
    this.answer = new int[answer.size()];
    int i = 0;
    for (int ans: answer){
      this.answer[i++] = ans;
    }
  }

  /**
   * @return chainlinks
   */
  public int getChainlinks() {
    return chainlinks;
  }

  /**
   * @param chainlinks セットする chainlinks
   */
  public void setChainlinks(int chainlinks) {
    this.chainlinks = chainlinks;
  }

  /**
   * Answers are equal when they remove the same cells, in whatever order.
   */
  @Override
  public boolean equals(Object o) {
    return (o instanceof Answer) && Arrays.equals(cells(), ((Answer) o).cells());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(cells());
  }

  private int[] cells() {
    int[] t = answer.clone();
    Arrays.sort(t);
    return t;
  }
}
