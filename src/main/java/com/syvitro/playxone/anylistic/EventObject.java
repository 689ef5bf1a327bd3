/*
 * Carries one analytics event as a plain value holder. Each of the three constructors fills only
 * the fields its kind of event uses and leaves the other strings null. Only type and genreId can
 * change after construction.
 */
package com.syvitro.playxone.anylistic;

/**
 * One row of the analytics table karaoke_values: event_id, bonus_id (song or singer id), name,
 * value, type ("-1" song, "-2" singer) and genreid.
 */
public class EventObject {
    private int eventId;
    private String bonusId;
    private String name;
    private String value;
    private String type;
    private String genreId;

    /**
     * Genre event: bonusId, name, value and type stay null until set.
     */
    public EventObject(int eventId, String genreId) {
        this.eventId = eventId;
        this.genreId = genreId;
    }

    /**
     * Event keyed by bonusId and type; name, value and genreId stay null.
     */
    public EventObject(int eventId, String bonusId, String type) {
        this.eventId = eventId;
        this.bonusId = bonusId;
        this.type = type;
    }

    /**
     * Named value event: type and genreId stay null until their setters run.
     */
    public EventObject(int eventId, String bonusId, String name, String value) {
        this.eventId = eventId;
        this.bonusId = bonusId;
        this.name = name;
        this.value = value;
    }

    public int getEventId() {
        return eventId;
    }

    public String getBonusId() {
        return bonusId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }
}
