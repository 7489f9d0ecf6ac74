/*
 * Declares an empty abstract class with no members, usable only through subclasses.
 */
package com.taptap.sdk.retrofit2;

public abstract class a {}
