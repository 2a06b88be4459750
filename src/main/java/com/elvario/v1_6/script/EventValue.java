/*
 * Holds a DataEvent built from script text that has exactly one integer within short range. A
 * string constructor parses that text. The DataEvent constructor stores an event directly without
 * parsing. copy() and getValue() both hand out that same event object.
 */
package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.event.DataEvent;
import com.elvario.v1_6.util.Tokenizer;

public final class EventValue extends AbstractValue
{
	public EventValue(String name, String val)
	{
		super(name,val);
	}
	
	public EventValue(String name, DataEvent val)
	{
		super(name);
		event = val;
	}
	
	public EventValue(String name, String val, ScriptContext parent)
	{
		super(name,val,parent);
	}
	public ScriptValue copy()
	{
		// Passes the same DataEvent reference, so the copy and the original share one event.
		return new EventValue(getName(),this.event);
	}
	
	public String getTypeName()
	{
		return "Event";
	}
	
	public Object getValue()
	{
		return event;
	}
	
	public void parse(String data)
	{
		  Tokenizer tok = tokenizeQuoted(data);

	      if (!tok.hasMore())
	      {
	        DebugAssert.fail("Event " + getPath() + " expected value");
	      }
	      
	      // Integer.decode accepts decimal, hex and octal forms, so "0x10" gives 16. Text that is
	      // not a number throws NumberFormatException from here.
	      int val = Integer.decode(tok.nextToken()).intValue();

	      // The value must lie between -32768 and 32767. For example, 40000 is reported here.
	      if (val > Short.MAX_VALUE || val < Short.MIN_VALUE)
	      {
	    	  DebugAssert.fail("Event " + getPath() + " value must be >= " + Short.MIN_VALUE +
	    			  " and <= " + Short.MAX_VALUE +
	    			  ": " + val);
	      }
	      
	      event = new DataEvent((short)val);
	      // Commas and whitespace separate tokens, so input such as "5 6" or "5,6" reports the
	      // extra 6.
	      if (tok.hasMore())
	      {
	        DebugAssert.fail("Event " + getPath() + " " + event +
	                         " expected end of line, found " + tok.nextToken());
	      }
	}

	private DataEvent event;
}
