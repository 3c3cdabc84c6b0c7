package com.pelmevel.yfc.util;

import com.pelmevel.yfc.log.transactiontracing.ITransactionPropertyRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The properties of the application, read once from /yfc.properties on the class path; a system
 * property of the same name overrides the file. Every property read is handed to the recorder
 * registered on the reading thread.
 */
public class YFCConfigurator {

	private static final ThreadLocal<ITransactionPropertyRecorder> recorder = new ThreadLocal<>();

	private static final YFCConfigurator instance = new YFCConfigurator();

	private final Properties props = new Properties();

	private YFCConfigurator() {
		try (InputStream in = YFCConfigurator.class.getResourceAsStream("/yfc.properties")) {
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static YFCConfigurator getInstance() {
		return instance;
	}

	/**
	 * @return the system property, else the file's property, else the default value
	 */
	public String getProperty(String name, String defaultValue) {
		String value = System.getProperty(name, props.getProperty(name, defaultValue));
		ITransactionPropertyRecorder r = recorder.get();
		if (r != null) {
			r.recordProperty(name, value);
		}
		return value;
	}

	/**
	 * Hands the properties read on this thread to the recorder, until it is unregistered.
	 */
	public static void registerTransactionPropertyRecorder(ITransactionPropertyRecorder r) {
		recorder.set(r);
	}

	public static void unRegisterTrasactionConfigurationRecorder() {
		recorder.remove();
	}
}
