// Prints the jboss-cli naming bindings that make the code's bean names resolve to the beans of the
// built deployment; wildfly/start.sh runs it with the JDK's source launcher.
// Usage: java -cp <classes>:<libs> wildfly/Bindings.java <app name> <classes dir>
//   LocalBeanFinder:            java:/<app>/<EJB name: the annotation's name, else the class's simple name>/no-interface
//   RemoteBeanFinder:           java:/wcr-ear/wcr-ejb/<JNDI_NAME>!<interface>, and the same under
//                               java:jboss/exported for remote clients when the view is remote
//   an interface's JNDI_NAME and a bean's mappedName, bare: java:/<name>
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import jakarta.ejb.Local;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Singleton;
import jakarta.ejb.Stateful;
import jakarta.ejb.Stateless;

public class Bindings {

	private static final Map<String, String> bindings = new LinkedHashMap<>();

	public static void main(String[] args) throws Exception {
		String app = args[0];
		Path classes = Path.of(args[1]);
		List<String> names;
		try (Stream<Path> files = Files.walk(classes)) {
			names = files.map(p -> classes.relativize(p).toString())
					.filter(n -> n.endsWith(".class") && !n.contains("$") && !n.startsWith("stubs/")) // stand-ins deploy on their own
					.map(n -> n.substring(0, n.length() - 6).replace('/', '.')).sorted().toList();
		}
		ClassLoader loader = Bindings.class.getClassLoader();
		for (String name : names) {
			Class<?> c;
			String ejbName, mappedName;
			try {
				c = Class.forName(name, false, loader);
				if (c.isAnnotationPresent(Stateless.class)) {
					ejbName = c.getAnnotation(Stateless.class).name();
					mappedName = c.getAnnotation(Stateless.class).mappedName();
				} else if (c.isAnnotationPresent(Singleton.class)) {
					ejbName = c.getAnnotation(Singleton.class).name();
					mappedName = c.getAnnotation(Singleton.class).mappedName();
				} else if (c.isAnnotationPresent(Stateful.class)) {
					ejbName = c.getAnnotation(Stateful.class).name();
					mappedName = c.getAnnotation(Stateful.class).mappedName();
				} else {
					continue;
				}
			} catch (Throwable t) {
				System.err.println("Bindings: skipped " + name + ": " + t);
				continue;
			}
			String global = "java:global/" + app + "/" + (ejbName.isEmpty() ? c.getSimpleName() : ejbName) + "!";
			List<Class<?>> remote = new ArrayList<>();
			List<Class<?>> local = new ArrayList<>();
			views(c, remote, local);
			boolean noInterface = c.isAnnotationPresent(LocalBean.class) || (remote.isEmpty() && local.isEmpty());
			if (noInterface) {
				bind("java:/" + app + "/" + (ejbName.isEmpty() ? c.getSimpleName() : ejbName) + "/no-interface", global + c.getName());
			}
			for (Class<?> i : remote) {
				interfaceNames(i, global + i.getName(), true);
			}
			for (Class<?> i : local) {
				interfaceNames(i, global + i.getName(), false);
			}
			if (!mappedName.isEmpty()) {
				Class<?> view = !remote.isEmpty() ? remote.get(0) : !local.isEmpty() ? local.get(0) : c;
				bind("java:/" + mappedName, global + view.getName());
			}
		}
		System.out.println("batch");
		bindings.forEach((name, target) -> System.out.println(
				"/subsystem=naming/binding=\"" + name + "\":add(binding-type=lookup,lookup=\"" + target + "\")"));
		System.out.println("run-batch");
	}

	/** The business interfaces of an EJB 3 bean class: declared on the bean, on the interface, or its one plain interface. */
	private static void views(Class<?> c, List<Class<?>> remote, List<Class<?>> local) {
		if (c.isAnnotationPresent(Remote.class)) {
			for (Class<?> i : c.getAnnotation(Remote.class).value()) {
				remote.add(i);
			}
		}
		if (c.isAnnotationPresent(Local.class)) {
			for (Class<?> i : c.getAnnotation(Local.class).value()) {
				local.add(i);
			}
		}
		List<Class<?>> plain = new ArrayList<>();
		for (Class<?> i : c.getInterfaces()) {
			if (i.isAnnotationPresent(Remote.class)) {
				remote.add(i);
			} else if (i.isAnnotationPresent(Local.class)) {
				local.add(i);
			} else if (i != java.io.Serializable.class && !i.getName().startsWith("jakarta.ejb.")) {
				plain.add(i);
			}
		}
		if (remote.isEmpty() && local.isEmpty() && plain.size() == 1 && !c.isAnnotationPresent(LocalBean.class)) {
			local.add(plain.get(0));
		}
	}

	private static void interfaceNames(Class<?> i, String target, boolean remote) {
		String jndiName;
		try {
			Field f = i.getField("JNDI_NAME");
			jndiName = (String) f.get(null);
		} catch (ReflectiveOperationException | LinkageError e) {
			return;
		}
		bind("java:/wcr-ear/wcr-ejb/" + jndiName + "!" + i.getName(), target);
		if (remote) {
			bind("java:jboss/exported/wcr-ear/wcr-ejb/" + jndiName + "!" + i.getName(), target);
		}
		bind("java:/" + jndiName, target);
	}

	private static void bind(String name, String target) {
		String was = bindings.putIfAbsent(name, target);
		if (was != null && !was.equals(target)) {
			System.err.println("Bindings: " + name + " stays bound to " + was + ", not " + target);
		}
	}
}
