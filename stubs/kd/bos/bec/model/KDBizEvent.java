/*
 * 平台替身（Kingdee Cosmic kd.bos）：业务事件。
 */
package kd.bos.bec.model;

public class KDBizEvent {
    private final Long eventId;

    public KDBizEvent(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }
}
