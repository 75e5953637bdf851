/*
 * Request body for the related-tab query, holding the entity id and record id;
 * DynamicFixTabLayout.check serializes it to JSON, and its setters return this so they can be
 * chained.
 */
package net.quarora.crm.widget.dynamic.indicatortabmenu;

public class QueryDyEntity {
    private String recid;
    private String entityId;

    public QueryDyEntity() {
    }

    public String getRecid() {
        return recid;
    }

    public QueryDyEntity setRecid(String recid) {
        this.recid = recid;
        return this;
    }

    public String getEntityId() {
        return entityId;
    }

    public QueryDyEntity setEntityId(String entityId) {
        this.entityId = entityId;
        return this;
    }
}
