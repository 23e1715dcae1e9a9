// Stand-in for the AIR runtime's FREExtension: the interface of the class that an extension
// descriptor names as its initializer. The runtime itself is a host program that no registry serves.
package com.adobe.fre;

public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
