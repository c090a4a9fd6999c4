/*
 * Empty package-private class; MibName's package constructors take it as an argument.
 */
package com.valtarex.protocols.snmp;

class MibAccessTag {

}
