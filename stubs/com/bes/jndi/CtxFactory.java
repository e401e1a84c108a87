package com.bes.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the application server's naming service: the contexts of one provider URL share
 * the objects bound in this JVM. bind, lookup and close work; anything else is unsupported.
 */
public class CtxFactory implements InitialContextFactory {
	private static final Map<String, Map<String, Object>> BOUND = new ConcurrentHashMap<String, Map<String, Object>>();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		String providerUrl = String.valueOf(environment.get(Context.PROVIDER_URL));
		BOUND.putIfAbsent(providerUrl, new ConcurrentHashMap<String, Object>());
		final Map<String, Object> names = BOUND.get(providerUrl);
		return (Context) Proxy.newProxyInstance(CtxFactory.class.getClassLoader(),
				new Class<?>[] { Context.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
						String operation = method.getName();
						if ("bind".equals(operation)) {
							// A name that is already bound is silently replaced here, unlike
							// javax.naming.Context, whose bind throws NameAlreadyBoundException
							// for a bound name.
							names.put(String.valueOf(args[0]), args[1]);
							return null;
						} else if ("lookup".equals(operation)) {
							Object bound = names.get(String.valueOf(args[0]));
							if (bound == null) {
								throw new NameNotFoundException(args[0] + " is not bound at " + providerUrl);
							}
							return bound;
						} else if ("close".equals(operation)) {
							return null;
						}
						throw new OperationNotSupportedException(operation);
					}
				});
	}
}
