/*
 * Base for typed views of a property-list dictionary; the constructor keeps the dictionary and
 * runs init. init calls the load hooks in a fixed order: strings, booleans, integers, dates,
 * arrays, then nested dictionaries. Each hook is empty here, leaving subclasses to read values
 * with the load helpers. The helpers look up a key and turn the plist value into a plain Java
 * value through unwrap. loadRealValue is not among the hooks init calls.
 */
package oracle.tools.maf.util.plist;

import com.dd.plist.Base64;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Date;

public abstract class AbstractPlistObject {
  protected final NSDictionary dict;

  /**
   * Because init runs from this constructor, subclass overrides run before the subclass's own
   * field initializers, which can then overwrite the values the hooks assigned.
   */
  public AbstractPlistObject(NSDictionary dict) {
    this.dict = dict;
    init();
  }

  protected void init() {
    loadStringValues();
    loadBooleanValues();
    loadIntegerValues();
    loadDateValues();
    loadArrays();
    loadNestedDicts();
  }
  
  protected void loadIntegerValues(){
    
  }
  
  protected void loadRealValue(){
    
  }
  
  
  
  protected void loadBooleanValues(){
    
  }

  protected void loadNestedDicts() {
    // do nothing by default
  }

  protected void loadArrays(){
    
  }
  
  protected void loadDateValues(){
    
  }
  protected void loadStringValues(){
    
  }


  /**
   * Returns null when the key is absent or holds something other than a dictionary.
   */
  protected static NSDictionary loadDict(NSDictionary dict, String key) {
    NSObject nsObject = dict.getHashMap().get(key);
    if (nsObject instanceof NSDictionary) {
      return (NSDictionary)nsObject;
    }
    return null;
  }

  /**
   * Returns null when the key is absent or not an array, and a new empty Object[] for an empty
   * array. Because unwrap builds an array typed by its elements, a non-empty result can be
   * narrower at runtime, such as a String[] when every element is a string.
   */
  protected Object[] loadArray(NSDictionary dict, String key) {
    NSObject nsObject = dict.getHashMap().get(key);
    if (nsObject instanceof NSArray) {
      NSObject[] array = ((NSArray)nsObject).getArray();
      // convert only if we do have at least elements
      return
      array.length>0 ? (Object[])unwrap(nsObject, false)
                     : new Object[0];
    }
    return null;
  }


  /**
   * Each typed loader casts the unwrapped value. An absent key gives null, and a key holding
   * another plist type throws ClassCastException, such as loadInteger on a string. Data values
   * come back as Base64 text, since decode is false.
   */
  protected static String loadString(NSDictionary dict, String key) {
    NSObject nsObject = dict.getHashMap().get(key);
    return (String)unwrap(nsObject, false);
  }

  protected static Date loadDate(NSDictionary dict, String key) {
    NSObject nsObject = dict.getHashMap().get(key);
    return (Date)unwrap(nsObject, false);
  }

  protected static Boolean loadBoolean(NSDictionary dict, String key) {
    NSObject nsObject = dict.getHashMap().get(key);
    return (Boolean)unwrap(nsObject, false);
  }
  
  protected static Integer loadInteger(NSDictionary dict, String key) {
    NSObject nsObject = dict.getHashMap().get(key);
    return (Integer)unwrap(nsObject, false);
  }
  
  protected static Double loadReal(NSDictionary dict, String key) {
    NSObject nsObject = dict.getHashMap().get(key);
    return (Double)unwrap(nsObject, false);
  }


  /**
   * Maps strings to String and numbers to Boolean, Integer or Double. Dates become Date, and data
   * becomes its Base64 text or, when decode is true, the decoded bytes as a String. Dictionaries,
   * null, and other types give null.
   */
  public static Object unwrap(NSObject nsObject, boolean decode) {
    if (nsObject instanceof NSString) {
      return ((NSString)nsObject).getContent();
    }
    if (nsObject instanceof NSNumber) {
      if (((NSNumber)nsObject).isBoolean()) {
        return ((NSNumber)nsObject).boolValue();
      }
      if (((NSNumber)nsObject).isInteger()) {
        return ((NSNumber)nsObject).intValue();
      }
      if (((NSNumber)nsObject).isReal()) {
        return ((NSNumber)nsObject).doubleValue();
      }
    }
    if (nsObject instanceof NSDate) {
      return ((NSDate)nsObject).getDate();
    }
    if (nsObject instanceof NSData) {
      String base64 = ((NSData)nsObject).getBase64EncodedData();
      if (decode) {
        try {
          // The bytes are turned into text with the platform default charset; a decoding
          // IOException yields null.
          return new String(Base64.decode(base64));
        } catch (IOException e) {
          return null;
        }
      } else {
        return base64;
      }
    }
    if (nsObject instanceof NSArray) {
      NSObject[] array = ((NSArray)nsObject).getArray();
      Class lastType = null;
      boolean allSameType = true;
      Object[] tempArray = new Object[array.length];
      for (int i=0 ; i<tempArray.length ; i++) {
        // Elements are unwrapped recursively with the same decode flag.
        Object unwrapped = unwrap(array[i], decode);
        // An element that unwraps to null, such as a dictionary, keeps the array an Object[].
        if (unwrapped == null || (lastType !=null && lastType !=unwrapped.getClass())) {
            allSameType = false;
        } else {
            lastType = unwrapped.getClass();
        }
        tempArray[i]=unwrapped;
      }
      // convert to array with the type of the elements
      if (allSameType && lastType != null) {
        Object[] typedArray = (Object[])Array.newInstance(lastType, tempArray.length); 
        System.arraycopy(tempArray, 0, typedArray, 0, tempArray.length);
        return typedArray;
      }  
      return tempArray;
      
    }
    return null;
  }

}
