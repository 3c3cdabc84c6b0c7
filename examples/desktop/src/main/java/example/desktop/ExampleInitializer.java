package example.desktop;

/**
 * Runs once the window is open.
 */
public class ExampleInitializer implements Runnable {

	public void run() {
		System.out.println("Example initializer ran");
	}
}
