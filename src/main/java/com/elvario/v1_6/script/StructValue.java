package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.Tokenizer;

/**
  A container for an object described as a list of values from a script.

  @see TypedStruct
*/
public class StructValue extends AbstractValue  implements ScriptContext
  {
    /** Creates a new StructValue containing the given data. */
    public StructValue(String name, String data, ScriptContext parent)
    {
      super(name, data, parent);
    }

    /** Creates a new StructValue containing the given data. */
    public StructValue(String name, String data)
    {
      super(name, data);
    }

    /** Creates a new StructValue with pre-parsed data. */
    public StructValue(String name, ObjectList list)
    {
      // The list is kept as given, not copied, so later changes to it show up in this struct.
      super(name);
      elements = list;
    }


    /**
      Indicates whether the given key exists in this object

      @param key A string specifying the name of the element to retrieve.
      @return <code>true</code> if the key exists in this object, <code>false</code> otherwise.
    */
    public final boolean containsKey(String key)
    {
      return lookup(key) != null ? true : false;
    }

    /**
      Returns a copy of this object.
    */
    public ScriptValue copy()
    {
      // Each element supplies its own copy(), in the original order; the copied elements have no
      // parent set.
      ObjectList list = new ObjectList();
      for (ListNode node = elements.getHead(); node != null; node = node.getNext())
      {
        list.addNode(((ScriptValue) node.getValue()).copy());
      }
      // This always builds a plain StructValue; TypedStruct overrides copy() to keep its type and
      // tag.
      return new StructValue(getName(), list);
    }

    /** Returns the value of the given key as a boolean.  If the key is not found, def is returned. */
    public final boolean getBoolean(String key, boolean def)
    {
      // def is used only when the key is missing. A key of the wrong type is reported, and the
      // helper's false is returned, not def.
      ListNode node = lookup(key);
      if (node != null)
      {
        return readBoolean(node);
      }
      else
      {
        return def;
      }
    }

    /** Returns the value of the given key as a boolean.  If the key is not found, an error is reported. */
    public final boolean requireBoolean(String key)
    {
      ListNode node = lookupRequired(key);
      return readBoolean(node);
    }

    /** Returns the value of the given key as a double.  If the key is not found, def is returned. */
    public final double getDouble(String key, double def)
    {
      ListNode node = lookup(key);
      if (node != null)
      {
        return readDouble(node);
      }
      else
      {
        return def;
      }
    }

    /** Returns the value of the given key as a double.  If the key is not found, an error is reported. */
    public final double requireDouble(String key)
    {
      ListNode node = lookupRequired(key);
      return readDouble(node);
    }

    /**
     Attempts to find the given key and return the associated integer.
     @param key The name of an integer for which a value is requested.
     @param def The value to return if the key is not found.
     @return The requested int, or the default value if it is not found.
    */
    public final int getInt(String key, int def)
    {
      ListNode node = lookup(key);
      if (node != null)
      {
        return readInt(node);
      }
      else
      {
        return def;
      }
    }

    /** Returns the value of the given key as an int.  If the key is not found, an error is reported. */
    public final int requireInt(String key)
    {
      ListNode node = lookupRequired(key);
      return readInt(node);
    }

    /** Returns the value of the given key as a object.  If the key is not found, def is returned. */
    public final Object getValue(String key, Object def)
    {
      ListNode node = lookup(key);
      if (node != null)
      {
        return readValue(node);
      }
      else
      {
        return def;
      }
    }

    /** Returns the value of the given key as a Object.  If the key is not found, an error is reported. */
    public final Object requireValue(String key)
    {
      ListNode node = lookupRequired(key);
      return readValue(node);
    }
    
    /**
      Attempts to find a ScriptValue with the given key and return it.

      @param key A string which is the name of an ScriptValue for which a pointer is requested.
      @param defVal A default value to return if no object matching key is found.
      @return The ScriptValue matching key if one is found, defVal otherwise.
    */
    public final ScriptValue getElement(String key, ScriptValue defVal)
    {
      // Nothing is ever created here: a missing key returns defVal unchanged.
      ListNode node = lookup(key);
      if (node != null)
      {
        return (ScriptValue) node.getValue();
      }
      else
      { 
        return defVal;
      }
    }
    
    /** Returns the value of the given key as a ScriptValue.  If the key is not found, an error is reported. */
    public final ScriptValue requireElement(String key)
    {
      ListNode node = lookupRequired(key);
      return (ScriptValue) node.getValue();
    }

    /**
      Attempts to find the given key and return the associated value.

      @param key A string which is the name of an ScriptValue for which a value is requested.
      @param def A default string to return if no ScriptValue matching key is found.
      @return The requested String, or the default value if it is not found.
    */
    public final String getString(String key, String def)
    {
      ListNode node = lookup(key);
      if (node != null)
      {
        return readString(node);
      }
      else
      {
        return def;
      }
    }

    /** Returns the value of the given key as a String.  If the key is not found, an error is reported. */
    public final String requireString(String key)
    {
      ListNode node = lookupRequired(key);
      return readString(node);
    }

    /** Returns the value of the given key as a StructValue.  If the key is not found, def is returned. */
    public final StructValue getStruct(String key, StructValue def)
    {
      ListNode node = lookup(key);
      if (node != null)
      {
        return readStruct(node);
      }
      else
      {
        return def;
      }
    }

    /** Returns the value of the given key as a StructValue.  If the key is not found, an error is reported. */
    public final StructValue requireStruct(String key)
    {
      ListNode node = lookupRequired(key);
      return readStruct(node);
    }

    /** @see AbstractValue#getTypeName() */
    public final String getTypeName()
    {
      return "Struct";
    }

    /**
     * A struct's value is the struct itself, which is what readStruct casts.
     */
    public final Object getValue()
    {
      return this;
    }

    public final void parse(String data)
    {
      // elements can still be null because this runs from the superclass constructor. A second
      // call appends to the existing list rather than replacing it.
      if (elements == null)
      {
        elements = new ObjectList();
      }
      Tokenizer tok = new Tokenizer();
      tok.reset();
      tok.addQuotePair("/*", "*/", true);
      tok.addQuotePair("{", "}", false);
      tok.addDelimiter(";", false);
      tok.addDelimiter("=", false);
      tok.setInput(data);
      
      while (tok.hasMore())
      {
        String dataStr = tok.nextToken();
        Tokenizer local = tokenizeQuoted(dataStr);
        if (!local.hasMore())
        {
          // A token holding only blanks or commas stops the parse of all remaining data, not just
          // that statement.
          break;
        }
        String type = local.nextToken();
        String key = null;
        String valueStr = null;
        if ("/*".equals(type))
        {
          // a comment: collect its tokens up to the closing marker
          StringBuffer buildStr = new StringBuffer("");
          String token = tok.nextToken();
          while (token != null)
          {
            if ("*/".equals(token))
            {
              token = null;
            }
            else
            {
              buildStr.append(token);
              buildStr.append(" ");
              token = tok.nextToken();
            }
          }
          valueStr = buildStr.toString();
        }
        else
        {
          if (!local.hasMore())
          {
            DebugAssert.fail(getPath() + " expected name");
          }
          key = local.nextToken();
          // Each declaration needs a value token after "=", e.g. "Int y = 2".
          if (!tok.hasMore())
          {
            DebugAssert.fail(getPath() + " expected value for " + type + " " + key);
          }
          valueStr = tok.nextToken();
        }

        local = tokenizeLine(valueStr);
        // A value beginning with "&" is a reference. It is resolved now, while parsing, so the
        // target must appear earlier in the data.
        if (local.hasMore() &&
            (local.nextToken()).startsWith("&"))
        {
          // The declared type must equal the target's type, e.g. "Num a = &b" needs b to be a Num.
          // withName stores a copy, so later changes to b do not reach a.
          ScriptValue val = resolveReference(local, this, type);
          val = val.withName(key);
          val.setParent(this);
          elements.addNode(val);
        }
        else
        {
          if (type.equals("Struct"))
          {
            StructValue obj = new StructValue(key, new ObjectList());
            // Parent is linked, and the struct added, before its body is parsed, so error paths
            // and references inside it (e.g. "&s.y" within s) can reach it from the root.
            obj.setParent(this);
            elements.addNode(obj);
            obj.parse(valueStr);
          }
          else
          {
            // createValue returns null for a comment or an unknown type, and in either case
            // nothing is added.
            ScriptValue val = createValue(type, key, valueStr);
            if (val != null)
            {
              elements.addNode(val);
            }
          }
        }
      }
    }


    // *** Protected ***

    /**
      Prints an error message when an exception is caught.

      @param e A ScriptException to print an error message about.
    */
    protected final void reportError(ScriptException e)
    {
      DebugAssert.fail("Struct " + getPath() + ": " + e.toString());
    }

    /**
      Prints an error message when an exception is caught.

      @param name a String with the name of the ScriptValue whose cast produced the errror.
      @param type a String with the name of the type to which the cast was performed.
      @param cce A ClassCastException to print an error message about.
    */
    protected final void reportCastError(String name, String type, ClassCastException cce)
    {
      DebugAssert.fail("Struct " + getPath() + ": Can't convert " + name +
                       " to type " + type + ".  " + cce.toString());
    }

    /**
     Creates and parses a ScriptValue object of the given type.

     @param type A String which is the type of the object to create.
     @param name A String which is the name of the object element to parse.
     @param data A String containing the data to parse.
     @return The newly created ScriptValue
    */
    protected final ScriptValue createValue(String type, String name, String data)
    {
      // Type names are case-sensitive. "Struct" is built by parse() and would be reported as
      // unknown here, and TypedStruct is never produced by parsing.
      ScriptValue val = null;

      if (type.equals("Num"))
      {
        val = new NumValue(name, data, this);
      }
      else if (type.equals("Num[]"))
      {
        val = new NumArrayValue(name, data, this);
      }
      else if (type.equals("String"))
      {
        val = new StringValue(name, data, this);
      }
      else if (type.equals("String[]"))
      {
        val = new StringArrayValue(name, data, this);
      }
      else if (type.equals("Boolean"))
      {
        val = new BooleanValue(name, data, this);
      }   
      else if (type.equals("Int"))
      {
        val = new IntValue(name, data, this);
      }
      else if (type.equals("Int[]"))
      {
        val = new IntArrayValue(name, data, this);
      }
      else if (type.equals("Event"))
      {
    	  val = new EventValue(name,data,this);
      }
      else if (!type.equals("/*"))
      {
        DebugAssert.fail("Struct " + getPath() + ": Unknown Type '" +
                         type + "' for object " + name);
      }
      return val;
    }


    // *** Private ***

    /** Returns a primitive boolean read from the given node. */
    private final boolean readBoolean(ListNode node)
    {
      // This zero value is what callers get when the conversion fails and the report does not stop
      // execution; the other read helpers do the same.
      boolean val = false;
      try
      {
        val = ((ScriptValue) node.getValue()).asBoolean();
      }
      catch (ScriptException se)
      {
        reportError(se);
      }
      return val;
    }

    /** Returns a primitive double read from the given node. */
    private final double readDouble(ListNode node)
    {
      double val = 0d;

      try
      {
        val = ((ScriptValue) node.getValue()).asDouble();
      }
      catch (ScriptException e)
      {
        reportError(e);
      }
      return val;
    }

    /** Returns a primitive int read from the given node. */
    private final int readInt(ListNode node)
    {
      int val = 0;
      try
      {
        val = ((ScriptValue) node.getValue()).asInt();
      }
      catch (ScriptException se)
      {
        reportError(se);
      }
      return val;
    }

    /** Returns an object storing a primitive data type read from the given node. */
    private final Object readValue(ListNode node)
    {
      Object obj = null;
      try
      {
        obj = ((ScriptValue) node.getValue()).getValue();
      }
      catch (ScriptException se)
      {
        reportError(se);
      }
      return obj;
    }

    /** Returns a String read from the given node. */
    private final String readString(ListNode node)
    {
      String str = null;
      try
      {
        str = ((ScriptValue) node.getValue()).asString();
      }
      catch (ScriptException se)
      {
        reportError(se);
      }
      return str;
    }

    /** Returns a StructValue read from the given node. */
    private final StructValue readStruct(ListNode node)
    {
      StructValue value = null;
      ScriptValue val = (ScriptValue) node.getValue();
      try
      {
        // A value whose getValue() is not a StructValue, such as String[], is reported as a cast
        // error. Types whose getValue() throws, such as Int, are reported as unsupported.
        value = (StructValue) val.getValue();
      }
      catch (ScriptException se)
      {
        reportError(se);
      }
      catch (ClassCastException cce)
      {
        reportCastError(val.getName(), "Struct", cce);
      }
      return value;
    }


    /**
      Attempts to find the ScriptValue associated with the given key.

      @param key A string which is the search term.
      @return A node pointing to the object if the requested ScriptValue is found, null otherwise.
    */
    private final ListNode lookup(String key)
    {
      return elements.findNode(key);
    }

    /**
      Attempts to find the ScriptValue associated with the given key.

      @param key A string which is the search term.
      @return A node pointing to the object if the requested ScriptValue is found, otherwise
              if none is found an error is reported and null is returned.
    */
    private final ListNode lookupRequired(String key)
    {
      ListNode node = elements.findNode(key);
      if (node == null)
      {
        DebugAssert.fail("Element " + key + " not found in Struct " + getPath());
      }
      return node;
    }


    /** List holding data for this struct type */
    protected ObjectList elements;
  }
