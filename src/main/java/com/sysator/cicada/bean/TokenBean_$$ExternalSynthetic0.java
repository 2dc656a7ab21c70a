/*
 * Declares an empty public class in the bean package with no members.
 */
package com.sysator.cicada.bean;

public class TokenBean_$$ExternalSynthetic0 {
}
