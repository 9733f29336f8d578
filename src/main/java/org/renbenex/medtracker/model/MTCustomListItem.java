/*
 * Plain data holder filled through its setters. The choices are kept in a public field that
 * callers read and write directly.
 */
package org.renbenex.medtracker.model;

import java.util.List;

/**
 * One item of an old XML item list (symptoms, treatments, events): id, label, type and, for a
 * single select, its choices.
 */
public class MTCustomListItem {

    /**
     * 0 = boolean, 1 = single select, 3 = float.
     */
    private int itemType;
    private String id;
    private String label;
    public List<MTCustomListItemChoice> choicesList;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
