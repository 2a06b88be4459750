package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.Tokenizer;

/**
 * <p>
 * A string field in a <code>ScriptStruct</code>.
 * </p>
 */
public final class StringValue 
extends AbstractValue {
    /**
     * A string value.
     */
    private String value;

    /**
     * <p>
     * Construct a string field.
     * </p>
     * 
     * @param name field key
     * @param line script data
     */
    public StringValue(final String name, final String line) {
        super(name, line);
    }

    /**
     * <p>
     * Construct a string field.
     * </p>
     * 
     * @param name field key
     * @param raw field value
     * @param doNotCloneValue unused, tells this constructor apart from the parsing one
     */
    private StringValue(final String name,
                        final String raw,
                        final boolean doNotCloneValue) {
        // The boolean argument only selects this overload. Without it the signature would match
        // the public (name, line) constructor, which parses its second argument instead of storing
        // it.
        super(name);
        setValue(raw);
    }

    /**
     * <p>
     * Construct a string field.
     * </p>
     * 
     * @param name field key
     * @param line script data
     * @param ancestorNode a parent script
     */
    public StringValue(final String name,
                       final String line,
                       final ScriptContext ancestorNode) {
        super(name, line, ancestorNode);
    }

    /**
     * <p>
     * Copy the field name and value.
     * </p>
     * 
     * @return a new copy of this string
     */
    public final ScriptValue copy() {
        // Strings are immutable, so the copy can share the same reference.
        return new StringValue(getName(), value, true);
    }

    /**
     * <p>
     * Get the underlying type name.
     * </p>
     * 
     * @return "String"
     */
    public final String getTypeName() {
        return "String";
    }

    /**
     * <p>
     * Extract a value from raw line data.
     * </p>
     * 
     * @param rawLine escaped value
     */
    public final void parse(final String rawLine) {
        final Tokenizer scan;
        // Exactly one token is expected. An empty line and any trailing token are both reported
        // through DebugAssert.
        if (!(scan = tokenizeQuoted(rawLine)).hasMore()) {
            DebugAssert.fail("String "+getPath()+" expected value");
        }
        value = scan.nextToken();
        if (scan.hasMore()) {
            DebugAssert.fail("String "+getPath()+" "+value+" expected end of line, found "+scan.nextToken());
        }
    }

    /**
     * <p>
     * Replace the string.
     * </p>
     * 
     * @param text new string
     */
    public final void setValue(final String text) {
        value = text;
    }

    /**
     * <p>
     * Get the underlying string.
     * </p>
     * 
     * @return field value
     */
    public final String asString() {
        return value;
    }

    /**
     * <p>
     * Get the underlying string.
     * </p>
     * 
     * @return field value
     */
    public final String toString() {
        // Returns null while no value has been assigned.
        return asString();
    }

    /**
     * <p>
     * Left fills a number with zeroes.
     * </p>
     * 
     * @param value number to zero fill
     * @param leftWidth number of positions to fill
     * 
     * @return number string
     */
    public static final String zeroPad(final int value, 
                                       final int leftWidth) {
        // Zeroes are only added, never removed. For example, zeroPad(7, 3) gives "007", and
        // zeroPad(1234, 2) stays "1234".
        String pad = Integer.toString(value);
        int padWidth = leftWidth-pad.length();
        while (padWidth > 0) {
            pad = "0"+pad;//$NON-NLS-1$
            padWidth--;
        }
        return pad;
    }
}
