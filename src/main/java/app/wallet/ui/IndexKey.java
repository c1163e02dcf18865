/*
 * Pairs a record index with a label; equality and hash depend on the index alone, so labels never
 * distinguish keys.
 */
package app.wallet.ui;

final class IndexKey {
  int index;
  String label;

  IndexKey(RecordList owner, int index, String label) {
    this.index = index;
    this.label = label;
  }

  public final int hashCode() {
    return 119 + index;
  }

  public final boolean equals(Object other) {
    if (other instanceof IndexKey &&
        ((IndexKey) other).index == index) {
      return true;
    }
    else {
      return false;
    }
  }
}
