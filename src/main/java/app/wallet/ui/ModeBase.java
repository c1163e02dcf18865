/*
 * Abstract base whose public state field starts at 2 until a subclass changes it.
 */
package app.wallet.ui;

public abstract class ModeBase {

	public int state = 2;

}
