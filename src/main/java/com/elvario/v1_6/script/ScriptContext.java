package com.elvario.v1_6.script;

/**
 * <p>
 * A field or array indexer inside a <code>ScriptStruct</code>.
 * </p>
 */
public interface ScriptContext {
    /**
     * <p>
     * Get a key used for indexing into the hash array.
     * </p>
     * 
     * @return properties path
     */
    public String getName();

    /**
     * <p>
     * Get the parent hierarchy node.
     * </p>
     * 
     * @return parent properties
     */
    public ScriptContext getParent();

    /**
     * <p>
     * Get a value with the same name as the template value, 
     * or return a copy of the template value added as a new attribute.
     * </p>
     * 
     * @param localName key to look for
     * @param templateValue default value
     * 
     * @return local or default field
     */
    public ScriptValue findOrCreate(String localName,
                                    ScriptValue templateValue);
}
