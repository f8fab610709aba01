/*
 * Lists three ad formats as plain constants carrying no codes or fields.
 */
package com.fentenor.nationLib.controller.enumeration;

public enum  AdsType {
    BANNER, FULLSCREEN, VIDEO
}
