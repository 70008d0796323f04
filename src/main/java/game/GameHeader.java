/*
 * Holds the seven text fields of a game header, fills them with defaults and formats them as a
 * one-line summary; clear sets every field to empty except date, which becomes today's formatted
 * date, and result, which becomes "*".
 */
package game;

import shared.Util_;

public class GameHeader
{

  public String         event= null;
  public String         site = null;          // site (location of event)
  public String         date = null;
  public String         round= null;
  public String         white= null;
  public String         black= null;
  public String         result= null;


  public GameHeader() {
    clear();
  }


  /**
   * A null date is replaced with today's formatted date; every other argument, including null, is
   * stored as given.
   */
  public GameHeader(String event, String site, String _date, String round, String white, String black, String result) {
    this.event  = event;
    this.site   = site;
    if (_date == null) _date = Util_.todayFormatted();
    this.date   = _date;
    this.round  = round;
    this.white  = white;
    this.black  = black;
    this.result = result;
  }


  public final void clear() {
    event   = "";
    date    = Util_.todayFormatted();
    site    = "";
    round   = "";
    white   = "";
    black   = "";
    result  = "*";
  }

  @Override
  public String toString() {
    String w, b, res;
    // An empty or "?" name is shown as "N.N.", so a header fresh from clear prints "N.N. - N.N."
    // followed by the formatted result and the empty event.
    w = white.equals("") || white.equals("?") ? "N.N." : white;
    b = black.equals("") || black.equals("?") ? "N.N." : black;
    res = w + " - " + b + "   " + Util_.draughtsResult(result) + "   " + event + "";
    return res;
  }

  @Override
  public GameHeader clone() {
    // new GameHeader() runs clear first, but every field is then overwritten, so none of the
    // defaults survive in the clone.
    GameHeader clone = new GameHeader();
    clone.event = this.event;
    clone.site = this.site;
    clone.date = this.date;
    clone.round = this.round;
    clone.white = this.white;
    clone.black = this.black;
    clone.result = this.result;
    return clone;
  }


  /**
   * Copies field references; since Java strings are immutable, later reassignment of either
   * header's fields does not affect the other.
   */
  public void copyOf(GameHeader _from) {
    this.event  = _from.event;
    this.site   = _from.site;
    this.date   = _from.date;
    this.round  = _from.round;
    this.white  = _from.white;
    this.black  = _from.black;
    this.result = _from.result;
  }
}
