package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.ObjectArrayList;
import com.elvario.v1_6.util.Tokenizer;

/**
  A container for a double array value type from a script.
*/
public final class NumArrayValue extends AbstractValue
  {
    /**
      Creates a new NumArrayValue by parsing the given data.
    */
    public NumArrayValue(String name, String data)
    {
      super(name, data);
    }

    /** Creates a new NumArrayValue containing the given data. */
    public NumArrayValue(String name, double[] data)
    {
      super(name);
      // The array is kept as given, not copied.
      values = data;
    }

    /** Creates a new NumArrayValue containing the given data. */
    public NumArrayValue(String name, String data, ScriptContext parent)
    {
      super(name, data, parent);
    }

    public ScriptValue copy()
    {
    	// The array is cloned, so the copy and the original can change independently.
    	double[] newVals = new double[values.length];
        System.arraycopy(values, 0, newVals, 0, values.length);
        return new NumArrayValue(getName(), newVals);
    }
    
    public String getTypeName()
    {
      return "Num[]";
    }

    public Object getValue()
    {
      return values;
    }

    public void parse(String data)
    {
      Tokenizer tok = tokenizeQuoted(data);
      if (!tok.hasMore())
      {
        DebugAssert.fail("Num[] " + getPath() + " expected value");
      }
      ObjectArrayList list = new ObjectArrayList(10);

      while (tok.hasMore())
      {
        list.add(tok.nextToken());
      }

      values = new double[list.size()];
      for (int index = 0; index < values.length; index++)
      {
        String val = (String) list.get(index);
        tok = tokenizeLine(val);
        // An entry beginning with "&" is a reference. Resolving it needs getParent(), so only the
        // three-argument constructor can parse one.
        if (tok.hasMore() && ((tok.nextToken()).startsWith("&")))
        {
          // The target must be a Num; an Int target fails the type-name check.
          values[index] = ((NumValue) resolveReference(tok, getParent(), "Num")).asDouble();
        }
        else
        {
          // Plain entries go through Double.valueOf, so a non-numeric entry throws
          // NumberFormatException out of parse().
          values[index] = Double.valueOf(val).doubleValue();
        }
      }
    }

    // *** Private ***
    /** The double array. */
    private double[] values;
  }
