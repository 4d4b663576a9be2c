/*
 * Holds one instance flag, false until some code sets it.
 */
package altetix.morotto;

public class VariabiliGlobali {
		boolean splashScreen_visualizzato = false;
}
