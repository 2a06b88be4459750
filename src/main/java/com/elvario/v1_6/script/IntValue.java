package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.Tokenizer;

/**
  A container for an integer value from a script.
  
  @see TypedStruct
  @see StructValue
*/
public final class IntValue extends AbstractValue 
  {
    /** Creates a new IntValue containing the given data. */
    public IntValue(String name, String data)
    {
      super(name, data);
    }

	/**
	 * Sets the value directly without calling parse(), and no parent is set.
	 */
	public IntValue(String name, int v)
    {
    	super(name);
        setValue(v);
    }
	
    /** Creates a new IntValue containing the given data. */
    public IntValue(String name, String data, ScriptContext parent)
    {
      super(name, data, parent);
    }

    public ScriptValue copy()
    {
    	// The copy has no parent; set one if the copy goes into a container.
    	return new IntValue(getName(), value);
    }

    public double asDouble()
    {
      return value;
    }

    public String getTypeName()
    {
      return "Int";
    }

    public int asInt()
    {
      return value;
    }

    public void parse(String data)
    {
      Tokenizer tok = tokenizeQuoted(data);

      if (!tok.hasMore())
      {
        DebugAssert.fail("Int " + getPath() + " expected value");
      }

      String valStr = tok.nextToken();
      try
      {
        // Integer.decode also reads hex and octal forms, e.g. "0x10" gives 16 and "010" gives 8.
        value = Integer.decode(valStr).intValue();
      }
      catch (NumberFormatException nf)
      {
        DebugAssert.fail("Int " + getPath() + " value '" + valStr + "' cannot be converted to type int");
      }

      // Commas split tokens as well as spaces, so "1, 2" reports the 2 as extra.
      if (tok.hasMore())
      {
        DebugAssert.fail("Int " + getPath() + " " + value + " expected end of line, found " + tok.nextToken());
      }
    }

    public void setValue(int v)
    {
    	this.value = v;
    }
    // *** Private ***

    /** The integer value. */
    private int value;
  }
