package VelroDor;

/**
 * The key/value store interface is a simple key / value store.  Values can be strings
 * or integers.
 *
 */
public interface KeyValueStore {

    /**
     * Retrieve a string value by name.
     *
     * @param name the name of the property to retrieve
     * @return the value of the property
     * @throws Exception on failure
     */
    String getString (String name) throws Exception;
    
    /**
     * Stores a string by name.
     * 
     * @param name name of the property to store the value for
     * @param value string to store
     * @throws Exception on failure
     */
    void putString (String name, String value) throws Exception;
    
    /**
     * Stores an integer by name.
     * 
     * @param name name of the property to store the value for
     * @param value int to store
     * @throws Exception on failure
     */
    void putInt (String name, int value) throws Exception;
    
    /**
     * Removes the property and its value by name.
     * 
     * @param name the name of the property to remove
     * @throws Exception on failure
     */
    void remove (String name) throws Exception;
    
    /**
     * Looks up the name of a property and returns true if such property exists.
     *
     * @param name the name of the property to look up
     * @return true if such property exists
     * @throws Exception on failure
     */
    boolean contains (String name) throws Exception;

}
