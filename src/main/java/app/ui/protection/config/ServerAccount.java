/*
 * Immutable holder of a server address, user name and password. An account counts as empty when
 * the server is null or an empty string, whatever the user and password hold.
 */
package app.ui.protection.config;

/**
 * A sync target on a server of the user's own: its address, the user and the password.
 */
public class ServerAccount {
    private final String server;
    private final String user;
    private final String password;

    public ServerAccount(String server, String user, String password) {
        this.server = server;
        this.user = user;
        this.password = password;
    }

    public String getServer() {
        return server;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public boolean isEmpty() {
        return server == null || server.isEmpty();
    }
}
