/*
 * Declares an empty service interface for the communicate package with no endpoints.
 */
package com.sysator.cicada.chat;

public interface CommunicateService {

}
