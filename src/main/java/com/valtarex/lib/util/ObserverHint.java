/*
 * Immutable pair of an integer hint code and an optional object, set once at construction.
 */
package com.valtarex.lib.util;

public class ObserverHint
{
  int m_nHint;
  Object m_objectHint;
  
  public ObserverHint( int nHint, Object objectHint )
  {
    m_nHint = nHint;
    m_objectHint = objectHint;
  }
  
  public int getHint()
  {
    return m_nHint;
  }
  
  public Object getHintObject()
  {
    return m_objectHint;
  }

}
