package com.valtarex.lib.util;

import java.util.Vector;

/**
 * This class act as the storage place for objects of any type. An object can
 * be registered with optional identifier that can be used later to look up the
 * object.
 */
public class ObjectManager
{

	/** Storage for all the object */
	private Vector objects = new Vector();
	
	/**
	 * Constructor
	 */
	public ObjectManager()
	{
	}
	
	/**
	 * Registers an object with the specified identifier
	 * 
	 * @param identifier the identifier for the object
	 * @param type the type of the object
	 * @param state the state of the object
	 * @param object the object itself
	 */
	public void registerObject(String identifier, int type, int state, Object object)
	{
		// create the holder object
		ObjectDefinition objectDefinition = new ObjectDefinition(identifier, type, state, object);
		// add it to the list of objects
		objects.addElement( objectDefinition );
	}
	
	/**
	 * Unregisters the specified object.
	 * 
	 * @param object the object to remove
	 */
	public void unRegisterObject(Object object)
	{
		synchronized(objects)
		{
			for( int i = 0; i < objects.size(); i++ )
			{
				ObjectDefinition currentObject = (ObjectDefinition)objects.elementAt(i);
				if(currentObject.getObject() == object)
				{
					// it is the one we will remove
					objects.removeElementAt(i);
					// the next element has moved into this index
					i--;
				}
			}
		}
	}
	
	/**
	 * Gets all the registered objects
	 * 
	 * @return all the registered objects
	 */
	public ObjectDefinition[] getRegisteredObjects()
	{
		ObjectDefinition registeredObjects[] = null;
		synchronized(objects)
		{
			registeredObjects = new ObjectDefinition[objects.size()];
			// copy the objects into the new array
			objects.copyInto( registeredObjects );
		}
		// return the array
		return registeredObjects;
	}
	
	/**
	 * Find the object in the manager with the specified identifier to look up
	 * the object. This will find all objects with the identifier and type. The
	 * identifier can be null in which case only objects with null and the specified
	 * type are returned.
	 * 
	 * @param identifier the identifier to look for
	 * @param type the type to look for
	 * @return all the found objects with this identifier that are of specified type
	 */
	public ObjectDefinition[] findObjectsByIdAndType(String identifier, int type)
	{
		Vector foundObjects = new Vector();
		synchronized(objects)
		{
			for( int i = 0; i < objects.size(); i++ )
			{
				ObjectDefinition currentObject = (ObjectDefinition)objects.elementAt(i);
				if(currentObject.getType() == type)
				{
					if( identifier == null)
					{
						if( currentObject.getIdentifier() == null)
						{
							foundObjects.addElement(currentObject);
						}
					}
					else if( currentObject.getIdentifier() != null && currentObject.getIdentifier().equals(identifier) )
					{
						foundObjects.addElement(currentObject);
					}
				}
			}
		}
		// create the array to return
		ObjectDefinition returnObjects[] = new ObjectDefinition[foundObjects.size()];
		// copy the data into it
		foundObjects.copyInto(returnObjects);
		// return the array
		return returnObjects;
	}
	
}
