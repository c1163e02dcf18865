package app.wallet.ui;

final class IndexKey {
  int index;
  String label;

  IndexKey(RecordList keyRing, int index0, String label) {
    index = index0;
    this.label = label;
  }

  /**
   * Hash and equality use only index, so two keys differing only in label are equal.
   */
  public final int hashCode() {
    return 119 + index;
  }

  public final boolean equals(Object object1) {
    if (object1 instanceof IndexKey &&
        ((IndexKey) object1).index == index) {
      return true;
    }
    else {
      return false;
    }
  }
}
