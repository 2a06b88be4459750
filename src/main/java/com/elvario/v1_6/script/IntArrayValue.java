package com.elvario.v1_6.script;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.util.ObjectArrayList;
import com.elvario.v1_6.util.Tokenizer;

/**
 * <p>
 * An integer array field in a <code>ScriptStruct</code>.
 * </p>
 */
public final class IntArrayValue 
extends AbstractValue {
    /**
     * An array of integers.
     */
    private int[] values;

    /**
     * <p>
     * Construct an integer array field.
     * </p>
     * 
     * @param name field name
     * @param line script data
     */
    public IntArrayValue(final String name, final String line) {
        super(name, line);
    }

    /**
     * <p>
     * Construct an integer array field.
     * </p>
     * 
     * @param name field name
     * @param values integer array
     */
    public IntArrayValue(final String name, final int[] values) {
        super(name);
        // The array is stored by reference, so later changes by the caller show through. copy() is
        // the path that clones.
        this.values = values;
    }

    /**
     * <p>
     * Construct an integer array field.
     * </p>
     * 
     * @param name field name
     * @param line script data
     * @param ancestorNode a parent script
     */
    public IntArrayValue(final String name,
                        final String line,
                        final ScriptContext ancestorNode) {
        super(name, line, ancestorNode);
    }

    /**
     * <p>
     * Copy the field name and value.
     * </p>
     * 
     * @return a new copy of this integer array
     */
    public final ScriptValue copy() {
        // Clones the array so the copy and the original never share elements.
        final int[] cloneList = new int[values.length];
        System.arraycopy(values, 0, cloneList, 0, values.length);
        return new IntArrayValue(getName(), cloneList);
    }

    /**
     * <p>
     * Get the underlying type name.
     * </p>
     * 
     * @return "Int[]"
     */
    public final String getTypeName() {
        return "Int[]";
    }

    /**
     * <p>
     * Get the underlying array.
     * </p>
     * 
     * @return array object
     */
    public final Object getValue() {
        // Returns the live array, not a copy.
        return values;
    }

    /**
     * <p>
     * Extract an array of values from raw line data.
     * </p>
     * 
     * @param rawLine escaped value
     */
    public final void parse(final String rawLine) {
        final Tokenizer scan;
        if (!(scan = tokenizeQuoted(rawLine)).hasMore()) {
            DebugAssert.fail("Int[] "+getPath()+" expected value");
        }
        // Tokens are collected first so the int array can be sized exactly. 10 is only the initial
        // list capacity.
        final ObjectArrayList parsed = new ObjectArrayList(10);
        while (scan.hasMore()) {
            parsed.add(scan.nextToken());
        }
        values = new int[parsed.size()];
        for (int i = 0; i < values.length; i++) {
            final String numString = (String)parsed.get(i);
            Tokenizer inner;
            // an entry starting with & references another Int field
            if ((inner = tokenizeLine(numString)).hasMore() 
                    && inner.nextToken().startsWith("&")) {
                // The cast requires the referenced field to be an IntValue. Any other type throws
                // ClassCastException.
                values[i] = ((IntValue)resolveReference(inner, 
                        getParent(), 
                        "Int")).asInt();
            } else {
                // Throws NumberFormatException for a token that is neither a number nor a
                // reference.
                values[i] = Integer.valueOf(numString);
            }
        }
    }
}
