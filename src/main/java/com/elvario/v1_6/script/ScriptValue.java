package com.elvario.v1_6.script;

/**
  A container for a single value from a script.
  
  @see TypedStruct
  @see StructValue
*/
public interface ScriptValue 
  {
	/**
	 * StructValue copies each of its elements in turn, so a copied struct shares no element
	 * objects with the original.
	 */
	ScriptValue copy();
    /** Returns a copy of this object that has the name given by newName. */
    ScriptValue withName(String newName);

    /** Returns the boolean value of this object. */
    boolean asBoolean() throws ScriptException;

    /** Returns the double precision floating point value of this object. */
    double asDouble() throws ScriptException;

	/** Checks for equality based on name*/
	boolean equals(Object o);
	/**
	 * Dot-separated container names followed by this value's name; every parse error message
	 * includes it.
	 */
	String getPath();
    /** Returns the type name of this object as a string.  For example, "Num" or "String[]" */
    String getTypeName();

    /** Returns the name of this object as a string. */
    String getName();

    /** Returns the int value of this object. */
    int asInt() throws ScriptException;

    /** Returns the value of this object as an Object. */
    Object getValue() throws ScriptException;

    /**
     Parses the given string and uses the result to initialize this object.
     @param text A string containing data for an object of the current type
    */
    void parse(String text);

    /** Sets the parent of this object to the container indicated by the parent parameter. */
    void setParent(ScriptContext parent);


    /** Returns the String value of this object. */
    String asString() throws ScriptException;
  }
