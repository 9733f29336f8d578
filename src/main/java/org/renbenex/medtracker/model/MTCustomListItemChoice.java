/*
 * An id and label pair for one entry in a custom choice list.
 */
package org.renbenex.medtracker.model;

public class MTCustomListItemChoice {
    public String id;
    public String label;
}
