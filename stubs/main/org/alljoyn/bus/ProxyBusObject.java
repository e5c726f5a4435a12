/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which no registry serves. Only the
 * members the PDF library calls. Every BusAttachment of this process meets on one in-process bus:
 * names advertised here are found by the attachments looking for their prefix, sessions are joined
 * through the host's bound port, and proxy calls reach the host's registered bus object.
 */
package org.alljoyn.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/** A remote object in a session; its interfaces call through to the host's bus object. */
public class ProxyBusObject {

	private final BusAttachment bus;
	private final String busName;
	private final String objPath;
	private final int sessionId;
	private final Class<?>[] busInterfaces;

	ProxyBusObject(BusAttachment bus, String busName, String objPath, int sessionId, Class<?>[] busInterfaces) {
		this.bus = bus;
		this.busName = busName;
		this.objPath = objPath;
		this.sessionId = sessionId;
		this.busInterfaces = busInterfaces;
	}

	public String getBusName() {
		return busName;
	}

	public String getObjPath() {
		return objPath;
	}

	@SuppressWarnings("unchecked")
	public <T> T getInterface(Class<T> intf) {
		return (T) Proxy.newProxyInstance(intf.getClassLoader(), busInterfaces, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getDeclaringClass() == Object.class) {
					if ("equals".equals(method.getName())) return proxy == args[0];
					if ("hashCode".equals(method.getName())) return System.identityHashCode(proxy);
					return busName + objPath;
				}
				return BusAttachment.call(bus, busName, objPath, sessionId, method, args);
			}
		});
	}
}
