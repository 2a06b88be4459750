package com.elvario.v1_6.engine.java;

/**
 * <p><b>Pure RND framework for generic Java specific resources</b></p>
 *
 * <p>Checks of the running Java environment.</p>
 *
 */
public abstract class JavaEnvironment 
{

  /**
   * @return true on a Sun VM or on Java version 1.2 or newer
   */
  public static final boolean isSunOrNewerJvm()
  {
    String vendor = java.lang.System.getProperty("java.vendor","unknown");
    // any vendor containing "sun" in any case counts.
    if(vendor.toUpperCase().indexOf("SUN") >= 0)
      return true;
    String version = java.lang.System.getProperty("java.version","1.0");
    // this is a string comparison, so "1.1.8" is below "1.2" and "1.4.2" is not; a missing
    // property defaults to "1.0" and yields false.
    if(version.compareTo("1.2") >= 0)
      return true;
    return false;
  } // end isSunOrNewerJvm
  
} // end JavaEnvironment

/* -- EOF -- */
