package model;

/**
 * A historical event of the city: its title (the year) and what happened.
 */
public class HistoricalEvent {
	private String title;
	private String detail;

	public HistoricalEvent(String title, String detail) {
		this.title = title;
		this.detail = detail;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}
}
