// Part of the portal stand-in: gives each account the portal creates, and its customer-service agent, an account
// on the XMPP stand-in (stubs/xmpp/run) with the password "1", the one the app's chat logs in with.
package stub.portal;

import java.io.IOException;

public final class XmppAccounts implements PortalServer.AccountListener {
    private static boolean started;

    /** Starts the XMPP stand-in (once per JVM) and provisions from then on: the agent now, each new account as it is made. */
    public static synchronized void start() {
        if (started) return;
        run("start");
        PortalServer.accountListeners.add(new XmppAccounts());
        if (PortalServer.agentCode() != null) run("register", PortalServer.agentCode(), "1");
        started = true;
    }

    @Override
    public void accountCreated(String code, String name) {
        run("register", code, "1");
    }

    private static void run(String... args) {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "stubs/xmpp/run";
        System.arraycopy(args, 0, cmd, 1, args.length);
        try {
            if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0)
                throw new IllegalStateException("failed: " + String.join(" ", cmd));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
