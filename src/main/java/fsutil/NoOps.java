/*
 * Offers noOp, a static method whose empty body returns immediately.
 */
package fsutil;

public abstract class NoOps {

  public static void noOp() {}
}
