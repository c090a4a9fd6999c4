/*
 * Declares a package-private class with no fields, methods or constructors.
 */
package com.valtarex.protocols.adsap2;

class MessageFieldPlaceholder {
}
