/*
 * Stand-in for JBoss AS 4.2 (see Server): the EJB container of one session bean.
 * As the home, create() makes the bean (setSessionContext, ejbCreate) and returns its
 * component interface, each method of which calls the bean's method of the same name
 * and parameter types. A system exception of the bean reaches a remote client as a
 * RemoteException, a local client as it is.
 */
package jboss;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.ejb.SessionBean;

public class BeanHome implements InvocationHandler {

	private final Class<?> component;

	private final Class<?> beanClass;

	public BeanHome(Class<?> component, Class<?> beanClass) {
		this.component = component;
		this.beanClass = beanClass;
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		if (m.getDeclaringClass() == Object.class) return m.invoke(this, args);
		if (!m.getName().equals("create")) throw new UnsupportedOperationException(m.getName());
		final SessionBean bean = (SessionBean) beanClass.getDeclaredConstructor().newInstance();
		// The bean gets a null SessionContext here, where an EJB container always passes a real
		// one.
		bean.setSessionContext(null);
		call(bean, beanClass.getMethod("ejbCreate"), null);
		return Proxy.newProxyInstance(component.getClassLoader(), new Class[] { component }, new InvocationHandler() {
			public Object invoke(Object p, Method cm, Object[] cargs) throws Throwable {
				if (cm.getDeclaringClass() == Object.class) return cm.invoke(bean, cargs);
				return call(bean, beanClass.getMethod(cm.getName(), cm.getParameterTypes()), cargs);
			}
		});
	}

	private Object call(SessionBean bean, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(bean, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException && EJBObject.class.isAssignableFrom(component))
				throw new RemoteException(t.getMessage(), t);
			throw t;
		}
	}
}
