/*
 * Empty class with no fields or methods.
 */
package org.renbenex.medtracker.http;

public class MTUrl {
}
