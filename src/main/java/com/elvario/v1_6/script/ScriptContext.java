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
     * Get the value stored under the given key,
     * or return the default value if there is none.
     * </p>
     * 
     * @param key key to look for
     * @param def default value
     * 
     * @return local or default field
     */
    public ScriptValue getElement(String key,
                                  ScriptValue def);
}
