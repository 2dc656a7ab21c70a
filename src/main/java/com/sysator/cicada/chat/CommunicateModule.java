/*
 * Supplies an empty module for the communicate presenter, with no data methods.
 */
package com.sysator.cicada.chat;

public class CommunicateModule implements CommunicateContact.Module {
}
