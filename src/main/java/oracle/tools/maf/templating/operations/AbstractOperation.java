/*
 * Base type for operations run as a Callable whose call may throw any Exception.
 */
package oracle.tools.maf.templating.operations;

import java.util.concurrent.Callable;

abstract public class AbstractOperation implements Callable<Object> {

  public abstract Object call() throws Exception;

}
