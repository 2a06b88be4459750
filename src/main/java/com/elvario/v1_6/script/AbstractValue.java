package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.Tokenizer;

/**
  A container for a single value from a script.

  @see TypedStruct
  @see StructValue
*/
public abstract class AbstractValue implements ScriptValue
  {
    /** Creates a new AbstractValue containing the given data. */
    public AbstractValue(String name, String data)
    {
      this.name = name;
      // parse() runs inside this constructor, before the subclass fields are initialised, so a
      // field initialiser in a subclass would overwrite what parse() stored.
      parse(data);
    }

    /** Creates a new AbstractValue containing the given data. */
    public AbstractValue(String name, String data, ScriptContext parent)
    {
      // The parent is set before parse() so that getPath() in error messages and "&" references
      // can walk up to the root.
      setParent(parent);
      this.name = name;
      parse(data);
    }

	/**
	 * parse() is skipped, so a subclass using this constructor must set its value itself.
	 */
	protected AbstractValue(String name)
    {
    	this.name = name;
    }
    /** Returns the boolean value of this object. */
    public boolean asBoolean() throws ScriptException
    {
      throw new ScriptException(this, "boolean");
    }

    /** Returns a copy of this object that has the name given by newName. */
    public final ScriptValue withName(String newName)
    {
      // The copy is renamed and this object stays unchanged. None of the copy() methods in this
      // package set a parent, so callers such as StructValue.parse set it afterwards.
      ScriptValue copy = copy();
      ((AbstractValue) copy).name = newName;
      return copy;
    }

    /** Returns the double precision floating point value of this object. */
    public double asDouble() throws ScriptException
    {
      throw new ScriptException(this, "double");
    }

    /** Checks for equality based on name*/
	public final boolean equals(Object o)
	{
		// A String matches when it equals this value's name, while another value matches only if
		// it is this same instance. Two distinct values with the same name are therefore not
		// equal.
		if (o == null) {return false;}
		else if (o instanceof String)
		{
			return ((String) o).equals(name);
		}
		else if (this == o) {return true;}
		else {return false;}
	}

    /**
      Creates a new Tokenizer which splits data on whitespace and keeps the
      reference marker "&" as a token of its own.

      @param data A string containing data and values
      @return A Tokenizer which tokenizes data
    */
    public final Tokenizer tokenizeLine(String data)
    {
      Tokenizer tok = new Tokenizer();
      tok.reset();
      tok.addDelimiter("\r", false);
      tok.addDelimiter("\t", false);
      tok.addDelimiter(" ", false);
      // "&" comes back as a token of its own, e.g. "&a.b" gives "&" and then "a.b";
      // resolveReference then reads "a.b".
      tok.addDelimiter("&", true);
      tok.setInput(data);
      return tok;
    }
	
    /** Returns the name of this object as a string. */
    public final String getName()
    {
      return name;
    }

    /**
     Parses the given string and uses the result to initialize this object.
     @param data A string containing data for an object of the current type
    */
    public abstract void parse(String data);

    /** Sets the parent of this object to the container indicated by the parent parameter. */
    public final void setParent(ScriptContext parent)
    {
      this.parent = parent;
    }

    /** Returns the String value of this object. */
    public String asString() throws ScriptException
    {
      throw new ScriptException(this, "String");
    }

    /**
      Returns the int value of this object.
    */
    public int asInt() throws ScriptException
    {
      throw new ScriptException(this, "int");
    }

    public Object getValue() throws ScriptException
    {
    	throw new ScriptException(this, "Object");
    }
    
    /**
     Returns the container which is the parent of this object.
     @return The parent container if there is one; otherwise <code>null</code>.
    */
    public final ScriptContext getParent()
    {
      return parent;
    }

    public abstract ScriptValue copy();
    
    /** Returns the type name of this object as a string.  For example, "Num" or "String[]" */
    public abstract String getTypeName();

    /**
      Returns the path name of this object.

      The path is a dot-separated string of the names of the containers holding this
      object, followed by its own name.  Container names ending in ".ini" are wrapped
      in brackets.
     */
    final public String getPath()
    {
      // For example, value x in struct s inside a container named game.ini gives "[game.ini].s.x".
      StringBuffer path = new StringBuffer(getName());
      ScriptContext  parent = getParent();
      while (parent != null)
      {
        path.insert(0, ".");
        String name = parent.getName();
        if (name.endsWith(".ini"))
        {
          name = "[" + name + "]";
        }
        path.insert(0, name);
        parent = parent.getParent();
      }
      return path.toString();
    }


    // *** Protected ***

    /**
      Resolves a reference that is the next element in tok.

      This function finds a variable by its name specification that begins with &.  If a
      variable matching the given name is found and is the correct type a pointer to the
      object is returned, otherwise an error is reported and null is returned.  The current
      object's path, parent container and the desired type name of the object
      are used to verify the object in the reference.

      @param tok     The string which holds the tokenizer input at the point where a reference is expected.
      @param parent  The container from whose root the reference is looked up.
      @param typeName A string containing the type of the value to be found.
      @return        A ScriptValue reference named by tok if it is found; otherwise null
                      if an error occurred.
    */
    protected final ScriptValue resolveReference(Tokenizer tok, ScriptContext parent, String typeName)
    {
      // tok must be positioned just after the "&" token.
      if (!tok.hasMore())
      {
        DebugAssert.fail(getPath() + " expected value after " + "&");
      }
      String ref = tok.nextToken();

      Tokenizer refTok = new Tokenizer();
      refTok.reset();
      refTok.addDelimiter(".", false);
      refTok.setInput(ref);
      if (!refTok.hasMore())
      {
        DebugAssert.fail("Struct " + getPath() + " " +
                         "&" + " expected value");
      }
      StringBuffer pathStr = new StringBuffer("");
      String refName = refTok.nextToken();
      // References are always absolute: lookup starts at the root container, whatever parent was
      // passed in.
      while (parent.getParent() != null)
      {
        parent = parent.getParent();
      }
      ScriptValue value = null;
      while (refName != null)
      {
        pathStr.append(refName);
        // With a null default, a missing name comes back as null; nothing is created.
        value = parent.getElement(refName, null);
        if (value == null)
        {
          DebugAssert.fail("Struct " + getPath() + " couldn't find object " +
              "&" + pathStr.toString() +
              " in parent " + parent.getName());
          return null;
        }
        if (refTok.hasMore())
        {
          // Only a container can hold a further segment, e.g. "&a.b" needs a to be a
          // ScriptContext.
          if (!(value instanceof ScriptContext))
          {
            DebugAssert.fail("Struct " + getPath() + " " +
                "&" + pathStr.toString() +
                " cannot contain " + refTok.nextToken());
            return null;
          }
          parent = (ScriptContext) value;
          refName = refTok.nextToken();
          pathStr.append(".");
        }
        else
        {
          refName = null;
        }
      }
      // Type names must match exactly, so an Int target is rejected where a Num is asked for.
      if (!value.getTypeName().equals(typeName))
      {
        DebugAssert.fail("Struct " + getPath() + " " +
            "&" + pathStr.toString() +
            ": expected type " + typeName + ", found " + value.getTypeName());
        return null;
      }
      return value;
    }

    /**
      Creates a new Tokenizer which parses and returns Strings containing
      data that delimited by spaces, and multiple entries wrapped in quotes.

      @param data A string containing data and values
      @return A Tokenizer which tokenizes data
    */
    protected final Tokenizer tokenizeQuoted(String data)
    {
      Tokenizer tok = new Tokenizer();
      // Unlike tokenizeLine, this also splits on commas, and text in double quotes stays one token
      // even with spaces. "&" is not split off here.
      tok.addQuotePair("\"", "\"", false);
      tok.addDelimiter("\r", false);
      tok.addDelimiter("\t", false);
      tok.addDelimiter(" ", false);
      tok.addDelimiter(",", false);
      tok.setInput(data);
      return tok;
    }


    /** A pointer to the container which holds this object. */
    private ScriptContext parent = null;

    /** The name of this object. */
    private String name;
  }
