// Stand-in for the AIR runtime's FREWrongThreadException, thrown by FREObject's getters.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
