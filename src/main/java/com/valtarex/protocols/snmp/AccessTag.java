/*
 * Package-private class with no fields or methods.
 */
package com.valtarex.protocols.snmp;

class AccessTag {

}
