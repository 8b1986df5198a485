package ca.lanvetor.csp.util.logging;

import java.util.Properties;

/**
 *  A utility class used to store and obtain properties as objects.
 */
public class AppletProperties extends Properties {

 /**
  * Values may be any object, but getProperty returns null for non-String values.
  */
 public void add(String name, Object obj) {
 this.put(name, obj);
 }

 public Object getObject(String prop) {
 return this.get(prop);
 }

}
