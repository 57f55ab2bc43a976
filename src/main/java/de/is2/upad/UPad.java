/*
 * Builds the Spring context from this configuration and reads the request file into the shared
 * status keeper. It then drives the bridge in the order init, initDevice, startSign, polls isBusy
 * every 100 ms and calls stop. Any UPadException on that path ends in stop with its message, an
 * error line and exit code 1. Unplugging the pad exits with 1 at once.
 */
package de.is2.upad;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.is2.upad.iface.UPadException;
import de.is2.upad.insigncom.IStatusKeeper;
import de.is2.upad.melrobex.UPadBridgeMelrobex;

import java.io.File;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * Start: takes one signature on the pad for the signing request in the JSON file args[0].
 */
@Configuration
@ComponentScan("de.is2.upad")
@PropertySource("classpath:upad.properties")
public class UPad {

	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(UPad.class)) {
			// Fills the existing singleton in place, so every bean holding IStatusKeeper sees the
			// request before the bridge starts.
			new ObjectMapper().readerForUpdating(context.getBean(IStatusKeeper.class)).readValue(new File(args[0]));
			final UPadBridgeMelrobex bridge = context.getBean(UPadBridgeMelrobex.class);
			bridge.setJarVersionNumber(UPad.class.getPackage().getImplementationVersion());
			bridge.setDisconnectListerner(() -> {
				System.err.println("Das Signaturpad wurde getrennt.");
				System.exit(1);
			});
			try {
				bridge.init();
				bridge.initDevice();
				bridge.startSign();
				while (bridge.isBusy())
					Thread.sleep(100);
				// If stop fails, the catch below handles it.
				bridge.stop();
			} catch (final UPadException e) {
				// stop shows the message only when the pad is open
				bridge.stop(e.getMessage());
				System.err.println(e.getMessage());
				System.exit(1);
			}
		}
	}
}
