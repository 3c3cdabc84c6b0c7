/*
 * Runs the application twice under a virtual X display with the checks added, once for each screen
 * size. The test passes only if each run exits normally, prints a nonzero pass count with no
 * failures and logs no unhandled event loop exception. The first run must also print the
 * initializer's and the job's lines and download the offered client update.
 */
package example.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.appserver.AppServerStub;

/**
 * Starts the example application through run.sh with the checks of target/test-classes (a fragment
 * of the framework), against the stand-in server offering client 2.0.0: once at 1280x1024 with
 * trace and automation on, once at 800x600 without them.
 */
class DesktopApplicationTest {

	@TempDir
	Path tmp;

	@Test
	void theApplicationPassesItsChecksAndFetchesTheUpdate() throws Exception {
		System.setProperty("appserver.client.version", "2.0.0");
		try (ServerSocket server = AppServerStub.start(18080)) {
			String out = launch("1280x1024", "-Dyrc.trace=debug -Dyrc.automation=true");
			assertTrue(out.contains("Example initializer ran") && out.contains("Example job ran"), out);
			// The update is saved under yrc.update.dir, which launch points at the temporary
			// directory.
			assertEquals("client update 2.0.0\n", Files.readString(tmp.resolve("yrc-client-update-2.0.0.bin")));
			launch("800x600", "-Ddesktopchecks.lowres=true");
		}
	}

	String launch(String screen, String options) throws Exception {
		Path root = Path.of("../..").toAbsolutePath().normalize(), log = tmp.resolve(screen + ".log");
		// The -a option picks a free display number; the screen string sets the width, the height
		// and a 24-bit depth.
		ProcessBuilder pb = new ProcessBuilder("xvfb-run", "-a", "-s", "-screen 0 " + screen + "x24", root + "/run.sh", "-userid", "admin",
				"-password", "admin123").redirectErrorStream(true).redirectOutput(log.toFile());
		pb.environment().put("EXTRA_BUNDLES", new File("target/test-classes").getAbsolutePath());
		pb.environment().put("RUN", tmp.resolve("run" + screen).toString());
		pb.environment().put("JAVA_OPTS", options + " -Dyrc.update.dir=" + tmp);
		Process p = pb.start();
		// After two minutes the run is killed, its descendants first, so that no child process
		// outlives the script.
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended) {
			p.descendants().forEach(ProcessHandle::destroyForcibly);
			p.destroyForcibly();
		}
		String out = Files.readString(log);
		out.lines().filter(l -> l.startsWith("DesktopChecks")).forEach(System.out::println);
		// The pattern needs at least one pass, since the count cannot start with 0.
		assertTrue(ended && p.exitValue() == 0 && out.matches("(?s).*DesktopChecks: [1-9]\\d* passed, 0 failed.*"), out);
		assertFalse(out.contains("Unhandled event loop exception"), out);
		return out;
	}
}
