package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.Tokenizer;

/**
 * <p>
 * A boolean field in a <code>ScriptStruct</code>.
 * </p>
 */
public final class BooleanValue 
extends AbstractValue {
    /**
     * A true or false value.
     */
    private boolean value;

    /**
     * <p>
     * Construct a boolean field.
     * </p>
     * 
     * @param name field name
     * @param line scan data
     */
    public BooleanValue(final String name, final String line) {
        // The line is handed to the superclass constructor; this class stores no value itself
        // until parse or setValue runs.
        super(name, line);
    }

    /**
     * <p>
     * Construct a boolean field.
     * </p>
     * 
     * @param name field name
     * @param defaultValue boolean value
     */
    public BooleanValue(final String name, final boolean defaultValue) {
        super(name);
        setValue(defaultValue);
    }

    /**
     * <p>
     * Construct a boolean field.
     * </p>
     * 
     * @param name field name
     * @param line script data
     * @param ancestorNode a parent script
     */
    public BooleanValue(final String name,
                        final String line,
                        final ScriptContext ancestorNode) {
        super(name, line, ancestorNode);
    }

    /**
     * <p>
     * Get the underlying value.
     * </p>
     * 
     * @return field value
     */
    public final boolean asBoolean() {
        return value;
    }

    /**
     * <p>
     * Copy the field name and value.
     * </p>
     * 
     * @return a new copy of this field
     */
    public final ScriptValue copy() {
        // The copy is built through the name-only constructor, so no line is parsed and it carries
        // no parent.
        return new BooleanValue(getName(), value);
    }

    /**
     * <p>
     * Get the underlying type name.
     * </p>
     * 
     * @return "Boolean"
     */
    public final String getTypeName() {
        return "Boolean";
    }

    /**
     * <p>
     * Extract a value from raw line data.
     * </p>
     * 
     * @param rawLine escaped value
     */
    public final void parse(String rawLine) {
        final Tokenizer scan;
        // Exactly one token is expected. An empty line and any trailing token are both reported
        // through DebugAssert with the field path.
        if (!(scan = tokenizeQuoted(rawLine)).hasMore()) {
            DebugAssert.fail("Boolean "+getPath()+" expected value");
        }
        // Boolean.valueOf(String) yields true only for "true" in any letter case, so "yes", "1" or
        // a misspelling all parse as false without a report.
        value = Boolean.valueOf(scan.nextToken()).booleanValue();
        if (scan.hasMore()) {
            DebugAssert.fail("Boolean "+getPath()+" "+value+" expected end of line, found "+scan.nextToken());
        }
    }

    /**
     * <p>
     * Set a new underlying value.
     * </p>
     * 
     * @param theValue new field value
     */
    public final void setValue(final boolean theValue) {
        value = theValue;
    }
}
