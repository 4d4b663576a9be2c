package altetix.morotto;

/**
 * Entry point for a module. Subclasses decide how many parameters they read and in what order, and
 * the varargs may be empty.
 */
public abstract class AbstractModuleChooser {
	/**
	 * Richiama un modulo
	 */
	abstract public void invoke(String ... parametri);
}
