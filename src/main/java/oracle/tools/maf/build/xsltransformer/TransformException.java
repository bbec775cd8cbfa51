package oracle.tools.maf.build.xsltransformer;

/**
 * Thrown when an XSL transformation fails; the cause is the original failure.
 */
public class TransformException extends Exception {

  private static final long serialVersionUID = 1L;

  public TransformException(Throwable cause) {
    super(cause);
  }
}
