package com.valtarex.protocols.asmp;

/**
 * <code>PoolAccessHelper</code>
 * 
 * Helper type used to reach the session factory's private constructor.
 *
 */
class PoolAccessHelper {
}
