// Stand-in for the AIR runtime's FREObject, the handle of an ActionScript value; here only strings.
package com.adobe.fre;

public class FREObject {
	private final String value;

	private FREObject(String value) {
		this.value = value;
	}

	/** The runtime's side: wraps an ActionScript String argument. */
	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		// Never throws here; AIR throws for non-String values.
		return value;
	}
}
