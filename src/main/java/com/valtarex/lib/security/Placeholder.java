/*
 * Package-private class with no members.
 */
package com.valtarex.lib.security;

class Placeholder
{
}
