/*
 * Stand-in for the New Relic Android agent's method-tracing annotation (see NewRelic); it marks only.
 */
package com.newrelic.agent.android.tracing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Takes no elements, whereas the agent's annotation offers optional ones such as metricName.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface Trace {
}
