/*
 * Holds one thing an agent said: the words, the cell as a Point, a timestamp and the speaker; only
 * the timestamp can change afterwards.
 */
package bralaRio;

import java.awt.Point;

/**
 * Words an agent said, kept for the agents that hear them.
 */
class AgentsWords {
  private String words;
  private Point rowColumn;
  private long timeStamp;
  private ActiveAgent speaker;

  AgentsWords(String words, Point rowColumn, long timeStamp, ActiveAgent speaker) {
    this.words = words;
    this.rowColumn = rowColumn;
    this.timeStamp = timeStamp;
    this.speaker = speaker;
  }

  String getWords() { return words; }

  /**
   * Returns the Point passed in, not a copy.
   */
  Point getPoint() { return rowColumn; }

  long getTimeStamp() { return timeStamp; }

  void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

  ActiveAgent getSpeaker() { return speaker; }
}
