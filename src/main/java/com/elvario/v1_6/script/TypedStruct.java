package com.elvario.v1_6.script;

import com.elvario.v1_6.util.ObjectList;

/**
  A container for a tagged struct value from a script.
*/
public final class TypedStruct extends StructValue
  {
    /** Creates a new TypedStruct containing the given data. */
    public TypedStruct(String name, String data, String tag)
    {
      super(name, data);
      // The tag is set only after super() has parsed the data, so it is still null during parsing.
      this.tag = tag;
    }

    /** Creates a new TypedStruct with pre-parsed data. */
    public TypedStruct(String name, ObjectList list)
    {
      super(name,list);
    }
    
    public ScriptValue copy()
    {
    	StructValue base = (StructValue) super.copy();
    	// This reuses the element list of the deep copy made by StructValue.copy(); that temporary
    	// struct is then dropped.
    	TypedStruct obj = new TypedStruct(getName(), base.elements);
        obj.tag = tag;
        return obj;
    }
    
    // *** Private ***

    /** The tag given to this object at construction. */
    private String tag;
  }
