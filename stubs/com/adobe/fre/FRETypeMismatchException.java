// Stand-in for the AIR runtime's FRETypeMismatchException, thrown by FREObject's getters.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
}
