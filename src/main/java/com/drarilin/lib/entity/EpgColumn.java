/*
 * Builds a catalogue tree in which each node carries an id, a name, an image and the URL fragment
 * of its channel list, and may own child nodes of the same type.
 */
package com.drarilin.lib.entity;

import java.util.List;

/**
 * A catalogue folder. columnUrl names its channel list (/channel + columnUrl); lowerColumn stays
 * null for a folder without sub-folders.
 */
public class EpgColumn {
    private String columnId;
    private String columnName;
    private String columnImage;
    private String columnUrl;
    /**
     * The list passed to setLowerColumn is kept as is, so a recursive walk reaches each level
     * through getLowerColumn and must stop at nodes where it returns null.
     */
    private List<EpgColumn> lowerColumn;

    public String getColumnId() {
        return columnId;
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnImage() {
        return columnImage;
    }

    public void setColumnImage(String columnImage) {
        this.columnImage = columnImage;
    }

    public String getColumnUrl() {
        return columnUrl;
    }

    public void setColumnUrl(String columnUrl) {
        this.columnUrl = columnUrl;
    }

    public List<EpgColumn> getLowerColumn() {
        return lowerColumn;
    }

    public void setLowerColumn(List<EpgColumn> lowerColumn) {
        this.lowerColumn = lowerColumn;
    }
}
