/*
 * Single-method contract that maps one string to another; each implementation decides the mapping.
 */
package app.wallet.ui;

interface StringTransform {
  public String transform(String s);
}
