package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.Tokenizer;

/**
  A container for a single numerical value from a script.
  
  @see TypedStruct
  @see StructValue
*/
public final class NumValue extends AbstractValue 
  {
	public NumValue(String name, double v)
	{
		super(name);
		setValue(v);
	}
    /** Creates a new NumValue containing the given data. */
    public NumValue(String name, String data)
    {
      super(name, data);
    }

    /** Creates a new NumValue containing the given data. */
    public NumValue(String name, String data, ScriptContext parent)
    {
      super(name, data, parent);
    }

    public ScriptValue copy()
    {
    	return new NumValue(getName(), value);
    }

    public double asDouble()
    {
      return value;
    }

    public String getTypeName()
    {
      return "Num";
    }

    public int asInt()
    {
      // The cast truncates toward zero, e.g. 2.9 gives 2 and -2.9 gives -2; values beyond the int
      // range clamp to Integer.MAX_VALUE or MIN_VALUE.
      return (int) value;
    }

    public void parse(String data)
    {
      Tokenizer tok = tokenizeQuoted(data);

      if (!tok.hasMore())
      {
        DebugAssert.fail("Num " + getPath() + " expected value");
      }

      // Double.valueOf accepts forms such as "1e3" or "-0.5"; a non-numeric token throws
      // NumberFormatException out of the constructor.
      value = Double.valueOf(tok.nextToken()).doubleValue();
      if (tok.hasMore())
      {
        DebugAssert.fail("Num " + getPath() + " " +
                         value + " expected end of line, found " + tok.nextToken());
      }
    }

    public void setValue(double v)
    {
    	value = v;
    }
    
    // *** Private ***
    /** The double value this object holds. */
    private double value;
  }
