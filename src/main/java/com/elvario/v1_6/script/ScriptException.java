package com.elvario.v1_6.script;

/**
  An exception raised when a ScriptValue is cast to a type which it doesn't support.

  @see ScriptValue
  @see NumValue
  @see NumArrayValue
  @see StringValue
  @see StringArrayValue
  @see IntValue
  @see IntArrayValue
  @see StructValue
*/
public final class ScriptException extends Exception
  {
    public ScriptException(ScriptValue val, String type)
    {
      // The message names the requested type and the value's path, e.g. "int not supported by
      // game.s.x".
      super(type + " not supported by " + val.getPath());
    }
  }
