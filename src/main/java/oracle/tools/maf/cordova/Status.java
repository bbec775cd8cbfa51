/*
 * Holds a severity, message, code, exception and element id, and can nest child statuses. Adding a
 * child raises the parent's severity to the child's when it is higher, so a tree reports its worst
 * severity. merge folds another status into this one.
 */
package oracle.tools.maf.cordova;

import java.util.ArrayList;
import java.util.List;

/**
 * Minimal status with a severity, message, exception and child statuses
 */
public class Status{

  /**
   * Severities are ordered numerically, and that order is what the parent-raising comparison in
   * addChildStatus relies on.
   */
  public static final int OK = 0;
  public static final int INFO = 1;
  public static final int WARNING = 2;
  public static final int ERROR = 4;
  
  private List<Status> children = new ArrayList<Status>();
  private String message;
  private int severity = OK;
  private transient Throwable exception;
  private String elementId;
  private int code;

  /**
   * Constructor for Status
   */
  public Status(){
  }
  
  

  /**
   * Constructor for Status
   * 
   * @param severity
   * @param message
   * @param t
   */
  public Status (int severity, String message, Throwable t){
    this.severity = severity;
    this.message = message;
    this.exception = t;
    // Only this constructor sets code to 200; the no-argument constructor leaves it at 0.
    this.code = 200;
  }


  public Status[] getChildren() {
    return children.toArray(new Status[0]);
  }

  public void addChildStatus(Status child){
    children.add(child);
    
    // Severity only ever rises here. Example: an OK parent given a WARNING child becomes 2, and a
    // later INFO child leaves it at 2.
    if (child.getSeverity() > severity)
      severity = child.getSeverity();
  }

  
  
  public String getMessage(){
    return this.message;
  }
  
  

  public void setMessage(String m){
    this.message = m;
  }

  

  public int getSeverity (){
    return this.severity;
  }
  
  

  public void setSeverity (int severity){
    this.severity = severity;
  }
  

  public int getCode() {
    return code;
  }
  
  

  public void setCode(int code) {
    this.code = code;
  }
  
  

  public boolean isMultiStatus(){
    return (this.children.size()> 0);
  }

  /**
   * Returns whether this status indicates everything is OK.
   * 
   * @return <code>true</code> if this status has severity
   *    <code>OK</code>, otherwise <code>false</code>
   */
  public boolean isOK() {
      return getSeverity() == OK;
  }
  
  

  public Throwable getException() {
    return exception;
  }
  
  

  public void setException(Throwable exception) {
    this.exception = exception;
  }
  
  

  public String getElementId() {
    return elementId;
  }
  
  

  public void setElementId(String elementId) {
    this.elementId = elementId;
  }
  
  /**
   * A multi-status only contributes its children, so its own message is not carried over. Returns
   * this so calls can be chained.
   */
  public Status merge(Status other){
    if (!other.isMultiStatus()){
      this.addChildStatus(other);
    } else {
      for (Status child : other.getChildren())
        this.addChildStatus(child);
    }
    return this;
  }

}
