package sk.minotra.sounds;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test stand-in for a sound device, which the test host lacks: a mixer whose clips take any format,
 * play nothing and count their starts. It offers its mixer only while the system property
 * silentMixer is true, so other tests see the host as it is.
 */
public class SilentMixer extends MixerProvider implements InvocationHandler {
	private static final Mixer.Info INFO = new Mixer.Info("silent", "test", "no sound device here", "1") {
	};

	/** Clips started so far. */
	public static int started;

	public Mixer.Info[] getMixerInfo() {
		return Boolean.getBoolean("silentMixer") ? new Mixer.Info[] {INFO} : new Mixer.Info[0];
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO) {
			throw new IllegalArgumentException();
		}
		return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] {Mixer.class}, this);
	}

	public Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		Class type = m.getReturnType();
		if (name.equals("equals")) {
			return Boolean.valueOf(proxy == args[0]);
		} else if (name.equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(proxy));
		} else if (name.equals("toString") || name.equals("getMixerInfo")) {
			return name.equals("toString") ? "silent" : INFO;
		} else if (name.equals("isLineSupported")) {
			return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == Clip.class);
		} else if (name.equals("getLine")) {
			return Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] {Clip.class}, this);
		} else if (name.equals("getLineInfo") || name.equals("getSourceLineInfo") && args == null) {
			DataLine.Info clip = new DataLine.Info(Clip.class, null);
			return type.isArray() ? (Object) new Line.Info[] {clip} : clip;
		} else if (name.equals("start")) {
			started++;
		} else if (name.equals("getControl")) {
			throw new IllegalArgumentException("no controls");
		} else if (type == Control[].class) {
			return new Control[0];
		} else if (type.isArray()) {
			return java.lang.reflect.Array.newInstance(type.getComponentType(), 0);
		}
		if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == int.class) {
			return Integer.valueOf(0);
		} else if (type == long.class) {
			return Long.valueOf(0);
		} else if (type == float.class) {
			return Float.valueOf(0);
		}
		return null;
	}
}
