/*
 * Choice type whose only declared member is toString.
 */
package org.renbenex.medtracker.model;

public interface MTChoice {
    String toString();
}
