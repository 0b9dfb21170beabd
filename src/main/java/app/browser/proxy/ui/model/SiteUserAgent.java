/*
 * Keeps a site's agent choice by host. Identity is the host alone, so equals, hashCode and
 * compareTo all ignore the agent and the custom text. A set or sorted set therefore holds at most
 * one entry per host. toUserAgent rebuilds a UserAgent from the stored id, name and value.
 */
package app.browser.proxy.ui.model;

import java.util.Objects;

import app.browser.data.model.agent.UserAgent;

/**
 * A site's own user agent: the host, the chosen agent (id, name, text) and the custom text kept
 * for it. Two entries are the same site when their hosts are equal; they sort by host.
 */
public class SiteUserAgent implements Comparable<SiteUserAgent> {
    private final String host;
    private final int id;
    private final String name;
    private final String value;
    /**
     * The only mutable field, and not part of equality, so changing it leaves the entry's place in
     * sets and maps intact.
     */
    private String customAgent;

    public SiteUserAgent(String host, int id, String name, String value) {
        this.host = host;
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public SiteUserAgent(String host) {
        // A host-only entry gets id -1000 with a null name and value, and toUserAgent passes these
        // on as they are.
        this(host, -1000, null, null);
    }

    public static SiteUserAgent of(String host, UserAgent agent) {
        return new SiteUserAgent(host, agent.getId(), agent.getName(), agent.getValue());
    }

    public String getHost() {
        return host;
    }

    public String getAgentName() {
        return name;
    }

    public String getCustomAgent() {
        return customAgent;
    }

    public void setCustomAgent(String customAgent) {
        this.customAgent = customAgent;
    }

    public UserAgent toUserAgent() {
        return UserAgent.create(id, name, value);
    }

    @Override
    public int compareTo(SiteUserAgent other) {
        // Plain String order, which is case-sensitive. The host must not be null for sorting,
        // though equals and hashCode accept a null host.
        return host.compareTo(other.host);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SiteUserAgent && Objects.equals(host, ((SiteUserAgent) o).host);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(host);
    }
}
