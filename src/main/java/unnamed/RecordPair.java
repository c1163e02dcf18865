package unnamed;

/**
 * One record read from a backup table: its ID and its text.
 */
public final class RecordPair {
	public Integer id;
	public String text;
}
