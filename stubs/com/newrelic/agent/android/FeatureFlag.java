/*
 * Stand-in for the New Relic Android agent's feature switches (see NewRelic).
 */
package com.newrelic.agent.android;

/**
 * The agent's enum has more flags than these four.
 */
public enum FeatureFlag {
    DefaultInteractions, NetworkRequests, NetworkErrorRequests, CrashReporting
}
