/*
 * Stand-in for the app's process: System.exit ends the whole JVM here. For the length of one
 * call a SecurityManager refuses the exit and records its status; every other check is allowed,
 * and the previous SecurityManager comes back afterwards.
 */
package linj.lib.reactnative.stubs;

import java.security.Permission;

public final class ProcessExit {
    private ProcessExit() {
    }

    /** Runs the call and gives the status it called System.exit with, or null if it did not. */
    @SuppressWarnings("removal")
    public static Integer run(Runnable call) {
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Unlike the JDK SecurityManager, every permission passes without consulting
            // AccessController.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            call.run();
        } catch (RuntimeException e) {
            if (status[0] == null) throw e;
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }
}
