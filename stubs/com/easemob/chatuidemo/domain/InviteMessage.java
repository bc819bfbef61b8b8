// Stand-in for the Easemob demo layer's InviteMessage: a contact invite or acceptance.
package com.easemob.chatuidemo.domain;

public class InviteMessage {

	/**
	 * Two statuses only; the Easemob demo's enum also has BEREFUSED, BEAPPLYED, AGREED and
	 * REFUSED.
	 */
	public enum InviteMesageStatus { BEINVITEED, BEAGREED }

	private String from;
	private String tempFrom;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTempFrom(String tempFrom) {
		this.tempFrom = tempFrom;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupId() {
		return groupId;
	}
}
