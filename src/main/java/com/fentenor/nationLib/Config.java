/*
 * Declares an empty Config class in the nationLib package.
 */
package com.fentenor.nationLib;

public class Config {
}
