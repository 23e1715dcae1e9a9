/*
 * Prints the expansion version name "0.0.53" to standard output.
 */
package air.com.syobe.rage;

public class GetVersionCode {

	public static void main(String[] args) {
		String versionName = "0.0.53";
		System.out.println(versionName);
	}

}
