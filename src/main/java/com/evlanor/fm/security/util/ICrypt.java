/*
 * Contract for turning a string into encrypted text; AESCrypt implements it.
 */
package com.evlanor.fm.security.util;

public interface ICrypt {
	String encrypt(String value) throws Exception;
}
