package com.valtarex.lib.util;

/**
 * The information about a registered object is stored in one of these
 * structures and it is up to each type of object that is registered to
 * know how to interpret the structure.
 */
public class ObjectDefinition
{
	/** An object is of undefined type (if it appears it is an error) */
	public static final int TYPE_UNDEFINED = 0;
	/** This marks the starting type that can be defined for custom types */
	public static final int TYPE_CUSTOM_START = 1000;

	/** The object is in an undefined state (if it appears it is an error) */
	public static final int STATE_UNDEFINED = 0;
	/** The object is in a ready state */
	public static final int STATE_READY = 1;
	/** The object is pending removal */
	public static final int STATE_PENDING = 2;
	/** This marks the starting state that can be defined for custom states */
	public static final int STATE_CUSTOM_START = 1000;

	/** The identifier that can be used to find this object */
	private String identifier = null;
	/** The type of the object - see constants above */
	private int type = TYPE_UNDEFINED;
	/** The state of the object - see constants above */ 
	private int state = STATE_UNDEFINED;
	/** The object that has been registered */
	private Object object = null;

	/**
	 * Constructor
	 * 
	 * @param identifier the identifier that can be used to find this object
	 * @param type the type of the object - see constants above
	 * @param state the state of the object - see constants above
	 * @param object the object that has been registered
	 */
	public ObjectDefinition(String identifier, int type, int state, Object object)
	{
		// initialize the values
		this.identifier = identifier;
		this.type = type;
		this.state = state;
		this.object = object;
	}

	/**
	 * Returns the identifier that can be used to find this object
	 * 
	 * @return the identifier that can be used to find this object
	 */
	public String getIdentifier()
	{
		return identifier;
	}
	
	/**
	 * Returns the type of the object - see constants above
	 * 
	 * @return the type of the object - see constants above
	 */
	public int getType()
	{
		return type;
	}
	
	/**
	 * Returns the state of the object - see constants above
	 * 
	 * @return the state of the object - see constants above
	 */
	public int getState()
	{
		return state;
	}
	
	/**
	 * Sets the state of the object - see constants above
	 * 
	 * @param state the state of the object - see constants above
	 */
	public synchronized void setState(int state)
	{
		this.state = state;
	}
	
	/**
	 * Returns the actual object that is registered
	 * 
	 * @return the actual object that is registered
	 */
	public Object getObject()
	{
		return object;
	}

}
