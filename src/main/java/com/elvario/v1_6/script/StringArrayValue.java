package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.ObjectArrayList;
import com.elvario.v1_6.util.Tokenizer;

/**
  A container for a String array value type from a script.
*/
public final class StringArrayValue extends AbstractValue
  {
    /** Creates a new StringArrayValue containing the given data. */
    public StringArrayValue(String name, String data)
    {
      super(name, data);
    }

    /** Creates a new StringArrayValue from a String array already held in memory. */
    public StringArrayValue(String name, String[] data)
    {
      super(name);
      // The array is kept as given, not copied.
      values = data;
    }

    /** Creates a new StringArrayValue containing the given data. */
    public StringArrayValue(String name, String data, ScriptContext parent)
    {
      super(name, data, parent);
    }

    public ScriptValue copy()
    {
    	// The array is cloned so the copy and the original can change independently; the String
    	// objects are shared, since they are immutable.
    	String[] newVals = new String[values.length];
        System.arraycopy(values, 0, newVals, 0, values.length);
        return new StringArrayValue(getName(), newVals);
    }
    
    public String getTypeName()
    {
      return "String[]";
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
        DebugAssert.fail("String[] " + getPath() +
                         " expected value: " + data);
      }
      ObjectArrayList list = new ObjectArrayList(10);

      // Spaces and commas split entries, and a quoted entry keeps its spaces, e.g. "a b", c gives
      // two entries.
      while (tok.hasMore())
      {
        list.add(tok.nextToken());
      }

      values = new String[list.size()];
      for (int index = 0; index < values.length; index++)
      {
        String entry = (String) list.get(index);
        // Each entry is re-read so that a leading "&" splits off. Resolving a reference needs
        // getParent(), so only the three-argument constructor can parse one.
        tok = tokenizeLine(entry);
        if (tok.hasMore() && ((tok.nextToken()).startsWith("&")))
        {
          // The target must have type "String"; the entry is replaced by its text, found from the
          // root.
          values[index] = ((StringValue) resolveReference(tok, getParent(), "String")).asString();
        }
        else
        {
          values[index] = entry;
        }
      }
    }

    // *** Private ***

    /** The StringArray value. */
    private String[] values;
  }
