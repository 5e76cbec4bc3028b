/*
 * Declares RedirectBean as an empty class with no fields or methods.
 */
package com.galrero.h5browser.engine.impl.confmanager;

public class RedirectBean {
}
