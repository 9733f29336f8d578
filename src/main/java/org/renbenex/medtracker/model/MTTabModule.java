/*
 * An empty class with no fields or methods.
 */
package org.renbenex.medtracker.model;

public class MTTabModule {

}
