package com.valtarex.kelpiePlugin.nmms.model;

/**
 * The user on whose behalf the host asks for an operation (an upgrade); the host names none to the plug-in.
 */
public class User
{
}
