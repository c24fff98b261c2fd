/*
 * An event id paired with its payload. Equality and hashing use only the id, so a set keeps at
 * most one pair per id.
 */
package com.ixtenix.engine;

public class EventPair
{
    public Integer eventId;
    public Object data;

    public EventPair(Integer eventId, Object data) {
        this.eventId = eventId;
        this.data = data;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The payload is ignored. Two pairs with id 5 and different data are equal and both hash
        // to 31 * 1 + 5 = 36.
        result = prime * result + ((eventId == null) ? 0 : eventId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EventPair other = (EventPair) obj;
        if (eventId == null) {
            if (other.eventId != null)
                return false;
        } else if (!eventId.equals(other.eventId))
            return false;
        return true;
    }
}
