package SolleNix.Custom;

// Its bytes go into the nested jars of EmbeddedClassLoaderTest, as an application's main class.
public class NestedHello {

	/**
	 * Needs two arguments; the launcher test passes "one" and "two".
	 */
	public static void main(String[] args) {
		System.out.println("hello " + args[0] + " " + args[1]);
	}
}
