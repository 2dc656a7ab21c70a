/*
 * Declares an empty public class with no fields or methods.
 */
package com.sysator.cicada.bean;

public class Source_$$ExternalSynthetic0 {
}
