/*
 * Declares the connectivity check, offline alert and about-dialog actions that an implementing
 * screen provides.
 */
package com.syderen.quote.interfaces;

public interface CommonFragmentsInterface {

boolean isOnline();

void noConnectionAlert();

void goToActionAbout();
}
