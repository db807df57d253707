/*
 * Starts an RMI registry on port 1099, exports a remote object, and binds it through
 * JndiUtils.attachObject. It then looks the object up with getObject, narrowed to the Greeter
 * interface, and calls it. A second attach under the same name must replace the first binding.
 */
package com.prilazo.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;

class JndiUtilsTest {
    /**
     * Public, extends Remote, and each method declares RemoteException, as RMI requires of
     * interfaces reached through stubs.
     */
    public interface Greeter extends Remote {
        String greet(String name) throws RemoteException;
    }

    static class Hello implements Greeter {
        private final String word;

        Hello(String word) {
            this.word = word;
        }

        public String greet(String name) {
            return word + " " + name;
        }
    }

    @Test
    void attachedRemoteObjectIsLookedUpNarrowedAndCallable() throws Exception {
        // the data dictionary's initial context factory reads the RMI registry on port 1099
        Registry registry = LocateRegistry.createRegistry(1099);
        // Two servers with different greetings show which binding a lookup returned.
        Hello hello = new Hello("Hello");
        Hello hi = new Hello("Hi");
        try {
            // Port 0 lets RMI pick any free port. The stub that exportObject returns is what gets
            // bound.
            JndiUtils.attachObject(UnicastRemoteObject.exportObject(hello, 0), "greeter");
            Greeter found = (Greeter) JndiUtils.getObject("greeter", Greeter.class);
            assertEquals("Hello Ann", found.greet("Ann"));

            // Binding the same name again must overwrite the old binding, not fail.
            JndiUtils.attachObject(UnicastRemoteObject.exportObject(hi, 0), "greeter");
            assertEquals("Hi Bob", ((Greeter) JndiUtils.getObject("greeter", Greeter.class)).greet("Bob"));
        } finally {
            // Forced unexports in finally free port 1099 and the exported objects even when an
            // assertion fails.
            UnicastRemoteObject.unexportObject(hello, true);
            UnicastRemoteObject.unexportObject(hi, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
