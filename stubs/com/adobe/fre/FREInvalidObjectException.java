// Stand-in for the AIR runtime's FREInvalidObjectException, thrown by FREObject's getters.
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
