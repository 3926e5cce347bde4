package cn.com.renrovan;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, but the backend stand-in is loaded once for the whole JVM: every sandbox
 * (one per graphics mode) talks to the same server and records (and reads them with the same gson).
 */
public class AppRunner extends RobolectricTestRunner {
	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Without these exclusions, each sandbox would load its own copy of these classes and
		// their static fields, starting a second server with separate records.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("backend").doNotAcquirePackage("com.google.gson").build();
	}
}
